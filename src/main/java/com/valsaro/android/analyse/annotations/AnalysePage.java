package com.valsaro.android.analyse.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面，此页面就是需要统计之类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AnalysePage {

    String pageName() default "";//页面名称，不是必须要填

    // Off by default, so each page must set it explicitly to enable it.
    boolean autoTrack() default false;

    boolean trackView() default true;//是否进行trackView的统计

    // Other names some pages give the page name under; read when pageName is empty.
    String value() default "";

    String name() default "";

    String desc() default "";

    boolean enabled() default true;
}
