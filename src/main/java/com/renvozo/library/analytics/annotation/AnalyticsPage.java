/*
 * Runtime-retained class annotation that carries a page's id and name. Both default to the empty
 * string, so either may be left out.
 */
package com.renvozo.library.analytics.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 统计页面名（pageId 或 name），由 ActivityProcessor 记录页面的开始与结束
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AnalyticsPage {
    String pageId() default "";

    String name() default "";
}
