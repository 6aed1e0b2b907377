/*
 * Checks one full app start: MainActivity started and bound PlayerService, and the stream URL,
 * circular ads and remote podcasts were all fetched from the local server.
 */
package com.velvenex.radiomarcavitoria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.velvenex.radiomarcavitoria.helpers.AdsHelper;
import com.velvenex.radiomarcavitoria.helpers.ConstantsHelper;
import com.velvenex.radiomarcavitoria.helpers.PodcastsHelper;
import com.velvenex.radiomarcavitoria.modules.main.MainActivity;
import com.velvenex.radiomarcavitoria.modules.player.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void startBindsPlayerServiceAndFetchesStartUpValues() throws Exception {
        MainActivity activity = StubApp.launch(StubApp.base());

        // The first service start recorded for the activity must be PlayerService, the one that
        // onCreate starts.
        assertEquals(PlayerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Exactly one binding is active after setup, since onDestroy, the only place that unbinds,
        // has not run.
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
        assertEquals("http://127.0.0.1:8000/live", ConstantsHelper.getInstance().getStreamingURL(activity));
        assertEquals(2, AdsHelper.getInstance().getCircularImages().size());
        // Four podcasts means the pages read before the first empty or failing page listed four
        // MP3 links in total.
        assertEquals(4, PodcastsHelper.getInstance(activity).getRemotePodcasts().size());
    }
}
