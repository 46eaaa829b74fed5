// Stand-in for the GroMore SDK's GMAdSlotRewardVideo: the settings of a rewarded video request.
package com.bytedance.msdk.api.v2.slot;

import java.util.Map;

public class GMAdSlotRewardVideo {
    public final boolean muted;
    public final float volume;
    public final GMAdSlotGDTOption gdtOption;
    public final GMAdSlotBaiduOption baiduOption;
    public final Map<String, String> customData;
    public final String rewardName;
    public final int rewardAmount;
    public final String userID;
    public final int orientation;

    GMAdSlotRewardVideo(Builder b) {
        muted = b.muted;
        volume = b.volume;
        gdtOption = b.gdtOption;
        baiduOption = b.baiduOption;
        customData = b.customData;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
        userID = b.userID;
        orientation = b.orientation;
    }

    public static class Builder {
        boolean muted;
        float volume;
        GMAdSlotGDTOption gdtOption;
        GMAdSlotBaiduOption baiduOption;
        Map<String, String> customData;
        String rewardName;
        int rewardAmount;
        String userID;
        int orientation;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption option) {
            this.gdtOption = option;
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption option) {
            this.baiduOption = option;
            return this;
        }

        public Builder setCustomData(Map<String, String> customData) {
            this.customData = customData;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public GMAdSlotRewardVideo build() {
            return new GMAdSlotRewardVideo(this);
        }
    }
}
