/*
 * Fetches the station's direct ads through RESTHelper, with itself as the listener. On success it
 * keeps the list in memory, writes the splash image and link pairs and JSON arrays of circular and
 * slider ads to the app's private preferences, and posts a DirectAdsEvent on the default EventBus.
 * getCircularImages and getRectangularImages read the in-memory list first, then the stored JSON.
 * Failing both, they return a one-element list holding a default ad. One instance is shared
 * through getInstance.
 */
package com.velvenex.radiomarcavitoria.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvenex.radiomarcavitoria.RadioApplication;
import com.velvenex.radiomarcavitoria.helpers.events.DirectAdsEvent;
import com.velvenex.radiomarcavitoria.helpers.interfaces.ISpotDirectAdvertismentsListener;
import com.velvenex.radiomarcavitoria.helpers.rest.RESTHelper;
import com.velvenex.radiomarcavitoria.helpers.rest.ispot.DirectAd;
import com.velvenex.radiomarcavitoria.helpers.rest.ispot.DirectAdType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdsHelper implements ISpotDirectAdvertismentsListener {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static AdsHelper mInstance;

    public static AdsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AdsHelper();
        }
        return mInstance;
    }

    /**
     * Holds the ads from the last successful fetch or setDirectAds call. It stays null until then,
     * so the getters fall through to the stored JSON.
     */
    private List<DirectAd> directAds;

    public void performInitialSetUp(final Context context) {
        // The fetch reports back asynchronously to directAdvertismentsOK or directAdvertismentsKO
        // on this same instance.
        RESTHelper.getInstance().getDirectAdvertisments(this);
    }

    /**
     * Replaces the in-memory list without persisting it. It posts the List itself rather than a
     * DirectAdsEvent, so subscribers must accept a List.
     */
    public void setDirectAds(List<DirectAd> directAds) {
        this.directAds = directAds;
        EventBus.getDefault().post(this.directAds);
    }

    @Override
    public void directAdvertismentsOK(List<DirectAd> directAds) {
        // The list is kept even when null, but only a non-null list is persisted and announced.
        this.directAds = directAds;
        if (this.directAds != null) {
            Context context = RadioApplication.getInstance();
            // This preferences file, named after the package, is the same one the getters and
            // ConstantsHelper use.
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            List<DirectAd> circulars = new ArrayList<>();
            List<DirectAd> sliderImages = new ArrayList<>();
            // Each splash type keeps a single image and link pair, so when several ads share a
            // splash type the last one in the list wins. Circular and slider ads are collected for
            // JSON storage, and other types are ignored.
            for (DirectAd directAd : directAds) {
                if (directAd.getType() == DirectAdType.SPLASH_RECTANGULAR) {
                    editor.putString(ConstantsHelper.SPLASH_RECTANGULAR_IMAGE, directAd.getImageURL());
                    editor.putString(ConstantsHelper.SPLASH_RECTANGULAR_IMAGE_URL, directAd.getLinkURL());
                } else if (directAd.getType() == DirectAdType.SPLASH_SQUARE) {
                    editor.putString(ConstantsHelper.SPLASH_SQUARE_IMAGE, directAd.getImageURL());
                    editor.putString(ConstantsHelper.SPLASH_SQUARE_IMAGE_URL, directAd.getLinkURL());
                } else if (directAd.getType() == DirectAdType.CIRCULAR) {
                    circulars.add(directAd);
                } else if (directAd.getType() == DirectAdType.SLIDER) {
                    sliderImages.add(directAd);
                }
            }
            Gson gson = new Gson();
            // Empty lists are stored as an empty string instead of JSON. The getters' length check
            // treats that as no data and returns the default ad.
            editor.putString(ConstantsHelper.ON_AIR_CIRCULAR_IMAGES, circulars.size() > 0 ? gson.toJson(circulars) : "");
            editor.putString(ConstantsHelper.ON_AIR_RECTANGULAR_IMAGES, sliderImages.size() > 0 ? gson.toJson(sliderImages) : "");
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so listeners reacting to the event below already see the new values.
            editor.apply();
            EventBus.getDefault().post(new DirectAdsEvent());
        }
    }

    @Override
    public void directAdvertismentsKO(String message) {
        //Do Nothing
    }

    /**
     * When the in-memory list is non-empty, it is filtered to CIRCULAR entries. For example, a
     * list of two SLIDER ads yields a single default circular ad.
     */
    public List<DirectAd> getCircularImages() {
        if (directAds != null && directAds.size() > 0) {
            List<DirectAd> circulars = new ArrayList<>();
            for (DirectAd directAd : directAds) {
                if (directAd.getType() == DirectAdType.CIRCULAR) {
                    circulars.add(directAd);
                }
            }
            if (circulars.size() == 0) {
                circulars.add(DirectAd.defaultCircularDirectAd());
            }
            return circulars;
        } else {
            Context context = RadioApplication.getInstance();
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (preferences.contains(ConstantsHelper.ON_AIR_CIRCULAR_IMAGES)) {
                Gson gson = new Gson();
                String jsonString = preferences.getString(ConstantsHelper.ON_AIR_CIRCULAR_IMAGES, "");
                // Only stored strings longer than 10 characters are parsed. Shorter ones, such as
                // the empty string written for no ads, give the default ad.
                if (jsonString.length() > 10) {
                    return gson.fromJson(jsonString, new TypeToken<ArrayList<DirectAd>>() {
                    }.getType());
                } else {
                    List<DirectAd> ads = new ArrayList<>();
                    ads.add(DirectAd.defaultCircularDirectAd());
                    return ads;
                }
            } else {
                List<DirectAd> ads = new ArrayList<>();
                ads.add(DirectAd.defaultCircularDirectAd());
                return ads;
            }
        }
    }

    /**
     * Follows the same lookup order as getCircularImages, but selects SLIDER ads, reads the
     * rectangular key and falls back to the default rectangular ad.
     */
    public List<DirectAd> getRectangularImages() {
        if (directAds != null && directAds.size() > 0) {
            List<DirectAd> sliderImages = new ArrayList<>();
            for (DirectAd directAd : directAds) {
                if (directAd.getType() == DirectAdType.SLIDER) {
                    sliderImages.add(directAd);
                }
            }
            if (sliderImages.size() == 0) {
                sliderImages.add(DirectAd.defaultRectangularDirectAd());
            }
            return sliderImages;
        } else {
            Context context = RadioApplication.getInstance();
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (preferences.contains(ConstantsHelper.ON_AIR_RECTANGULAR_IMAGES)) {
                Gson gson = new Gson();
                String jsonString = preferences.getString(ConstantsHelper.ON_AIR_RECTANGULAR_IMAGES, "");
                if (jsonString.length() > 10) {
                    return gson.fromJson(jsonString, new TypeToken<ArrayList<DirectAd>>() {
                    }.getType());
                } else {
                    List<DirectAd> ads = new ArrayList<>();
                    ads.add(DirectAd.defaultRectangularDirectAd());
                    return ads;
                }
            } else {
                List<DirectAd> ads = new ArrayList<>();
                ads.add(DirectAd.defaultRectangularDirectAd());
                return ads;
            }
        }
    }
}
