/*
 * Reads facts about the host app's own package through PackageManager and ApplicationInfo: its
 * version name, whether another package is installed, an MD5 of its signing certificate, the APK
 * size and the icon as a bitmap. The methods turn failures into fallback values ("", false, 0 or
 * null) instead of throwing. hasInstallApp catches only a missing package and logs nothing.
 */
package com.melleria.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pellarix.framework.log.MLog;

import java.io.File;
import java.security.MessageDigest;

/**
 * Facts about the host app's own package.
 */
public class ApkUtil {

    public static String getVersionName(Context context) {
        try {
            // versionName can itself be null when the manifest sets none; only a failed lookup
            // gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            MLog.e(e);
            return "";
        }
    }

    public static boolean hasInstallApp(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data, because only the success of the lookup matters; any
            // exception other than a missing package propagates.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lower-case hex MD5 of the app's first signing certificate; "" when it cannot be read.
     */
    public static String getApkFileSign(Context context) {
        try {
            // Only the first certificate is hashed, so with several signers the result depends on
            // the order the platform returns them in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps a byte such as -1 as "ff" instead of sign-extending it;
                // 16 digest bytes give 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            MLog.e(e);
            return "";
        }
    }

    /**
     * Size in bytes of the installed APK file; 0 when unknown.
     */
    public static int getApkSize(Context context) {
        try {
            // File.length() gives 0 for a missing file, so that case returns 0 without reaching
            // the catch.
            return (int) new File(context.getApplicationInfo().sourceDir).length();
        } catch (Exception e) {
            MLog.e(e);
            return 0;
        }
    }

    /**
     * The app icon as a bitmap, or null.
     */
    public static Bitmap getBitmap(Context context) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // Drawables that are not bitmaps, such as vector or adaptive icons, are drawn onto a
            // new ARGB bitmap at their intrinsic size. Math.max with 1 covers a size of -1, which
            // such drawables report when they have no intrinsic size and which createBitmap would
            // reject.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
                    Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }
}
