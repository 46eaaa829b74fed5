/*
 * Static holder for a single Context; getContext returns null until setContext is called.
 */
package app.context;

import android.content.Context;

public class AppContextHolder {
  public static Context appContext;

  public static void setContext(Context context) {
    appContext = context;
  }

  public static Context getContext() {
    return appContext;
  }
}
