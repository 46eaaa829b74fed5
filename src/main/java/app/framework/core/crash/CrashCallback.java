package app.framework.core.crash;

import android.util.Log;

/**
 * Uncaught-exception handler: logs the crash, then hands it on to the handler that was installed
 * before (the system one, which ends the process).
 */
public class CrashCallback implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previous;

    public void install() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashCallback", "uncaught exception in thread " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
