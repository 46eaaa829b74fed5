/*
 * Starts the app as Android does, first the Application and then MainActivity, and checks each
 * bottom tab selects its pager page and fragment. After the tabs it tests the double back press
 * that closes the app, then drives the activity to destroyed.
 */
package com.ft.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ft.watermark.ui.MainActivity;
import com.ft.watermark.ui.TutorialListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.home.HomeFragment;
import app.ui.mine.MeFragment;
import app.watermark.ui.list.VideoListFragment;

/**
 * The app starts as Android starts it (App.onCreate, then the launcher activity), each tab can be selected, and back
 * pressed twice on the home tab closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsEachTabCanBeSelectedAndBackTwiceExits() {
        // the home tab's tutorial icon animates forever: frames run only as the test's clock moves
        ShadowChoreographer.setPaused(true);
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The static application field must already be set by the time the launcher activity
        // starts.
        assertTrue(App.application instanceof App);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Shadows.shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        // Tab buttons and expected page classes are parallel arrays: index i of each belongs to
        // pager position i.
        int[] tabs = {R.id.home_layout_home, R.id.home_layout_works, R.id.home_layout_video, R.id.home_layout_me};
        Class<?>[] pages = {HomeFragment.class, VideoListFragment.class, TutorialListFragment.class, MeFragment.class};
        // Walks from the last tab to the first, so the loop ends on the home tab, where the
        // back-press check needs to start.
        for (int i = tabs.length - 1; i >= 0; i--) {
            activity.findViewById(tabs[i]).performClick();
            Shadows.shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(i, pager.getCurrentItem());
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(pages[i], page.getClass());
            // A page without a view counts as GONE, so a fragment that was never created fails the
            // check.
            assertEquals(View.VISIBLE, page.getView() == null ? View.GONE : page.getView().getVisibility());
        }

        // The first back press only shows the toast and keeps the activity.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A second press soon after the first finishes the activity.
        assertTrue(activity.isFinishing());
        // Finishing does not destroy the activity by itself; the controller runs the remaining
        // lifecycle steps.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
