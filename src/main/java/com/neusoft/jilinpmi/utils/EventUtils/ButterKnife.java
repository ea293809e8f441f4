/*
 * Wires an activity's views by reflection. bind scans the activity class's own declared methods
 * for @OnClick and its own declared fields for @BindView, and looks each id up with findViewById.
 * It must run after the layout has been set, since views are searched in the activity's current
 * content.
 */
package com.neusoft.jilinpmi.utils.EventUtils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ButterKnife {


    public static void bind(final Activity activity){
        // A single try covers both loops, so an exception on one method or field stops all binding
        // after it.
        try {
            final Class clazz=activity.getClass();
            final Method[] methods=clazz.getDeclaredMethods();
            for (final Method method:methods) {
                OnClick onClick = method.getDeclaredAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int i = 0; i < onClick.value().length; i++) {
                        final View view = activity.findViewById(onClick.value()[i]);
                        if (view == null) {
                            continue;
                        }
                        method.setAccessible(true);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The handler is called with the found view as its only
                                    // argument, so the annotated method must take exactly one View
                                    // parameter; anything it throws is printed and swallowed.
                                    method.invoke(activity,view);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
            Field[] fields=clazz.getDeclaredFields();
            for ( Field field:fields) {
                BindView bindView = field.getDeclaredAnnotation(BindView.class);
                if (bindView!=null){
                    View view=activity.findViewById(bindView.value());
                    field.setAccessible(true);
                    // The field is set to null when no view has that id.
                    field.set(activity,view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
