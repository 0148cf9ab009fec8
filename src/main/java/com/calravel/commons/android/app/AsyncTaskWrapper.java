package com.calravel.commons.android.app;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Runs the calls of an interface on a background thread: {@code request(listener)} gives a proxy
 * of the interface, and the one call made on it runs on the target in the background, its result
 * going to the listener on the main thread. The proxy's own call returns at once, with null (or
 * 0 / false).
 */
public class AsyncTaskWrapper<T> {
    private final Class<T> type;
    private final T target;

    public AsyncTaskWrapper(Class<T> type, T target) {
        this.type = type;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    public <R> T request(RequestListener<R> listener) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // equals, hashCode and toString are answered by the wrapper itself and start no
                // request.
                return method.invoke(this, args);
            }
            // Every call on the proxy starts its own request, all reporting to the same listener.
            new RequestTask<R>() {
                @Override
                protected R loadDataFromNetwork() throws Exception {
                    return (R) call(method, args);
                }
            }.execute(listener);
            // A primitive return type needs a non-null value, since the proxy cannot return null
            // for it.
            return defaultValue(method.getReturnType());
        });
    }

    private Object call(Method method, Object[] args) throws Exception {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            // Unwrapping gives the listener the target's own exception; an Error cause stays
            // wrapped in the reflection exception.
            if (cause instanceof Exception) throw (Exception) cause;
            throw e;
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        return 0;
    }
}
