/*
 * Builds the stack section of a log entry: a header line, then up to setting.getLocalMethodCount
 * frames of the given thread, starting right after the last MLog frame, each as
 * ShortClass.method(File:line). Every line is indented three spaces more than the one before it,
 * and a count of zero or below yields an empty list.
 */
package extender;

import com.pellarix.framework.log.Extender;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.log.Setting;

import java.util.ArrayList;
import java.util.List;

import core.LogUtils;

public  class StackExtender extends Extender {

    public StackExtender(Setting setting) {
        super(setting);
    }

    public List<String> extend(Thread thread) {
        List<String> list = new ArrayList<String>();
        int methodCount = setting.getLocalMethodCount();
        if (methodCount <= 0) {
            return list;
        }

        //获取堆栈信息
        StackTraceElement[] trace = thread.getStackTrace();

        //简单格式化一下堆栈信息
        list.add("堆栈信息：");
        StringBuilder builder = new StringBuilder();
        int stackOffset = skipLogFrames(trace);
        // Clamps to the frames left, e.g. 12 frames, offset 5, count 10 gives 7, so i stays below
        // trace.length.
        methodCount = trace.length - stackOffset < methodCount ? trace.length - stackOffset : methodCount;
        for (int i = stackOffset; i < stackOffset + methodCount; i++) {
            StringBuilder fmtStack = new StringBuilder();
            fmtStack.append(LogUtils.shortenClassName(trace[i].getClassName()));
            fmtStack.append(".");
            fmtStack.append(trace[i].getMethodName());
            fmtStack.append("(");
            fmtStack.append(trace[i].getFileName());
            fmtStack.append(":");
            fmtStack.append(trace[i].getLineNumber());
            fmtStack.append(")");
            list.add(builder.toString() + fmtStack);
            // Frame 0 gets no indent, frame 1 three spaces, frame 2 six.
            builder.append("   ");
        }
        return list;
    }

    // 返回 MLog 最后一次出现之后的栈帧下标，找不到时为 0
    public int skipLogFrames(StackTraceElement[] stackTrace) {
        // Scanning from the outer end finds the outermost MLog frame, so the next index is the
        // code that called MLog; index 0 is never checked.
        int i = stackTrace.length - 1;
        while (i > 0) {
            if (stackTrace[i].getClassName().equals(MLog.class.getName())) {
                return i + 1;
            }
            i--;
        }
        return 0;
    }

}
