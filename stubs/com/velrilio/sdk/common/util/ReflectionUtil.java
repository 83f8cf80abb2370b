/*
 * Stand-in for the WindMill/ToBid ad SDK's reflection helper (com.velrilio.sdk.common.util):
 * invokeMethod calls the first method of the target's class or a superclass with that name and
 * argument count, hidden ones included.
 */
package com.velrilio.sdk.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {
    public static Object invokeMethod(Object target, String name, Object... args) throws IllegalAccessException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(name + " failed", e.getCause());
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " on " + target.getClass().getName());
    }
}
