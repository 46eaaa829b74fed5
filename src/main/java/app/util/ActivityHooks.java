/*
 * Tracks open activities through weak references, so the list never keeps a screen alive, and
 * remembers the context started last. A created activity is appended. Destroying one removes it,
 * along with any entry whose activity has already been collected, and clears the current context
 * when it was that activity. hideKeyboard stands apart from this state.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle hooks of the base screens: keeps the stack of open activities and the one last
 * started, and hides the soft keyboard.
 */
public class ActivityHooks {

    public static final List<WeakReference<Activity>> activities = new ArrayList<>();
    public static WeakReference<Context> current;

    public static void onActivityCreated(Activity activity) {
        synchronized (activities) {
            activities.add(new WeakReference<>(activity));
        }
    }

    public static void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            // Walks backwards so that removing an index does not shift entries still to be
            // visited.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (a == null || a == activity) {
                    activities.remove(i);
                }
            }
        }
        if (current != null && current.get() == activity) {
            current = null;
        }
    }

    public static void onActivityStart(Context context) {
        current = new WeakReference<>(context);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view supplies the window token, so the keyboard can
        // still be hidden.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
