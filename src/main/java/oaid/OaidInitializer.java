/*
 * Guards OaidHelper.register with double-checked locking on the volatile initialized flag, so that
 * later calls return early without taking the lock.
 */
package oaid;

import android.app.Application;

public final class OaidInitializer {

  public static volatile boolean initialized = false;

  public static void init(Application app) {
    if (initialized) return;
    synchronized (OaidInitializer.class) {
      if (!initialized) {
        OaidHelper.register(app);
        initialized = true;
      }
    }
  }
}
