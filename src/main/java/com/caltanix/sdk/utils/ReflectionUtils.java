package com.caltanix.sdk.utils;

import java.lang.reflect.InvocationTargetException;

public class ReflectionUtils {

    /**
     * Calls the public static method of that name on the named class. Null args means none.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?>[] argTypes = new Class<?>[args == null ? 0 : args.length];
        for (int i = 0; i < argTypes.length; i++) {
            argTypes[i] = args[i].getClass();
        }
        return Class.forName(className).getMethod(methodName, argTypes).invoke(null, args);
    }
}
