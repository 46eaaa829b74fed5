// Stand-in for the Pangle SDK's R (com.bytedance.sdk.openadsdk.R). In a merged app a library's R carries the
// app's own resource ids, so each nested type here is the app's R type (aapt's com.ft.watermark.R).
package com.bytedance.sdk.openadsdk;

public final class R {
    public static final class color extends com.ft.watermark.R.color {
    }

    public static final class drawable extends com.ft.watermark.R.drawable {
    }

    public static final class id extends com.ft.watermark.R.id {
    }

    public static final class layout extends com.ft.watermark.R.layout {
    }

    public static final class string extends com.ft.watermark.R.string {
    }
}
