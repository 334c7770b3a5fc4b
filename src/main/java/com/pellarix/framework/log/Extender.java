/*
 * Bridges a Setting-driven extender to LogExtender: onExtend appends whatever lines the subclass's
 * extend returns for the logging thread to the shared detail list.
 */
package com.pellarix.framework.log;

import java.util.List;

import obterio.LogExtender;

/**
 * 日志扩展信息，按 Setting 生成附加行
 */
public abstract class Extender implements LogExtender {

    public Setting setting;

    public Extender(Setting setting) {
        this.setting = setting;
    }

    public abstract List<String> extend(Thread thread);

    @Override
    public void onExtend(List<String> details, Thread thread) {
        details.addAll(extend(thread));
    }
}
