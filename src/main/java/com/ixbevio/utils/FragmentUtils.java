/*
 * Calls a class's public static no-argument newInstance method by reflection, with the class given
 * directly or by name. Any failure, such as an unknown class, a missing method or a factory that
 * throws, returns null.
 */
package com.ixbevio.utils;

import java.lang.reflect.Method;

/**
 * Utils for creating fragments through their static newInstance() factory method.
 */
public abstract class FragmentUtils {
    @SuppressWarnings("unchecked")
    public static<F> F newInstance(String className) {
        try {
            return FragmentUtils.newInstance((Class<F>) Class.forName(className));
        }
        catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static<F> F newInstance(Class<F> fragmentClass) {
        try {
            Method factoryMethod = fragmentClass.getMethod("newInstance");
            // The receiver is null because the factory method is static.
            return (F) factoryMethod.invoke(null);
        }
        catch (Exception e) {
            return null;
        }
    }
}
