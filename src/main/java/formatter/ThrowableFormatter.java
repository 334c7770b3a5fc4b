/*
 * Turns a throwable into its full printed stack trace, including its cause chain, by printing into
 * an in-memory StringWriter and returning that text.
 */
package formatter;

import java.io.PrintWriter;
import java.io.StringWriter;

import ixbelio.Formatter;

/**
 * 异常格式化：输出完整堆栈
 */
public class ThrowableFormatter implements Formatter<Throwable> {
    public static final ThrowableFormatter INSTANCE = new ThrowableFormatter();

    @Override
    public Class<Throwable> getType() {
        return Throwable.class;
    }

    @Override
    public String format(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
