// Stand-in for Google Mobile Ads (not the real library): the adapter statuses after
// initialization (always empty in the stand-in).
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
