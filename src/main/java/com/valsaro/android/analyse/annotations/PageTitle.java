/*
 * Marks a class, readable by reflection at run time, with its analytics page title; both strings
 * default to empty and enabled to true.
 */
package com.valsaro.android.analyse.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Title of a page for the analytics.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface PageTitle {
    String value() default "";

    String title() default "";

    boolean enabled() default true;
}
