/*
 * Contract for a changeable group of LogExtenders: add one, remove one, or clear them all.
 */
package obterio;

/**
 * LogExtender 的容器
 */
public interface ExtenderContainer {

    void add(LogExtender extender);

    void remove(LogExtender extender);

    void clear();
}
