/*
 * Static string helper for log output; the private constructor blocks instantiation.
 */
package core;

public final class LogUtils {

    private LogUtils() {
    }

    /**
     * 去掉包名，只保留类名，如 com.a.b.Foo$1 -> Foo$1
     */
    public static String shortenClassName(String className) {
        // With no dot, lastIndexOf gives -1, so the +1 makes the start index 0 and the whole name
        // is returned.
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
