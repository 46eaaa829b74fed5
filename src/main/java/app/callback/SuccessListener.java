/*
 * Callback that signals an operation's start and its successful result of type T.
 */
package app.callback;

public interface SuccessListener<T> {
    void onStart();

    void onSuccess(T data);
}
