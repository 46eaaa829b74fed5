// Stand-in for the GroMore SDK's GMAdConfig: the app id/name settings passed to GMMediationAdSdk.initialize.
package com.bytedance.msdk.api.v2;

public class GMAdConfig {
    public final String appId;
    public final String appName;
    public final String publisherDid;
    public final boolean debug;

    GMAdConfig(Builder b) {
        appId = b.appId;
        appName = b.appName;
        publisherDid = b.publisherDid;
        debug = b.debug;
    }

    public static class Builder {
        String appId;
        String appName;
        String publisherDid;
        boolean debug;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setPublisherDid(String publisherDid) {
            this.publisherDid = publisherDid;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public GMAdConfig build() {
            return new GMAdConfig(this);
        }
    }
}
