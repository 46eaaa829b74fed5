/*
 * Writes debug logs under the tag OAID only while enabled is true, and prints null as <null>.
 */
package oaid;

import android.util.Log;

public final class OaidLogger {

  public static boolean enabled = false;

  public static void log(Object object) {
    if (!enabled) return;
    String text = object == null ? "<null>" : object.toString();
    Log.d("OAID", text);
  }
}
