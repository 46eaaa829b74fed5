package com.ft.watermark.utils;

import com.ft.watermark.model.MarkRect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Builds the ffmpeg command lines (argv, starting with "ffmpeg") that the edit screens hand to
 * RxFFmpegHand. Every output keeps the container of its path; video is re-encoded with libx264
 * (yuv420p, even sizes), except for webm outputs and pictures, where ffmpeg picks the encoder.
 */
public class FFmpegUtil {

    private static final List<String> PICTURE_SUFFIXES = Arrays.asList("png", "jpg", "jpeg", "webp", "bmp");

    /**
     * Removes the marked regions with one delogo filter per rectangle (rects in source pixels, at
     * least 1 px inside every edge). videoWidth keeps the output at the source width; a video's
     * height is rounded to an even number for the encoder. Works on pictures too.
     */
    public static String[] removeMark(String srcPath, int videoWidth, List<MarkRect> rects, String dstPath) {
        StringBuilder filter = new StringBuilder();
        for (MarkRect rect : rects) {
            if (filter.length() > 0) {
                filter.append(',');
            }
            filter.append("delogo=x=").append(rect.getX())
                    .append(":y=").append(rect.getY())
                    .append(":w=").append(rect.getWidth())
                    .append(":h=").append(rect.getHeight());
        }
        if (!isPicture(dstPath)) {
            filter.append(',').append(scaleToWidth(videoWidth));
        }
        List<String> cmd = start(srcPath);
        cmd.add("-vf");
        cmd.add(filter.toString());
        addVideoCodec(cmd, dstPath);
        cmd.add("-c:a");
        cmd.add("copy");
        cmd.add(dstPath);
        return toArray(cmd);
    }

    /**
     * Crops the video to width x height at (x, y), source pixels; odd sizes are rounded down to even.
     */
    public static String[] resizeVideo(String srcPath, int width, int height, int x, int y, String dstPath) {
        List<String> cmd = start(srcPath);
        cmd.add("-vf");
        cmd.add("crop=" + (width & ~1) + ":" + (height & ~1) + ":" + x + ":" + y);
        addVideoCodec(cmd, dstPath);
        cmd.add("-c:a");
        cmd.add("copy");
        cmd.add(dstPath);
        return toArray(cmd);
    }

    /**
     * Keeps durationMs of the video from startMs on, re-encoded at videoWidth so the cut is exact.
     */
    public static String[] cutVideo(String srcPath, int videoWidth, int startMs, int durationMs, String dstPath) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-ss");
        cmd.add(seconds(startMs));
        cmd.add("-t");
        cmd.add(seconds(durationMs));
        cmd.add("-i");
        cmd.add(srcPath);
        cmd.add("-vf");
        cmd.add(scaleToWidth(videoWidth));
        addVideoCodec(cmd, dstPath);
        cmd.add("-c:a");
        cmd.add("copy");
        cmd.add(dstPath);
        return toArray(cmd);
    }

    /**
     * Drops the audio; the video stream is copied as it is.
     */
    public static String[] muteVideo(String srcPath, int videoWidth, String dstPath) {
        List<String> cmd = start(srcPath);
        cmd.add("-an");
        cmd.add("-c:v");
        cmd.add("copy");
        cmd.add(dstPath);
        return toArray(cmd);
    }

    /**
     * Plays the video speed times as fast (0.5 = half speed). The audio is re-timed with atempo
     * at the same pitch, or dropped with ignoreAudio (for sources without an audio track).
     */
    public static String[] changeSpeed(String srcPath, String dstPath, float speed, boolean ignoreAudio) {
        List<String> cmd = start(srcPath);
        String setpts = "setpts=PTS/" + number(speed);
        if (ignoreAudio) {
            cmd.add("-vf");
            cmd.add(setpts);
            cmd.add("-an");
        } else {
            cmd.add("-filter_complex");
            cmd.add("[0:v]" + setpts + "[v];[0:a]" + atempo(speed) + "[a]");
            cmd.add("-map");
            cmd.add("[v]");
            cmd.add("-map");
            cmd.add("[a]");
        }
        addVideoCodec(cmd, dstPath);
        cmd.add(dstPath);
        return toArray(cmd);
    }

    /**
     * Plays the video backwards, sound included (the whole clip is buffered in memory).
     */
    public static String[] reverseVideo(String srcPath, String dstPath) {
        List<String> cmd = start(srcPath);
        cmd.add("-vf");
        cmd.add("reverse");
        cmd.add("-af");
        cmd.add("areverse");
        addVideoCodec(cmd, dstPath);
        cmd.add(dstPath);
        return toArray(cmd);
    }

    /**
     * Mirrors the picture: upside down when vertical, left to right otherwise.
     */
    public static String[] flipVideo(String srcPath, boolean vertical, String dstPath) {
        List<String> cmd = start(srcPath);
        cmd.add("-vf");
        cmd.add(vertical ? "vflip" : "hflip");
        addVideoCodec(cmd, dstPath);
        cmd.add("-c:a");
        cmd.add("copy");
        cmd.add(dstPath);
        return toArray(cmd);
    }

    /**
     * Turns durationMs of the video from startMs on into a looping GIF at 10 frames/s, its longer
     * side 480 px (aspect = width / height), coloured through a palette made from the clip.
     */
    public static String[] cutVideoToGif(String srcPath, float aspect, int startMs, int durationMs, String dstPath) {
        String scale = aspect >= 1f ? "scale=480:-1" : "scale=-1:480";
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-ss");
        cmd.add(seconds(startMs));
        cmd.add("-t");
        cmd.add(seconds(durationMs));
        cmd.add("-i");
        cmd.add(srcPath);
        cmd.add("-vf");
        cmd.add("fps=10," + scale + ":flags=lanczos,split[a][b];[a]palettegen[p];[b][p]paletteuse");
        cmd.add("-loop");
        cmd.add("0");
        cmd.add(dstPath);
        return toArray(cmd);
    }

    /**
     * Saves an HLS (m3u8) stream to one file without re-encoding.
     */
    public static String[] downloadM3U8(String srcUrl, String dstPath) {
        List<String> cmd = start(srcUrl);
        cmd.add("-c");
        cmd.add("copy");
        cmd.add("-bsf:a");
        cmd.add("aac_adtstoasc");
        cmd.add(dstPath);
        return toArray(cmd);
    }

    private static List<String> start(String input) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(input);
        return cmd;
    }

    private static void addVideoCodec(List<String> cmd, String dstPath) {
        String suffix = suffixOf(dstPath);
        if (isPicture(dstPath) || "webm".equals(suffix)) {
            return;
        }
        cmd.add("-c:v");
        cmd.add("libx264");
        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
    }

    /**
     * Even output width, height following the aspect ratio and rounded to even; an unknown width
     * (0, the video size could not be read) keeps the source size, rounded down to even.
     */
    private static String scaleToWidth(int videoWidth) {
        if (videoWidth <= 0) {
            return "scale=trunc(iw/2)*2:trunc(ih/2)*2";
        }
        return "scale=" + Math.max(2, videoWidth & ~1) + ":-2";
    }

    /** atempo takes 0.5..2 per stage in older ffmpeg builds, so larger changes are chained. */
    private static String atempo(float speed) {
        StringBuilder filter = new StringBuilder();
        float rest = speed;
        while (rest > 2f) {
            filter.append("atempo=2.0,");
            rest /= 2f;
        }
        while (rest < 0.5f && rest > 0f) {
            filter.append("atempo=0.5,");
            rest /= 0.5f;
        }
        return filter.append("atempo=").append(number(rest)).toString();
    }

    private static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    private static String number(float value) {
        return String.format(Locale.US, "%.4f", value);
    }

    private static boolean isPicture(String path) {
        return PICTURE_SUFFIXES.contains(suffixOf(path));
    }

    private static String suffixOf(String path) {
        String suffix = FileUtil.getFileSuffix(path);
        return suffix == null ? "" : suffix.substring(1).toLowerCase(Locale.US);
    }

    private static String[] toArray(List<String> cmd) {
        return cmd.toArray(new String[0]);
    }
}
