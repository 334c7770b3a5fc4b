/*
 * Renders a map as its class name, then one "'key' => value" line per entry, then a closing
 * bracket. Each value goes back through FormatterRegistry, so nested maps and collections are
 * expanded in turn.
 */
package formatter;

import java.util.Map;

import core.LogConstants;
import ixbelio.Formatter;
import obterio.FormatterRegistry;

/**
 * Map 格式化：每个键值一行，值交回 FormatterRegistry
 */
public class MapFormatter implements Formatter<Map> {
    public static final MapFormatter INSTANCE = new MapFormatter();

    @Override
    public Class<Map> getType() {
        return Map.class;
    }

    @Override
    public String format(Map map) {
        StringBuilder builder = new StringBuilder(map.getClass().getName() + " [" + LogConstants.SEPARATOR);
        for (Object key : map.keySet()) {
            // Each entry line ends with a space and then the separator; the value is fetched with
            // get for each key rather than from an entry set.
            builder.append(String.format("'%s' => %s " + LogConstants.SEPARATOR, key,
                    FormatterRegistry.format(map.get(key))));
        }
        return builder.append("]").toString();
    }
}
