/*
 * Marks a field with a view id; runtime retention keeps the value readable by reflection on each
 * annotated field.
 */
package com.belnemex.greencampus.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD })
public @interface ViewId {
	public int value();
}
