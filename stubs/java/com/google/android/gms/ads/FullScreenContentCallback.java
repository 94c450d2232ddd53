// Stand-in for Google Mobile Ads (not the real library): full-screen ad callbacks, empty by
// default. The stand-in never shows an ad, so they are never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
