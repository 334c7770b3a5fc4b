/*
 * Builds one merged configuration map from three encrypted JSON files (common, game, channel),
 * registers it with BaseManager, and can refresh it later. init reads game identity from manifest
 * meta-data, derives local paths and download URLs, seeds local files from bundled assets when the
 * common directory is empty, then loads each ConfigTask in order through loadData, which decodes,
 * parses and merges into mConfigData. init also registers updateConfig as an interceptor handler;
 * that handler downloads every file into a temp directory, moves successful downloads into place,
 * clears and rebuilds the map, merges environment info and registers the result again.
 */
package com.melleria.config.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.AssetsCopyer;
import com.melleria.base.utils.MD5Util;
import com.melleria.config.entity.GameConfig;
import com.melleria.encrypt.MEncrypt;
import com.pellarix.check.utils.EnvUtils;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.config.delegate.ConfigData;
import com.pellarix.framework.http.Enum.HttpThreadMode;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.FileCallback;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.synctask.AsyncOrSyncTask;
import com.pellarix.framework.synctask.SyncTaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置请求工具类
 */
public class ConfigRequest {

    /**
     * The common and game file names are fixed; each is also the last path segment of its download
     * URL.
     */
    private final String FILE_NAME_COMMON = "common_config.json";
    /**
     * Not final: init formats this template once with the channel, so channel 12 turns it into
     * 12_config.json.
     */
    private String FILE_NAME_CHANNEL = "%s_config.json";
    private final String FILE_NAME_GAME = "game_config.json";

    /**
     * Cache filled by getGameInfo; it stays null while any required meta-data key is missing, and
     * later calls retry the read.
     */
    private GameConfig mGameInfo;

    /**
     * Filled by init in the order common, game, channel; loading follows this order, so through
     * mergeMap a later file's scalar values replace an earlier file's for the same key.
     */
    private List<ConfigTask> configTasks = new ArrayList<>();

    /**
     * The live merged configuration, rebuilt by both init and updateConfig. As a ConcurrentHashMap
     * it rejects null keys and values, so a top-level entry with a null value makes put or putAll
     * throw, which loadData catches and logs.
     */
    private Map<String, Object> mConfigData = new ConcurrentHashMap<>();

    private ConfigRequest() {
    }

    /**
     * INSTANCE is created when this holder class is first loaded, which happens on the first
     * getInstance call, and class initialization makes that creation happen once.
     */
    private static class ConfigRequestHolder {
        private static final ConfigRequest INSTANCE = new ConfigRequest();
    }

    public static ConfigRequest getInstance() {
        return ConfigRequestHolder.INSTANCE;
    }

    /**
     * These paths and URLs are null until init assigns them; the download workers read
     * CONFIG_FILE_TEMP, so they depend on init having run.
     */
    private String CONFIG_URL;
    private String CONFIG_URL_COMMON;
    private String CONFIG_URL_CHANNEL;
    private String CONFIG_URL_GAME;

    private String CONFIG_FILE_ROOT;
    private String CONFIG_FILE_TEMP;
    private String CONFIG_FILE_COMMON;
    private String CONFIG_FILE_GAME;

    /**
     * 获取游戏信息
     */
    public GameConfig getGameInfo() {
        // Returns the cached object once built; a failed read leaves it null, so the manifest is
        // read again on the next call.
        if (mGameInfo != null) {
            return mGameInfo;
        }
        try {
            Context context = BaseManager.getInstance().getHostContext();
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled; with no meta-data at all the
            // bundle is null and the resulting exception is caught below, returning null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // Required: an absent or empty value throws, which the outer catch logs, so no
            // GameConfig is built.
            String mainActivity = bundle.getString("MELLERIA_MAIN_ACTIVITY");
            if (mainActivity == null || mainActivity.isEmpty()) {
                throw new RuntimeException("未声明JOYBOX_MAIN_ACTIVITY,请检查是否在application节点下～");
            }

            String game = "";
            // Manifest meta-data whose value is a plain number is stored as an Integer, for which
            // Bundle.getString returns null, so the int fallback below reads it; value 1001
            // becomes "1001". A missing key gives getInt's default, so game becomes "0".
            try {
                game = bundle.getString("MELLERIA_GAME");
            } catch (Exception e) {

            }
            if (game == null || game.isEmpty()) {
                game = "" + bundle.getInt("MELLERIA_GAME");
                if (game == null || game.isEmpty()) {
                    throw new RuntimeException("未声明JOYBOX_GAME,请检查是否在application节点下～");
                }
            }

            String gameName = bundle.getString("MELLERIA_GAMENAME");
            if (gameName == null || gameName.isEmpty()) {
                throw new RuntimeException("未声明JOYBOX_GAMENAME,请检查是否在application节点下～");
            }

            String channel = "";
            try {
                // Same String-then-int reading as game; a numeric channel 12 becomes "12" and
                // later names 12_config.json.
                channel = bundle.getString("MELLERIA_CHANNEL");
            } catch (Exception e) {

            }
            if (channel == null || channel.isEmpty()) {
                channel = "" + bundle.getInt("MELLERIA_CHANNEL");
                if (channel == null || channel.isEmpty()) {
                    throw new RuntimeException("未声明JOYBOX_CHANNEL,请检查是否在application节点下～");
                }
            }

            String screenOrientation = "";
            try {
                // Read the same way; a missing value becomes "0" from getInt's default.
                screenOrientation = bundle.getString("MELLERIA_SCREENORIENTATION");
            } catch (Exception e) {

            }
            if (screenOrientation == null || screenOrientation.isEmpty()) {
                screenOrientation = "" + bundle.getInt("MELLERIA_SCREENORIENTATION");
                if (screenOrientation == null || screenOrientation.isEmpty()) {
                    throw new RuntimeException("未声明JOYBOX_SCREENORIENTATION,请检查是否在application节点下～");
                }
            }

            String sdkVer = "";
            try {
                // sdkVer and channels are read only as Strings, so a value the manifest stores as
                // a number reads as null here and throws.
                sdkVer = bundle.getString("MELLERIA_SDKVERSION");
            } catch (Exception e) {

            }
            if (sdkVer == null || sdkVer.isEmpty()) {
                throw new RuntimeException("未声明JOYBOX_SDKVERSION,请检查是否在application节点下～");
            }

            String channels = "";
            try {
                channels = bundle.getString("MELLERIA_CHANNELS");
            } catch (Exception e) {

            }
            if (channels == null || channels.isEmpty()) {
                throw new RuntimeException("未声明JOYBOX_CHANNELS,请检查是否在application节点下～");
            }

            String defaultLanguage = "";
            try {
                // Optional: no check follows, so defaultLanguage may be null in the built object.
                defaultLanguage = bundle.getString("MELLERIA_DEFAULT_LANGUAGE");
            } catch (Exception e) {

            }

            // The object is created only after every required check passes, so mGameInfo is either
            // fully filled or still null.
            mGameInfo = new GameConfig();
            mGameInfo.setMainactivity(mainActivity);
            mGameInfo.setGame(game);
            mGameInfo.setGameName(gameName);
            mGameInfo.setChannel(channel);
            mGameInfo.setScreenOrientation(screenOrientation);
            mGameInfo.setSdkVer(sdkVer);
            mGameInfo.setChannels(channels);
            mGameInfo.setDefaultLanguage(defaultLanguage);

        } catch (Exception e) {
            MLog.e("请检查是否相关配置的格式等：", e);
        }
        return mGameInfo;
    }

    /**
     * 初始化定义相关配置信息
     */
    public void init() {
        try {
            // A failed environment setup is ignored; its env info is only read later by
            // correctionData during a refresh.
            EnvUtils.getInstance().init(BaseManager.getInstance().getHostContext());
        } catch (Exception e) {

        }
        //获取游戏信息
        getGameInfo();

        //初始化相关定义
        Context context = BaseManager.getInstance().getHostContext();
        // For game 1001 the root is <filesDir>/config/, downloads go to <root>tmp with no trailing
        // separator, and files live in <root>common/ and <root>game/1001/; those two end with a
        // separator because the worker appends file names directly. These lines dereference
        // mGameInfo, so getGameInfo must have succeeded.
        CONFIG_FILE_ROOT = context.getFilesDir().getAbsolutePath() + File.separator + "config/";
        CONFIG_FILE_TEMP = CONFIG_FILE_ROOT + "tmp";
        CONFIG_FILE_COMMON = CONFIG_FILE_ROOT + "common" + File.separator;
        CONFIG_FILE_GAME = CONFIG_FILE_ROOT + "game" + File.separator + mGameInfo.getGame() + File.separator;
        FILE_NAME_CHANNEL = String.format(FILE_NAME_CHANNEL, mGameInfo.getChannel());

        CONFIG_URL = "https://config.example";

        // With game 1001 and channel 12 the three URLs end in /Android/common/common_config.json,
        // /Android/game/1001/game_config.json and /Android/game/1001/12_config.json.
        CONFIG_URL_COMMON = String.format("%s/Android/common/%s", CONFIG_URL, FILE_NAME_COMMON);
        CONFIG_URL_GAME = String.format("%s/Android/game/%s/%s", CONFIG_URL, mGameInfo.getGame(), FILE_NAME_GAME);
        CONFIG_URL_CHANNEL = String.format("%s/Android/game/%s/%s", CONFIG_URL, mGameInfo.getGame(), FILE_NAME_CHANNEL);

        //判断本地是否存在相关内建配置信息
        File rootFile = new File(CONFIG_FILE_ROOT);
        // Directories are created only when the root is absent; an existing root skips this step
        // even if its subdirectories are missing.
        if (!rootFile.exists()) {
            try {
                isExistDir(CONFIG_FILE_ROOT);
                isExistDir(CONFIG_FILE_COMMON);
                isExistDir(CONFIG_FILE_GAME);
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        //判断当前文件是否已经拷贝过,若没有,拷贝内置配置文件
        try {
            File commonFile = new File(CONFIG_FILE_COMMON);
            // Bundled assets are copied only when the common directory is missing or empty, so
            // files downloaded by an earlier refresh are not replaced by the bundled copies on
            // later starts.
            if (!commonFile.exists() || commonFile.list().length < 1) {
                //拷贝common下的所有文件
                copyAssetsFile(context, "config/common", CONFIG_FILE_COMMON);
                //拷贝game下的所有文件
                copyAssetsFile(context, "config/game/" + mGameInfo.getGame(), CONFIG_FILE_GAME);
            }
        } catch (Exception e) {
            MLog.e(e);
        }

        // The channel file shares the game directory with game_config.json; the add order sets the
        // merge order used by loadData.
        configTasks.add(new ConfigTask(FILE_NAME_COMMON, CONFIG_FILE_COMMON, CONFIG_URL_COMMON));
        configTasks.add(new ConfigTask(FILE_NAME_GAME, CONFIG_FILE_GAME, CONFIG_URL_GAME));
        configTasks.add(new ConfigTask(FILE_NAME_CHANNEL, CONFIG_FILE_GAME, CONFIG_URL_CHANNEL));

        // Reads whatever is on disk now, bundled or previously downloaded; init itself starts no
        // download.
        for (ConfigTask configTask : configTasks) {
            loadData(configTask);
        }

        // An empty map is only logged and is still hashed and registered below. Unlike
        // updateConfig, init does not call correctionData, so env info is not merged at startup.
        if (mConfigData == null || mConfigData.isEmpty()) {
            MLog.e("config content is null!!!");
        }
        ConfigData desc = new ConfigData();
        // The MD5 of the map's JSON form is registered along with the map. After registering, init
        // adds an interceptor whose handler calls updateConfig, so the refresh runs as part of
        // that interceptor chain and reports to its callback.
        desc.setMd5(MD5Util.getMD5(GsonUtil.toJson(mConfigData)));
        desc.setConfigData(mConfigData);
        //注册配置数据
        BaseManager.getInstance().registerConfigData(desc);

        //注册异步更新配置信息的处理器到内部的拦截器责任链中
        InterceptDepatch.intercept().register(0, false, (context1, interceptBack) -> updateConfig(interceptBack));
    }

    /**
     * 更新相关配置
     */
    private void updateConfig(OptCallBack optCallBack) {
        try {
            // One WorkerRunnable per task is queued on the holder, and executeSyncTask is given
            // the task count along with the holder.
            AsyncOrSyncTask.SyncTaskHolder syncTaskHolder = AsyncOrSyncTask.getInstance().new SyncTaskHolder<>();
            for (ConfigTask configTask : configTasks) {
                syncTaskHolder.execute(new WorkerRunnable(configTask));
            }
            AsyncOrSyncTask.getInstance().executeSyncTask(configTasks.size(), syncTaskHolder);

            //清理内存中的数据
            mConfigData.clear();
            //重新拉取数据,更新内存中对应配置
            for (ConfigTask configTask : configTasks) {
                // Rebuilt from scratch from the files now on disk; a file whose download failed
                // keeps its previous content, since a worker replaces the final file only after a
                // 200 response and a successful rename.
                loadData(configTask);
            }
            if (mConfigData == null || mConfigData.isEmpty()) {
                MLog.e("config content is null!!!");
            }
            //这里主要是需要和环境数据进行合并
            correctionData();
            // correctionData has just merged env info last, so its scalar values win over every
            // file's for shared keys; the result is hashed and registered again as in init.
            ConfigData desc = new ConfigData();
            desc.setMd5(MD5Util.getMD5(GsonUtil.toJson(mConfigData)));
            desc.setConfigData(mConfigData);
            //通知各个模块配置文件更新
            BaseManager.getInstance().registerConfigData(desc);
            // Success is reported after registration; onError receives any exception not already
            // caught inside loadData or the workers, such as one from correctionData or mergeMap.
            optCallBack.onComplete(null);
        } catch (Exception e) {
            optCallBack.onError(e);
        }
    }

    /**
     * 进行数据更正,
     * 包括合并环境数据
     */
    private void correctionData() {
        // Env info is treated like one more config file: copied whole into an empty map, otherwise
        // merged with its values taking precedence. A null or empty env map changes nothing.
        Map<String, Object> envMap = EnvUtils.getInstance().getEnvInfo();
        if (envMap != null && envMap.size() > 0) {
            if (mConfigData.isEmpty()) {
                mConfigData.putAll(envMap);
            } else {
                //合并环境数据到配置中
                mergeMap(mConfigData, envMap);
            }
        }
    }

    /**
     * 加载配置文件
     */
    private void loadData(ConfigTask configTask) {
        try {
            // Reads the task's file from its directory; null, empty or whitespace-only content
            // leaves the map unchanged.
            String data = AssetsCopyer.loadData(configTask.getFilePath(), configTask.getFileName());
            if (data == null || "".equals(data.trim())) {
                return;
            }
            // Each file's content is decoded with MEncrypt before JSON parsing; a null or empty
            // decode result skips the file.
            String decodeAesStr = MEncrypt.EAesDecodeNative(data);
            if (decodeAesStr != null && !decodeAesStr.isEmpty()) {
                Map<String, Object> map = GsonUtil.gson().fromJson(decodeAesStr, Map.class);
                if (map != null && map.size() > 0) {
                    // mergeMap returns at once on an empty target, so the first non-empty file is
                    // copied with putAll instead.
                    if (mConfigData.isEmpty()) {
                        mConfigData.putAll(map);
                    } else {
                        mergeMap(mConfigData, map);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in reading, decoding, parsing or merging is logged and only this file is
            // skipped; entries already merged from it stay in the map.
            MLog.e(e);
        }

    }

    /**
     * 合并Map集合
     *
     * @param target 目标集合
     * @param extra  待合并的集合
     */
    private void mergeMap(Map<String, Object> target, Map<String, Object> extra) {
        // Does nothing when either map is null or empty, which is why callers copy into an empty
        // target themselves.
        if (target == null || target.size() <= 0 || extra == null || extra.size() <= 0) {
            return;
        }
        /**
         * 判断不存在的节点,然后进行数据数据添加
         */
        for (Map.Entry<String, Object> entry : extra.entrySet()) {
            // First pass: keys only in extra are added with extra's value object, then revisited
            // by the second pass with no change in content.
            if (!target.containsKey(entry.getKey())) {
                target.put(entry.getKey(), entry.getValue());
            }
        }
        // Second pass, for each key also in extra: maps merge recursively, anything else is
        // replaced by extra's value. Example: target {a:{x:1}, b:5} and extra {a:{y:2}, b:7, c:9}
        // give {a:{x:1,y:2}, b:7, c:9}.
        for (Map.Entry<String, Object> targetEntry : target.entrySet()) {
            Object mergeContent = extra.get(targetEntry.getKey());
            if (mergeContent == null) {
                continue;
            }
            // If extra holds a map but target's value for the key is not a map, the cast throws
            // out of this method to the caller's catch, and the remaining keys are not merged.
            if (mergeContent instanceof Map) {
                Map<String, Object> mergeMap = (Map<String, Object>) mergeContent;
                mergeMap((Map<String, Object>) targetEntry.getValue(), mergeMap);
            } else {
                try {
                    // A String is tried as JSON: a non-empty parsed map merges into target's
                    // value, an empty or null result replaces the value, and a failed parse, a
                    // non-map target value or a non-String value such as a number or boolean
                    // throws here, so the catch puts extra's value.
                    Map<String, Object> mergeMap = GsonUtil.fromJson((String) mergeContent, Map.class);
                    if (mergeMap != null && mergeMap.size() > 0) {
                        mergeMap((Map<String, Object>) targetEntry.getValue(), mergeMap);
                    } else {
                        target.put(targetEntry.getKey(), mergeContent);
                    }
                } catch (Throwable throwable) {
                    target.put(targetEntry.getKey(), mergeContent);
                }
            }
        }
    }

    /**
     * 拷贝内置配置文件到目标地址
     */
    private void copyAssetsFile(Context context, String sourceFilePath, String targetFilePath) {
        try {
            // A failed copy is logged and init goes on; loadData then skips any file it cannot
            // read.
            AssetsCopyer.releaseAssets(context, sourceFilePath, targetFilePath);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * 判断目录是否存在,不存在则创建
     */
    private void isExistDir(String path) throws Exception {
        // Creates the parent and then the path itself; mkdirs results are not checked, and an
        // existing directory is left as is.
        File f = new File(path);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * 工作执行类
     */
    class WorkerRunnable extends SyncTaskRunnable {

        /**
         * Set once by the constructor; sync returns at once when it is null.
         */
        ConfigTask task;

        WorkerRunnable(ConfigTask task) {
            this.task = task;
        }

        @Override
        public void sync() {
            try {
                if (task == null) {
                    return;
                }
                File filePath = new File(task.getFilePath());
                // filePath names the task's directory, so this ensures that directory and the one
                // above it exist.
                isExistDir(filePath.getAbsolutePath());
                // Downloads into CONFIG_FILE_TEMP under the task's file name rather than over the
                // live file, so a partial or failed download does not touch the file loadData
                // reads.
                HttpManager.getInstanse().httpRequest().downloadFile().Sync()
                        .httpThreadMode(HttpThreadMode.BACKGROUND)//设置后台线程执行
                        .url(task.getDownloadUrl())
                        .addHeader("Content-Type", "application/octet-stream")//配置http请求类型
                        .setTimeout(4)
                        .saveFilePath(CONFIG_FILE_TEMP)//配置临时目录
                        .setSaveFileName(task.getFileName())//设置文件名
                        .execute(new FileCallback() {
                            @Override
                            public void onResponse(File response, long code, double process, double contentLen) {
                                // Only a 200 response moves the file; any other code leaves both
                                // the temp file and the live file as they are.
                                if (code == 200) {
                                    try {
                                        // The target path joins the task directory, which ends
                                        // with a separator, and the name, e.g.
                                        // <root>game/1001/12_config.json.
                                        File fileAf = new File(task.getFilePath() + task.getFileName());
                                        if (response != null && response.exists()) {
                                            // A failed rename is only logged at debug level; the
                                            // previous live file stays and is what the reload in
                                            // updateConfig reads.
                                            if (!response.renameTo(fileAf)) {
                                                MLog.d("配置文件-" + task.getFileName() + ": 移动失败！！！");
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Routes the failure through onError so the temp file is
                                        // removed.
                                        onError(e);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                MLog.e(throwable);
                                //删除可能下载下来的临时文件
                                try {
                                    // CONFIG_FILE_TEMP has no trailing separator, so one is added
                                    // before the file name.
                                    File tmp = new File(CONFIG_FILE_TEMP + File.separator + task.getFileName());
                                    if (tmp.exists()) {
                                        tmp.delete();
                                    }
                                } catch (Exception e) {
                                    MLog.e(e);
                                }
                            }

                            @Override
                            public void onProgress(int progress, long total, boolean isDone) {

                            }
                        });
            } catch (Exception e) {
                // An exception ends only this task and is logged, so sync does not throw to the
                // task runner.
                MLog.e(e);
            }
        }
    }
}
