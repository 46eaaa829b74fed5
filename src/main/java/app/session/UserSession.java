/*
 * Static holder for the signed-in user. It mirrors the user's id and token into ApiClient and
 * answers the registration and VIP checks.
 */
package app.session;

import com.ft.net.bean.response.UserInfo;

import app.net.ApiClient;
import app.net.prefs.LoginStore;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserSession {
    public static UserInfo currentUser;

    static {
        new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    }

    public static void setCurrentUser(UserInfo currentUser) {
        UserSession.currentUser = currentUser;
        // A non-null user pushes its id and token to ApiClient. Clearing the user sets the login
        // state to -1 and leaves ApiClient's credentials as they were.
        if (currentUser != null) {
            ApiClient.getInstance().setUserId(UserSession.currentUser.getUser_id());
            ApiClient.getInstance().setToken(UserSession.currentUser.getToken());
        } else {
            LoginStore.setLoginState(-1);
        }
    }

    /**
     * Only updates ApiClient. currentUser is not changed, so isRegistered and isVip still read the
     * old user.
     */
    public static void saveUserCredentials(UserInfo user) {
        ApiClient.getInstance().setUserId(user.getUser_id());
        ApiClient.getInstance().setToken(user.getToken());
    }

    public static boolean isRegistered() {
        return getCurrentUser()!=null && getCurrentUser().getIs_register()==1;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * True when a user is signed in and the server marks them as VIP (is_vip equal to 1).
     */
    public static boolean isVip() {
        return getCurrentUser() != null && getCurrentUser().isIs_vip() == 1;
    }

    public static boolean isEnabled() {
        return true;
    }
}
