package com.melleria.stub.host;

import com.pellarix.framework.M;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import dalvik.system.DexFile;

/**
 * Stand-in for the device's dex file (dalvik.system.DexFile) under Robolectric, where the app has
 * no dex and DexFile lists nothing. As a Robolectric shadow it lists, like the APK's dex would, the
 * names of the app's own classes: those found on the class loader's class path (directories and
 * jars) under the package prefixes the framework scans (M.getFuncOrPLugPathScope()).
 * Named in robolectric.properties: shadows=com.melleria.stub.host.ShadowDexFile
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    // DexFile(String) hands on to this constructor, whose real body opens the dex file.
    @Implementation
    protected void __constructor__(String fileName, ClassLoader loader,
            @ClassName("[Ldalvik.system.DexPathList$Element;") Object elements) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        Set<String> names = new TreeSet<>();
        String[] scope = M.getInstance().getFuncOrPLugPathScope();
        if (scope == null) {
            return Collections.enumeration(names);
        }
        ClassLoader loader = ShadowDexFile.class.getClassLoader();
        for (String prefix : scope) {
            String path = prefix.replace('.', '/');
            Enumeration<URL> roots = loader.getResources(path);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    addDirectory(new File(root.toURI()), prefix, names);
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (ZipEntry entry : Collections.list(jar.entries())) {
                        String name = entry.getName();
                        if (name.startsWith(path + "/") && name.endsWith(".class")) {
                            names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {
    }

    private static void addDirectory(File dir, String packageName, Set<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addDirectory(file, packageName + "." + file.getName(), names);
            } else if (file.getName().endsWith(".class")) {
                names.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
