package com.ft.watermark.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ft.watermark.utils.WaterMarkUtils;
import com.wangniu.videodownload.api.bean.VideoParseResp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.callback.SuccessListener;
import server.BackendServer;

/** Link parsing (api/market/watermark) as WaterMarkUtils asks for it: a video, else pictures, else nothing. */
@RunWith(RobolectricTestRunner.class)
public class BackendParseTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File pages = Files.createTempDirectory("share-pages").toFile();
        page(pages, "video.html", "<html><head><meta property=\"og:title\" content=\"海边日落\">"
                + "<meta property=\"og:image\" content=\"cover.jpg\"></head>"
                + "<body><video controls><source src=\"media/clip.mp4\" type=\"video/mp4\"></video></body></html>");
        page(pages, "pictures.html", "<html><head><title>相册</title><meta property=\"og:image\" content=\"/files/a.jpg\">"
                + "</head><body><img src=\"b.jpg\"><img src=\"a.jpg\"></body></html>");
        page(pages, "text.html", "<html><head><title>说明</title></head><body><p>只有文字</p></body></html>");
        server = BackendServer.start(pages);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void findsTheVideoElseThePicturesElseNothing() {
        String base = server.baseUrl() + "files/";
        VideoParseResp.VideoInfo video = parse(base + "video.html");
        assertEquals(base + "media/clip.mp4", video.voideurl);
        assertEquals("海边日落", video.voidename);

        VideoParseResp.VideoInfo album = parse(base + "pictures.html");
        assertEquals("", album.voideurl);
        assertEquals(Arrays.asList(base + "a.jpg", base + "b.jpg"), album.pics);

        assertNull(parse(base + "text.html"));
        assertNull(parse(base + "missing.html"));
    }

    /** The parsed link, or null when WaterMarkUtils reports nothing usable (its onStart). */
    private static VideoParseResp.VideoInfo parse(String url) {
        AtomicReference<Object> answer = new AtomicReference<>();
        WaterMarkUtils.INSTANCE.getVideoInfoNew(url, new SuccessListener<VideoParseResp.VideoInfo>() {
            @Override
            public void onStart() {
                answer.set("nothing");
            }

            @Override
            public void onSuccess(VideoParseResp.VideoInfo data) {
                answer.set(data);
            }
        });
        AccountJobsTest.waitFor(() -> answer.get() != null);
        return answer.get() instanceof VideoParseResp.VideoInfo ? (VideoParseResp.VideoInfo) answer.get() : null;
    }

    private static void page(File dir, String name, String html) throws Exception {
        Files.write(new File(dir, name).toPath(), html.getBytes(StandardCharsets.UTF_8));
    }
}
