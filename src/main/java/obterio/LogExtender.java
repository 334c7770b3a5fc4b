/*
 * Callback that appends extra lines for the logging thread to a log entry's detail list, changing
 * that list in place.
 */
package obterio;

import java.util.List;

/**
 * 向一条日志追加扩展信息行
 */
public interface LogExtender {

    void onExtend(List<String> details, Thread thread);
}
