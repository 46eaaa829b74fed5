package com.ft.watermark.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.AppEnv;

/**
 * File helpers for the edit screens: names and suffixes of paths, sizes, deleting, media-store
 * refresh, and the byte-level rewrite that gives a video a new MD5.
 */
public class FileUtil {

    /**
     * The last path segment, extension included ("/a/b/clip.mp4" gives "clip.mp4"); null gives "".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * The extension with its dot ("/a/clip.mp4" gives ".mp4"), or null when the name has none.
     */
    public static String getFileSuffix(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return name.substring(dot);
    }

    /**
     * Length in bytes; 0 for a missing file.
     */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0L;
    }

    public static boolean checkFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Asks the media scanner to index the file, so it shows up in the gallery.
     */
    public static void notifyMediaFresh(String path) {
        Context context = AppEnv.getInstance().getContext();
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Writes a copy of src to dst with an ISO-BMFF "free" box of 8 + extra bytes appended. Players
     * skip free boxes, so the copy plays like the source, but its bytes and so its MD5 differ (also
     * for extra = 0, the box header alone changes them). Returns false when the copy fails.
     */
    public static boolean mergeFile(String src, String dst, int extra) {
        int boxSize = 8 + extra;
        byte[] box = new byte[boxSize];
        box[0] = (byte) (boxSize >>> 24);
        box[1] = (byte) (boxSize >>> 16);
        box[2] = (byte) (boxSize >>> 8);
        box[3] = (byte) boxSize;
        box[4] = 'f';
        box[5] = 'r';
        box[6] = 'e';
        box[7] = 'e';
        for (int i = 8; i < boxSize; i++) {
            box[i] = (byte) extra;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.write(box);
            return true;
        } catch (IOException e) {
            new File(dst).delete();
            return false;
        }
    }
}
