package com.belnemex.greencampus.framework.annotation;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 把 root 里的 view 按 @ViewId 赋给 target 的字段。
 * root 里找不到的 id 不赋值，字段保持原来的值（同一对象可以从不同的 view 注入多次）。
 */
public class Injector {

	public static void inject(Object target, View root) {
		for (Field field : target.getClass().getDeclaredFields()) {
			ViewId viewId = field.getAnnotation(ViewId.class);
			if (viewId == null) {
				continue;
			}
			View view = root.findViewById(viewId.value());
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(target, view);
			} catch (IllegalAccessException e) {
				Log.e("Injector", field.getName() + ": " + e.getMessage());
			}
		}
	}
}
