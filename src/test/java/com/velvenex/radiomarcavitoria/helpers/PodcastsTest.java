/*
 * Tests PodcastsHelper and DownloadPodcastTask under Robolectric against the address returned by
 * StubApp.base(). Each test launches MainActivity through StubApp with that base. Then it either
 * reads the paged remote list, downloads one podcast into the activity's external cache directory
 * and checks that it is listed and plays, or checks that a failed download leaves nothing to list.
 */
package com.velvenex.radiomarcavitoria.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvenex.radiomarcavitoria.StubApp;
import com.velvenex.radiomarcavitoria.modules.main.MainActivity;
import com.velvenex.radiomarcavitoria.modules.main.entities.Podcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PodcastsTest {

    /**
     * Page 3 is missing, so the paging stops after page 2. Relative links are resolved against
     * podcastsURL_base.
     */
    @Test
    public void remotePodcastsOfBothPagesInOrder() throws Exception {
        String base = StubApp.base();
        MainActivity activity = StubApp.launch(base);

        // Four entries come back across the two pages, in page order; only indexes 0, 1 and 3 are
        // checked here.
        List<Podcast> podcasts = PodcastsHelper.getInstance(activity).getRemotePodcasts();
        assertEquals(4, podcasts.size());
        assertEquals("Monday sports", podcasts.get(0).getName());
        assertEquals(base + "podcasts/monday-sports.mp3", podcasts.get(0).getMP3URL());
        assertEquals("Tuesday interview", podcasts.get(1).getName());
        // Unlike entry 0, this entry is checked against a fixed absolute address, not one built
        // from base.
        assertEquals("http://127.0.0.1:8000/podcasts/tuesday-interview.mp3", podcasts.get(1).getMP3URL());
        assertEquals("Thursday review", podcasts.get(3).getName());
    }

    @Test
    public void downloadedPodcastIsListedAndPlays() throws Exception {
        String base = StubApp.base();
        MainActivity activity = StubApp.launch(base);

        // execute(...).get() blocks until the task ends and yields the path of the saved file; the
        // arguments are the source URL, the display name and a date.
        String path = new DownloadPodcastTask(activity.getExternalCacheDir().getPath())
                .execute(base + "podcasts/wednesday-match.mp3", "Wednesday match", "2026-12-16").get();

        List<Podcast> podcasts = PodcastsHelper.getInstance(activity).getLocalPodcasts();
        assertEquals(1, podcasts.size());
        assertEquals("Wednesday match", podcasts.get(0).getName());
        // The local podcast's MP3 URL is the file path the task returned, so playback reads the
        // downloaded copy.
        assertEquals(path, podcasts.get(0).getMP3URL());
        StubApp.service.playLocalPodcast(activity, podcasts.get(0));
        StubApp.settle();
        // StubApp.played records what the player was given, so its first entry must be that path
        // wrapped as a DataSource.
        assertEquals(DataSource.toDataSource(path), StubApp.played.get(0));
        assertTrue(StubApp.service.isPlaying());
    }

    @Test
    public void downloadFromABadAddressReturnsNullAndListsNothing() throws Exception {
        String base = StubApp.base();
        MainActivity activity = StubApp.launch(base);

        // An address with nothing behind it makes the task's result null instead of throwing.
        assertNull(new DownloadPodcastTask(activity.getExternalCacheDir().getPath())
                .execute(base + "podcasts/missing.mp3", "Missing", "2026-12-16").get());
        // No file from the failed download may show up in the local list.
        assertTrue(PodcastsHelper.getInstance(activity).getLocalPodcasts().isEmpty());
    }
}
