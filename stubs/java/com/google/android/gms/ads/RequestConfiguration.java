// Stand-in for Google Mobile Ads (not the real library): request settings holding the test
// device ids.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    /**
     * Only test device ids are kept; the real class also keeps content-rating and child-directed
     * settings.
     */
    private final List<String> testDeviceIds;

    RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = new ArrayList<>(testDeviceIds);
    }

    public Builder toBuilder() {
        return new Builder(testDeviceIds);
    }

    public static class Builder {
        private List<String> testDeviceIds;

        Builder(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
        }

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
