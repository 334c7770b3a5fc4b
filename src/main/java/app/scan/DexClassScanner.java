/*
 * Lists the class names inside the app's installed APK and, on API 21 and later, its split APKs.
 * It loads every class whose name starts with one of the given prefixes. The result is a
 * List<Class> of the kind the FuncRegistry and PlugManager constructors accept. The scanner keeps
 * no state between calls and is reached through getInstance.
 */
package app.scan;

import android.content.Context;
import android.os.Build;

import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.log.MLog;

import dalvik.system.DexFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class DexClassScanner {

    public static final Singleton<DexClassScanner> instance = new Singleton<DexClassScanner>() {
        @Override
        public DexClassScanner create() {
            return new DexClassScanner();
        }
    };

    public static DexClassScanner getInstance() {
        return instance.get();
    }


    public List<Class> findClasses(Context context, String[] packageNames) {
        List<Class> classes = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        paths.add(context.getApplicationInfo().sourceDir);

        // splitSourceDirs exists only from API 21 and is null when there are no split APKs, so
        // both checks guard the addAll.
        if (Build.VERSION.SDK_INT >= 21 && context.getApplicationInfo().splitSourceDirs != null) {
            paths.addAll(Arrays.asList(context.getApplicationInfo().splitSourceDirs));
        }
        DexFile dexfile = null;

        for (String path : paths) {
            try {
                dexfile = new DexFile(path);
                Enumeration<String> dexEntries = dexfile.entries();
                while (dexEntries.hasMoreElements()) {
                    String className = dexEntries.nextElement();
                    for (String packageName : packageNames) {
                        // This is a plain prefix test, so app.scan also matches app.scanner
                        // classes, and a class matching two prefixes is added twice.
                        if (className.startsWith(packageName)) {
                            // Class.forName loads and initializes the class, so static
                            // initializers run during the scan.
                            classes.add(Class.forName(className));
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including a class that fails to load, abandons the rest of this
                // path's entries. Classes already added stay, and the next path is still scanned.
                MLog.e("DexScanHelper-getClassesFromDex-error", e);
            } finally {
                if (dexfile != null) {
                    try {
                        dexfile.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        return classes;
    }
}
