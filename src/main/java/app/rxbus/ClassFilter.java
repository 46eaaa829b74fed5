/*
 * Predicate that passes only objects that are instances of a given class, used to filter bus
 * events by type.
 */
package app.rxbus;

import io.reactivex.functions.Predicate;

public class ClassFilter implements Predicate<Object> {

    public final Class<?> clazz;

    public ClassFilter(Class<?> clazz) {
        this.clazz = clazz;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    @Override
    public boolean test(final Object e) throws Exception {
        // Instances of subclasses pass as well; null returns false.
        return clazz.isInstance(e);
    }
}
