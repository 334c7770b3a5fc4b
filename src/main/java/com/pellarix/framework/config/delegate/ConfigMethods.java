/*
 * Turns a config interface method into a ServiceMethod: parseAnnotations reads its @config key and
 * generic return type, and invoke looks that key up in the current config data and converts the
 * section.
 */
package com.pellarix.framework.config.delegate;

import com.google.gson.Gson;
import com.pellarix.framework.M;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.config.annotation.config;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 配置接口方法的解析与调用
 */
public class ConfigMethods {

    /**
     * 一个带 @config("key") 的接口方法：调用时取已注册配置数据中 key 对应的一节，转换为方法的返回类型
     */
    public static class ServiceMethod<T> {

        public final String key;
        public final Type returnType;

        public ServiceMethod(String key, Type returnType) {
            this.key = key;
            this.returnType = returnType;
        }

        public static ServiceMethod<?> parseAnnotations(Method method) {
            config annotation = method.getAnnotation(config.class);
            // A missing annotation or empty key fails at parse time instead of at each call.
            if (annotation == null || annotation.value().isEmpty()) {
                throw new IllegalArgumentException("@config(\"key\") is required on " + method.getName());
            }
            return new ServiceMethod<>(annotation.value(), method.getGenericReturnType());
        }

        public T invoke(Object[] args) {
            ConfigData data = M.getInstance().requestConfigData();
            Map<String, Object> map = data == null ? null : data.getConfigData();
            Object section = map == null ? null : map.get(key);
            // A missing data object, map or key all give null.
            if (section == null) {
                return null;
            }
            Gson gson = GsonUtil.gson();
            // A section such as the map {openSwitch=1, url=...} is turned into a JSON tree and
            // bound by field name to the return type, for example CloudTranslateConfig.
            return gson.fromJson(gson.toJsonTree(section), returnType);
        }
    }
}
