/*
 * Formats a Bundle as its class name, then one "'key' => value" entry per key, each value rendered
 * through FormatterRegistry, with entries split by LogConstants.SEPARATOR and closed by "]".
 */
package ixbelio;

import android.os.Bundle;

import core.LogConstants;
import obterio.FormatterRegistry;

public class BundleFormatter implements Formatter<Bundle> {
    public static final BundleFormatter INSTANCE = new BundleFormatter();

    @Override
    public Class<Bundle> getType() {
        return Bundle.class;
    }

    @Override
    public String format(Bundle object) {
        StringBuilder builder = new StringBuilder(object.getClass().getName() + " [" + LogConstants.SEPARATOR);

        for (String key : object.keySet()) {
            builder.append(String.format("'%s' => %s " + LogConstants.SEPARATOR, key,
                    FormatterRegistry.format(object.get(key))
            ));
        }

        return builder.append("]").toString();
    }
}
