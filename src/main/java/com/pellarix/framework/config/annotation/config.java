/*
 * Marks a method or type with an optional string, kept at runtime so reflection can read it.
 */
package com.pellarix.framework.config.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface config {

    String value() default "";

}
