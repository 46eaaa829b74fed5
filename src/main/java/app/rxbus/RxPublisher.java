package app.rxbus;

import h.b.i;
import h.b.n_2;

/**
 * Adapts an observable source into a flowable; requests are ignored.
 */
public final class RxPublisher<T> extends h.b.d_2<T> {

    public final i<T> source;

    /**
     * Each subscriber gets its own subscription to the source.
     */
    public RxPublisher(i<T> source) {
        this.source = source;
    }

    @Override
    public void b(o.b.b<? super T> s) {
        source.a(new SubscriberAdapter<>(s));
    }

    public static class SubscriberAdapter<T> implements n_2<T>, o.b.c {

        public final o.b.b<? super T> downstream;

        public h.b.r.b upstream;

        public SubscriberAdapter(o.b.b<? super T> downstream) {
            this.downstream = downstream;
        }

        /**
         * Relies on onSubscribe having stored upstream before any cancel can arrive.
         */
        @Override
        public void cancel() {
            upstream.dispose();
        }

        /**
         * Demand is ignored, so every value is pushed at once whatever the downstream requested.
         */
        @Override
        public void i(long n) {
            // no op
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onNext(T value) {
            downstream.onNext(value);
        }

        @Override
        public void onSubscribe(h.b.r.b d) {
            // Stored before the downstream sees this adapter, because the downstream may cancel
            // inside onSubscribe.
            upstream = d;
            downstream.onSubscribe(this);
        }
    }
}
