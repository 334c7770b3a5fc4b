/*
 * Holds the platform line separator, with "\n" as the fallback when the property is missing; it
 * joins lines of formatted log text.
 */
package core;

public final class LogConstants {

    public static final String SEPARATOR = System.getProperty("line.separator", "\n");

    private LogConstants() {
    }
}
