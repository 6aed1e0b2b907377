/*
 * Holds app-wide configuration: fragment indices, preference key names, service URLs, and
 * per-instance values for the streaming URL, slogan, analytics ID and RSS URL that start with
 * built-in defaults. performInitialSetUp restores a previously received streaming URL and slogan
 * from the package-named private preferences, then requests client data from RESTHelper with this
 * singleton as the listener. clientDataOK stores each non-null field both in memory and in
 * preferences, setting a matching has_received flag, and then posts the ClientData on the default
 * EventBus. getStreamingURL reads preferences directly and falls back to the in-memory value.
 */
package com.velvenex.radiomarcavitoria.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvenex.radiomarcavitoria.RadioApplication;
import com.velvenex.radiomarcavitoria.helpers.interfaces.ISpotClientDataListener;
import com.velvenex.radiomarcavitoria.helpers.rest.RESTHelper;
import com.velvenex.radiomarcavitoria.helpers.rest.ispot.ClientData;

import org.greenrobot.eventbus.EventBus;

public class ConstantsHelper implements ISpotClientDataListener {

    private static ConstantsHelper mInstance;

    /**
     * Counts the sections. No named FRAGMENT_ constant below uses index 2.
     */
    public static int numberOfSections = 6;

    public static final int FRAGMENT_ON_AIR = 0;
    public static final int FRAGMENT_NEWS = 1;
    public static final int FRAGMENT_TWITTER = 3;
    public static final int FRAGMENT_EVENTS = 4;
    public static final int FRAGMENT_WHATSAPP = 5;

    /**
     * These package-private keys are used by AdsHelper to write and read the JSON ad lists.
     */
    static String ON_AIR_CIRCULAR_IMAGES = "ON_AIR_CIRCULAR_IMAGES",
            ON_AIR_RECTANGULAR_IMAGES = "ON_AIR_RECTANGULAR_IMAGES";

    public static String ISPOT_BASE_URL = "http://www.ads-service.example/ws/";

    public static String iSpotClientID = "YOUR_ISPOT_CLIENT_ID";

    public static final String PARAM_ISPOT_18012018 = "regisIspot";

    public static String TWITTER_BASE_URL = "https://api.twitter.com/";

    public static String xmlRPCUrl = "http://www.station-blog.example/xmlrpc.php";

    public static String podcastsURL = "https://www.ivoox.com/podcast-directo-example-station_sq_f1479502_1.html";
    public static String podcastsURL_base = "https://www.ivoox.com/";
    static String podcastsURLPageKey = "sq_f1479502_1";
    static String podcastsURLPageKeyWithoutNumber = "sq_f1479502_";

    /**
     * MAIN_TEXT stores the slogan. Its flag marks that a server value was saved, and
     * performInitialSetUp only replaces the built-in text when the flag is set.
     */
    public static String MAIN_TEXT = "main_text";
    public static String HAS_RECEIVED_MAIN_TEXT = "has_received_main_text";

    private String mainText = "99.9 FM || Juega con VITORIA-GASTEIZ";

    /**
     * AdsHelper writes the splash ad image and link under these keys.
     */
    public static String SPLASH_RECTANGULAR_IMAGE = "SPLASH_RECTANGULAR_IMAGE";
    public static String SPLASH_RECTANGULAR_IMAGE_URL = "SPLASH_RECTANGULAR_IMAGE_URL";
    public static String SPLASH_SQUARE_IMAGE = "SPLASH_SQUARE_IMAGE";
    public static String SPLASH_SQUARE_IMAGE_URL = "SPLASH_SQUARE_IMAGE_URL";

    static String STREAMING_URL = "streaming_url";
    /**
     * Built-in default that is used until a streaming URL arrives from the server or is restored
     * from preferences.
     */
    private String streamingURL = "http://203.0.113.10:8190";
    static String HAS_RECEIVED_STREAMING_URL = "has_received_streaming_url";

    private static String ANALYTICS_ID = "analytics_id";
    private static String HAS_RECEIVED_ANALYTICS_ID = "has_received_analytics_id";

    private static String RSS_URL = "rss_url";
    private static String HAS_RECEIVED_RSS_URL = "has_received_rss_url";

    private String analyticsID = "";

    private String rssURL = "";

    /**
     * Set on the first successful client data response; nothing in this class resets it.
     */
    private boolean clientDataLoaded = false;

    public static ConstantsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ConstantsHelper();
        }
        return mInstance;
    }

    /**
     * Only the streaming URL and slogan are restored here. The analytics ID and RSS URL stay empty
     * in memory until the next clientDataOK, even if they were stored earlier.
     */
    public void performInitialSetUp(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (preferences.getBoolean(HAS_RECEIVED_STREAMING_URL, false)) {
            // The fallback repeats the field's initial value, so a flag set without a stored
            // string keeps the default.
            streamingURL = preferences.getString(STREAMING_URL, "http://203.0.113.10:8190");
        }
        if (preferences.getBoolean(HAS_RECEIVED_MAIN_TEXT, false)) {
            mainText = preferences.getString(MAIN_TEXT, "99.9 FM || Juega con VITORIA-GASTEIZ");
        }
        RESTHelper.getInstance().getClientData(this);
    }

    @Override
    public void clientDataOK(ClientData clientData) {
        clientDataLoaded = true;
        Context context = RadioApplication.getInstance();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (clientData.getStreamingURL() != null) {
            streamingURL = clientData.getStreamingURL();
            editor.putString(STREAMING_URL, clientData.getStreamingURL());
            editor.putBoolean(HAS_RECEIVED_STREAMING_URL, true);
        }
        if (clientData.getAnalyticsID() != null) {
            analyticsID = clientData.getAnalyticsID();
            editor.putString(ANALYTICS_ID, clientData.getAnalyticsID());
            editor.putBoolean(HAS_RECEIVED_ANALYTICS_ID, true);
        }
        if (clientData.getRadioSlogan() != null) {
            mainText = clientData.getRadioSlogan();
            editor.putString(MAIN_TEXT, clientData.getRadioSlogan());
            editor.putBoolean(HAS_RECEIVED_MAIN_TEXT, true);
        }
        if (clientData.getRSSURL() != null) {
            rssURL = clientData.getRSSURL();
            editor.putString(RSS_URL, clientData.getRSSURL());
            editor.putBoolean(HAS_RECEIVED_RSS_URL, true);
        }
        editor.apply();
        // The ClientData object itself is posted, so subscribers must register for that type.
        EventBus.getDefault().post(clientData);
    }

    @Override
    public void clientDataKO(String message) {

    }

    /**
     * The stored string takes priority over the field. Before any server value is saved, the
     * field's restored or built-in value is returned.
     */
    public String getStreamingURL(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(STREAMING_URL, streamingURL);
    }

}
