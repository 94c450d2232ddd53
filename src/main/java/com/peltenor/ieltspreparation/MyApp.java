/*
 * Keeps the app's ad state and serves it to every screen. At startup it sets the AdConfig IDs,
 * starts the Mobile Ads SDK with a list of test devices, preloads two Facebook banners and starts
 * the vocabulary reminder service. Screens then call showAdmobBanner, which puts an admob banner
 * into their adframe container and swaps in the preloaded 50dp Facebook banner if admob fails.
 * After that, reloadBannerIfNeeded refreshes any Facebook banner that has been used. Each
 * interstitial network keeps one preloaded ad in fields that its load and show callbacks update;
 * the shown flag and AppHelper time stamps are set from those callbacks.
 */
package com.peltenor.ieltspreparation;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.peltenor.ieltspreparation.helper.AppOpenManager;
import com.peltenor.ieltspreparation.helper.AppHelper;
import com.peltenor.ieltspreparation.service.VocabularyNotificationService;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import ads.AdApplication;
import ads.AdConfig;

public class MyApp extends AdApplication {

    /**
     * Facebook banners that loadBanners creates and loads without adding them to any layout; only
     * fbBanner50 is ever placed on screen, as the fallback in showAdmobBanner.
     */
    AdView fbBanner50;
    AdView fbBanner90;
    com.google.android.gms.ads.AdView admobBanner;
    /**
     * Each flag reflects the last load result reported by its banner's listener;
     * reloadBannerIfNeeded clears a flag before it reloads that banner, and the listener sets it
     * again.
     */
    boolean fbBanner50Loaded = false;
    boolean fbBanner90Loaded = false;
    /** Set true khi admob load fail va ta swap sang fbBanner50 thay the. */
    boolean fallbackBannerShown = false;
    /**
     * When this is true and fbBanner90 is loaded, the next reloadBannerIfNeeded call clears it and
     * reloads fbBanner90.
     */
    boolean banner90RetryPending = false;
    /**
     * A loaded admob interstitial that has not been shown yet. It is cleared once shown or after a
     * failed show; together with admobInterstitialLoading it limits the app to one pending request
     * and one cached ad.
     */
    InterstitialAd admobInterstitial;
    boolean admobInterstitialLoading = false;
    /**
     * Set while either network's interstitial is on screen, from its displayed callback to its
     * dismissed callback.
     */
    public boolean interstitialShown = false;
    com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig fbInterstitialConfig;
    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Set by the Facebook listener when an ad loads, and cleared on display, dismiss or error;
     * showFacebookInterstitial checks it before showing.
     */
    private Boolean fbInterstitialReady = false;
    /**
     * Process-wide flag with static accessors; nothing in this class reads it.
     */
    private static boolean adShown = false;

    public static void clearAdShown() { adShown = false; }
    public static void markAdShown()  { adShown = true; }
    public static boolean isAdShown() { return adShown; }

    /**
     * Both are assigned in onCreate and stay null until then.
     */
    private static MyApp instance;
    private static AppOpenManager appOpenManager;

    // Ad unit IDs cua app.
    private void configureAdUnitIds() {
        // Writes the shared static ad settings in AdConfig. onCreate calls this straight after
        // super.onCreate so the values are set before anything reads them.
        AdConfig.testAds = false;
        AdConfig.admobBannerId = "YOUR_ADMOB_BANNER_ID";
        AdConfig.admobInterstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
        AdConfig.fbInterstitialId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    }

    /**
     * Builds and starts loading both Facebook banners, each with its own listener that only keeps
     * its loaded flag in step. Calling it again replaces both AdView objects, and the new ones
     * start unloaded.
     */
    private void loadBanners() {
        AdListener adListener50 = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                fbBanner50Loaded = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fbBanner50Loaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // The 50dp banner is the one showAdmobBanner can swap in when admob fails, so it is loaded
        // as early as onCreate.
        fbBanner50 = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        AdView.AdViewLoadConfig loadAdConfig50 = fbBanner50.buildLoadAdConfig().withAdListener(adListener50).build();
        fbBanner50.loadAd(loadAdConfig50);

        AdListener adListener90 = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.v("ad Face",adError.getErrorMessage());
                fbBanner90Loaded = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fbBanner90Loaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        fbBanner90 = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        AdView.AdViewLoadConfig loadAdConfig90 = fbBanner90.buildLoadAdConfig().withAdListener(adListener90).build();
        fbBanner90.loadAd(loadAdConfig90);
    }



    /**
     * Works out an adaptive anchored banner size from the activity's screen width in dp. Width in
     * pixels divided by density gives dp: for example, 1080 px at density 2.75 is 392 dp after the
     * int cast.
     */
    @Override
    public com.google.android.gms.ads.AdSize getAdSize(Activity activity) {
        DisplayMetrics display = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;
        float density = getResources().getDisplayMetrics().density;
        int dp = (int) (width / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, dp);
    }

    /**
     * Creates the Facebook interstitial and its load config only on the first call, then starts a
     * load. Because the listener is built only once, it keeps using the helper from that first
     * call, and later helpers are ignored.
     */
    public void loadFacebookInterstitial(final AppHelper helper) {
        if (fbInterstitial == null)
            fbInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        if (fbInterstitialConfig == null) {
            InterstitialAdListener fbInterstitialListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    fbInterstitialReady = false;
                    interstitialShown = true;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // After the ad is dismissed, the next allowed show time is set 40 seconds from
                    // now (40 * 1000 ms) under the nextShowAd key, and a new ad is requested at
                    // once.
                    helper.saveLong("nextShowAd", System.currentTimeMillis() + (40 * 1000));
                    fbInterstitialReady = false;
                    interstitialShown = false;
                fbInterstitial.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                Log.v("FAN ad error", ad.getPlacementId() + adError.getErrorMessage() + " " + adError.getErrorCode());
                    fbInterstitialReady = false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    fbInterstitialReady = true;
                }


                @Override
                public void onAdClicked(Ad ad) {
                    // A click pushes nextShowAd further out, to 80 seconds from now.
                    helper.saveLong("nextShowAd", System.currentTimeMillis() + (80 * 1000));
                }


                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };


            fbInterstitialConfig = fbInterstitial.buildLoadAdConfig().withAdListener(fbInterstitialListener).build();
        }
        // Each call starts a fresh load with the shared config, even if an ad is already ready.
        fbInterstitial.loadAd(fbInterstitialConfig);
    }

    /**
     * Fills the activity's R.id.adframe LinearLayout, which every calling layout must have, with a
     * new admob banner. If helper.shouldShowAds is false, it hides the container instead. When the
     * admob request fails, the listener puts the preloaded fbBanner50 there if that banner has
     * loaded.
     */
    public void showAdmobBanner(Activity activity, final AppHelper helper) {
        final LinearLayout adContainer = (LinearLayout) activity.findViewById(R.id.adframe);
        // Clears whatever an earlier call left in the container, including a Facebook fallback,
        // before anything new is added.
        adContainer.removeAllViews();
        if (!helper.shouldShowAds()) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        // Reserve 50dp khi bat dau load de banner admob adaptive (cao ~50dp)
        // khi load xong khong day activity content xuong dot ngot.
        adContainer.setMinimumHeight(dpToPx(50, activity));
        // A new admob AdView is built on each call and stored in admobBanner, replacing the
        // reference to the earlier one.
        if (!fbBanner50Loaded || !fbBanner90Loaded || new Random().nextInt(100) < 100) {
            final com.google.android.gms.ads.AdView banner = new com.google.android.gms.ads.AdView(activity);
            admobBanner = banner;
            AdRequest adRequest = new AdRequest.Builder()
                    .build();


            // If the adaptive size can't be worked out, the standard fixed BANNER size is used
            // instead.
            try {
                admobBanner.setAdSize(getAdSize(activity));
            } catch (Exception e) {
                admobBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            }
            admobBanner.setAdUnitId("YOUR_ADMOB_BANNER_ID");
            admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.v("MyAppAds", "Admob load fail " + loadAdError.getMessage());
                    // If the Facebook 50 banner has not loaded, a failed admob request leaves the
                    // container holding only the failed admob view.
                    if (fbBanner50Loaded) {
                        // A view can have only one parent, so fbBanner50 is taken out of the
                        // container that held it on another screen before it is added here.
                        if (fbBanner50.getParent() != null) {
                            ((ViewGroup) fbBanner50.getParent()).removeAllViews();
                        }
                        adContainer.removeAllViews();
                        adContainer.addView(fbBanner50);
                        // Marks fbBanner50 as used, so the next reloadBannerIfNeeded call loads
                        // fresh content for it.
                        fallbackBannerShown = true;
                    }
                }

                @Override
                public void onAdLoaded() {
                    // Admob banner da co san -> bo reserve.
                    adContainer.setMinimumHeight(0);
                    super.onAdLoaded();
                    Log.v("MyAppAds", banner.getResponseInfo().getMediationAdapterClassName());
                }
            });
            // The view is added to the container before the request starts, so it appears in place
            // once the ad arrives.
            adContainer.addView(admobBanner);
            admobBanner.loadAd(adRequest);
        }

    }

    /**
     * Creates the FB banners if they do not exist yet, otherwise reloads
     * the banners that have been used.
     */
    public void reloadBannerIfNeeded() {
        // On first use, or if either banner is missing, both are created and loaded, and the
        // method returns early.
        if (fbBanner90 == null || fbBanner50 == null) {
            loadBanners();
            return;
        }
        try {
            // Only banners that have loaded and have been marked as used are reloaded. The flags
            // are cleared first, so a failed reload leaves the banner marked as not loaded.
            if (fbBanner90Loaded && banner90RetryPending) {
                fbBanner90Loaded = false;
                banner90RetryPending = false;
                fbBanner90.loadAd();
            }
            if (fbBanner50Loaded && fallbackBannerShown) {
                fallbackBannerShown = false;
                fbBanner50Loaded = false;
                fbBanner50.loadAd();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Pre-load admob interstitial. Only loads if none is loaded or loading.
     */
    public void loadAdmobInterstitial() {
        // Returns at once while a request is pending or while an unshown ad is cached, so repeated
        // calls never start a second load or replace a ready ad.
        if (admobInterstitialLoading || admobInterstitial != null) return;
        admobInterstitialLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The loading flag is cleared in both outcomes; otherwise the guard above
                        // would block every later load.
                        admobInterstitial = interstitialAd;
                        admobInterstitialLoading = false;
                        Log.d("AdTag", "The ad loaded!");
                        super.onAdLoaded(interstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        admobInterstitial = null;
                        admobInterstitialLoading = false;
                        Log.d("AdTag", "The ad failed to load. " + loadAdError.getCode() + loadAdError.getMessage());
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // PHAI goi configureAdUnitIds() truoc khi dung AdConfig.xxx
        // (admobBannerId, admobInterstitialId, fbInterstitialId).
        configureAdUnitIds();

        // Starts the Mobile Ads SDK. When it finishes, it logs the name, description and latency
        // of each mediation adapter it reports.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyAppAds", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });

        // Ad requests made from devices with these IDs are served as test ads.
        RequestConfiguration requestConfiguration
                = MobileAds.getRequestConfiguration().toBuilder()
                .setTestDeviceIds(Arrays.asList("87221FCE160EE6F5DEA91E6C56D783BE","207A4879F020C5401C4741A1F308EC2F",
                        "503475BBC4ECCFAE18585D2BF1A4F1E7","B963F8835895018A5A4A7801EC5BC166",
                        "AC98C820A50B4AD8A2106EDE96FB87D4","19346493287DE1F4C222A579ACC1A450",
                        "D45A1EC9BB692B85C65EDE038D37D8BF","813636DC567BC12B0E60109E215F1B41",
                        "49A339EBF41A64A1D1503A2AFBB702DE",
                        "E5982B69640854D4AD7EB51DD8D28D8E"))
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        appOpenManager = new AppOpenManager(this);
        instance = this;
        // Starts loading the Facebook banners now, so the 50dp fallback may be ready before the
        // first screen calls showAdmobBanner.
        loadBanners();
        // The reminder service runs for the life of the app.
        startService(new Intent(this, VocabularyNotificationService.class));
    }


    public void reloadFacebookInterstitial() {
        // Reloads only when loadFacebookInterstitial has already built the ad and its config and
        // no ad is ready.
        if (fbInterstitial != null && fbInterstitialConfig!= null && !fbInterstitialReady) fbInterstitial.loadAd(fbInterstitialConfig);
    }

    public void showAdmobInterstitial(Activity activity,AppHelper helper ){
        // If no ad is cached yet, this call only starts a load and shows nothing; a later call can
        // show the ad. The shouldShowAds check comes after this, so a ready ad stays cached when
        // ads are turned off.
        if (admobInterstitial == null || admobInterstitialLoading) {
            // Chua co ad san sang -> load cho lan sau.
            loadAdmobInterstitial();
            return;
        }
        if (!helper.shouldShowAds()) return;
        admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Because admobInterstitial was already cleared when the ad showed, the load
                // started here passes the guard in loadAdmobInterstitial.
                admobInterstitialLoading = false;
                interstitialShown = false;
                // Reload mam cho lan sau.
                loadAdmobInterstitial();
                super.onAdDismissedFullScreenContent();
                Log.d("AdTag", "The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                Log.d("AdTag", "The ad failed to load. " + adError.getCode() + adError.getMessage());
                // The dead ad is dropped, so a new one can load for the next call.
                admobInterstitial = null;
                loadAdmobInterstitial();
                super.onAdFailedToShowFullScreenContent(adError);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // An admob interstitial can be shown only once, so the cached reference is dropped
                // as soon as it is displayed.
                interstitialShown = true;
                admobInterstitial = null;
                Log.d("AdTag", "The ad was shown.");
                super.onAdShowedFullScreenContent();
            }
        });
        admobInterstitial.show(activity);
        // Runs right after show is requested, without waiting for a callback, and stores the
        // current time plus 30 seconds under lastclickad.
        helper.saveLong("lastclickad", (System.currentTimeMillis()) + (30 * 1000));
    }

    public void showFacebookInterstitial() {
        // fbInterstitialReady is set only by the listener of an ad built in
        // loadFacebookInterstitial, so fbInterstitial exists whenever this shows it.
        if (fbInterstitialReady) fbInterstitial.show();
    }

}
