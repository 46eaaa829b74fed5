// Stand-in for the GroMore SDK's GMAdSlotGDTOption: per-network (GDT) request options; the app sets none.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotGDTOption {
    public static class Builder {
        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
