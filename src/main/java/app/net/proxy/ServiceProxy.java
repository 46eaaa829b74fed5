package app.net.proxy;

import java.lang.reflect.Proxy;

import app.proxy.ProxyHandler;

/**
 * Wraps a Retrofit service in a dynamic proxy whose calls go through ProxyHandler.
 */
public class ServiceProxy {

    @SuppressWarnings("unchecked")
    public <T> T create(Object origin, Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new ProxyHandler<T>(origin));
    }
}
