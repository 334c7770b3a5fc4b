/*
 * Subclasses FileProvider and adds no behaviour, so all of its file-sharing logic is inherited.
 */
package com.melleria.sdk.plug.util;

import androidx.core.content.FileProvider;

public class LtSeaShareProvider extends FileProvider {
}
