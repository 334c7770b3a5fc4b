/*
 * Keeps one global, ordered list of Formatters used to turn log arguments into strings. format
 * returns strings and a null message directly, then tries a formatter whose getType equals the
 * argument's class, then the first one whose type is a supertype of it, then ArrayFormatter for
 * arrays, and finally toString. register puts a formatter at the front after removing an existing
 * one of the same implementation class, so later registrations come before the defaults in the
 * supertype search.
 */
package obterio;

import java.util.concurrent.CopyOnWriteArrayList;

import ixbelio.ArrayFormatter;
import ixbelio.BundleFormatter;
import ixbelio.CollectionFormatter;
import ixbelio.Formatter;
import formatter.ThrowableFormatter;
import formatter.MapFormatter;

/**
 * 日志格式化器的注册管理器
 */
public final class FormatterRegistry {
    /*
     * CopyOnWriteArrayList是线程安全的可读写容器
     * 写数据时，复制一个长度+1的数组到内存中，在数组中写入数据，再将内存中数据引用设置给原引用；
     * 读数据时，读取是原引用中的数据，不需要加锁；
     */
    public static final CopyOnWriteArrayList<Formatter> formatters = new CopyOnWriteArrayList(
            new Formatter[] {
                    ThrowableFormatter.INSTANCE,
                    BundleFormatter.INSTANCE,
                    ArrayFormatter.INSTANCE,
                    MapFormatter.INSTANCE,
                    CollectionFormatter.INSTANCE
            });

    /**
     * 注册日志格式化器，并将其放到最优先使用
     * @param formatter 日志格式化器
     */
    public static void register(Formatter formatter) {
        if (null == formatter)
            return;

        Class target = formatter.getClass();
        // The lock makes remove-then-insert atomic against other register and removeByClass calls;
        // readers are not locked.
        synchronized (FormatterRegistry.class) {
            removeByClass(target);
            formatters.add(0, formatter);
        }
    }

    /**
     * 根据类型移除日志格式化器
     * @param target 日志格式化器的类型
     */
    public static void removeByClass(Class<? extends Formatter> target){
        if(null == target)
            return;

        synchronized (FormatterRegistry.class){
            for(Formatter f : formatters){
                // Matches on the formatter's own class, not on getType, and removes only the first
                // match; removing while iterating works because a CopyOnWriteArrayList iterator
                // reads a snapshot.
                if(target == f.getClass()){
                    formatters.remove(f);
                    break;
                }
            }
        }
    }

    /**
     * 移除日志格式化器
     * @param formatter 日志格式化器
     */
    public static void unregister(Formatter formatter) {
        if (null == formatter)
            return;

        // Removes whichever formatter has this class, which need not be the same instance.
        removeByClass(formatter.getClass());
    }

    /**
     * 返回类型相匹配的日志格式化器
     * @param target 日志对象的类型
     * @return Formatter or null
     */
    public static Formatter<?> findAssignable(Class<?> target) {
        for (Formatter formatter : formatters)
            if (formatter.getType().isAssignableFrom(target))
                return formatter;
        return null;
    }

    /**
     * 获取完整的日志信息
     * @param msg 日志信息
     * @return String
     */
    public static String format(Object msg) {
        if (null == msg)
            return "msg object is null";

        if (msg instanceof String)
            return (String) msg;

        Class target = msg.getClass();
        Formatter formatter = findExact(target);
        if (null != formatter)
            return formatter.format(msg);

        formatter = findAssignable(target);
        if (null != formatter)
            return formatter.format(msg);

        // Reached by primitive arrays, since int[] is not assignable to Object[].
        if (target.isArray())
            return ArrayFormatter.formatObject(msg);

        return msg.toString();
    }

    /**
     * 返回处理类型完全一致的日志格式化器
     * @param target 日志对象的类型
     * @return Formatter or null
     */
    public static Formatter<?> findExact(Class<?> target){
        for (Formatter formatter : formatters)
            if (target == formatter.getType())
                return formatter;
        return null;
    }

    /**
     * Calling it loads the class, which builds the default list.
     */
    public static void init(){}
}
