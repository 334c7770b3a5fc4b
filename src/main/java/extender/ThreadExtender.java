/*
 * Adds a thread section to a log entry: when setting.isLocalShowThreadInfo is true it returns a
 * header line and "Thread.name = <name>", otherwise an empty list.
 */
package extender;

import com.pellarix.framework.log.Extender;
import com.pellarix.framework.log.Setting;

import java.util.ArrayList;
import java.util.List;

public class ThreadExtender extends Extender {

    public ThreadExtender(Setting setting) {
        super(setting);
    }

    @Override
    public List<String> extend(Thread thread) {
        List<String> list = new ArrayList<String>();
        if (!setting.isLocalShowThreadInfo())
            return list;
        list.add("线程信息：");
        list.add(describeThread(thread));
        return list;
    }

    public String describeThread(Thread thread) {
        StringBuilder builder = new StringBuilder();
        builder.append("Thread.name = ").append(thread.getName());
        return builder.toString();
    }

}
