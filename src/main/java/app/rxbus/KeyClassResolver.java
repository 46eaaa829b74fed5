package app.rxbus;

import java.lang.reflect.Field;

/**
 * Finds the event class a subscriber of the bus wants: the class of the ClassFilter that RxBus puts
 * between the subject and the subscriber.
 */
public final class KeyClassResolver {

    /**
     * The observer subscribed directly to the subject is the filter's own observer
     * (subject.filter(ClassFilter)). Returns null when it holds no ClassFilter.
     */
    public static Class<?> fromFilterObserver(Object observer) {
        for (Class<?> c = observer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (io.reactivex.functions.Predicate.class.isAssignableFrom(field.getType())) {
                    Object value = read(field, observer);
                    if (value instanceof ClassFilter) {
                        return ((ClassFilter) value).getClazz();
                    }
                }
            }
        }
        return null;
    }

    /**
     * The flowable path puts adapters (RxPublisher, backpressure) before the filter: follows the
     * downstream observers/subscribers until one holds a ClassFilter. Returns null when none does.
     */
    public static Class<?> fromDownstream(Object observer) {
        Object current = observer;
        for (int depth = 0; current != null && depth < 16; depth++) {
            Class<?> clazz = fromFilterObserver(current);
            if (clazz != null) {
                return clazz;
            }
            current = downstreamOf(current);
        }
        return null;
    }

    private static Object downstreamOf(Object observer) {
        for (Class<?> c = observer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                if (io.reactivex.Observer.class.isAssignableFrom(type)
                        || org.reactivestreams.Subscriber.class.isAssignableFrom(type)) {
                    Object value = read(field, observer);
                    if (value != null && value != observer) {
                        return value;
                    }
                }
            }
        }
        return null;
    }

    private static Object read(Field field, Object target) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            return null;
        }
    }
}
