package com.melleria.sdk.plug.constant;

/**
 * 本地语言相关常量参数
 */
public class LocalizationConstant {

    // 语言版本文件名
    public static final String LANGUAGE_VERSION_FILE_NAME = "languageConfig";

    //本地化语言标签存储文件
    public static final String LOCALIZATION_LANGUAGE_TAGS_FILE = "localization_language_tags_file";

    //语言版本文件-选中语言
    public static final String LANGUAGE_CHOOSE_TYPE = "type";
}
