/*
 * Wraps SharedPreferences as a key-value store reached through one shared KVService. Each
 * getDefaultKV or getCustomizeKV call wraps the named private preferences file of the host context
 * held by M, so that context must be set before first use. Reads fall back to an empty string or
 * false when no default is given, and writes are applied asynchronously.
 */
package com.melleria.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellarix.framework.M;

/**
 * 键值存储（SharedPreferences）。MKV.defaultMKV() 与 getKVService().getDefaultKV() 是同一个文件。
 */
public class KVUtil {

    public static final String DEFAULT_FILE = "melleria_default_kv";

    private static class Holder {
        private static final KVService INSTANCE = new KVService();
    }

    public static KVService getKVService() {
        return Holder.INSTANCE;
    }

    public static class KVService {

        public KV getDefaultKV() {
            return getCustomizeKV(DEFAULT_FILE);
        }

        public KV getCustomizeKV(String file) {
            Context context = M.getInstance().getHostContext();
            // A new KV is created on every call; MODE_PRIVATE limits the file to this app.
            return new KV(context.getSharedPreferences(file, Context.MODE_PRIVATE));
        }
    }

    public static class KV {

        private final SharedPreferences sp;

        KV(SharedPreferences sp) {
            this.sp = sp;
        }

        public String getString(String key) {
            return sp.getString(key, "");
        }

        public String getString(String key, String def) {
            return sp.getString(key, def);
        }

        public boolean getBoolean(String key) {
            return sp.getBoolean(key, false);
        }

        public boolean getBoolean(String key, boolean def) {
            return sp.getBoolean(key, def);
        }

        public int getInt(String key, int def) {
            return sp.getInt(key, def);
        }

        public void putString(String key, String value) {
            // apply() writes to disk in the background and reports no failure, but a read right
            // afterwards already sees the new value in memory.
            sp.edit().putString(key, value).apply();
        }

        public void putBoolean(String key, boolean value) {
            sp.edit().putBoolean(key, value).apply();
        }

        public void putInt(String key, int value) {
            sp.edit().putInt(key, value).apply();
        }
    }
}
