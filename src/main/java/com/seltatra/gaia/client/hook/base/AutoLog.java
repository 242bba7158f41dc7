package com.seltatra.gaia.client.hook.base;

import com.seltatra.gaia.genum.AutoLogSetting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets how the calls through a proxy factory or a hook class are logged. It is read by reflection
 * from the class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoLog {

    AutoLogSetting value();
}
