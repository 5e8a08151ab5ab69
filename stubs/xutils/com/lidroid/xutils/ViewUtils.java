// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	private static final String TAG = "ViewUtils";

	/** Fills the activity's @ViewInject fields from its content view. */
	public static void inject(Activity activity) {
		injectFields(activity, activity, null);
	}

	/** Fills the handler's @ViewInject fields from the given root view. */
	public static void inject(Object handler, View root) {
		injectFields(handler, null, root);
	}

	private static void injectFields(Object handler, Activity activity, View root) {
		for (Class<?> cls = handler.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				try {
					View view = activity != null ? activity.findViewById(viewInject.value()) : root.findViewById(viewInject.value());
					if (view != null) {
						field.setAccessible(true);
						field.set(handler, view);
					}
				} catch (Exception e) {
					Log.e(TAG, "inject " + field.getName() + ": " + e);
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> cls) {
		String name = cls.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}
}
