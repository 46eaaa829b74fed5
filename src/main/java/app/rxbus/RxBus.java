/*
 * Event bus that posts any object into one ConcurrentSubject and gives subscribers a stream
 * narrowed to a requested class. When maxBufferSize is zero, as in DEFAULT, toObservable filters
 * and casts the subject directly. A positive size routes events through a flowable that buffers up
 * to that many per subscriber.
 */
package app.rxbus;

import androidx.annotation.NonNull;

import com.jakewharton.rxrelay2.Relay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureError;
import io.reactivex.plugins.RxJavaPlugins;

public class RxBus {

    /**
     * Shared bus with no buffer, so subscribers of getDefault take the direct filter path.
     */
    public static final RxBus DEFAULT = new RxBus(0, "Default");

    public final int maxBufferSize;
    public final String name;

    public final Relay<Object> subject;

    public RxBus(int maxBufferSize, @NonNull String name) {
        this.maxBufferSize = maxBufferSize;
        this.name = name;
        this.subject = ConcurrentSubject.create();
    }


    public static RxBus getDefault() {
        return DEFAULT;
    }

    @Override
    public String toString() {
        return "RxBus{" +
                "MaxBufferSize=" + maxBufferSize +
                ", Name='" + name + '\'' +
                '}';
    }

    public void post(Object object) {
        // Delivers synchronously on the posting thread; a null object makes
        // ConcurrentSubject.accept throw NullPointerException.
        this.subject.accept(object);
    }


    public <T> Observable<T> toObservable(Class<T> clazz) {
        // With a buffer size, events pass through a buffered flowable first
        if (maxBufferSize > 0) {
            // In RxJava, onBackpressureBuffer with a capacity signals an error once more than
            // maxBufferSize events are waiting.
            return toFlowable(this.subject, BackpressureStrategy.BUFFER)
                    .filter(new ClassFilter(clazz))
                    .onBackpressureBuffer(maxBufferSize)
                    .cast(clazz)
                    .toObservable();
        }
        // Filter comes before cast, so values that fail ClassFilter never reach cast and the cast
        // cannot fail.
        return this.subject
                .filter(new ClassFilter(clazz))
                .cast(clazz);
    }

    public final <T> Flowable<T> toFlowable(Relay<T> source, BackpressureStrategy mode) {

        // RxPublisher ignores requests, so the operator chosen below decides what happens when the
        // subscriber falls behind.
        Flowable<T> flowable = new RxPublisher<>(source);

        switch (mode) {
            case ERROR:
                // Wrapped in onAssembly so any RxJava assembly hooks see this operator.
                return RxJavaPlugins.onAssembly(new FlowableOnBackpressureError<>(flowable));
            case MISSING:
                // No handling: values pass at whatever rate the relay emits them.
                return flowable;
            case DROP:
                return flowable.onBackpressureDrop();
            case LATEST:
                return flowable.onBackpressureLatest();
            default:
                // BUFFER lands here and gets an unbounded buffer.
                return flowable.onBackpressureBuffer();
        }
    }
}
