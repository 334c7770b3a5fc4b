/*
 * Empty marker type; SecureManager.load accepts implementations of it.
 */
package com.pellarix.framework.scm;

public interface SecureFunc {
}
