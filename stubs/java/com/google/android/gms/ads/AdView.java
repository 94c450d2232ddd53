// Stand-in for Google Mobile Ads (not the real library): a banner view that shows nothing. Every
// load fails with a no-fill error posted on the main looper; there is no network access.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdListener listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onAdFailedToLoad(new LoadAdError(3, "No fill (Google Mobile Ads stand-in)")));
    }

    /** No ad is ever loaded, so there is no response info. */
    public ResponseInfo getResponseInfo() {
        return null;
    }
}
