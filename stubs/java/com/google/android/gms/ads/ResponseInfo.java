// Stand-in for Google Mobile Ads (not the real library): details of a loaded ad. The stand-in
// never loads an ad, so no instance is ever made.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private ResponseInfo() {
    }

    public String getMediationAdapterClassName() {
        return null;
    }
}
