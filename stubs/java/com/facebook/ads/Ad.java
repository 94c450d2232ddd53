// Stand-in for Facebook Audience Network (not the real library): what every ad object offers.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
