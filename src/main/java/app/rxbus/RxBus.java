package app.rxbus;

import androidx.annotation.NonNull;

import h.b.i;
import h.b.u.e.a.l_2;

public class RxBus {

    /**
     * Buffer size 0, so the default bus always takes the unbuffered path in toObservable.
     */
    public static final RxBus DEFAULT = new RxBus(0, "Default");

    public final int maxBufferSize;
    public final String name;

    public final g.l.a.a<Object> subject;

    public RxBus(int maxBufferSize, @NonNull String name) {
        this.maxBufferSize = maxBufferSize;
        this.name = name;
        // The subject is a ConcurrentSubject, so posting null throws NullPointerException.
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
        this.subject.accept(object);
    }


    /**
     * Each call builds a new chain with its own subscription to the subject.
     */
    public <T> i<T> toObservable(Class<T> clazz) {
        // With a buffer size, events pass through a buffered flowable first
        if (maxBufferSize > 0) {
            // BUFFER reaches the default branch of toFlowable.
            return toFlowable(this.subject, h.b.a.BUFFER)
                    .a(new ClassFilter(clazz))
                    .a(maxBufferSize)
                    .a(clazz)
                    .d();
        }
        return this.subject
                .a(new ClassFilter(clazz))
                .a(clazz);
    }

    public final <T> h.b.d_2<T> toFlowable(g.l.a.a<T> source, h.b.a mode) {

        h.b.d_2<T> flowable = new RxPublisher<>(source);

        switch (mode) {
            case ERROR:
                return h.b.w.a.a(new l_2<>(flowable));
            case MISSING:
                // Returned as is, this publisher ignores requests from downstream.
                return flowable;
            case DROP:
                return flowable.b();
            case LATEST:
                return flowable.c();
            default:
                // Handles BUFFER and any mode not listed above.
                return flowable.a();
        }
    }
}
