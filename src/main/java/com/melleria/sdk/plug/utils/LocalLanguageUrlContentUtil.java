/*
 * Builds relative paths for language JSON files under a "language" root and reads their text.
 * Reads prefer a copy in the app's files directory, and the version config falls back to one fixed
 * bundled asset. The Context is held weakly. Each read method throws inside its own try when the
 * Context is gone, logs the error and returns an empty string. The code, version and fileName set
 * by the constructors fill the path templates, and String.format renders any field left unset as
 * "null".
 */
package com.melleria.sdk.plug.utils;

import android.content.Context;

import com.melleria.base.utils.FileUtil;
import com.melleria.base.utils.MapUtil;
import com.melleria.base.utils.PreCheck;
import com.pellarix.framework.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

public class LocalLanguageUrlContentUtil {
    /**
     * Held weakly so this helper does not keep the Context alive. Every read fails softly once it
     * has been collected.
     */
    WeakReference<Context> reference;
    String code;
    String fileName;
    String version;
    private final String mNormalPath = "language";
    /**
     * Root folder for every path built here. It is used both under the files directory and as an
     * asset folder.
     */
    private String mPath = "language";

    public LocalLanguageUrlContentUtil(Context context) {
        this.reference = new WeakReference<>(context);
    }

    public LocalLanguageUrlContentUtil(Context context, String fileName) {
        this.reference = new WeakReference<>(context);
        this.fileName = fileName;
    }

    public LocalLanguageUrlContentUtil(Context context, String code, String version, String fileName) {
        this.reference = new WeakReference<>(context);
        this.code = code;
        this.version = version;
        this.fileName = fileName;
    }

    public String getLanguageVersionUrl() {
        // Gives the same string as getLanguageVersionFilePath. For example, fileName "langVer"
        // gives "/language/langVer.json".
        return String.format("/" + this.mPath + "/%s.json", this.fileName);
    }

    public String getLanguageVersionFilePath() {
        return String.format("/" + this.mPath + "/%s.json", this.fileName);
    }

    public String getLanguageFilePath() {
        // With code "en", version "3" and fileName "strings", this gives
        // "/language/en/3/strings.json".
        return String.format("/" + this.mPath + "/%s/%s/%s.json", this.code, this.version, this.fileName);
    }

    public String getLanguageFileOnlyPath() {
        // Directory of the file from getLanguageFilePath, without the file name. The example above
        // gives "/language/en/3".
        return String.format("/" + this.mPath + "/%s/%s", this.code, this.version);
    }

    //获取filesDir下的languageVersion配置文件,不存在则返回assets下的languageVersion配置文件中的内容
    public String getLanguageVersionLocalContent() {
        String content = "";
        try {
            Context context = this.reference.get();
            if (context == null) {
                // Thrown only so that the catch below logs it and the method returns "".
                throw new NullPointerException("Activity is shutdown !!!");
            }
            String filePath = String.format("/" + this.mPath + "/%s.json", this.fileName);
            // The leading slash in filePath is what joins it to the absolute files directory path.
            File file = new File(context.getFilesDir().getAbsolutePath() + filePath);
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file.getAbsolutePath());
                content = FileUtil.readAssetsTxt(inputStream);
            } else {
                // Asset paths take no leading slash. This fallback always reads the same config
                // file whatever fileName is.
                content = FileUtil.readAssetsTxt(context.getAssets().open(this.mPath + "/version/languageConfig.json"));
            }
        } catch (Exception ex) {
            MLog.e("LocalLanguageUrlContentUtil | 获取本地languageVersion文件发生异常:", ex);
        }
        return content;
    }

    /**
     * Reads only from the files directory and has no asset fallback. A missing file, a lost
     * Context or a read error all yield "".
     */
    public String getLanguageLocalContent() {

        Context context = this.reference.get();
        try {
            if (context == null) {
                throw new NullPointerException("Activity is shutdown !!!");
            }

            String filePath = String.format("/" + this.mPath + "/%s/%s/%s.json", this.code, this.version, this.fileName);
            File file = new File(context.getFilesDir().getAbsolutePath() + filePath);

            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file.getAbsolutePath());
                return FileUtil.readAssetsTxt(inputStream);
            }

        } catch (Exception ex) {
            MLog.e("LocalLanguageUrlContentUtil | 获取本地language文件发生异常:", ex);
        }

        return "";
    }

    //默认获取assets下的language下的en文件中的内容
    public String getAssetsLanguageLocalContent() {
        String value = "";
        try {
            Context context = this.reference.get();
            if (context == null) {
                throw new NullPointerException("Activity is shutdown !!!");
            }
            // Fixed asset path "language/language/en.json", independent of code, version and
            // fileName.
            value = FileUtil.readAssetsTxt(context.getAssets().open(this.mPath + "/language/en.json"));
        } catch (Exception ex) {
            MLog.e("getAssetsLanguageLocalContent_error:", ex);
        }

        return value;
    }

    //获取assets下的languageVersion配置文件中的language中lang的版本version
    public String getAssetsLanguageVersion(String lang) {
        String value = "";
        try {
            Context context = this.reference.get();
            if (context == null) {
                throw new NullPointerException("Activity is shutdown !!!");
            }
            String assetsContent = FileUtil.readAssetsTxt(context.getAssets().open(this.mPath + "/version/languageConfig.json"));
            if (!PreCheck.isAnyBlank(assetsContent)) {
                // The config is treated as a map keyed by language code whose values are maps
                // holding "version". For example, {"en":{"version":"2"}} with lang "en" yields
                // "2".
                Map<String, Object> map = MapUtil.getInstance().getMapParams(assetsContent);
                if (map != null && map.size() > 0) {
                    Map<String, Object> dataMap = MapUtil.getInstance().getMapParams(map.get(lang));
                    // String.valueOf turns a missing "version" into the text "null" rather than an
                    // empty string.
                    value = String.valueOf(dataMap.get("version"));
                }
            }
        } catch (Exception ex) {
            MLog.e("getAssetsLanguageVersion_error:", ex);
        }

        return value;
    }
}
