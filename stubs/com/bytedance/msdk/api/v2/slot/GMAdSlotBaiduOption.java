// Stand-in for the GroMore SDK's GMAdSlotBaiduOption: per-network (Baidu) request options; the app sets none.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBaiduOption {
    public static class Builder {
        public GMAdSlotBaiduOption build() {
            return new GMAdSlotBaiduOption();
        }
    }
}
