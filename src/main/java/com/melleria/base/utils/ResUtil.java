/*
 * Resolves Android resources by name in the app's own package through Resources.getIdentifier,
 * which gives 0 when nothing matches.
 */
package com.melleria.base.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResUtil {

    public static String getString(Context context, int id){
        return context.getString(id);
    }

    public static String getString(Context context, String key){
        int id = getResId(context, "string", key);
        // Checking for 0 returns "" for an unknown name instead of letting Context.getString throw
        // Resources.NotFoundException.
        if (id == 0){
            return "";
        }
        return context.getString(id);
    }

    /**
     * 获取资源 Id
     *
     * @param type 资源类型
     * @param key  资源名称
     */
    public static int getResId(Context context, String type, String key) {
        Resources res = context.getResources();
        return res.getIdentifier(key, type, context.getPackageName());
    }

    public static int getMipmapId(Context context, String key) {
        // Looks in the drawable type, so an image kept only under mipmap gives 0.
        return getResId(context, "drawable", key);
    }

    public static int getId(Context context, String key) {
        return getResId(context, "id", key);
    }

}
