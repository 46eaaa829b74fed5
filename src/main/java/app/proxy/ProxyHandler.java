package app.proxy;

import h.b.i;
import h.b.l_2;
import h.b.t.d_2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Routes every call on the proxy to target and builds the result from what the target method
 * returns.
 */
public class ProxyHandler<T> implements InvocationHandler {
    public T target;

    public ProxyHandler(Object target) {
        this.target = (T) target;
    }

    public static Object getTarget(ProxyHandler handler) {
        return handler.target;
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        return i.a((Object) true)
                .a(new d_2<Object, l_2<?>>() {
                    @Override
                    public l_2<?> apply(Object value) throws Exception {
                        Object returnValue = null;
                        // An IllegalAccessException is only printed, and apply then returns null;
                        // other exceptions from the reflective call propagate out of apply.
                        try {
                            // The target method must return an instance of i; any other non-null
                            // return throws ClassCastException here.
                            returnValue = (i) method.invoke(getTarget(ProxyHandler.this), args);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        return (l_2<?>) returnValue;
                    }
                })
                .d(new d_2<i<Throwable>, l_2<?>>() {
                    @Override
                    public l_2<?> apply(i<Throwable> observable) throws Exception {
                        return observable
                                .a(new d_2<Throwable, l_2<?>>() {
                                    @Override
                                    public l_2<?> apply(Throwable throwable) throws Exception {
                                        return i.a(throwable);
                                    }
                                });
                    }
                });
    }
}
