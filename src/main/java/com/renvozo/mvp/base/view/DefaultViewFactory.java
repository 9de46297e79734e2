package com.renvozo.mvp.base.view;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds the fallback view of a presenter: an implementation of the view interface whose methods
 * do nothing and return the default value of their type.
 */
class DefaultViewFactory {

    static Object create(Class<?> viewInterface) {
        return Proxy.newProxyInstance(viewInterface.getClassLoader(), new Class<?>[]{viewInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        // The default of a primitive type is the first element of a new array.
                        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                    }
                });
    }
}
