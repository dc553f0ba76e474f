/*
 * Calls methods by name through reflection in a chain. reflect loads a class with no instance, so
 * only static methods can be called at first. Each method call looks up a matching method, invokes
 * it, and wraps the result so the next call runs on it. Every failure is rethrown as the unchecked
 * ReflectException.
 */
package com.quadania.mobileappsdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射调用：reflect(类名).method(方法名, 参数...)，返回值再包装，可以继续 .method(...)。
 * 参数按类型匹配：装箱类型对应基本类型，子类对应父类参数。
 */
public class ReflectUtils {
    private final Class<?> type;
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(String className) {
        try {
            return new ReflectUtils(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    /** Calls the method on the wrapped object (or the static one on the wrapped class). */
    public ReflectUtils method(String name, Object... args) {
        if (args == null) {
            // With a varargs call like method("m", (Object[]) null), the array itself is null. It
            // is turned into one null argument, so it matches a one-parameter method with a
            // reference-type parameter.
            args = new Object[]{null};
        }
        Method method = findMethod(name, args);
        // A wrapper with no instance, from reflect() or from a call that returned null, can only
        // call static methods. An instance method found there is rejected before it is invoked.
        if (object == null && !Modifier.isStatic(method.getModifiers())) {
            throw new ReflectException(new NoSuchMethodException("static " + name));
        }
        try {
            method.setAccessible(true);
            Object result = method.invoke(object, args);
            // A null result keeps the declared return type with no object, so the next call in a
            // chain can reach only static methods of that type. Otherwise the wrapper uses the
            // result's runtime class.
            return new ReflectUtils(result == null ? method.getReturnType() : result.getClass(), result);
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown inside the invoked method, so callers see the method's
            // own failure as the cause.
            throw new ReflectException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    private Method findMethod(String name, Object[] args) {
        // Searches the class and then each superclass, including private methods, and takes the
        // first match. Among overloads in one class that both match, the order getDeclaredMethods
        // gives decides which one is chosen.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                    return m;
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + "." + name));
    }

    private static boolean matches(Class<?>[] params, Object[] args) {
        // Matching needs an equal parameter count. A null argument fits any non-primitive
        // parameter. Other arguments must be instances of the boxed form, so Integer 5 fits int
        // but not long, because no widening is done.
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (args[i] == null) {
                if (params[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(params[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == boolean.class) return Boolean.class;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        // The only primitive type left at this point is void, which cannot be a parameter type.
        return Void.class;
    }

    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
