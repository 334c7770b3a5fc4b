package com.melleria.base.utils;

import com.pellarix.framework.log.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * UTF-8 text files: order files and language files.
 */
public class FileUtil {

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readAssetsTxt(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes data to dir/fileName, creating the directory and replacing an existing file.
     */
    public static void saveDataNew(String data, String dir, String fileName) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("mkdirs failed: " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns the file's text, or null when it is missing or cannot be read.
     */
    public static String loadDataWithPath(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return readAssetsTxt(new FileInputStream(file));
        } catch (IOException e) {
            MLog.e("FileUtil_loadDataWithPath_error:", e);
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    public static boolean deleteFile(String dir, String fileName) {
        return deleteFile(new File(dir, fileName).getPath());
    }

    /**
     * The plain files directly in dir; an empty list when dir is missing.
     */
    public static List<File> getDirAllFiles(String dir) {
        List<File> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file);
                }
            }
        }
        return list;
    }
}
