package app.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ft.net.bean.response.UserInfo;
import com.ft.watermark.R;
import com.ft.watermark.ui.ShareActivity;
import com.ft.watermark.ui.me.LoginActivity;
import com.ft.watermark.ui.me.SettingActivity;
import com.ft.watermark.ui.me.TutorialsActivity;
import com.ft.watermark.ui.vip.VipActivity;

import app.session.UserSession;

/**
 * The "me" tab: login state (name and phone), VIP state, and the entries to login, VIP, invites,
 * tutorials and settings. The user lines are refreshed on every resume, so a login or logout made
 * on another screen shows when the tab comes back into view.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    public TextView nameView;
    public TextView phoneView;
    public TextView vipView;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_me, container, false);
        nameView = rootView.findViewById(R.id.me_tv_name);
        phoneView = rootView.findViewById(R.id.me_tv_phone);
        vipView = rootView.findViewById(R.id.me_tv_vip);
        rootView.findViewById(R.id.me_layout_user).setOnClickListener(this);
        rootView.findViewById(R.id.me_layout_vip).setOnClickListener(this);
        rootView.findViewById(R.id.me_layout_share).setOnClickListener(this);
        rootView.findViewById(R.id.me_layout_tutorials).setOnClickListener(this);
        rootView.findViewById(R.id.me_layout_setting).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUser();
    }

    /**
     * A registered user shows name, phone and VIP state; anyone else shows the login prompt.
     */
    public void refreshUser() {
        if (nameView == null) return;
        UserInfo user = UserSession.getCurrentUser();
        if (!UserSession.isRegistered()) {
            nameView.setText(R.string.me_login_now);
            phoneView.setVisibility(View.GONE);
            vipView.setText(R.string.me_vip_none);
            return;
        }
        String phone = !TextUtils.isEmpty(user.getPhone()) ? user.getPhone() : user.getMobile();
        nameView.setText(!TextUtils.isEmpty(user.getName()) ? user.getName()
                : !TextUtils.isEmpty(phone) ? phone : getString(R.string.me_logged_in));
        phoneView.setText(phone);
        phoneView.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        if (UserSession.isVip()) {
            String expire = user.getVip_expire_time_format();
            vipView.setText(TextUtils.isEmpty(expire) ? getString(R.string.me_vip_on)
                    : getString(R.string.me_vip_expire, expire));
        } else {
            vipView.setText(R.string.me_vip_none);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.me_layout_user) {
            // Only a user who is not logged in is sent to login; the header does nothing otherwise.
            if (!UserSession.isRegistered()) {
                LoginActivity.start(requireContext());
            }
        } else if (id == R.id.me_layout_vip) {
            VipActivity.start(requireContext());
        } else if (id == R.id.me_layout_share) {
            ShareActivity.start(requireContext());
        } else if (id == R.id.me_layout_tutorials) {
            TutorialsActivity.TutorialsLauncher.start(requireContext());
        } else if (id == R.id.me_layout_setting) {
            SettingActivity.SettingLauncher.start(requireContext());
        }
    }
}
