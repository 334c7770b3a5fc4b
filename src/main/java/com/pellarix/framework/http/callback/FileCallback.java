/*
 * A callback type whose response value is a File.
 */
package com.pellarix.framework.http.callback;

import java.io.File;

public abstract class FileCallback extends Callback<File>{

}
