/*
 * Mutable logging configuration shared through MLog.setting. Each setter returns this so calls
 * chain, as in MLog.init(context).logPriority(Log.INFO).simpleMode(true).
 */
package com.pellarix.framework.log;

/**
 * 日志配置
 */
public class Setting {

    public boolean showThreadInfo = true;
    /**
     * The default of 1 is below Log.VERBOSE (2), so no log is filtered until this is raised.
     */
    public int logPriority = 1;
    public int methodCount = 0;
    public boolean simpleMode = false;

    public Setting showThreadInfo(boolean show) {
        showThreadInfo = show;
        return this;
    }

    /**
     * 低于该优先级的日志不输出
     */
    public Setting logPriority(int priority) {
        logPriority = priority;
        return this;
    }

    public Setting methodCount(int count) {
        methodCount = count;
        return this;
    }

    /**
     * 简单模式只输出日志内容，不带线程与堆栈信息
     */
    public Setting simpleMode(boolean simple) {
        simpleMode = simple;
        return this;
    }

    /**
     * The Local getters return the same fields the setters write.
     */
    public int getLocalMethodCount() {
        return methodCount;
    }

    public boolean isLocalShowThreadInfo() {
        return showThreadInfo;
    }
}
