/*
 * Tests what the client-data and direct-ads fetches leave after a start: stored preferences,
 * helper fields and events on the default EventBus. The test object subscribes before launching,
 * so posted records the events in the order they arrive. Each test starts through StubApp, which
 * clears the singletons first. The last two tests then drop a helper again to see what a fresh
 * instance restores from preferences.
 */
package com.velvenex.radiomarcavitoria.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvenex.radiomarcavitoria.RadioApplication;
import com.velvenex.radiomarcavitoria.StubApp;
import com.velvenex.radiomarcavitoria.helpers.events.DirectAdsEvent;
import com.velvenex.radiomarcavitoria.helpers.rest.ispot.ClientData;
import com.velvenex.radiomarcavitoria.helpers.rest.ispot.DirectAd;
import com.velvenex.radiomarcavitoria.helpers.rest.ispot.DirectAdType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ClientDataAndAdsTest {

    /**
     * Holds events in arrival order, and indexes 0 and 1 are checked to be the client data and
     * then the ads event.
     */
    private final List<Object> posted = new ArrayList<>();

    @Subscribe
    public void onClientData(ClientData clientData) {
        posted.add(clientData);
    }

    @Subscribe
    public void onDirectAds(DirectAdsEvent event) {
        posted.add(event);
    }

    @After
    public void tearDown() {
        // The default EventBus lives for the whole process, so this object would otherwise keep
        // collecting events posted during later tests.
        EventBus.getDefault().unregister(this);
    }

    private SharedPreferences start(String base) throws Exception {
        EventBus.getDefault().register(this);
        Context context = StubApp.launch(base);
        // Returns the preferences file named after the package, which is where the asserted keys
        // are read from.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void clientDataFromTheStartIsUsedStoredAndPosted() throws Exception {
        SharedPreferences preferences = start(StubApp.base());

        assertEquals("http://127.0.0.1:8000/live", ConstantsHelper.getInstance().getStreamingURL(RadioApplication.getInstance()));
        assertEquals("Stub FM || served by the stand-in", preferences.getString(ConstantsHelper.MAIN_TEXT, null));
        assertTrue(preferences.getBoolean(ConstantsHelper.HAS_RECEIVED_MAIN_TEXT, false));
        assertEquals("UA-STUB-1", preferences.getString("analytics_id", null));
        assertTrue(preferences.getBoolean("has_received_analytics_id", false));
        assertEquals("http://127.0.0.1:8000/rss.xml", preferences.getString("rss_url", null));
        assertTrue(preferences.getBoolean("has_received_rss_url", false));
        // Client data is the first event posted during start.
        assertEquals(ClientData.class, posted.get(0).getClass());
    }

    @Test
    public void directAdsFromTheStartAreStoredPostedAndSplitByType() throws Exception {
        SharedPreferences preferences = start(StubApp.base());

        assertEquals("http://127.0.0.1:8000/ads/splash-rectangular.png", preferences.getString(ConstantsHelper.SPLASH_RECTANGULAR_IMAGE, null));
        assertEquals("http://127.0.0.1:8000/ads/square", preferences.getString(ConstantsHelper.SPLASH_SQUARE_IMAGE_URL, null));
        assertTrue(posted.get(1) instanceof DirectAdsEvent);
        // Circular and slider ads are split into separate lists, each keeping the order of the
        // fetched ads.
        assertEquals(imageURLs("circular-1", "circular-2"), imageURLs(AdsHelper.getInstance().getCircularImages(), DirectAdType.CIRCULAR));
        assertEquals(imageURLs("slider-1", "slider-2"), imageURLs(AdsHelper.getInstance().getRectangularImages(), DirectAdType.SLIDER));
    }

    /**
     * Without a fetched list the stored JSON is used, then the default; a fetched list without a
     * circular ad gives the default one.
     */
    @Test
    public void circularAdsFallBackToStoredThenDefault() throws Exception {
        start(StubApp.base());

        // A new AdsHelper has no fetched list, so the circular ads here can only come from what
        // the first instance stored.
        StubApp.forget(AdsHelper.class);
        assertEquals(imageURLs("circular-1", "circular-2"), imageURLs(AdsHelper.getInstance().getCircularImages(), DirectAdType.CIRCULAR));

        // A fetched list holding only a slider ad must yield a circular ad first whose image URL
        // is null.
        AdsHelper.getInstance().directAdvertismentsOK(Collections.singletonList(DirectAd.defaultRectangularDirectAd()));
        assertNull(imageURLs(AdsHelper.getInstance().getCircularImages(), DirectAdType.CIRCULAR).get(0));

        StubApp.forget(AdsHelper.class);
        List<DirectAd> stored = AdsHelper.getInstance().getCircularImages();
        // A further fresh instance then reads back exactly one circular ad with no image.
        assertEquals(1, stored.size());
        assertNull(imageURLs(stored, DirectAdType.CIRCULAR).get(0));
    }

    /**
     * With the ad service down the stored values stay, and only those whose flag is set are
     * restored at the next start.
     */
    @Test
    public void serviceDownKeepsStoredValuesRestoredOnlyWithTheirFlag() throws Exception {
        // This base is chosen so that every start-up fetch fails.
        SharedPreferences preferences = start("http://127.0.0.1:1/");
        // commit writes synchronously, so the values are stored before the helper is rebuilt.
        preferences.edit().putString(ConstantsHelper.STREAMING_URL, "http://127.0.0.1:8000/stored")
                .putBoolean(ConstantsHelper.HAS_RECEIVED_STREAMING_URL, true)
                .putString(ConstantsHelper.MAIN_TEXT, "not flagged").commit();

        StubApp.forget(ConstantsHelper.class);
        // Reruns the start-up set-up on a fresh ConstantsHelper, which restores only the values
        // whose received flag is set.
        ConstantsHelper.getInstance().performInitialSetUp(RadioApplication.getInstance());
        StubApp.settle();

        assertEquals("http://127.0.0.1:8000/stored", field("streamingURL"));
        // MAIN_TEXT was stored without its flag, so the helper keeps its built-in text instead of
        // the stored one.
        assertEquals("99.9 FM || Juega con VITORIA-GASTEIZ", field("mainText"));
        // With every fetch failed, a single circular ad is returned.
        assertEquals(1, AdsHelper.getInstance().getCircularImages().size());
        assertTrue(posted.isEmpty());
    }

    private static Object field(String name) throws Exception {
        Field field = ConstantsHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(ConstantsHelper.getInstance());
    }

    private static List<String> imageURLs(String... names) {
        List<String> urls = new ArrayList<>();
        for (String name : names) {
            // Each name becomes the image URL expected from the served ad data, under ads/ with a
            // .png ending.
            urls.add("http://127.0.0.1:8000/ads/" + name + ".png");
        }
        return urls;
    }

    /** The ads' image URLs, each ad checked to be of the given type. */
    private static List<String> imageURLs(List<DirectAd> ads, DirectAdType type) {
        List<String> urls = new ArrayList<>();
        for (DirectAd ad : ads) {
            // Fails the test on the first ad of another type, and keeps null image URLs so that
            // the default ads can be checked.
            assertEquals(type, ad.getType());
            urls.add(ad.getImageURL());
        }
        return urls;
    }
}
