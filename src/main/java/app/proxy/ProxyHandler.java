/*
 * Invocation handler for dynamic proxies that turns every call into a lazily run Observable. The
 * target method is invoked inside flatMap only when the result is subscribed, once per
 * subscription. Because every call returns an Observable, proxied interface methods must declare a
 * return type that an Observable fits.
 */
package app.proxy;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ProxyHandler<T> implements InvocationHandler {
    public T target;

    public ProxyHandler(Object target) {
        this.target = (T) target;
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        // Starting from a single dummy item defers method.invoke until subscription, instead of
        // running it when the proxy method is called. An InvocationTargetException is not caught
        // and reaches the stream as an error.
        return Observable.just((Object) true)
                .flatMap(new Function<Object, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Object value) throws Exception {
                        Object returnValue = null;
                        try {
                            // The target method must return an instance of Observable; any other non-null
                            // return throws ClassCastException here.
                            returnValue = (Observable) method.invoke(target, args);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        return (ObservableSource<?>) returnValue;
                    }
                })
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
                        // Every error is mapped straight back into an error, so retryWhen ends the
                        // stream with the original throwable and never resubscribes.
                        return observable
                                .flatMap(new Function<Throwable, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                        return Observable.error(throwable);
                                    }
                                });
                    }
                });
    }
}
