package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.peltenor.ieltspreparation.R;

import util.AppSettings;

/**
 * Base of the application object for the ads. The app object gives the banner size for an
 * activity; the idiom screens attach themselves, show a banner in their R.id.adframe and show an
 * interstitial through the members below.
 */
public abstract class AdApplication extends Application {

    private InterstitialAd interstitial;

    public abstract AdSize getAdSize(Activity activity);

    /** Converts density-independent pixels to pixels of the context's display. */
    public int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Called by a screen when it is created: loads an interstitial unless one is ready. */
    public void attach(Activity activity) {
        if (interstitial != null) return;
        InterstitialAd.load(activity, AdConfig.admobInterstitialId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitial = null;
                    }
                });
    }

    /** Fills the screen's R.id.adframe with a banner of the given unit, or hides it. */
    public void showBanner(Activity activity, AppSettings settings, String adUnitId) {
        LinearLayout adContainer = (LinearLayout) activity.findViewById(R.id.adframe);
        adContainer.removeAllViews();
        if (!settings.shouldShowBanner()) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        AdView banner = new AdView(activity);
        banner.setAdSize(getAdSize(activity));
        banner.setAdUnitId(adUnitId);
        adContainer.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the loaded interstitial when the settings allow one, then loads the next. */
    public void showInterstitial(Activity activity, AppSettings settings) {
        if (interstitial != null && settings.isAdAllowed()) {
            interstitial.show(activity);
            interstitial = null;
        }
        attach(activity);
    }
}
