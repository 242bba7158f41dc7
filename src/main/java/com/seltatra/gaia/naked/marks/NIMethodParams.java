package com.seltatra.gaia.naked.marks;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Parameter types of a method or constructor handle. A mirror holder class (one that declares
 * ORG_CLASS) stands for the class it mirrors.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NIMethodParams {
    Class<?>[] value();
}
