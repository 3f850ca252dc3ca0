/*
 * Finds the root view of the topmost window by reflecting on the window manager's internal list of
 * root views. V9 looks for an mViews field anywhere in the given manager's class hierarchy and
 * hands off to V17 when none exists. V17 reads the same field from the process-wide
 * WindowManagerGlobal singleton. Both pass the field value to lastView, which takes the last
 * entry. Every failure, including reflection errors and an empty list, yields null, so callers
 * must check the result.
 */
package cneb.app.utils;

import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 取当前最上层窗口的根视图（截屏用）
 */
public class Compat {

    /**
     * 2.3 ~ 4.1：窗口的根视图保存在 WindowManagerImpl 的 mViews 中
     */
    public static View V9(WindowManager windowManager) {
        try {
            // getDeclaredField only sees fields declared on one class, so findField walks up the
            // superclasses; a null result means no class in the chain has the field.
            Field field = findField(windowManager.getClass(), "mViews");
            if (field == null) {
                return V17(windowManager);
            }
            field.setAccessible(true);
            return lastView(field.get(windowManager));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 4.2 及以上：窗口的根视图保存在 WindowManagerGlobal 的 mViews 中
     */
    public static View V17(WindowManager windowManager) {
        try {
            // The class is looked up by name and its getInstance result is read reflectively, so a
            // missing class or method lands in the catch and returns null.
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = globalClass.getMethod("getInstance");
            Object global = getInstance.invoke(null);
            Field field = globalClass.getDeclaredField("mViews");
            field.setAccessible(true);
            return lastView(field.get(global));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Climbs from clazz through each superclass until one declares the field; returns null once
     * the chain ends at Object's null superclass.
     */
    private static Field findField(Class<?> clazz, String name) {
        while (clazz != null) {
            try {
                return clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /** 最后加入的窗口在最上层 */
    private static View lastView(Object views) {
        // The field may hold an array or a List depending on the platform version; any other type,
        // as well as an empty container, gives null.
        if (views instanceof View[]) {
            View[] array = (View[]) views;
            return array.length > 0 ? array[array.length - 1] : null;
        }
        if (views instanceof List) {
            List<?> list = (List<?>) views;
            return list.isEmpty() ? null : (View) list.get(list.size() - 1);
        }
        return null;
    }
}
