/*
 * Static shortcut that returns KVUtil's default key-value store; the private constructor blocks
 * instantiation.
 */
package com.pellarix.framework.kv;

import com.melleria.base.utils.KVUtil;

/**
 * KVUtil 默认存储的另一个入口
 */
public final class MKV {

    private MKV() {
    }

    public static KVUtil.KV defaultMKV() {
        return KVUtil.getKVService().getDefaultKV();
    }
}
