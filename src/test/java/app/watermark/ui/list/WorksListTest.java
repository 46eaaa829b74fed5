/*
 * Drives the works tab through MainActivity against the videos kept in the ObjectBox repository
 * and their files in the camera folder. Each test writes its videos with saved(), opens the tab
 * with openWorksTab(), and reads rows back through the RecyclerView's view holders. The repository
 * and Jzvd's current player are static, so emptyWorks() clears both before every test. The clock
 * is moved by hand with idle() because the Choreographer is paused, so clicks that post work need
 * an idle() before their results are checked.
 */
package app.watermark.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ft.watermark.R;
import com.ft.watermark.event.SaveVideoEvent;
import com.ft.watermark.objectbox.entity.VideoInfoEntity;
import com.ft.watermark.ui.MainActivity;
import com.ft.watermark.utils.CommonUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.adapter.VideoListAdapter;
import app.adapter.VideoListAdapter2;
import app.dialog2.MessageDialog;
import app.dialog2.RenameDialog;
import app.objectbox.VideoInfoRepository;
import app.rxbus.RxBus;
import cn.jzvd.Jzvd;
import server.BackendServer;

/** The works tab (VideoListFragment) over the videos saved in ObjectBox and the camera folder. */
@RunWith(RobolectricTestRunner.class)
public class WorksListTest {
    /**
     * Started once for the class and shared by every test, so the app's network calls have a
     * server to reach.
     */
    private static BackendServer backend;
    private MainActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void emptyWorks() {
        // Jzvd keeps the playing view in a static; a test's activity is never paused, so that view outlives it
        Jzvd.CURRENT_JZVD = null;
        // the repository (a Kotlin object) keeps one store for the whole run
        VideoInfoRepository.INSTANCE.query().build().remove();
    }

    @Test
    public void worksTabListsNewestFirstInGridOrListReloadsOnSavePlaysAndShares() throws Exception {
        // Timestamps decide the order: 2000 is newer than 1000, so "新视频" is expected at position 0
        // and "旧视频" at position 1.
        saved("旧视频", 1000L);
        saved("新视频", 2000L);
        VideoListFragment works = openWorksTab();
        // The grid adapter (VideoListAdapter) is the first layout the tab shows; the switch below
        // replaces it with VideoListAdapter2 in a linear list.
        assertTrue(works.recyclerView.getAdapter() instanceof VideoListAdapter);
        assertEquals("新视频", title(works, 0, R.id.video_title));
        assertEquals("旧视频", title(works, 1, R.id.video_title));

        // The layout change is posted, so the clock must move before the adapter and layout
        // manager are checked.
        works.layoutSwitch.performClick();
        idle();
        assertTrue(works.recyclerView.getAdapter() instanceof VideoListAdapter2);
        assertTrue(works.recyclerView.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals("新视频", title(works, 0, R.id.name_text));

        // Saved with timestamp 3000, the newest of the three, so after the reload it must appear
        // at position 0.
        VideoInfoEntity newest = saved("最新视频", 3000L);
        RxBus.getDefault().post(new SaveVideoEvent());
        // the bus may deliver from another thread: wait (a bounded real time) until the reload reaches the main thread
        for (int i = 0; i < 100 && works.recyclerView.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        // The loop above gives up after 100 tries of 20 ms, so this assertion is what fails if the
        // reload never arrives.
        assertEquals(3, works.recyclerView.getAdapter().getItemCount());
        assertEquals("最新视频", title(works, 0, R.id.name_text));

        // Position 0 is now the 3000 video, so its player should be given newest's path.
        VideoListAdapter2.VideoViewHolder row = (VideoListAdapter2.VideoViewHolder) works.recyclerView.findViewHolderForAdapterPosition(0);
        row.player.startButton.performClick();
        // Starting playback registers the row's player as Jzvd's static current player, which
        // emptyWorks() resets for the next test.
        assertSame(row.player, Jzvd.CURRENT_JZVD);
        assertEquals(newest.getPath(), row.player.jzDataSource.getCurrentUrl().toString());
        assertEquals(Jzvd.STATE_PREPARING, row.player.state);

        // WeChat is not installed: the share button starts nothing
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        // The loop above drains every activity started earlier, so a null here means the click
        // itself started nothing.
        row.thumbView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // with WeChat's share screen present, the video goes to it through the app's FileProvider
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        // The filter matches an ACTION_SEND of a video type in the default category, so the shadow
        // package manager resolves the share intent to this component.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weChat, filter);
        row.thumbView.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(weChat, share.getComponent());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ft.watermark.fileProvider", stream.getAuthority());
        // The shared stream is a content Uri under the app's FileProvider authority whose path
        // still ends in the video's file name under DCIM/Camera.
        assertTrue(stream.getPath().endsWith("/DCIM/Camera/最新视频.mp4"));
    }

    @Test
    public void renameChangesTheEntityAndItsFileTogether() throws Exception {
        VideoInfoEntity first = saved("第一个", 1000L);
        saved("第二个", 2000L);
        VideoListFragment works = openWorksTab();
        // the grid's option menu, "rename" on the older video
        works.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_option).performClick();
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // ShadowPopupMenu does not perform item clicks, so the test calls the menu's listener
        // directly with the rename item.
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.rename));
        RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with the video's current title filled in.
        assertEquals("第一个", dialog.nameInput.getText().toString());

        // A name of only spaces counts as empty, so the blank check applies to the trimmed text.
        dialog.nameInput.setText("  ");
        dialog.confirmButton.performClick();
        assertEquals("文件名不能为空", dialog.errorText.getText().toString());
        dialog.nameInput.setText("第二个");
        dialog.confirmButton.performClick();
        // A name already used by another saved video is refused, and the dialog stays open so the
        // user can correct it.
        assertEquals("文件名重复", dialog.errorText.getText().toString());
        assertTrue(dialog.isShowing());

        dialog.nameInput.setText("改过的名字");
        dialog.confirmButton.performClick();
        idle();
        assertFalse(dialog.isShowing());
        // findAllByTimestamp returns newest first, like the list, so index 1 is again the 1000
        // video, now renamed under the same id.
        VideoInfoEntity renamed = VideoInfoRepository.INSTANCE.findAllByTimestamp().get(1);
        assertEquals(first.getId(), renamed.getId());
        assertEquals("改过的名字", renamed.getTitle());
        // The file is moved within the camera folder to the new title plus ".mp4", and the
        // entity's path is updated to match.
        assertEquals(new File(CommonUtil.getCameraPath(), "改过的名字.mp4").getPath(), renamed.getPath());
        assertTrue(new File(renamed.getPath()).isFile());
        // The old file must be gone, so the rename moves the file rather than copying it.
        assertFalse(new File(first.getPath()).exists());
        // The grid row at position 1 shows the new title without the tab being reopened.
        assertEquals("改过的名字", title(works, 1, R.id.video_title));
    }

    @Test
    public void deleteRemovesTheEntityAndItsFile() throws Exception {
        VideoInfoEntity only = saved("要删的", 1000L);
        VideoListFragment works = openWorksTab();
        works.layoutSwitch.performClick();
        idle();
        // The delete button exists only in the list layout, hence the switch above; the same view
        // is clicked twice below.
        View delete = works.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_button);

        delete.performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除该视频？(该操作无法还原)", dialog.messageView.getText().toString());
        // Cancelling leaves both the record and the file in place.
        dialog.cancelView.performClick();
        assertEquals(1, VideoInfoRepository.INSTANCE.findAllByTimestamp().size());
        assertTrue(new File(only.getPath()).exists());

        // Second attempt: confirming removes the record and the file, then the list reloads.
        delete.performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).confirmView.performClick();
        idle();
        assertTrue(VideoInfoRepository.INSTANCE.findAllByTimestamp().isEmpty());
        assertFalse(new File(only.getPath()).exists());
        assertEquals(0, works.recyclerView.getAdapter().getItemCount());
        // With no items left, the tab shows its empty title.
        assertEquals(View.VISIBLE, works.emptyTitle.getVisibility());
    }

    /** A saved video as the save job leaves it: a file in the camera folder and its record. */
    private static VideoInfoEntity saved(String title, long timestamp) throws Exception {
        // Each video is named after its title in the camera folder, so two videos with the same
        // title would share one file.
        File file = new File(CommonUtil.getCameraPath(), title + ".mp4");
        // A small non-empty file (8 bytes), so the file exists for the rename and delete checks
        // and file.length() is not zero.
        Files.write(file.toPath(), new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        // An id of 0 lets ObjectBox assign a new id on put, which getId() then returns and the
        // rename test compares.
        VideoInfoEntity entity = new VideoInfoEntity(0L, file.getPath(), file.length(), "", timestamp, title, "http://127.0.0.1/" + title);
        VideoInfoRepository.INSTANCE.put(entity);
        return entity;
    }

    /**
     * Builds a new MainActivity and selects the works tab, keeping the activity in the field so
     * the share checks can read its started intents.
     */
    private VideoListFragment openWorksTab() {
        // the home tab animates forever: frames run only as the test's clock moves
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.home_layout_works).performClick();
        idle();
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        // Page 1 of the pager is the works tab selected by the click above, and its fragment is
        // the one whose views the tests read.
        return (VideoListFragment) pager.getAdapter().instantiateItem(pager, 1);
    }

    private static String title(VideoListFragment works, int position, int id) {
        // Returns null for a row that is not laid out, so callers use positions already on screen.
        RecyclerView.ViewHolder holder = works.recyclerView.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Moves the paused main looper's clock 100 ms, running messages and frames due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
