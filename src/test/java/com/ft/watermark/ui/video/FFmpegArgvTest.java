/*
 * Pins the exact ffmpeg argument arrays that FFmpegUtil builds for each video tool, by joining
 * each array with spaces and comparing it with one expected command line. The expectations fix odd
 * sizes brought to even numbers, millisecond times written as seconds with three decimals, speed
 * factors with four, and which commands re-encode with libx264 and which copy a stream.
 */
package com.ft.watermark.ui.video;

import static org.junit.Assert.assertEquals;

import com.ft.watermark.model.MarkRect;
import com.ft.watermark.utils.FFmpegUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The ffmpeg command each tool hands to RxFFmpegHand. */
public class FFmpegArgvTest {
    /**
     * Encoder flags expected in every command that re-encodes the picture; the mute and png
     * commands carry none.
     */
    private static final String X264 = " -c:v libx264 -preset ultrafast -pix_fmt yuv420p";

    @Test
    public void eachToolBuildsItsCommand() {
        MarkRect mark = new MarkRect();
        mark.setX(1);
        mark.setY(2);
        mark.setWidth(100);
        mark.setHeight(50);
        // Two marks give two chained delogo filters, and a width of 321 is expected as
        // scale=320:-2.
        assertEquals("ffmpeg -y -i a.mp4 -vf delogo=x=1:y=2:w=100:h=50,delogo=x=1:y=2:w=100:h=50,scale=320:-2" + X264 + " -c:a copy b.mp4",
                argv(FFmpegUtil.removeMark("a.mp4", 321, Arrays.asList(mark, mark), "b.mp4")));
        assertEquals("ffmpeg -y -i a.png -vf delogo=x=1:y=2:w=100:h=50 -c:a copy b.png",
                argv(FFmpegUtil.removeMark("a.png", 320, Collections.singletonList(mark), "b.png")));
        // A crop width of 135 is expected as 134, while the height 238 and the offsets 93,1 pass
        // unchanged.
        assertEquals("ffmpeg -y -i a.mp4 -vf crop=134:238:93:1" + X264 + " -c:a copy b.mp4",
                argv(FFmpegUtil.resizeVideo("a.mp4", 135, 238, 93, 1, "b.mp4")));
        assertEquals("ffmpeg -y -ss 1.500 -t 2.250 -i a.mp4 -vf scale=320:-2" + X264 + " -c:a copy b.mp4",
                argv(FFmpegUtil.cutVideo("a.mp4", 320, 1500, 2250, "b.mp4")));
        assertEquals("ffmpeg -y -i a.mp4 -an -c:v copy b.mp4", argv(FFmpegUtil.muteVideo("a.mp4", 320, "b.mp4")));
        // At speed 4 with sound the picture takes PTS/4 and the tempo is split into two atempo
        // steps, 2.0 × 2.0 = 4.
        assertEquals("ffmpeg -y -i a.mp4 -filter_complex [0:v]setpts=PTS/4.0000[v];[0:a]atempo=2.0,atempo=2.0000[a] -map [v] -map [a]" + X264 + " b.mp4",
                argv(FFmpegUtil.changeSpeed("a.mp4", "b.mp4", 4f, false)));
        assertEquals("ffmpeg -y -i a.mp4 -vf setpts=PTS/0.2500 -an" + X264 + " b.mp4",
                argv(FFmpegUtil.changeSpeed("a.mp4", "b.mp4", 0.25f, true)));
        assertEquals("ffmpeg -y -i a.mp4 -vf reverse -af areverse" + X264 + " b.mp4", argv(FFmpegUtil.reverseVideo("a.mp4", "b.mp4")));
        assertEquals("ffmpeg -y -i a.mp4 -vf vflip" + X264 + " -c:a copy b.mp4", argv(FFmpegUtil.flipVideo("a.mp4", true, "b.mp4")));
        assertEquals("ffmpeg -y -i a.mp4 -vf hflip" + X264 + " -c:a copy b.mp4", argv(FFmpegUtil.flipVideo("a.mp4", false, "b.mp4")));
        assertEquals("ffmpeg -y -ss 0.000 -t 6.000 -i a.mp4 -vf fps=10,scale=-1:480:flags=lanczos,split[a][b];[a]palettegen[p];[b][p]paletteuse -loop 0 b.gif",
                argv(FFmpegUtil.cutVideoToGif("a.mp4", 9 / 16f, 0, 6000, "b.gif")));
    }

    /**
     * A single-space join makes an element that contains a space indistinguishable from two
     * elements.
     */
    private static String argv(String[] cmd) {
        return String.join(" ", cmd);
    }
}
