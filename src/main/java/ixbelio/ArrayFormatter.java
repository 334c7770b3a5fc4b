/*
 * Turns arrays into text for log messages. formatObject picks the path: null gives a fixed
 * message, non-arrays use toString, primitive arrays use Arrays.toString, and object arrays go to
 * formatArray. appendArray walks the elements, formats plain objects through FormatterRegistry and
 * recurses into nested object arrays, while a shared set of the arrays on the current path stops
 * cycles. FormatterRegistry holds INSTANCE in its default list.
 */
package ixbelio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import obterio.FormatterRegistry;

public class ArrayFormatter implements Formatter<Object[]> {
    public static final ArrayFormatter INSTANCE = new ArrayFormatter();

    @Override
    public Class<Object[]> getType() {
        return Object[].class;
    }

    @Override
    public String format(Object[] array) {
        return formatObject(array);
    }

    public static String formatObject(Object object) {
        if (null == object)
            return "msg object is null";

        Class c = object.getClass();
        if (!c.isArray())
            return object.toString();

        if (c.getComponentType().isPrimitive())
            return formatPrimitiveArray(object, c);

        return formatArray((Object[]) object);
    }

    /*
     * java 中数组打印
     * 递归打印数组中的数组
     * 方便，单独打印一个对象也可以不用再使用Arrays.toString
     */
    public static String formatArray(Object[] array) {
        if (null == array)
            return "msg object is null";

        //Initial capacity: 20 chars per element
        int capacity = array.length * 20;
        if (array.length != 0 && capacity <= 0) {
            //Handle overflow
            capacity = Integer.MAX_VALUE;
        }
        StringBuilder buf = new StringBuilder(capacity);
        // Arrays keep Object's identity equals and hashCode, so the set matches the same array
        // object, not equal contents.
        appendArray(array, buf, new HashSet<Object[]>());
        return buf.toString();
    }

    public static void appendArray(Object[] array, StringBuilder buf, Set<Object[]> dejaVu) {
        int iMax = array.length - 1;
        // An empty array prints "[]" and never enters the set.
        if (iMax == -1) {
            buf.append("[]");
            return;
        }

        dejaVu.add(array);
        buf.append('[');
        int i = 0;
        while (true) {
            Object element = array[i];
            if (null == element) {
                buf.append("msg object is null");
            } else {
                Class elementClass = element.getClass();
                if (!elementClass.isArray()) {
                    // Going through the registry lets a Bundle or a Map inside an array use its
                    // own formatter; strings come back unchanged.
                    buf.append(FormatterRegistry.format(element));
                } else {
                    Class componentType = elementClass.getComponentType();
                    if (componentType.isPrimitive()) {
                        // Primitive arrays hold no references, so they need no cycle check.
                        buf.append(formatPrimitiveArray(element, elementClass));
                    } else if (!dejaVu.contains(element)) {
                        // Nested arrays share this set, so an array met again on its own path
                        // prints "[...]" instead of recursing without end.
                        appendArray((Object[]) element, buf, dejaVu);
                    } else {
                        buf.append("[...]");
                    }
                }
            }
            if (i == iMax) {
                buf.append(']');
                // The array is removed before returning, so the set again holds only the arrays
                // that enclose it.
                dejaVu.remove(array);
                return;
            }
            buf.append(", ");
            i++;
        }
    }

    public static String formatPrimitiveArray(Object array, Class c) {
        // c must be the array's own class; e.g. int[]{1, 2} gives "[1, 2]", and any other class
        // throws RuntimeException.
        if (c == byte[].class)
            return Arrays.toString((byte[]) array);
        else if (c == short[].class)
            return Arrays.toString((short[]) array);
        else if (c == int[].class)
            return Arrays.toString((int[]) array);
        else if (c == long[].class)
            return Arrays.toString((long[]) array);
        else if (c == char[].class)
            return Arrays.toString((char[]) array);
        else if (c == float[].class)
            return Arrays.toString((float[]) array);
        else if (c == double[].class)
            return Arrays.toString((double[]) array);
        else if (c == boolean[].class)
            return Arrays.toString((boolean[]) array);
        else
            throw new RuntimeException("object is not a primitive array");
    }
}
