/*
 * Starts MainActivity several times within one test to check that the consent dialog gates the SDK
 * init. Agreement is kept in the "SHARED_USER" preferences, and the SDK init is detected by the
 * "app-key" request header. The dialog's two links must open the user protocol and privacy policy
 * pages with their titles and texts.
 */
package com.ft.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ft.watermark.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import app.dialog2.PrivacyDialog;
import app.net.ApiClient;

/** The consent dialog on MainActivity's start: it gates the SDK init and links to the two policy pages. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * ApiClient's headers are static and outlive a test, so they are emptied before each one to
     * keep sdksStarted() from seeing an earlier init.
     */
    @Before
    public void noSdkInitYet() {
        ApiClient.setHeaders(new HashMap<>());
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Each call builds a new activity and runs its start, so the dialog check runs again on every
     * start.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** The consent dialog this start showed, or null. */
    private static PrivacyDialog consentDialog(MainActivity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also holds dialogs from earlier starts in the same test, so matching
            // the context picks this start's dialog.
            if (dialog instanceof PrivacyDialog && ((PrivacyDialog) dialog).context == activity) return (PrivacyDialog) dialog;
        }
        return null;
    }

    /**
     * False until agreement has been stored; this is the value the next start reads.
     */
    private static boolean agreed() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_USER", Context.MODE_PRIVATE)
                .getBoolean("AGREE_POLICY", false);
    }

    /** initSdks sets the app's request headers: "app-key" stands for the SDK init having run. */
    private static boolean sdksStarted() {
        return ApiClient.getHeaders().containsKey("app-key");
    }

    @Test
    public void linksOpenThePolicyPages() {
        MainActivity activity = start();
        TextView content = consentDialog(activity).findViewById(R.id.dialog_privacy_content_tv);
        Spanned text = (Spanned) content.getText();
        HashMap<String, String> opened = new HashMap<>();
        // Each clickable span is clicked in turn and the activity it starts is built, so every
        // link is checked against a real page.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Any started page other than UserProtocolActivity is built as PrivacyPolicyActivity.
            Class<? extends Activity> type = next.getComponent().getClassName().equals(UserProtocolActivity.class.getName())
                    ? UserProtocolActivity.class : PrivacyPolicyActivity.class;
            Activity page = Robolectric.buildActivity(type, next).setup().get();
            // Key is the link's visible text, value is the opened page's title and content joined
            // by ":".
            opened.put(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString(),
                    ((TextView) page.findViewById(R.id.document_tv_title)).getText() + ":"
                            + ((TextView) page.findViewById(R.id.document_tv_content)).getText());
        }
        // Exactly two links, and each must open a different page, since equal link texts would
        // collapse into one key.
        assertEquals(2, opened.size());
        assertEquals("用户协议:" + activity.getString(R.string.user_protocol_content), opened.get("《用户协议》"));
        assertEquals("隐私政策:" + activity.getString(R.string.privacy_policy_content), opened.get("《隐私政策》"));
    }

    @Test
    public void dialogShowsOnEachStartUntilAgreedWithTheBoxTicked() {
        MainActivity first = start();
        PrivacyDialog dialog = consentDialog(first);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_privacy_close).performClick(); // closed without agreeing
        // Closing without agreeing stores nothing and starts no SDK.
        assertFalse(agreed() || sdksStarted());

        // A second start must show the dialog again, because nothing was stored.
        MainActivity second = start();
        dialog = consentDialog(second);
        assertTrue(dialog.isShowing());
        // Agreeing with the box unticked only shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.dialog_privacy_agree).performClick(); // box not ticked
        assertEquals("请先阅读上述协议", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(agreed() || sdksStarted());
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.dialog_privacy_agree).performClick();
        shadowOf(second.getMainLooper()).idleFor(Duration.ofMillis(100)); // the dismiss listener runs from the main looper, after the next frame
        assertFalse(dialog.isShowing());
        assertTrue(agreed());
        assertTrue(sdksStarted());

        // Headers are emptied again, so the assertion below can only pass if the third start runs
        // the SDK init from the stored agreement.
        ApiClient.setHeaders(new HashMap<>());
        MainActivity third = start();
        // With agreement stored, this start shows no dialog.
        assertNull(consentDialog(third));
        assertTrue(sdksStarted());
    }
}
