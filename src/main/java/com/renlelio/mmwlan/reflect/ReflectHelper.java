/*
 * Calls methods by name through reflection and turns every lookup or invocation failure into a
 * verbose log entry that returns null. Callers therefore cannot tell a failure from a method that
 * simply returned null.
 */
package com.renlelio.mmwlan.reflect;

import android.util.Log;

import java.lang.reflect.Method;

public final class ReflectHelper {
    
    /**
     * getDeclaredMethod finds only methods declared directly on clz, private ones included and
     * inherited ones excluded; setAccessible lets the private ones be invoked.
     */
    private static Object invokeStaticMethod(Class clz, String methodName,
            Class[] argsType, @SuppressWarnings("rawtypes") Object[] args) {
        Method method;
        Object rslt = null;
        try {
            method = clz.getDeclaredMethod(methodName, argsType);
            method.setAccessible(true);
            rslt = method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            Log.v("ReflectHelper", e.getMessage());
        } catch (Exception e) {
            Log.v("ReflectHelper", e.toString());
        }
        
        return rslt;
    }
    
    /**
     * getMethod finds only public methods, inherited ones included. A null obj throws
     * NullPointerException from getClass, which sits outside the try.
     */
    public static Object invokeMethod(Object obj, String methodName,
            Class[] argsType, @SuppressWarnings("rawtypes") Object[] args) {
        Class clz;
        Method method;
        Object rslt = null;
        clz = obj.getClass();
        
        try {
            method = clz.getMethod(methodName, argsType);
            rslt = method.invoke(obj, args);
        } catch (NoSuchMethodException e) {
            Log.v("ReflectHelper", e.getMessage());
        } catch (Exception e) {
            Log.v("ReflectHelper", e.toString());
        }
        
        return rslt;
    }
    
    /**
     * Loads the class by name first; an unknown name is logged and null is returned without
     * attempting the call.
     */
    public static Object invokeStaticMethodByName(String className,
            String methodName, Class[] argsType,
            @SuppressWarnings("rawtypes") Object[] args) {
        Class clz;
        Object rslt = null;
        try {
            clz = Class.forName(className);
            rslt = invokeStaticMethod(clz, methodName, argsType, args);
        } catch (ClassNotFoundException e) {
            Log.v("ReflectHelper", e.getMessage());
        }
        
        return rslt;
    }
}
