/*
 * Lazily created singleton that supplies a transformer which runs upstream work on RxJava's io
 * pool and delivers results on the Android main thread.
 */
package app.scheduler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class Schedulers {
    @Nullable
    public static Schedulers instance;

    public static synchronized Schedulers getInstance() {
        if (instance == null) {
            instance = new Schedulers();
        }
        return instance;
    }

    @NonNull
    public <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn picks where subscription and upstream work run, and observeOn moves
        // emissions to the main thread.
        return upstream -> upstream.subscribeOn(ioScheduler()).observeOn(mainScheduler());
    }

    @NonNull
    public Scheduler ioScheduler() {
        return io.reactivex.schedulers.Schedulers.io();
    }

    @NonNull
    public Scheduler mainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
