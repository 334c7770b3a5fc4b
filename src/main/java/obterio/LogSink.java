package obterio;

/**
 * LogExtender 的容器
 */
public interface LogSink {

    void add(LogExtender extender);

    void remove(LogExtender extender);

    void clear();
}
