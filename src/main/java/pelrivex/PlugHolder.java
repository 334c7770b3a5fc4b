/*
 * Pairs one plug instance with its registered name, priority and annotated methods, grouped by
 * call name into lists of overloads. registerPlug fills the name, plug and priority before
 * scanning methods. callSync and callAsync then read the plug and the method lists from it.
 */
package pelrivex;

import com.pellarix.framework.plug.Plug;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 插件容器
 */
public class PlugHolder {

    public String name;
    public Plug plug;
    public int priority;
    public Map<String,List<PlugMethod>> methodsByName;

    public PlugHolder() {
        methodsByName = new ConcurrentHashMap<>();
    }

    public void setPlug(Plug plug) {
        this.plug = plug;
    }

    public Plug getPlug() {
        return plug;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Map<String, List<PlugMethod>> getMethodsByName() {
        return methodsByName;
    }
}
