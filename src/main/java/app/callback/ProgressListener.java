/*
 * Callback that reports progress as a single float fraction value.
 */
package app.callback;

public interface ProgressListener {
    void onFraction(float fraction);
}
