/*
 * Drives the tutorial screens through Robolectric: the third page of MainActivity's pager, the
 * group list reached from the home banner or the tutorial dialog, the picture screen, and the four
 * fixed tutorials of TutorialsActivity. Each test builds its own activities. It follows the
 * intents they start by reading them back from the shadow activity and passing them to the next
 * buildActivity call, so the extras one screen writes are exactly what the next one reads. Frames
 * are paused before every test, and the idle helper moves the main looper clock so that layout and
 * posted work run. The picture test serves a generated PNG from a local HTTP server, so the image
 * load goes over a real socket.
 */
package com.ft.watermark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.ft.watermark.R;
import com.ft.watermark.adapter.TutorialAdapter;
import com.ft.watermark.bean.Tutorial;
import com.ft.watermark.ui.me.TutorialDetailActivity;
import com.ft.watermark.ui.me.TutorialsActivity;
import com.sun.net.httpserver.HttpServer;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import app.dialog2.TutorialDialog;

/** The tutorials: the tab with all groups, one group's list, one picture, and the built-in tutorials of the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    @Before
    public void pauseFrames() {
        // With the choreographer paused, frames come only when the looper clock is moved, so each
        // test decides when layout runs by idling instead of racing it.
        ShadowChoreographer.setPaused(true);
    }

    private static void idle(Activity activity) {
        // Advancing 100 ms runs every message due in that window, including the frame callbacks
        // that lay out RecyclerView children, which the child-count check depends on.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Throws AssertionError rather than returning null, so a missing list fragment fails the test
     * at once instead of as a later NullPointerException.
     */
    private static TutorialListFragment list(FragmentActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TutorialListFragment) return (TutorialListFragment) f;
        }
        throw new AssertionError("no tutorial list");
    }

    @Test
    public void tabShowsAllGroupsInAStaggeredGrid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(activity);
        activity.findViewById(R.id.home_layout_video).performClick();
        idle(activity);
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        // instantiateItem for position 2 gives the fragment for the third page, the tab the click
        // selected, so its views can be read directly.
        TutorialListFragment tab = (TutorialListFragment) pager.getAdapter().instantiateItem(pager, 2);
        StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) tab.rv.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        assertEquals(StaggeredGridLayoutManager.VERTICAL, grid.getOrientation());
        // 32 is the three groups together, 16 + 8 + 8 as checked per group below, so the tab lists
        // every tutorial of every group; the back arrow stays hidden on the tab.
        assertEquals(32, tab.rv.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.ivBack.getVisibility());
        assertTrue(tab.rv.getChildCount() > 0); // cards laid out, each with its cover (or the placeholder)
    }

    @Test
    public void oneGroupOpensFromTheHomeBannerAndTheTutorialDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(main);
        Banner<?, ?> banner = main.findViewById(R.id.main_iv_banner);
        // ViewPager2 keeps its pages in a RecyclerView as its first child, so the holder at the
        // current item is the slide on screen.
        RecyclerView slides = (RecyclerView) banner.getViewPager2().getChildAt(0);
        slides.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so the read after the dialog click
        // sees only the dialog's intent.
        Intent fromBanner = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialListActivity.class.getName(), fromBanner.getComponent().getClassName());
        assertEquals(1, fromBanner.getIntExtra("TYPE", 0));
        assertTrue(fromBanner.getBooleanExtra("FROM_BANNER", false));

        // MainActivity's own tutorial dialog goes to the tutorials tab; one without a listener opens group 1
        TutorialDialog own = null;
        // Picks out the TutorialDialog that MainActivity showed during setup from all dialogs
        // shown so far.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof TutorialDialog) own = (TutorialDialog) d;
        own.findViewById(R.id.dialog_tutorial_start_btn).performClick();
        // Index 2 is the tutorials tab, the same page the first test reads.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
        // With a null listener, the start button opens group 1 itself, as the next intent shows.
        TutorialDialog plain = new TutorialDialog(main, null);
        plain.show();
        plain.findViewById(R.id.dialog_tutorial_start_btn).performClick();
        Intent fromDialog = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialListActivity.class.getName(), fromDialog.getComponent().getClassName());
        assertEquals(1, fromDialog.getIntExtra("TYPE", 0));

        // Reuses the banner's intent, so the list is built from TYPE 1 and FROM_BANNER exactly as
        // the banner set them.
        TutorialListActivity group = Robolectric.buildActivity(TutorialListActivity.class, fromBanner).setup().get();
        idle(group);
        TutorialListFragment list = list(group);
        assertEquals("新号涨粉教程", list.tvTitle.getText().toString());
        // Position 0 of group 1 is tutorial 1_1, and its picture address goes along as CONTENT.
        list.rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pic = shadowOf(group).getNextStartedActivity();
        assertEquals(TutorialPicActivity.class.getName(), pic.getComponent().getClassName());
        assertEquals("1_1", pic.getStringExtra("ID"));
        assertEquals("https://resource.media.example/tutorial/1/B1.png", pic.getStringExtra("CONTENT"));
        // The back arrow, hidden on the tab, finishes the standalone list screen.
        list.ivBack.performClick();
        assertTrue(group.isFinishing());
    }

    @Test
    public void groupListsHoldTheirTutorials() {
        // Both arrays are indexed by the type itself, so slot 0 is unused; type 1 expects 16
        // items, and types 2 and 3 expect 8 each.
        String[] titles = {null, "新号涨粉教程", "带货赚钱", "高佣进阶玩法"};
        int[] counts = {0, 16, 8, 8};
        for (int type = 1; type <= 3; type++) {
            Intent intent = new Intent().putExtra("TYPE", type);
            TutorialListActivity group = Robolectric.buildActivity(TutorialListActivity.class, intent).setup().get();
            idle(group);
            TutorialListFragment list = list(group);
            assertEquals(titles[type], list.tvTitle.getText().toString());
            List<Tutorial> items = ((TutorialAdapter) list.rv.getAdapter()).getItems();
            assertEquals(counts[type], items.size());
            for (Tutorial t : items) {
                // Ids have the form type, underscore, number, with a one-digit type, so
                // substring(2) leaves the number: for "2_7" it gives "7", so the cover must be
                // A7.png and the content B7.png under group 2's folder.
                String index = t.getId().substring(2);
                assertTrue(t.getId().startsWith(type + "_"));
                String base = "https://resource.media.example/tutorial/" + type + "/";
                assertEquals(base + "A" + index + ".png", t.getCoverUrl());
                assertEquals(base + "B" + index + ".png", t.getContentUrl());
            }
        }
    }

    @Test
    public void pictureLoadsFromItsAddressAndLongPressSavesIt() throws Exception {
        // A 60 by 90 image is served so that the width check below can tell the decoded bitmap
        // came from this response.
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port, which is read back through getAddress; a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Intent intent = new Intent().putExtra("ID", "1_1")
                    .putExtra("CONTENT", "http://127.0.0.1:" + server.getAddress().getPort() + "/tutorial/1/B1.png");
            TutorialPicActivity activity = Robolectric.buildActivity(TutorialPicActivity.class, intent).setup().get();
            for (int i = 0; i < 400 && activity.bitmap == null; i++) { // up to 10 s; frames must run for the result to come in
                // The real sleep gives the loader thread time to fetch, and idleFor then runs the
                // main-thread callbacks it posted.
                Thread.sleep(25);
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertNotNull(activity.bitmap);
            assertEquals(60, activity.bitmap.getWidth());
            // The spinner is hidden once the bitmap has arrived.
            assertEquals(View.GONE, activity.progressBar.getVisibility());

            // performLongClick returns true only when a long-click listener consumed the press;
            // the save then shows a toast and inserts a row into the shared images table.
            assertTrue(activity.imageView.performLongClick());
            assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        } finally {
            // stop(0) closes without waiting for open exchanges, and it runs even when an
            // assertion failed, so the port is freed.
            server.stop(0);
        }
    }

    @Test
    public void builtInTutorialsOpenTheirDetails() {
        TutorialsActivity tutorials = Robolectric.buildActivity(TutorialsActivity.class).setup().get();
        // The four arrays are parallel: index i holds one row's view, the tutorial_type it must
        // send, and the title and picture its detail screen must show, so all four must keep the
        // same order and length.
        int[] rows = {R.id.tutorials_iv_link_marks, R.id.tutorials_iv_hand_marks, R.id.tutorials_iv_edit_video_size, R.id.tutorials_iv_mute};
        int[] types = {10001, 10002, 10003, 10004};
        int[] titles = {R.string.tutorial_link_mark, R.string.tutorial_hand_mark, R.string.tutorial_edit_video, R.string.tutorial_mute};
        int[] pictures = {R.mipmap.ic_link_mark_tutorial, R.mipmap.ic_hand_mark_tutorial, R.mipmap.ic_edit_video_tutorial, R.mipmap.ic_mute_tutorial};
        for (int i = 0; i < rows.length; i++) {
            tutorials.findViewById(rows[i]).performClick();
            Intent next = shadowOf(tutorials).getNextStartedActivity();
            assertEquals(TutorialDetailActivity.class.getName(), next.getComponent().getClassName());
            // A default of -1 makes a missing extra fail, since every expected type is 10001 or
            // higher.
            assertEquals(types[i], next.getIntExtra("tutorial_type", -1));
            TutorialDetailActivity detail = Robolectric.buildActivity(TutorialDetailActivity.class, next).setup().get();
            assertEquals(tutorials.getString(titles[i]), ((TextView) detail.findViewById(R.id.tutorial_detail_tv_title)).getText().toString());
            // getCreatedFromResId tells which resource the drawable was made from, so the check
            // holds even if two pictures look alike.
            assertEquals(pictures[i], shadowOf(((android.widget.ImageView) detail.findViewById(R.id.tutorial_detail_iv_main)).getDrawable()).getCreatedFromResId());
        }
        tutorials.findViewById(R.id.tutorials_layout_iv_back).performClick();
        assertTrue(tutorials.isFinishing());
    }
}
