/*
 * Reads an optional JSON file under the app's files directory into a fresh map on each call; init
 * sets the file location and must run first.
 */
package com.pellarix.check.utils;

import android.content.Context;

import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * 环境数据：应用文件目录下可选的 config/env.json（明文 JSON），更新配置后合并到配置之上
 */
public class EnvUtils {

    public static final String ENV_FILE = "config" + File.separator + "env.json";

    private File envFile;

    /**
     * The holder class is loaded on the first getInstance call, giving one lazily created instance
     * without locking.
     */
    private static class Holder {
        private static final EnvUtils INSTANCE = new EnvUtils();
    }

    public static EnvUtils getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        envFile = new File(context.getFilesDir(), ENV_FILE);
    }

    public Map<String, Object> getEnvInfo() {
        Map<String, Object> env = new HashMap<>();
        if (envFile == null || !envFile.isFile()) {
            return env;
        }
        try (Reader reader = new FileReader(envFile)) {
            // Read as a raw Map, JSON numbers come back as Double and nested objects as maps; a
            // missing, empty or unreadable file leaves the map empty.
            Map<String, Object> map = GsonUtil.gson().fromJson(reader, Map.class);
            if (map != null) {
                env.putAll(map);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return env;
    }
}
