package com.pellarix.framework.log;

/**
 * 日志输出端。MLog 把同一组行同时放在 message 与 extra 两个参数里：
 * 第一行是日志内容，其后是扩展信息（线程、堆栈）。
 */
public abstract class Exporter {

    public abstract void log(int priority, String tag, String[] message, String[] extra, long time);
}
