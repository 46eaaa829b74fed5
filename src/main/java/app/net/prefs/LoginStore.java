/*
 * Keeps the login state as an int under key_login in the global preferences, returning -1 when
 * nothing has been saved.
 */
package app.net.prefs;

public class LoginStore {

    public static void setLoginState(int loginState) {
        PreferenceHelper.getGlobal().putInt("key_login", loginState);
    }

    public static int getLoginState() {
        return PreferenceHelper.getGlobal().getInt("key_login", -1);
    }
}
