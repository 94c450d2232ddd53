// Stand-in for Facebook Audience Network (not the real library): holds only the media cache
// flags a native ad load takes.
package com.facebook.ads;

public final class NativeAdBase {
    private NativeAdBase() {
    }

    public enum MediaCacheFlag {
        ALL
    }
}
