/*
 * Keeps lifecycle listeners in a public list in the order added, duplicates included, for
 * subclasses to notify.
 */
package pelrivex;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有生命周期回调监听的抽象基类
 */
public abstract class LifecycleDispatcher {

    public List<AbstractLifecycleListener> listeners = new ArrayList<>();

    /**
     * 添加监听
     */
    public void addListener(AbstractLifecycleListener listener) {
        listeners.add(listener);
    }


}
