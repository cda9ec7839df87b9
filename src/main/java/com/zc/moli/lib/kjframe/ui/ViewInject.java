/*
 * Shows short toasts and fills @BindView fields by reflection with views found in a root view.
 */
package com.zc.moli.lib.kjframe.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zc.molihealth.AppContext;

import java.lang.reflect.Field;

/**
 * 提示与控件注入
 */
public class ViewInject {

    public static void toast(String msg) {
        // Uses the application context from AppContext, so no Activity is needed.
        toast(AppContext.getAppContext(), msg);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 把 target 及其父类中带 @BindView 的字段绑定到 root 中对应id的控件, click 为 true 的交给 listener
     */
    public static void bindViews(Object target, View root, View.OnClickListener listener) {
        // Walks up the class chain so fields declared in base classes are bound too; Object itself
        // is skipped.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) continue;
                // An id missing from root yields null; the null is still assigned and no click
                // listener is set.
                View view = root.findViewById(bind.id());
                try {
                    // Needed so that private fields can be written.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                if (bind.click() && view != null) view.setOnClickListener(listener);
            }
        }
    }
}
