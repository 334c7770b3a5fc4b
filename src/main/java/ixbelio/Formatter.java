/*
 * Per-type formatter contract: getType names the handled class, format renders it.
 */
package ixbelio;

/**
 * 对象格式化处理
 */
public interface Formatter<T> {
    Class<T> getType();
    String format(T object);
}
