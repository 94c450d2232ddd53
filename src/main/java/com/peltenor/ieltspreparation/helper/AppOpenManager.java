/*
 * Loads and shows a full-screen app-open ad each time the whole app process comes to the
 * foreground. The constructor registers the instance for activity callbacks, which track the
 * activity to show over, and as a process lifecycle observer, whose ON_START runs
 * showAdIfAvailable. That method either shows the cached ad or starts loading one. A loaded ad is
 * kept with its load time and counts as usable for four hours. After it is dismissed or fails to
 * show, it is dropped and a new load begins.
 */
package com.peltenor.ieltspreparation.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.peltenor.ieltspreparation.MyApp;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so it is shared by every instance. It is set only when the ad actually appears and
     * cleared on dismissal, which stops a second show from starting over a visible one.
     */
    private static boolean isShowingAd = false;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApp app;
    private Activity currentActivity;

    /**
     * Epoch milliseconds of the last successful load. It is 0 until the first load completes.
     */
    private long loadTime = 0;

    /**
     * Constructor
     */
    public AppOpenManager(MyApp app) {
        this.app = app;
        this.app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get()
                .getLifecycle()
                .addObserver(this);
    }

    /**
     * Request an ad
     */
    public void loadAd() {
        // A fresh cached ad makes this a no-op. An expired or missing ad falls through to a new
        // request.
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                // The load time is recorded here so isLoadedWithin can expire the ad later.
                loadTime = (new Date()).getTime();
                Log.v("AppOpenManager", "Ad loaded!");
            }
        };
        AdRequest request = buildAdRequest();
        // The load is asynchronous, and the result arrives only through loadCallback. No failure
        // handler is overridden, so a failed load leaves appOpenAd as it was, and the next
        // foreground start requests again.
        AppOpenAd.load(
                app, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .build();


    }

    /**
     * Returns whether an app open ad is valid.
     * @param numHours Maximum number of hours elapsed since
     * an ad has been loaded.
     */
    private boolean isLoadedWithin(long numHours) {
        // With numHours 4 the limit is 3,600,000 × 4 = 14,400,000 ms. An ad loaded 3 hours ago
        // (10,800,000 ms) passes; one loaded 5 hours ago fails.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long milliSecondsPerHour = 3600000;
        return dateDifference < (milliSecondsPerHour * numHours);
    }


    /**
     * Check whether an instance of app open ad is available
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadedWithin(4);
    }

    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            // Reloading right away means an ad is ready for the next time the app
                            // returns to the foreground.
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            // The callback is attached before show so that the shown, dismissed and failed events
            // all reach it.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shows over the activity most recently started or resumed, as recorded by the
            // callbacks below.
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");

            // On the first foreground start nothing is cached yet, so this branch only starts the
            // first load and shows nothing.
            loadAd();

        }

    }

    /**
     * The process lifecycle sends ON_START when the app as a whole enters the foreground, not on
     * each activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");

    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is dropped so a destroyed activity is not kept. The next started or
        // resumed activity sets it again.
        currentActivity = null;
    }
}
