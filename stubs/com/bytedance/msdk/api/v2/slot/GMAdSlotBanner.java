// Stand-in for the GroMore SDK's GMAdSlotBanner: the settings of a banner request.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBanner {
    public final int bannerSize;
    public final int width;
    public final int height;
    public final boolean allowShowCloseBtn;

    GMAdSlotBanner(Builder b) {
        bannerSize = b.bannerSize;
        width = b.width;
        height = b.height;
        allowShowCloseBtn = b.allowShowCloseBtn;
    }

    public static class Builder {
        int bannerSize;
        int width;
        int height;
        boolean allowShowCloseBtn;

        public Builder setBannerSize(int bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAllowShowCloseBtn(boolean allow) {
            this.allowShowCloseBtn = allow;
            return this;
        }

        public GMAdSlotBanner build() {
            return new GMAdSlotBanner(this);
        }
    }
}
