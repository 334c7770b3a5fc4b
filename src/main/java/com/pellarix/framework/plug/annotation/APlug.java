/*
 * Runtime-visible type annotation that carries a plug's name, its category, and its priority
 * within that category, which is 100 when left out.
 */
package com.pellarix.framework.plug.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE) public @interface APlug {

    //插件名
    String name() default "";

    //插件所属合集
    String category() default "";

    //插件在合集中的占位顺序
    int priority() default 100;
}
