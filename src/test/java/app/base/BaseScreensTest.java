/*
 * Drives two small subclasses of the base activities under Robolectric. One counts onPageShow and
 * onPageHide calls caused by connectivity broadcasts. The other opens and closes the progress
 * dialog and checks it through its fragment tag.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ft.watermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.LoadingDialog;

/** The base screens: connectivity changes reach the screen; the progress dialog hides. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Counts how often the base class reports the network as back or gone.
     */
    public static class Screen extends BaseActivity {
        int shown, hidden;

        @Override public int getLayoutId() {
            return R.layout.activity_functions;
        }

        @Override public void initViews() {
        }

        @Override public void onPageShow() {
            shown++;
        }

        @Override public void onPageHide() {
            hidden++;
        }
    }

    /**
     * Built on a different BaseActivity, the one in app.base2, to reach its protected progress
     * methods.
     */
    public static class ProgressScreen extends app.base2.BaseActivity {
        void show() {
            showProgress(true);
        }

        void hide() {
            hideProgress();
        }
    }

    @Test
    public void connectivityChangesReachTheScreen() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is connected, so this broadcast leads to one
        // onPageShow.
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.shown);
        // With no active network, the next broadcast leads to onPageHide instead.
        shadowOf(manager).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.hidden);
    }

    @Test
    public void hideProgressClosesTheDialog() {
        ProgressScreen screen = Robolectric.buildActivity(ProgressScreen.class).setup().get();
        screen.show();
        // The dialog's fragment transaction is posted, so the looper must run before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up under its class's simple name as the tag.
        String tag = LoadingDialog.class.getSimpleName();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(tag));
        screen.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(tag));
    }
}
