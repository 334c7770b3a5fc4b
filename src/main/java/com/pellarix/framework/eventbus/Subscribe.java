/*
 * Kept at runtime so MBus can read it by reflection; threadMode defaults to POSTING, so the method
 * runs on the thread that calls post.
 */
package com.pellarix.framework.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记订阅方法：public，只有一个参数，参数类型决定接收哪些事件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {

    ThreadMode threadMode() default ThreadMode.POSTING;
}
