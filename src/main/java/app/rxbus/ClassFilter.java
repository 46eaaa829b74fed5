package app.rxbus;

import h.b.t.e_2;

/**
 * Passes instances of the class and its subclasses; null never passes.
 */
public class ClassFilter implements e_2<Object> {

    public final Class<?> clazz;

    public ClassFilter(Class<?> clazz) {
        this.clazz = clazz;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    @Override
    public boolean test(final Object e) throws Exception {
        return clazz.isInstance(e);
    }
}
