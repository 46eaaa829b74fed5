/*
 * Callback for a transfer: it begins, reports progress as a count against max, then ends with a
 * status and message.
 */
package app.callback;

public interface TransferListener {
    void onBegin();
    void onProgress(int progress, int max);
    void onEnd(int status, String message);
}
