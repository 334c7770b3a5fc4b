package exporter;

import android.util.Log;

import com.pellarix.framework.log.Exporter;

public class LogcatExporter extends Exporter {

    /**
     * 使用Android的日志系统逐行打印日志
     *
     * @param level    优先级ASSERT DEBUG ERROR等
     * @param tag      日志的tag
     * @param messages 要打印的日志
     * @param time
     */
    @Override
    public void log(int level, String tag, String[] messages, String[] extra, long time) {
        //tag 超过 23 个字符时截断
        if (tag.length() > 23) {
            tag = tag.substring(0, 23);
        }
        // Each array entry becomes its own logcat line under the same tag.
        for (String message : messages) {
            // ASSERT is routed to Log.wtf. Every other level goes to Log.println with the given
            // priority.
            if (level == Log.ASSERT)
                Log.wtf(tag, message);
            else
                Log.println(level, tag, message);
        }
    }

}
