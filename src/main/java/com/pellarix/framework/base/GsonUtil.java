/*
 * Holds one shared default Gson and thin wrappers for writing and reading JSON with it.
 */
package com.pellarix.framework.base;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 共用的 Gson 实例
 */
public final class GsonUtil {

    /**
     * Gson instances are thread-safe, so one is shared; being default, it omits null fields.
     */
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static Gson gson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
