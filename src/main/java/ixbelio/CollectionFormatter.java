/*
 * Renders a collection as its class name and size, then its items comma-separated in brackets. A
 * two-item ArrayList, for example, gives "java.util.ArrayList size = 2 [a, b]", with each item
 * formatted by FormatterRegistry.
 */
package ixbelio;

import java.util.Collection;

import obterio.FormatterRegistry;

/**
 * 集合格式化：元素交回 FormatterRegistry
 */
public class CollectionFormatter implements Formatter<Collection> {
    public static final CollectionFormatter INSTANCE = new CollectionFormatter();

    @Override
    public Class<Collection> getType() {
        return Collection.class;
    }

    @Override
    public String format(Collection collection) {
        StringBuilder builder = new StringBuilder(collection.getClass().getName() + " size = " + collection.size() + " [");
        // The flag puts a separator before every item except the first, so there is no leading
        // comma; an empty collection gives "[]".
        boolean first = true;
        for (Object item : collection) {
            builder.append(first ? "" : ", ").append(FormatterRegistry.format(item));
            first = false;
        }
        return builder.append("]").toString();
    }
}
