/*
 * Formats the logged object through FormatterRegistry into the first line, appends the extenders'
 * lines for the current thread unless simpleMode is on, and hands the lines to each exporter. The
 * thread and stack extenders are added once when the class loads, and the logcat exporter is
 * present from the start. init prepares FormatterRegistry and returns the shared Setting for
 * chained configuration.
 */
package com.pellarix.framework.log;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import core.LogConstants;
import exporter.LogcatExporter;
import extender.StackExtender;
import extender.ThreadExtender;
import obterio.ExtenderHub;
import obterio.FormatterRegistry;

/**
 * 日志入口：格式化日志对象，加上扩展信息后交给每个已添加的 Exporter（默认输出到 logcat）
 */
public final class MLog {

    public static final String TAG = "MLog";
    public static final Setting setting = new Setting();
    /**
     * Copy-on-write means log loops over a snapshot, so addExporter can run while another thread
     * is logging.
     */
    public static final List<Exporter> exporters = new CopyOnWriteArrayList<Exporter>(new Exporter[]{new LogcatExporter()});
    public static final ExtenderHub.Composite extenders = new ExtenderHub.Composite();

    static {
        extenders.add(new ThreadExtender(setting));
        extenders.add(new StackExtender(setting));
    }

    private MLog() {
    }

    public static Setting init(Context context) {
        FormatterRegistry.init();
        return setting;
    }

    public static void addExporter(Exporter exporter) {
        if (exporter != null) {
            exporters.add(exporter);
        }
    }

    public static void d(String msg) {
        log(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, TAG, msg);
    }

    public static void e(Throwable throwable) {
        log(Log.ERROR, TAG, throwable);
    }

    public static void e(String msg, Throwable throwable) {
        // The message and the formatted throwable are joined with the line separator into one
        // string, so together they make up the first entry before any extender lines.
        log(Log.ERROR, TAG, msg + LogConstants.SEPARATOR + FormatterRegistry.format(throwable));
    }

    public static void log(int priority, String tag, Object msg) {
        // Priorities are android.util.Log levels. With logPriority 4 (INFO), d at DEBUG 3 returns
        // here and e at ERROR 6 passes.
        if (priority < setting.logPriority) {
            return;
        }
        List<String> lines = new ArrayList<String>();
        lines.add(FormatterRegistry.format(msg));
        if (!setting.simpleMode) {
            extenders.onExtend(lines, Thread.currentThread());
        }
        String[] array = lines.toArray(new String[0]);
        long time = System.currentTimeMillis();
        for (Exporter exporter : exporters) {
            // The same array goes in as both message and extra, and the timestamp is taken once,
            // so every exporter sees identical lines and time.
            exporter.log(priority, tag, array, array, time);
        }
    }
}
