/*
 * Callback pair that signals an operation began and that it was cancelled.
 */
package app.callback;

public interface CancelListener {
    void onStart();
    void onCancel();
}
