// Stand-in for Facebook Audience Network (not the real library): a native ads manager whose
// loads always fail with a no-fill error posted on the main looper; there is no network access.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int adCount) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAdBase.MediaCacheFlag mediaCacheFlag) {
        final Listener current = listener;
        if (current == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                current.onAdError(new AdError(1001, "No fill (Audience Network stand-in)")));
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
