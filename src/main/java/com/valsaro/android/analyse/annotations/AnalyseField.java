/*
 * Marks a field for parsing and carries a required name, with no default, that stays readable at
 * runtime through reflection.
 */
package com.valsaro.android.analyse.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 解析字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface AnalyseField {
    String name();
}
