package com.heytap.smarthome.envsdk.util;

import java.lang.reflect.Method;

/**
 * Calls a public method by its exact name and parameter types. Null types and args mean a method
 * without parameters. A failure is thrown unchecked, so each caller decides what to do with it.
 */
public class ReflectHelp
{
    public static Object invoke(Object target, String method)
    {
        return invoke(target, method, null, null);
    }

    public static Object invoke(Object target, String method, Class[] types, Object[] args)
    {
        try
        {
            Method m = target.getClass().getMethod(method, types);
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(method, e);
        }
    }
}
