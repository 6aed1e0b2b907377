/*
 * Runs once per process: it stores the Application in mInstance, then starts the client-data and
 * direct-ads set-up and creates the podcasts helper, whose constructor begins reading the podcast
 * pages.
 */
package com.velvenex.radiomarcavitoria;

import android.app.Application;

import com.velvenex.radiomarcavitoria.helpers.AdsHelper;
import com.velvenex.radiomarcavitoria.helpers.ConstantsHelper;
import com.velvenex.radiomarcavitoria.helpers.PodcastsHelper;

/**
 * The app's start: keeps itself for the helpers that need a context, and starts the client data,
 * direct ads and podcasts fetches.
 */
public class RadioApplication extends Application {

    private static RadioApplication mInstance;

    public static RadioApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the helpers run, so getInstance already returns this object while they set
        // up.
        mInstance = this;
        ConstantsHelper.getInstance().performInitialSetUp(this);
        AdsHelper.getInstance().performInitialSetUp(this);
        PodcastsHelper.getInstance(this);
    }
}
