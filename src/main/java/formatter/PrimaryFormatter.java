package formatter;

import java.io.PrintWriter;
import java.io.StringWriter;

import ixbelio.Formatter;

/**
 * 异常格式化：输出完整堆栈
 */
public class PrimaryFormatter implements Formatter<Throwable> {
    public static final PrimaryFormatter INSTANCE = new PrimaryFormatter();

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
