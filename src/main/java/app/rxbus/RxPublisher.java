/*
 * Turns an Observable into a Flowable by subscribing to the source with an adapter that forwards
 * each signal to the reactive-streams subscriber. The adapter also serves as the subscriber's
 * Subscription, and its cancel disposes the upstream.
 */
package app.rxbus;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Adapts an observable source into a flowable; requests are ignored.
 */
public final class RxPublisher<T> extends Flowable<T> {

    public final Observable<T> source;

    public RxPublisher(Observable<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> s) {
        source.subscribe(new SubscriberAdapter<>(s));
    }

    public static class SubscriberAdapter<T> implements Observer<T>, Subscription {

        public final Subscriber<? super T> downstream;

        /**
         * Assigned in onSubscribe; cancel relies on it being set first.
         */
        public Disposable upstream;

        public SubscriberAdapter(Subscriber<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void cancel() {
            upstream.dispose();
        }

        @Override
        public void request(long n) {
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
        public void onSubscribe(Disposable d) {
            upstream = d;
            // Stored before this adapter is handed downstream, so a cancel made inside the
            // downstream's onSubscribe finds the upstream disposable.
            downstream.onSubscribe(this);
        }
    }
}
