/*
 * Runs the whole app start through StubApp and prints what it produced, without asserting
 * anything. The output covers the main screen's two texts, the stream URL, the circular and slider
 * ad counts, and the number of remote podcasts read.
 */
package com.velvenex.radiomarcavitoria;

import android.widget.Button;
import android.widget.TextView;

import com.velvenex.radiomarcavitoria.helpers.AdsHelper;
import com.velvenex.radiomarcavitoria.helpers.ConstantsHelper;
import com.velvenex.radiomarcavitoria.helpers.PodcastsHelper;
import com.velvenex.radiomarcavitoria.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the app on Robolectric against the stub server given as -Dstub=http://127.0.0.1:PORT/
 * (see README), and prints the main screen and what start-up fetched. Not a test: surefire's
 * default patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // base uses the stub property when it is set and otherwise starts its own server. launch
        // returns once the start-up fetches have settled or 20 s have passed, so the counts
        // printed below reflect that point.
        MainActivity activity = StubApp.launch(StubApp.base());
        // The casts expect button_play_pause to be a Button and textAddWhatsapp to be a TextView
        // in the layout.
        System.out.println("Main screen: [" + ((Button) activity.findViewById(R.id.button_play_pause)).getText()
                + "] " + ((TextView) activity.findViewById(R.id.textAddWhatsapp)).getText());
        System.out.println("Stream URL: " + ConstantsHelper.getInstance().getStreamingURL(activity));
        System.out.println("Circular ads: " + AdsHelper.getInstance().getCircularImages().size()
                + ", slider ads: " + AdsHelper.getInstance().getRectangularImages().size());
        System.out.println("Remote podcasts: " + PodcastsHelper.getInstance(activity).getRemotePodcasts().size());
    }
}
