/*
 * Reflection helpers keyed by class name, all resolving the class through forName; only
 * classExists absorbs failures, and the rest let their exceptions reach the caller.
 */
package com.drataro.commonsdk.utils;

import java.lang.reflect.Method;

/**
 * 反射工具类：按类名加载类、创建实例、调用静态方法
 */
public final class ReflectionUtils {

    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static boolean classExists(String className) {
        try {
            forName(className);
            return true;
        } catch (Throwable e) {
            // Catching Throwable also covers linkage errors, such as a failing static initializer,
            // not just ClassNotFoundException.
            return false;
        }
    }

    public static Object createDefaultInstance(String className) throws Exception {
        return createDefaultInstance(forName(className));
    }

    public static Object createDefaultInstance(Class<?> clzz) throws Exception {
        return clzz.getDeclaredConstructor().newInstance();
    }

    public static Object invokeStaticMethod(String className, String methodName,
                                            Class<?>[] argsTypes, Object... argsValues) throws Exception {
        // getMethod sees public methods only, and argsTypes must match the declared parameter
        // types exactly.
        Method method = forName(className).getMethod(methodName, argsTypes);
        return method.invoke(null, argsValues);
    }
}
