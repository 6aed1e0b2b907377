/*
 * Runs playback as an Android service that hands the work to a Player obtained from
 * Player.getInstance and shows the Player's state in an ongoing foreground notification. Bound
 * clients reach it through LocalBinder and call the IPlayback methods directly. The notification's
 * buttons send action intents back to onStartCommand, which toggles playback, steps through the
 * current podcast list or leaves the foreground state. The service is the Player's callback, so
 * play, pause, completion and start events end in showNotification, which rebuilds both custom
 * views and posts them again through startForeground. The registered flag records whether that
 * callback is attached, so the play methods attach it again only after a stop.
 */
package com.velvenex.radiomarcavitoria.modules.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.velvenex.radiomarcavitoria.R;
import com.velvenex.radiomarcavitoria.helpers.ConstantsHelper;
import com.velvenex.radiomarcavitoria.helpers.PodcastsHelper;
import com.velvenex.radiomarcavitoria.modules.main.MainActivity;
import com.velvenex.radiomarcavitoria.modules.main.entities.Podcast;

import java.util.List;

/**
 * Implements IPlayback mostly by passing calls on to mPlayer, and IPlayback.Callback to keep the
 * notification current.
 */
public class PlayerService extends Service implements IPlayback, IPlayback.Callback
{
    /**
     * The same id is used by startForeground and by cancel in pause, so each refresh replaces the
     * shown notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "channel_id";
    private static final String NOTIFICATION_CHANNEL_NAME = "id_product";
    private static final String NOTIFICATION_CHANNEL_DESC = "canal para el audio de la app";

    /**
     * getPendingIntent turns each action into a service PendingIntent and onStartCommand matches
     * it, so the strings must stay identical on both sides.
     */
    private static final String ACTION_STOP_SERVICE = "com.velvenex.radiomarcavitoria.ACTION.STOP_SERVICE";
    private static final String ACTION_PLAY_TOGGLE = "com.velvenex.radiomarcavitoria.ACTION.PLAY_TOGGLE";
    private static final String ACTION_PLAY_LAST = "com.velvenex.radiomarcavitoria.ACTION.PLAY_LAST";
    private static final String ACTION_PLAY_NEXT = "com.velvenex.radiomarcavitoria.ACTION.PLAY_NEXT";

    private Player mPlayer;
    private RemoteViews mContentViewBig, mContentViewSmall;
    /**
     * Its MP3 URL locates the current position when stepping next or last. It is set by
     * playLocalPodcast and playRemotePodcast, and read by play and the notification title.
     */
    public Podcast playingPodcast;
    /**
     * Changed only by registerCallback and unregisterCallback; the play methods read it before
     * attaching this service as the callback.
     */
    private boolean registered = false;

    /**
     * onBind returns this, so clients in the same process can reach the service instance directly.
     */
    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }
    // Binder given to clients
    private final Binder mBinder = new LocalBinder();


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Calls mPlayer directly rather than this.registerCallback, so registered stays false here
        // and the first play method registers the callback once more.
        mPlayer = Player.getInstance(this);
        mPlayer.registerCallback(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart can deliver a null intent; nothing is done then and the service stays
        // started.
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_PLAY_TOGGLE.equals(action))
            {
                if (isPlaying())
                {
                    pause();
                }
                else
                {
                    play(this);
                }
            }
            else if (ACTION_PLAY_NEXT.equals(action))
            {
                // Stepping is possible only on a podcast channel whose list holds at least two
                // entries; streaming never steps.
                boolean couldPlayNext = ( getPlayerChannel() == Player.PlayerChannel.REMOTE_PODCAST
                        && PodcastsHelper.getInstance(this).getRemotePodcasts() != null
                        && PodcastsHelper.getInstance(this).getRemotePodcasts().size() > 1 )
                        || ( getPlayerChannel() == Player.PlayerChannel.LOCAL_PODCAST
                        && PodcastsHelper.getInstance(this).getLocalPodcasts() != null
                        && PodcastsHelper.getInstance(this).getLocalPodcasts().size() > 1 );

                if (couldPlayNext)
                {
                    if (getPlayerChannel() == Player.PlayerChannel.LOCAL_PODCAST)
                    {
                        List<Podcast> localPodcasts = PodcastsHelper.getInstance(this).getLocalPodcasts();
                        if (localPodcasts.size() > 1)
                        {
                            // Linear search by MP3 URL; if the playing podcast is not in the list,
                            // index ends equal to the list size.
                            int index = 0;
                            for (Podcast podcast : localPodcasts)
                            {
                                if (podcast.getMP3URL().equals(playingPodcast.getMP3URL())) break;
                                index++;
                            }
                            // Wraps around. In a list of 3, index 0 or 1 plays entry 1 or 2, while
                            // index 2 (the last) or 3 (not found) plays entry 0.
                            if (index >= 0 && index < localPodcasts.size() - 1)
                            {
                                playLocalPodcast(this, localPodcasts.get(index + 1));
                            }
                            else if (index >= 0)
                            {
                                playLocalPodcast(this, localPodcasts.get(0));
                            }
                        }
                    }
                    else if (getPlayerChannel() == Player.PlayerChannel.REMOTE_PODCAST)
                    {
                        List<Podcast> remotePodcasts = PodcastsHelper.getInstance(this).getRemotePodcasts();
                        if (remotePodcasts.size() > 1)
                        {
                            int index = 0;
                            for (Podcast podcast : remotePodcasts)
                            {
                                if (podcast.getMP3URL().equals(playingPodcast.getMP3URL())) break;
                                index++;
                            }
                            // Same wrap as the local branch, with a plain else, so index 2 or 3 in
                            // a list of 3 restarts at entry 0.
                            if (index >= 0 && index < remotePodcasts.size() - 1)
                            {
                                playRemotePodcast(this, remotePodcasts.get(index + 1));
                            } else
                            {
                                playRemotePodcast(this, remotePodcasts.get(0));
                            }
                        }
                    }
                }
            }
            else if (ACTION_PLAY_LAST.equals(action))
            {
                boolean couldPlayLast = ( getPlayerChannel() == Player.PlayerChannel.REMOTE_PODCAST
                        && PodcastsHelper.getInstance(this).getRemotePodcasts() != null
                        && PodcastsHelper.getInstance(this).getRemotePodcasts().size() > 1 )
                        || ( getPlayerChannel() == Player.PlayerChannel.LOCAL_PODCAST
                        && PodcastsHelper.getInstance(this).getLocalPodcasts() != null
                        && PodcastsHelper.getInstance(this).getLocalPodcasts().size() > 1 );

                if (couldPlayLast)
                {
                    if (getPlayerChannel() == Player.PlayerChannel.LOCAL_PODCAST)
                    {
                        List<Podcast> localPodcasts = PodcastsHelper.getInstance(this).getLocalPodcasts();
                        if (localPodcasts.size() > 1)
                        {
                            int index = 0;
                            for (Podcast podcast : localPodcasts)
                            {
                                if (podcast.getMP3URL().equals(playingPodcast.getMP3URL())) break;
                                index++;
                            }
                            // Steps backward with wrap. In a list of 3, index 1 or 2 plays entry 0
                            // or 1, while index 0 (the first) or 3 (not found) plays the last
                            // entry, 2.
                            if (index >= 1 && index < localPodcasts.size())
                            {
                                playLocalPodcast(this, localPodcasts.get(index - 1));
                            }
                            else if (index >= 0)
                            {
                                playLocalPodcast(this, localPodcasts.get(localPodcasts.size() - 1));
                            }
                        }
                    }
                    else if (getPlayerChannel() == Player.PlayerChannel.REMOTE_PODCAST)
                    {
                        List<Podcast> remotePodcasts = PodcastsHelper.getInstance(this).getRemotePodcasts();
                        if (remotePodcasts.size() > 1)
                        {
                            int index = 0;
                            for (Podcast podcast : remotePodcasts)
                            {
                                if (podcast.getMP3URL().equals(playingPodcast.getMP3URL())) break;
                                index++;
                            }
                            // Same backward wrap as the local branch: the first entry or a podcast
                            // not in the list leads to the last entry.
                            if (index >= 1 && index < remotePodcasts.size())
                            {
                                playRemotePodcast(this, remotePodcasts.get(index - 1));
                            } else
                            {
                                playRemotePodcast(this, remotePodcasts.get(remotePodcasts.size() - 1));
                            }
                        }
                    }
                }
            }
            else if (ACTION_STOP_SERVICE.equals(action))
            {
                // Pauses, leaves the foreground state and detaches the callback, so later Player
                // events stop posting the notification until a play method registers again; the
                // service itself keeps running.
                if (isPlaying())
                {
                    pause();
                }
                stopForeground(true);
                unregisterCallback(this);
            }
        }
        // START_STICKY makes the system recreate the service after it is killed, with a null
        // intent in that case.
        return START_STICKY;
    }


    //
    // Lifecycle
    //


    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public boolean stopService(Intent name)
    {
        // Leaves the foreground state and detaches the callback before the normal stopService.
        stopForeground(true);
        unregisterCallback(this);
        return super.stopService(name);
    }

    @Override
    public void onDestroy()
    {
        // Frees the Player before the service's own teardown.
        releasePlayer();
        super.onDestroy();
    }


    //
    // IPlayback
    //


    @Override
    public void setPlayerChannel(Player.PlayerChannel channel)
    {
        mPlayer.setPlayerChannel(channel);
    }

    @Override
    public Player.PlayerChannel getPlayerChannel()
    {
        return mPlayer.getPlayerChannel();
    }

    @Override
    public void play(Context context)
    {
        // Only a branch that starts playback sets shouldNotify. A remote podcast whose MP3 URL
        // doesn't start with "http", or no chosen podcast, starts nothing.
        boolean shouldNotify = false;

        // A local podcast resumes through mPlayer.play, while streaming and remote podcasts start
        // again from their URL through the matching play methods.
        if ( mPlayer != null && mPlayer.getPlayerChannel() == Player.PlayerChannel.LOCAL_PODCAST)
        {
            mPlayer.play(context);
            shouldNotify = true;
        }
        else if (getPlayerChannel() == Player.PlayerChannel.STREAMING)
        {
            playStreaming(context, ConstantsHelper.getInstance().getStreamingURL(context));
            shouldNotify = true;
        }
        else if (getPlayerChannel() == Player.PlayerChannel.REMOTE_PODCAST
                && playingPodcast != null && playingPodcast.getMP3URL().startsWith("http"))
        {
            playRemotePodcast(context, playingPodcast);
            shouldNotify = true;
        }

        if (shouldNotify)
        {
            if (!registered)
            {
                registerCallback(this);
            }
        }

        // Runs even when nothing started, so every play call refreshes the notification and the
        // foreground state.
        showNotification();
    }

    @Override
    public void pause()
    {
        if (mPlayer != null)
        {
            mPlayer.pause();

            // For streaming and remote podcasts, pausing drops the foreground state and the
            // notification. A paused local podcast keeps its notification, refreshed to show the
            // play icon.
            if (mPlayer.getPlayerChannel() != Player.PlayerChannel.LOCAL_PODCAST)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // A foreground service's notification can't be cancelled while it is foreground.
                    stopForeground(true);
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(NOTIFICATION_ID);
                }
                else
                {
                    stopForeground(true);
                }
            }
            else
                showNotification();
        }
    }

    @Override
    public void playStreaming(Context context, String URL)
    {
        // Hands the Player this service rather than the given context; the two podcast methods
        // below do the same.
        mPlayer.playStreaming(this, URL);
        if (!registered)
        {
            registerCallback(this);
        }
    }

    @Override
    public void playLocalPodcast(Context context, Podcast podcast)
    {
        // Recorded before playback starts, so next/last and the notification title see the new
        // podcast.
        this.playingPodcast = podcast;
        mPlayer.playLocalPodcast(this, podcast);
        if (!registered)
        {
            registerCallback(this);
        }
    }

    @Override
    public void playRemotePodcast(Context context, Podcast podcast)
    {
        this.playingPodcast = podcast;
        mPlayer.playRemotePodcast(this, podcast);
        if (!registered)
        {
            registerCallback(this);
        }
    }

    @Override
    public boolean isPlaying()
    {
        return mPlayer.isPlaying();
    }

    /**
     * Unlike isPlaying, it allows a null mPlayer and reports false then.
     */
    public boolean isLoading()
    {
        return mPlayer != null && mPlayer.isLoading();
    }

    @Override
    public long getProgress()
    {
        return mPlayer.getProgress();
    }

    @Override
    public long getDuration()
    {
        return mPlayer.getDuration();
    }

    @Override
    public void seekTo(long progress)
    {
        if (mPlayer != null)
        {
            mPlayer.seekTo(progress);
        }
    }

    @Override
    public void registerCallback(Callback callback)
    {
        // The flag is set before the Player call; the play methods read it so they don't register
        // this service a second time.
        registered = true;
        mPlayer.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(Callback callback)
    {
        registered = false;
        mPlayer.unregisterCallback(callback);
    }

    @Override
    public void removeCallbacks()
    {
        mPlayer.removeCallbacks();
    }

    @Override
    public void releasePlayer()
    {
        // Releases the Player's resources; onDestroy runs this first.
        mPlayer.releasePlayer();
        super.onDestroy();
    }

    // IPLAYBACK - CALLBACK


    @Override
    public void onComplete()
    {
        // Each playback event posts the notification again, so its title and play/pause icon match
        // the Player's current state.
        showNotification();
    }

    @Override
    public void onPlayStatusChanged(boolean isPlaying)
    {
        showNotification();
    }

    @Override
    public void playerStarted()
    {
        showNotification();
    }

    /**
     * Loading events leave the notification unchanged.
     */
    @Override
    public void playerSimpleFinishedLoading()
    {

    }

    @Override
    public void playerStartedLoading()
    {

    }

    @Override
    public void notifyError(String error)
    {
        // On a playback error the service leaves the foreground state and its notification is
        // removed.
        stopForeground(true);
    }

    //
    // NOTIFICATION
    //

    private void showNotification()
    {
        // Tapping the body of the notification opens MainActivity.
        Intent resultIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

        Notification notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_NAME)
                .setSmallIcon(R.drawable.ic_notif).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL).setContentIntent(pendingIntent)
                .setCustomContentView(getSmallContentView()).setCustomBigContentView(getBigContentView())
                .setChannelId(NOTIFICATION_CHANNEL_ID).setOngoing(true).setNumber(1).setWhen(System.currentTimeMillis())
                .build();

        // Channels exist only on Android O and later. Creating a channel with an id that already
        // exists adds no second channel, so this runs on every refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(NOTIFICATION_CHANNEL_DESC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Calling startForeground again with the same id replaces the shown notification; every
        // refresh updates it this way.
        startForeground(NOTIFICATION_ID, notification);
    }

    private RemoteViews getSmallContentView()
    {
        // Views are built lazily once and reused. Their buttons, text and icons are set on every
        // call.
        if (mContentViewSmall == null)
        {
            mContentViewSmall = new RemoteViews(getPackageName(), R.layout.remote_view_music_player_small);
        }
        setUpRemoteView(mContentViewSmall);
        updateRemoteViews(mContentViewSmall);
        return mContentViewSmall;
    }

    private RemoteViews getBigContentView()
    {
        if (mContentViewBig == null)
        {
            mContentViewBig = new RemoteViews(getPackageName(), R.layout.remote_view_music_player);
        }
        setUpRemoteView(mContentViewBig);
        updateRemoteViews(mContentViewBig);
        return mContentViewBig;
    }

    private void setUpRemoteView(RemoteViews remoteView)
    {
        // Runs on every refresh, so the last/next icons follow the current channel and its list.
        boolean canPlayLastOrNext = ( getPlayerChannel() == Player.PlayerChannel.REMOTE_PODCAST
                && PodcastsHelper.getInstance(this).getRemotePodcasts() != null
                && PodcastsHelper.getInstance(this).getRemotePodcasts().size() > 1 )
                || ( getPlayerChannel() == Player.PlayerChannel.LOCAL_PODCAST
                && PodcastsHelper.getInstance(this).getLocalPodcasts() != null
                && PodcastsHelper.getInstance(this).getLocalPodcasts().size() > 1 );

        // The previous/next icons turn gray when the list can't be stepped. The buttons still send
        // their intents, and onStartCommand then does nothing.
        remoteView.setImageViewResource(R.id.image_view_close, R.drawable.ic_remote_view_close);
        remoteView.setImageViewResource(R.id.image_view_play_last, canPlayLastOrNext ? R.drawable.ic_remote_view_play_last : R.drawable.ic_remote_view_play_last_gray);
        remoteView.setImageViewResource(R.id.image_view_play_next, canPlayLastOrNext ? R.drawable.ic_remote_view_play_next : R.drawable.ic_remote_view_play_next_gray);

        // A click on any of these buttons returns to onStartCommand as an action intent.
        remoteView.setOnClickPendingIntent(R.id.button_close, getPendingIntent(ACTION_STOP_SERVICE));
        remoteView.setOnClickPendingIntent(R.id.button_play_last, getPendingIntent(ACTION_PLAY_LAST));
        remoteView.setOnClickPendingIntent(R.id.button_play_next, getPendingIntent(ACTION_PLAY_NEXT));
        remoteView.setOnClickPendingIntent(R.id.button_play_toggle, getPendingIntent(ACTION_PLAY_TOGGLE));
    }

    private void updateRemoteViews(RemoteViews remoteView)
    {
        // Both texts stay empty when the channel is not streaming and no podcast has been chosen.
        String title = "";
        String subtitle = "";

        if ( mPlayer.getPlayerChannel() == Player.PlayerChannel.STREAMING )
        {
            title = getString(R.string.streaming);
            subtitle = getString(R.string.onair);
        }
        else if ( playingPodcast != null )
        {
            title = playingPodcast.getName();
            subtitle = "PODCAST";
        }

        remoteView.setTextViewText(R.id.text_view_name, title);
        remoteView.setTextViewText(R.id.text_view_artist, subtitle);

        // Shows pause while playing and play otherwise, read again on each refresh.
        remoteView.setImageViewResource(R.id.image_view_play_toggle, isPlaying() ? R.drawable.ic_remote_view_pause : R.drawable.ic_remote_view_play);
    }

    private PendingIntent getPendingIntent(String action)
    {
        // All four actions share request code 0. They are still separate PendingIntents because
        // their intent actions differ.
        return PendingIntent.getService(this, 0, new Intent(action), 0);
    }
}
