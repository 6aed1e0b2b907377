/*
 * Plays one source at a time on a single reused MediaPlayer and reports each state change to the
 * registered callbacks. playStreaming and both podcast methods go through prepare. prepare records
 * the channel, resets or creates the MediaPlayer, sets the source and starts async preparation.
 * onPrepared then starts playback, and onError clears the flags. mPrepared guards every call that
 * MediaPlayer allows only once prepared, and mLoading covers the span from a set source to its
 * preparation or failure.
 */
package com.velvenex.radiomarcavitoria.modules.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.velvenex.radiomarcavitoria.modules.main.entities.Podcast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one MediaPlayer: the live stream, or a remote or downloaded podcast. Sources are
 * prepared asynchronously and start when prepared.
 */
public class Player implements IPlayback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public enum PlayerChannel {
        STREAMING, LOCAL_PODCAST, REMOTE_PODCAST
    }

    private static Player mInstance;

    private MediaPlayer mMediaPlayer;
    private PlayerChannel mPlayerChannel = PlayerChannel.STREAMING;
    private boolean mLoading;
    /**
     * Only onPrepared sets this flag, while prepare, onError and releasePlayer clear it, so
     * whenever it is true mMediaPlayer is non-null.
     */
    private boolean mPrepared;
    private final List<Callback> mCallbacks = new ArrayList<>();

    public static Player getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Player();
        }
        return mInstance;
    }

    @Override
    public void setPlayerChannel(PlayerChannel channel) {
        mPlayerChannel = channel;
    }

    @Override
    public PlayerChannel getPlayerChannel() {
        return mPlayerChannel;
    }

    /**
     * Resumes what was paused.
     */
    @Override
    public void play(Context context) {
        // Does nothing before preparation, after a failure or release, or while already playing,
        // and notifies callbacks only when start was actually called.
        if (mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            for (Callback callback : mCallbacks) {
                callback.onPlayStatusChanged(true);
            }
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            for (Callback callback : mCallbacks) {
                callback.onPlayStatusChanged(false);
            }
        }
    }

    @Override
    public void playStreaming(Context context, String URL) {
        prepare(PlayerChannel.STREAMING, URL);
    }

    @Override
    public void playLocalPodcast(Context context, Podcast podcast) {
        prepare(PlayerChannel.LOCAL_PODCAST, podcast.getMP3URL());
    }

    @Override
    public void playRemotePodcast(Context context, Podcast podcast) {
        prepare(PlayerChannel.REMOTE_PODCAST, podcast.getMP3URL());
    }

    private void prepare(PlayerChannel channel, String source) {
        // The channel is switched even if the new source then fails to load.
        mPlayerChannel = channel;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
        } else {
            // reset returns a used player to the idle state that setDataSource requires, while a
            // new player gets the three listeners once.
            mMediaPlayer.reset();
        }
        mPrepared = false;
        try {
            mMediaPlayer.setDataSource(source);
            // Set only after setDataSource succeeds, so a rejected source never triggers
            // playerStartedLoading.
            mLoading = true;
            for (Callback callback : mCallbacks) {
                callback.playerStartedLoading();
            }
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A rejected source takes the same path as a playback error, so callbacks receive
            // notifyError with the unknown-error code and extra 0.
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mLoading = false;
        mPrepared = true;
        // Playback begins as soon as preparation ends, so there is no prepared-but-waiting state.
        mediaPlayer.start();
        for (Callback callback : mCallbacks) {
            callback.playerSimpleFinishedLoading();
            callback.playerStarted();
            callback.onPlayStatusChanged(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        for (Callback callback : mCallbacks) {
            callback.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mLoading = false;
        mPrepared = false;
        for (Callback callback : mCallbacks) {
            callback.notifyError("MediaPlayer error " + what + ", " + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * In milliseconds, 0 until prepared.
     */
    @Override
    public long getProgress() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        // MediaPlayer reports -1 when no duration is known, as for a live stream.
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public void seekTo(long progress) {
        if (mPrepared) {
            mMediaPlayer.seekTo((int) progress);
        }
    }

    @Override
    public void registerCallback(Callback callback) {
        // Duplicates are skipped, so each event reaches a callback once no matter how often it
        // registers.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void removeCallbacks() {
        mCallbacks.clear();
    }

    @Override
    public void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Cleared so that the next prepare builds a fresh MediaPlayer with its listeners.
            mMediaPlayer = null;
        }
        mLoading = false;
        mPrepared = false;
    }
}
