/*
 * Checks an observer that disposes its own subscription inside onSubscribe, while it is the first
 * subscriber for its event class: it receives nothing and leaves the bus's subject with no
 * observers. A later subscriber for the same class on the same bus must still get posted events.
 */
package app.rxbus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** The bus's subscriptions. */
public class RxBusTest {

    @Test
    public void disposeInsideOnSubscribeBeforeAnyObserverOfItsClass() {
        RxBus bus = new RxBus(0, "test");
        boolean[] got = new boolean[1];
        bus.toObservable(String.class).subscribe(new Observer<String>() {
            @Override public void onSubscribe(Disposable d) {
                d.dispose();
            }

            @Override public void onNext(String s) {
                got[0] = true;
            }

            @Override public void onError(Throwable e) {
            }

            @Override public void onComplete() {
            }
        });
        bus.post("event");
        assertFalse(got[0]);
        // The disposed subscription must be removed from the shared subject, not just have its
        // events ignored.
        assertFalse(bus.subject.hasObservers());
        bus.toObservable(String.class).subscribe(s -> got[0] = true);
        bus.post("event");
        assertTrue(got[0]);
    }
}
