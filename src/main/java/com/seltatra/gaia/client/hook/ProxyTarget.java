/*
 * Names the class whose nested hooks and @AutoLog setting AnnotatedProxyFactory reads at runtime.
 */
package com.seltatra.gaia.client.hook;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProxyTarget {

    Class<?> value();
}
