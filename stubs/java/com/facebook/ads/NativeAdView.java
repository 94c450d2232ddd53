// Stand-in for Facebook Audience Network (not the real library): holds only the native ad view
// types.
package com.facebook.ads;

public final class NativeAdView {
    private NativeAdView() {
    }

    public enum Type {
        HEIGHT_300
    }
}
