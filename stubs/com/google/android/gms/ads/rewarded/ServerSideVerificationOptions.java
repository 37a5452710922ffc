// Stand-in for the Google Mobile Ads SDK (not available here): server-side verification data;
// the stand-in has no ad server, so it is only held.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {

    private final String customData;
    private final String userId;

    private ServerSideVerificationOptions(String customData, String userId) {
        this.customData = customData;
        this.userId = userId;
    }

    public static class Builder {
        private String customData;
        private String userId;

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(customData, userId);
        }
    }
}
