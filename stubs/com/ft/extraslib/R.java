// Stand-in for the in-house com.ft.extraslib library's R. Its resources are merged into the app, so each
// nested type here is the app's R type (aapt's com.ft.watermark.R).
package com.ft.extraslib;

public final class R {
    public static final class id extends com.ft.watermark.R.id {
    }

    public static final class layout extends com.ft.watermark.R.layout {
    }
}
