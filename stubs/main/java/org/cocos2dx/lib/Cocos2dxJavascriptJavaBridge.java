// Stand-in for Cocos2d-x (the engine is not rebuilt here): the Java-to-script bridge. evalString hands the script it
// gets to the listener the host example or a test registers with setScriptListener (none: dropped).
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    private static volatile ScriptListener listener;

    /** Host example / test hook: who reads the scripts the SDK sends to the game. */
    public static void setScriptListener(ScriptListener scriptListener) {
        listener = scriptListener;
    }

    public static int evalString(String script) {
        ScriptListener l = listener;
        if (l != null) {
            l.onEvalString(script);
        }
        return 0;
    }

    public interface ScriptListener {
        void onEvalString(String script);
    }
}
