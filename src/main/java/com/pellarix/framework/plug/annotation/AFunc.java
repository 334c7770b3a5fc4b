/*
 * Runtime-visible marker for types that reflection can read; it carries no values.
 */
package com.pellarix.framework.plug.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE) public @interface AFunc {
}
