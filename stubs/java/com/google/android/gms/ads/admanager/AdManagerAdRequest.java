/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.admanager), not the real library:
 * an ad request, kept only to be logged by the load that ends with no fill.
 */
package com.google.android.gms.ads.admanager;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdManagerAdRequest {
    private final Map<String, String> customTargeting;
    private final String contentUrl;

    private AdManagerAdRequest(Builder builder) {
        this.customTargeting = builder.customTargeting;
        this.contentUrl = builder.contentUrl;
    }

    @Override
    public String toString() {
        return "targeting=" + customTargeting + " contentUrl=" + contentUrl;
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private String contentUrl;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
