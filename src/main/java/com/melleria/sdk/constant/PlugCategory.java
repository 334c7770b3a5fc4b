/*
 * String names for feature-plugin categories: the login page and events.
 */
package com.melleria.sdk.constant;

/**
 * @description:   功能插件的分类定义
 */
public class PlugCategory {

    //登录页
    public static final String LOGIN_CATEGORY = "LOGIN_CATEGORY";

    public static final String EVENT_CATEGORY = "EVENT_CATEGORY";

}
