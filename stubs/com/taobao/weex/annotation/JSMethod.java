/* Stand-in for the Weex SDK (com.taobao.weex, not served; the code uses its pre-0.20 API): an engine that runs no
   JS bundle. Marks a module method that pages may call. */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
}
