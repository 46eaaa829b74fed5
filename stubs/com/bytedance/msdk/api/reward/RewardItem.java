// Stand-in for the GroMore SDK's RewardItem (the reward a rewarded video grants); the app only names the type.
package com.bytedance.msdk.api.reward;

public interface RewardItem {
}
