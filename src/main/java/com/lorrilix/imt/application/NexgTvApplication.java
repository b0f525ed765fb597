/*
 * Keeps a static reference to itself, set in onCreate, so other classes can reach the shared
 * Volley ImageLoader and the screen-name list through getInstance. Screen names build a path
 * joined by " > ". Child screen names go into a separate list that getAllScreenVisit does not
 * include.
 */
package com.lorrilix.imt.application;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.imt.utils.ApiCall;
import com.lorrilix.imt.utils.LruBitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: a singleton holding the shared image loader and the stack of visited screen names for GATracker.
 */
public class NexgTvApplication extends Application {

    public static List<String> screensStrings = new ArrayList<>();
    private static NexgTvApplication mInstance;
    private final List<String> childScreens = new ArrayList<>();
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
    }

    public static synchronized NexgTvApplication getInstance() {
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        // Created on first use from the ApiCall request queue and an LruBitmapCache, then reused
        // by every caller.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(ApiCall.getInstance().getRequestQueue(this), new LruBitmapCache());
        }
        return mImageLoader;
    }

    public void startNewGAStack(String screenName) {
        screensStrings.clear();
        screensStrings.add(screenName);
    }

    public void addScreenNameToExistingGAStack(String screenName) {
        screensStrings.add(screenName);
    }

    public void addChildScreenNameToExistingGAStack(String screenName) {
        childScreens.add(screenName);
    }

    public void clearChildList() {
        childScreens.clear();
    }

    /**
     * A stack of ["Home", "Movies"] gives "Home > Movies".
     */
    public String getAllScreenVisit() {
        return TextUtils.join(" > ", screensStrings);
    }
}
