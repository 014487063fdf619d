/*
 * Creates objects and reads static fields by class name through reflection; every failure is
 * printed and turned into null or a possibly partial map rather than thrown.
 */
package com.lanrato.riversdk.common.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射工具类
 */
public class ReflectUtil {

    /** 用无参构造创建对象，失败返回 null */
    public static Object getObject(String className) {
        try {
            // Needs an accessible no-argument constructor; Class.forName also runs the class's
            // static initializer.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 用指定构造创建对象，失败返回 null */
    public static Object newInstance(String className, Class<?>[] paramTypes, Object[] args) {
        try {
            // getConstructor finds only public constructors whose parameter types match paramTypes
            // exactly; args must line up with them.
            Constructor<?> constructor = Class.forName(className).getConstructor(paramTypes);
            return constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 类的静态字段 名称 -> 字符串值；类不存在时返回空 Map */
    public static Map<String, String> getAllFileldAndValue(String className) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // Only fields declared in this class are read, not inherited ones.
            for (Field field : Class.forName(className).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    // Makes private static fields readable too.
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // A null field value stays null in the map; other values become their toString
                    // text.
                    map.put(field.getName(), value == null ? null : String.valueOf(value));
                }
            }
        } catch (Exception e) {
            // If a field fails partway through the loop, the map keeps the entries collected
            // before it.
            e.printStackTrace();
        }
        return map;
    }
}
