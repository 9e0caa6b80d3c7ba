/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: only the members this app calls. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    /**
     * Sets every @ViewInject field of the activity's classes to its view, and makes each view
     * named by an @OnClick method call that method with the clicked view.
     */
    public static void inject(Activity activity) {
        for (Class<?> type = activity.getClass(); type != null && type != Activity.class; type = type.getSuperclass()) {
            try {
                for (Field field : type.getDeclaredFields()) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    if (inject != null) {
                        field.setAccessible(true);
                        // A view the layout lacks sets the field to null here, while xUtils 2
                        // leaves the field untouched when no view is found.
                        field.set(activity, activity.findViewById(inject.value()));
                    }
                }
                for (Method method : type.getDeclaredMethods()) {
                    OnClick onClick = method.getAnnotation(OnClick.class);
                    if (onClick != null) {
                        method.setAccessible(true);
                        for (int id : onClick.value()) {
                            View view = activity.findViewById(id);
                            if (view != null) {
                                view.setOnClickListener(new MethodClickListener(activity, method));
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                // This stub stops with an exception when a field cannot be set, where xUtils 2
                // logs the error and goes on.
                throw new IllegalStateException(e);
            }
        }
    }

    static class MethodClickListener implements View.OnClickListener {
        private final Object target;
        private final Method method;

        MethodClickListener(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(target, v);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
