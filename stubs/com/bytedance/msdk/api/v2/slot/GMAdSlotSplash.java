// Stand-in for the GroMore SDK's GMAdSlotSplash: the settings of a splash ad request.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash {
    public final int width;
    public final int height;
    public final boolean splashPreLoad;
    public final int timeOut;
    public final int splashButtonType;
    public final int downloadType;

    GMAdSlotSplash(Builder b) {
        width = b.width;
        height = b.height;
        splashPreLoad = b.splashPreLoad;
        timeOut = b.timeOut;
        splashButtonType = b.splashButtonType;
        downloadType = b.downloadType;
    }

    public static class Builder {
        int width;
        int height;
        boolean splashPreLoad;
        int timeOut;
        int splashButtonType;
        int downloadType;

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setSplashPreLoad(boolean preLoad) {
            this.splashPreLoad = preLoad;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setSplashButtonType(int type) {
            this.splashButtonType = type;
            return this;
        }

        public Builder setDownloadType(int type) {
            this.downloadType = type;
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash(this);
        }
    }
}
