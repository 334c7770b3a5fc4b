/*
 * Loads the native scm library when the class initializes, and runs the native init in each
 * constructor.
 */
package com.pellarix.framework.scm;

public class SecureManager {

    static {
        System.loadLibrary("scm");
    }

    public SecureManager(){
        init();
    }



    public native boolean init();

    public native void load(SecureFunc f);

}
