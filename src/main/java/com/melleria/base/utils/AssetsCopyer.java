/*
 * Copies a directory tree from the APK's assets to the file system, and reads a local file back as
 * UTF-8 text. releaseAssets walks the asset tree recursively and recreates each folder under the
 * target path. Both methods share one buffered stream copy. Missing inputs end quietly (null, or
 * nothing copied), while I/O errors propagate to the caller.
 */
package com.melleria.base.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 内置资源(assets)拷贝与本地文件读取
 */
public class AssetsCopyer {

    /**
     * 读取目录 filePath 下的文件 fileName, 文件不存在返回 null
     */
    public static String loadData(String filePath, String fileName) throws IOException {
        File file = new File(filePath, fileName);
        // Also returns null when the path names a directory, not only when nothing exists there.
        if (!file.isFile()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 把 assets 目录 assetsPath 下的全部文件(含子目录)拷贝到目录 targetPath
     */
    public static void releaseAssets(Context context, String assetsPath, String targetPath) throws IOException {
        AssetManager assets = context.getAssets();
        String[] names = assets.list(assetsPath);
        if (names == null) {
            return;
        }
        new File(targetPath).mkdirs();
        for (String name : names) {
            String source = assetsPath + "/" + name;
            File target = new File(targetPath, name);
            // Asset listings carry no directory flag, so a name with children is treated as a
            // folder and recursed into; an empty asset folder cannot be told apart from a file
            // here and takes the file branch.
            String[] children = assets.list(source);
            if (children != null && children.length > 0) {
                releaseAssets(context, source, target.getAbsolutePath());
                continue;
            }
            // An existing file at the target is overwritten, and both streams are closed even when
            // the copy throws.
            try (InputStream in = assets.open(source); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
