/*
 * Turns input that is either a Map or a JSON object string into a Map<String, Object>, reached
 * through one lazily built shared instance. A string is parsed with org.json and each top-level
 * value is stored as its string form. A Map comes back as the same reference, cast without checks.
 * Null input, any other type or unparsable text is logged and gives null.
 */
package com.melleria.base.utils;

import com.pellarix.framework.log.MLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MapUtil {

    /**
     * The JVM initialises this holder only when getInstance first touches it, so the instance is
     * built lazily and exactly once.
     */
    private static class MapUtilHolder {
        private static final MapUtil INSTANCE = new MapUtil();
    }

    public static MapUtil getInstance() {
        return MapUtilHolder.INSTANCE;
    }

    private MapUtil() {
    }

    /**
     * 将data转为map类型
     *
     * @param data map对象或者json字符串
     */
    public Map<String, Object> getMapParams(Object data) {
        try {
            if (null == data) {
                MLog.e("data 不能为空！");
                return null;
            }
            Map<String, Object> tempData = null;
            if (data instanceof String) {
                JSONObject jsonObject = new JSONObject((String) data);
                tempData = jsonToHashMap(jsonObject);
            } else if (data instanceof Map) {
                tempData = (Map<String, Object>) data;
            } else {
                MLog.e("data 必须为map对象或者json字符串！");
                return null;
            }
            return tempData;
        } catch (Exception exception) {
            MLog.e(exception);
        }
        return null;
    }

    /**
     * 转换 json 为 HashMap
     */
    private Map<String, Object> jsonToHashMap(JSONObject json) throws Exception {
        Map<String, Object> temp = new HashMap<>();
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                // optString flattens each value to text, e.g. {"a":1,"b":{"c":2}} yields a="1" and
                // b="{"c":2}".
                String value = json.optString(key);
                temp.put(key, value);
            }
        } catch (Exception exception) {
            MLog.e(exception);
        }
        return temp;
    }
}
