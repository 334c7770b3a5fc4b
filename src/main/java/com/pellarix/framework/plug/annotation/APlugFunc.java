/*
 * Runtime-visible tag for methods or types, with an optional string value that is empty by
 * default.
 */
package com.pellarix.framework.plug.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target({ ElementType.METHOD, ElementType.TYPE })
public @interface APlugFunc {
  String value() default "";
}
