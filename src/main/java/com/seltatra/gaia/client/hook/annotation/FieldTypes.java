/*
 * A field annotation kept at run time, so reflection can read the array of classes it holds on an
 * annotated field.
 */
package com.seltatra.gaia.client.hook.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldTypes {
	public Class<?>[] types();
}
