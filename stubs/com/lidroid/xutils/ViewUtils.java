// Small working replacement of xUtils 2's ViewUtils, written from this app's calls: fills @ViewInject fields and binds @OnClick / @OnItemClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Injects a fragment or a holder object from the views under root. */
	public static void inject(Object target, View root) {
		// The target's own classes and the app's base classes; the framework's are left alone.
		for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				View view = inject == null ? null : root.findViewById(inject.value());
				// An id not under this root leaves the field as it was (a header injected later).
				if (view != null) {
					field.setAccessible(true);
					try {
						field.set(target, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				if (method.isAnnotationPresent(OnClick.class) || method.isAnnotationPresent(OnItemClick.class)) {
					method.setAccessible(true);
				}
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					for (int id : onClick.value()) {
						View view = root.findViewById(id);
						if (view != null) {
							view.setOnClickListener(v -> invoke(method, target, v));
						}
					}
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				if (onItemClick != null) {
					for (int id : onItemClick.value()) {
						AdapterView<?> view = (AdapterView<?>) root.findViewById(id);
						if (view != null) {
							view.setOnItemClickListener((parent, v, position, rowId) ->
									invoke(method, target, parent, v, position, rowId));
						}
					}
				}
			}
		}
	}

	private static void invoke(Method method, Object target, Object... args) {
		try {
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
