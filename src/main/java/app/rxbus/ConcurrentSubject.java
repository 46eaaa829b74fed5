/*
 * Multicasts values to observers grouped by a key class, so accept looks up one group by the
 * value's runtime class instead of scanning every observer. Each group is an AtomicReference to an
 * array that is never changed in place; adds and removes replace it with a copy through
 * compare-and-set, so accept iterates a snapshot without locking. subscribeActual files each
 * ObserverEntry under the class from resolveKeyClass. removeObserver later recomputes that class
 * from the entry's downstream observer to find the same group again.
 */
package app.rxbus;

import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Relay that delivers each value only to the observers registered under the value's exact class.
 */
public final class ConcurrentSubject<T> extends Relay<T> {

    /**
     * Shared zero-length array; removeFromArray compares against it by identity to stop early, and
     * reuses it when the last entry leaves.
     */
    public static final ObserverEntry[] EMPTY = new ObserverEntry[0];

    /**
     * A group is created once per class and never removed, so an emptied group remains as the
     * EMPTY array.
     */
    public final Map<Class<?>, AtomicReference<ObserverEntry<T>[]>> observersByClass = new ConcurrentHashMap<>();

    public static <T> ConcurrentSubject<T> create() {
        return new ConcurrentSubject<>();
    }

    public final void addObserver(Class<?> clazz, ObserverEntry<T> entry) {
        AtomicReference<ObserverEntry<T>[]> observers = observersByClass.get(clazz);
        // Double-checked creation under a lock stops two first subscribers of one class from
        // installing separate groups, which would lose one entry.
        if (observers == null) {
            synchronized (observersByClass) {
                observers = observersByClass.get(clazz);
                if (observers == null) {
                    observers = new AtomicReference<>(EMPTY);
                    observersByClass.put(clazz, observers);
                }
            }
        }
        addToArray(observers, entry);
    }

    @Override
    public void accept(T t) {
        if (t == null) {
            throw new NullPointerException("value == null");
        }

        // Lookup is by exact class: a value whose class is a subclass of a key is not delivered to
        // that key's group.
        AtomicReference<ObserverEntry<T>[]> observers = observersByClass.get(t.getClass());
        if (observers != null) {
            // Iterates a snapshot, so entries added or removed during the loop do not affect this
            // pass.
            ObserverEntry<T>[] array = observers.get();
            for (ObserverEntry<T> entry : array) {
                entry.emit(t);
            }
        }
    }

    @Override
    public boolean hasObservers() {
        for (AtomicReference<ObserverEntry<T>[]> observers : observersByClass.values()) {
            // Groups left empty after removals count as having no observers.
            if (observers.get().length != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void subscribeActual(Observer<? super T> s) {
        ObserverEntry<T> entry = new ObserverEntry<>(s, this);
        // onSubscribe runs first, so the observer may dispose before it is registered; the check
        // below removes the entry that gets added anyway.
        s.onSubscribe(entry);

        Class<?> clazz = resolveKeyClass(s);
        addObserver(clazz, entry);

        if (entry.isDisposed()) {
            removeObserver(entry);
        }
    }

    public <T> Class<?> resolveKeyClass(Observer<? super T> observer) {
        // Falls back to fromDownstream only when fromFilterObserver returns null; adding and
        // removing both call this method, so it must give the same class for the same observer.
        Class<?> clazz = KeyClassResolver.fromFilterObserver(observer);
        if (clazz == null) {
            clazz = KeyClassResolver.fromDownstream(observer);
        }
        return clazz;
    }


    @SuppressWarnings("unchecked")
    public final void removeFromArray(AtomicReference<ObserverEntry<T>[]> observers, ObserverEntry<T> entry) {
        int i;
        ObserverEntry<T>[] array;
        do {
            array = observers.get();
            // The shared empty array has nothing to remove.
            if (array == EMPTY) {
                return;
            }
            int length = array.length;

            i = -1;
            for (int k = 0; k < length; k++) {
                if (array[k] == entry) {
                    i = k;
                    break;
                }
            }

            // An entry that is not present, for example one already removed, leaves the array
            // unchanged.
            if (i < 0) {
                return;
            }

            ObserverEntry<T>[] next;
            if (length == 1) {
                next = EMPTY;
            } else {
                next = new ObserverEntry[length - 1];
                // Example: removing index 1 from [a, b, c] copies a to position 0 and c to
                // position 1, giving [a, c].
                System.arraycopy(array, 0, next, 0, i);
                System.arraycopy(array, i + 1, next, i, length - i - 1);
            }

            // If another thread changed the array in the meantime, the loop rereads it and retries
            // with a fresh copy.
            if (observers.compareAndSet(array, next)) {
                return;
            }
        } while (true);
    }

    @SuppressWarnings("unchecked")
    public final void addToArray(AtomicReference<ObserverEntry<T>[]> observers, ObserverEntry<T> entry) {
        ObserverEntry[] array;
        ObserverEntry[] next;
        do {
            array = observers.get();
            int len = array.length;

            // Example: a group holding [a, b] becomes [a, b, entry], with the new entry last; a
            // failed compare-and-set rebuilds the copy from the latest array.
            next = new ObserverEntry[len + 1];
            System.arraycopy(array, 0, next, 0, len);
            next[len] = entry;
        } while (!observers.compareAndSet(array, next));
    }


    public void removeObserver(ObserverEntry<T> entry) {
        AtomicReference<ObserverEntry<T>[]> observers = observersByClass.get(resolveKeyClass(entry.downstream));
        // A dispose inside onSubscribe comes before the first observer of its class was added.
        if (observers != null) {
            removeFromArray(observers, entry);
        }
    }

    /**
     * The inherited AtomicBoolean value is the disposed flag: false while active, true once
     * disposed.
     */
    public static final class ObserverEntry<T> extends AtomicBoolean implements Disposable {

        public final Observer<? super T> downstream;

        public final ConcurrentSubject<T> parent;

        public ObserverEntry(Observer<? super T> downstream, ConcurrentSubject<T> parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        @Override
        public void dispose() {
            // Only the first dispose call removes the entry; later calls do nothing.
            if (compareAndSet(false, true)) {
                parent.removeObserver(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        public void emit(T t) {
            // Drops values that arrive after dispose, even while the snapshot in accept still
            // holds this entry.
            if (!get()) {
                downstream.onNext(t);
            }
        }
    }
}
