package com.ft.watermark.utils;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.ft.watermark.App;

public class ImageUtils {

    /**
     * Saves the bitmap to the system photo album (MediaStore). Returns the content URI as a string,
     * or null when the album refused it.
     */
    public static String saveMagic(Bitmap bitmap) {
        String name = "IMG_" + System.currentTimeMillis();
        return MediaStore.Images.Media.insertImage(App.application.getContentResolver(), bitmap, name, name);
    }
}
