// Stand-in for the GroMore SDK's GMAdSlotSplash: the settings of a splash ad request.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash {
    /**
     * Setters discard their values; the SDK builder keeps them.
     */
    public static class Builder {
        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setSplashPreLoad(boolean preLoad) {
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            return this;
        }

        public Builder setSplashButtonType(int type) {
            return this;
        }

        public Builder setDownloadType(int type) {
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash();
        }
    }
}
