/*
 * Drives SettingActivity under Robolectric twice in one test. The first pass has no current user
 * and checks the version label, the hidden logout and unregister rows, and the activities the two
 * policy rows start. The second pass has a user with is_register set to 1 and checks that logout
 * shows a ConfirmDialog, that unregister starts UnregisterActivity for a result with request code
 * 1, and that back finishes the screen. UserSession.currentUser is static state shared with other
 * tests, so it is cleared at the start and at the end.
 */
package com.ft.watermark.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.PrivacyPolicyActivity;
import com.ft.watermark.R;
import com.ft.watermark.UserProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dialog2.ConfirmDialog;
import app.session.UserSession;

/** SettingActivity's rows: policy pages and version for everyone, logout and account deletion for a registered user. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void rowsLeadWhereTheCodeSays() {
        // Cleared first because the session is static and an earlier test may have left a user in
        // it, and every guest assertion below depends on having no user.
        UserSession.currentUser = null;
        SettingActivity guest = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("version 2.2.0", ((TextView) guest.findViewById(R.id.setting_tv_version)).getText().toString());
        assertEquals(View.GONE, guest.findViewById(R.id.setting_tv_logout).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.setting_layout_user_unregister).getVisibility());
        guest.findViewById(R.id.setting_layout_privacy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        guest.findViewById(R.id.setting_layout_user_protocol).performClick();
        assertEquals(UserProtocolActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        UserInfo user = new UserInfo();
        user.setIs_register(1);
        UserSession.setCurrentUser(user);
        // A second screen is built after the user is set, so its rows reflect the registered user;
        // the guest screen is not reused.
        SettingActivity member = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, member.findViewById(R.id.setting_tv_logout).getVisibility());
        member.findViewById(R.id.setting_tv_logout).performClick();
        // Both the type and isShowing are checked, so a dialog that was created but dismissed
        // would not pass.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        member.findViewById(R.id.setting_layout_user_unregister).performClick();
        // The unregister row starts its activity for a result, so it is read from the for-result
        // queue rather than getNextStartedActivity.
        ShadowActivity.IntentForResult unregister = shadowOf(member).getNextStartedActivityForResult();
        assertEquals(UnregisterActivity.class.getName(), unregister.intent.getComponent().getClassName());
        assertEquals(1, unregister.requestCode);
        member.findViewById(R.id.setting_layout_iv_back).performClick();
        assertTrue(member.isFinishing());
        // Reset so that later tests in the same runner start with no user.
        UserSession.currentUser = null;
    }
}
