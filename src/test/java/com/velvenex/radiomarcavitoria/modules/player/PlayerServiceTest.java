/*
 * Drives PlayerService through three entry points: the main screen's play/pause button,
 * notification-action intents passed to onStartCommand, and direct
 * playRemotePodcast/playLocalPodcast calls. setUp launches MainActivity, takes the service from
 * StubApp and loads the remote list once. Every test therefore shares the same four Podcast
 * objects, which assertSame compares against playingPodcast. StubApp.settle() runs after each
 * action and before any assertion, and StubApp.played grows by one entry for each playback
 * started.
 */
package com.velvenex.radiomarcavitoria.modules.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvenex.radiomarcavitoria.R;
import com.velvenex.radiomarcavitoria.StubApp;
import com.velvenex.radiomarcavitoria.helpers.PodcastsHelper;
import com.velvenex.radiomarcavitoria.modules.main.MainActivity;
import com.velvenex.radiomarcavitoria.modules.main.entities.Podcast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayerServiceTest {

    /**
     * Each action name is appended to this prefix, for example PLAY_NEXT.
     */
    private static final String ACTION = "com.velvenex.radiomarcavitoria.ACTION.";

    private MainActivity activity;
    private PlayerService service;
    private List<Podcast> remote;

    @Before
    public void setUp() throws Exception {
        activity = StubApp.launch(StubApp.base());
        service = StubApp.service;
        remote = PodcastsHelper.getInstance(activity).getRemotePodcasts();
    }

    /** Sends a notification button's intent, as the manifest routes it, and lets the player act. */
    private void send(String action) throws Exception {
        Intent intent = new Intent(ACTION + action);
        // Resolving through the package manager proves the manifest routes this action to
        // PlayerService before the test hands the intent to onStartCommand directly.
        assertEquals(PlayerService.class.getName(), activity.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        service.onStartCommand(intent, 0, 1);
        StubApp.settle();
    }

    private void clickPlayPause() throws Exception {
        activity.findViewById(R.id.button_play_pause).performClick();
        StubApp.settle();
    }

    private String notificationText() {
        // Applies the last foreground notification's RemoteViews into a throwaway FrameLayout, so
        // the text the user would see can be read from its TextViews.
        View view = shadowOf(service).getLastForegroundNotification().contentView.apply(activity, new FrameLayout(activity));
        return ((TextView) view.findViewById(R.id.text_view_name)).getText() + " / "
                + ((TextView) view.findViewById(R.id.text_view_artist)).getText();
    }

    private void playRemote(Podcast podcast) throws Exception {
        service.playRemotePodcast(activity, podcast);
        StubApp.settle();
    }

    @Test
    public void mainScreenButtonPlaysAndPausesTheStream() throws Exception {
        clickPlayPause();
        assertTrue(service.isPlaying());
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8000/live"), StubApp.played.get(0));
        // For the live stream the notification shows the streaming and onair strings rather than a
        // podcast name.
        assertEquals(activity.getString(R.string.streaming) + " / " + activity.getString(R.string.onair), notificationText());

        clickPlayPause();
        assertFalse(service.isPlaying());
        // This third click starts playback again, so the PLAY_TOGGLE intent below must pause it,
        // showing that button and notification act on one player state.
        clickPlayPause();
        send("PLAY_TOGGLE");
        assertFalse(service.isPlaying());
    }

    @Test
    public void podcastShowsItsNameReportsProgressAndSeeks() throws Exception {
        playRemote(remote.get(0));

        assertEquals("Monday sports / PODCAST", notificationText());
        // Seeking to 30000 of a reported 60000 must report that same position as progress.
        assertEquals(60000, service.getDuration());
        service.seekTo(30000);
        StubApp.settle();
        assertEquals(30000, service.getProgress());
    }

    @Test
    public void nextAndLastWrapAroundTheRemoteList() throws Exception {
        // Starting from the last of four entries (index 3), NEXT wraps to 0, LAST from 0 wraps
        // back to 3, and LAST again steps down to 2.
        playRemote(remote.get(3));
        send("PLAY_NEXT");
        assertSame(remote.get(0), service.playingPodcast);
        send("PLAY_LAST");
        assertSame(remote.get(3), service.playingPodcast);
        send("PLAY_LAST");
        assertSame(remote.get(2), service.playingPodcast);
        // Index 3 is the fourth playback: entries 3, 0, 3, then 2.
        assertEquals(DataSource.toDataSource(remote.get(2).getMP3URL()), StubApp.played.get(3));
        assertTrue(service.isPlaying());
    }

    @Test
    public void aPodcastMissingFromTheListMovesToEitherEnd() throws Exception {
        // This Podcast is not in the remote list, so NEXT must fall back to the first entry and
        // LAST to the last.
        Podcast missing = new Podcast("Missing", "http://127.0.0.1:8000/podcasts/missing.mp3");
        playRemote(missing);
        send("PLAY_NEXT");
        assertSame(remote.get(0), service.playingPodcast);

        playRemote(missing);
        send("PLAY_LAST");
        assertSame(remote.get(3), service.playingPodcast);
    }

    @Test
    public void aSinglePodcastListDoesNothing() throws Exception {
        // An empty file in the external cache directory, which getLocalPodcasts then returns as
        // the only local podcast.
        assertTrue(new File(activity.getExternalCacheDir(), "Only one[x[2026-12-16").createNewFile());
        Podcast only = PodcastsHelper.getInstance(activity).getLocalPodcasts().get(0);
        service.playLocalPodcast(activity, only);
        StubApp.settle();

        send("PLAY_NEXT");
        send("PLAY_LAST");
        assertSame(only, service.playingPodcast);
        // With one entry, neither NEXT nor LAST starts a new playback, so played still holds only
        // the first.
        assertEquals(1, StubApp.played.size());
    }

    @Test
    public void stopServicePausesAndLeavesTheForeground() throws Exception {
        clickPlayPause();
        send("STOP_SERVICE");

        assertFalse(service.isPlaying());
        // Pausing alone is not enough; STOP_SERVICE must also take the service out of the
        // foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
