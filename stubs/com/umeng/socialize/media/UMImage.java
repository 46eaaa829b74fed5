// Stand-in for Umeng share's UMImage: an image (here by URL) attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String imageUrl) {
    }
}
