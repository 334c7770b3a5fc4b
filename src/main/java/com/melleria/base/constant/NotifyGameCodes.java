/*
 * A class with no members; it defines no codes.
 */
package com.melleria.base.constant;

public class NotifyGameCodes {
}
