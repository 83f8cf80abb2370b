/*
 * Forwards class lookup, default-instance creation and static method invocation by name to the
 * ReflectionUtils of the common SDK package. It adds no logic of its own, so return values and
 * exceptions are exactly those of the delegate.
 */
package com.dalmevia.kds.core.utils;

/**
 * サードパーティ製のパッケージを呼び出すユーティリティクラス。
 * <p/>
 * Reflectionを利用するクラス。
 *
 */
public final class ReflectionUtils {


    /**
     * 類文字列に従ってクラスを作成します。
     *
     * @throws ClassNotFoundException
     */
    public static Class<?> forName(String className) throws ClassNotFoundException {
        return com.drataro.commonsdk.utils.ReflectionUtils.forName(className);
    }

    /**
     * クラスが存在するかどうか
     */
    public static boolean classExists(String className) {
        return com.drataro.commonsdk.utils.ReflectionUtils.classExists(className);
    }


    /**
     * クラスのインスタンスを生成します。
     */
    public static Object createDefaultInstance(String className) throws Exception {

        return com.drataro.commonsdk.utils.ReflectionUtils.createDefaultInstance(className);
    }


    /**
     * クラスのインスタンスを生成します。
     */
    public static Object createDefaultInstance(Class<?> clzz) throws Exception {
        return com.drataro.commonsdk.utils.ReflectionUtils.createDefaultInstance(clzz);
    }


    /**
     * 静態メソッドを呼び出します。
     */
    public static Object invokeStaticMethod(String className, String methodName,
                                            Class<?>[] argsTypes, Object... argsValues) throws Exception {
        // argsTypes selects the overload, and the argsValues varargs array is passed on as
        // received.
        return com.drataro.commonsdk.utils.ReflectionUtils.invokeStaticMethod(className, methodName, argsTypes, argsValues);
    }


}
