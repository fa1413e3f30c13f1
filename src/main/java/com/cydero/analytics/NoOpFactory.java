package com.cydero.analytics;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes an implementation of an interface whose methods do nothing and return null. Meant for the
 * SDK's interfaces, whose methods return objects or nothing.
 */
class NoOpFactory {
    @SuppressWarnings("unchecked")
    static <T> T create(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
    }
}
