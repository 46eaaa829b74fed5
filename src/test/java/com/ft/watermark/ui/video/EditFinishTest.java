/*
 * Checks the two result screens, EditFinishActivity for a video and EditFinishImageActivity for a
 * GIF, each started with a SRC_PATH extra. Videos come from TestVideos.make and the GIF from
 * ffmpeg through TestVideos.run. Results are looked up in the works list through work(), which
 * also fails if a path is listed twice. rename() drives the RenameDialog on both screens, and the
 * last test keeps a MainActivity running so it can receive the intent that back starts.
 */
package com.ft.watermark.ui.video;

import static com.ft.watermark.ui.video.TestVideos.make;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.ft.watermark.R;
import com.ft.watermark.event.SaveVideoEvent;
import com.ft.watermark.objectbox.entity.VideoInfoEntity;
import com.ft.watermark.ui.MainActivity;
import com.ft.watermark.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog2.RenameDialog;
import app.objectbox.VideoInfoRepository;
import app.rxbus.RxBus;
import io.reactivex.disposables.Disposable;
import pl.droidsonroids.gif.GifDrawable;

/**
 * The result screens: the edited video or GIF is kept in the camera folder and the works list, renamed, shared; back
 * leads to the works tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EditFinishTest {

    @Test
    public void videoResultIsListedPlayedRenamedAndShared() {
        Application app = RuntimeEnvironment.getApplication();
        File video = make("clip.mp4", 6);
        // A millisecond-style name in the camera folder, so the expected title is the name without
        // its extension.
        File result = new File(CommonUtil.getCameraPath(), "1700000000000.mp4");
        assertTrue(video.renameTo(result));
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, filter(Intent.ACTION_SEND, "video/*"));
        List<SaveVideoEvent> events = new ArrayList<>();
        // Kept so the subscription can be disposed at the end, because the bus is app-wide.
        Disposable listening = RxBus.getDefault().toObservable(SaveVideoEvent.class).subscribe(events::add);

        EditFinishActivity activity = Robolectric.buildActivity(EditFinishActivity.class,
                new Intent(app, EditFinishActivity.class).putExtra("SRC_PATH", result.getPath())).setup().get();
        // Looper time lets the screen's saving work post the works entry, the scan broadcast and
        // the event.
        TestVideos.idle(1000);
        assertEquals("1700000000000", work(result).getTitle());
        assertEquals(result.length(), (long) work(result).getSize());
        // One event for the save; the rename below raises a second.
        assertEquals(1, events.size());
        // The scan request is a broadcast of ACTION_MEDIA_SCANNER_SCAN_FILE whose data is the file
        // URI of the result.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(scan ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction()) && Uri.fromFile(result).equals(scan.getData())));
        assertEquals(result.getPath(), shadowOf((VideoView) activity.findViewById(R.id.edit_finish_video_view)).getVideoURIString());

        rename(activity, "海边");
        assertEquals("海边", ((TextView) activity.findViewById(R.id.edit_finish_tv_title)).getText().toString());
        assertEquals("海边", work(result).getTitle());
        assertEquals(2, events.size());

        activity.findViewById(R.id.coded_iv_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(weChat, share.getComponent());
        // The stream is a content URI under the app's fileProvider authority whose path ends in
        // the camera folder and file name, not a file URI.
        assertEquals(Uri.parse("content://com.ft.watermark.fileProvider/external/DCIM/Camera/1700000000000.mp4"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        listening.dispose();
    }

    @Test
    public void gifResultIsSavedToTheCameraFolderShownRenamedAndShared() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted so the GIF screen can write to the camera folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File gif = new File(CommonUtil.getCameraPath(), "1700000000000.gif");
        // A 2-second 160x120 test pattern at 10 fps, written as a GIF straight into the camera
        // folder.
        TestVideos.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10", gif.getPath());

        EditFinishImageActivity activity = Robolectric.buildActivity(EditFinishImageActivity.class,
                new Intent(app, EditFinishImageActivity.class).putExtra("SRC_PATH", gif.getPath())).setup().get();
        // Saving runs asynchronously, so the test polls until the saved toast appears.
        TestVideos.until("saved", () -> "视频已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // The source name is gone but exactly one .gif remains, so the save left the GIF under a
        // new name.
        assertFalse(gif.exists());
        File[] saved = new File(CommonUtil.getCameraPath()).listFiles((dir, name) -> name.endsWith(".gif"));
        assertEquals(1, saved.length);
        // ffprobe confirms that the saved file still holds a GIF stream.
        assertEquals("gif", TestVideos.probe(saved[0], "stream=codec_name"));
        assertTrue(((ImageView) activity.findViewById(R.id.image_edit_finish_iv)).getDrawable() instanceof GifDrawable);
        // The works title is the saved file's name without .gif.
        assertEquals(saved[0].getName().replace(".gif", ""), work(saved[0]).getTitle());

        rename(activity, "动图");
        assertEquals("动图", work(saved[0]).getTitle());

        activity.findViewById(R.id.coded_iv_share).performClick();
        // WeChat's SDK hands the emoji to WeChat's entry activity
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", share.getComponent().getClassName());
        // The emoji path passed to the share target is the saved file's path.
        assertEquals(saved[0].getPath(), share.getStringExtra("_wxemojiobject_emojiPath"));
    }

    @Test
    public void aTapOnTheVideoPausesAndPlaysItAndReplayPlaysFromTheStart() {
        File result = make("play.mp4", 2);
        EditFinishActivity activity = Robolectric.buildActivity(EditFinishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditFinishActivity.class)
                        .putExtra("SRC_PATH", result.getPath())).setup().get();
        TestVideos.idle(1000);
        VideoView video = activity.findViewById(R.id.edit_finish_video_view);
        CheckBox play = activity.findViewById(R.id.coded_cb_play_in_video);
        // Each tap on the video toggles playback, and the play checkbox follows the state.
        video.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertFalse(play.isChecked());
        video.performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertTrue(play.isChecked());

        video.performClick(); // paused, then the video ends
        // Completion is fired by hand through the listener the screen registered, because
        // Robolectric's VideoView shadow does not play media.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        activity.findViewById(R.id.coded_iv_replay).performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Replay restarts from position 0 and checks the play box again.
        assertEquals(0, video.getCurrentPosition());
        assertTrue(play.isChecked());
    }

    @Test
    public void backLeadsToTheWorksTab() {
        // Frames run only as the looper clock is advanced, so the idle calls below decide when
        // MainActivity's posted work runs.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity stays alive so the intent that back starts can be delivered to it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestVideos.idle(100);
        File result = make("result.mp4", 1);
        EditFinishActivity finish = Robolectric.buildActivity(EditFinishActivity.class,
                new Intent(app, EditFinishActivity.class).putExtra("SRC_PATH", result.getPath())).setup().get();
        finish.onBackPressed();
        assertTrue(finish.isFinishing());
        // Back both finishes the result screen and starts MainActivity.
        Intent back = shadowOf(finish).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        main.newIntent(back); // singleTask: the running MainActivity gets the intent
        TestVideos.idle(100);
        // Index 1 of the main pager is the works tab.
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    private static void rename(android.app.Activity activity, String name) {
        // Both result screens use the same rename icon and dialog ids, so one helper serves both.
        activity.findViewById(R.id.coded_iv_rename).performClick();
        RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_et_input)).setText(name);
        dialog.findViewById(R.id.rename_confirm_btn).performClick();
    }

    /** The one works-list entry of this file. */
    private static VideoInfoEntity work(File file) {
        VideoInfoEntity found = null;
        for (VideoInfoEntity entity : VideoInfoRepository.INSTANCE.findAllByTimestamp()) {
            if (file.getPath().equals(entity.getPath())) {
                // A second entry with the same path fails here; if no entry matches, null is
                // returned.
                assertEquals(null, found);
                found = entity;
            }
        }
        return found;
    }

    private static IntentFilter filter(String action, String type) {
        try {
            // An invalid MIME type throws a checked exception, which becomes an AssertionError so
            // callers need no try block.
            IntentFilter filter = new IntentFilter(action, type);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            return filter;
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
    }
}
