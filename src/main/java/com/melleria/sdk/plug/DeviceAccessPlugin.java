/*
 * Collects device identifiers and returns them as a JSON string, either in plain text, with each
 * value encrypted, or reduced to an encrypted Android ID, depending on a type code. getDeviceInfo
 * returns the JSON, and getDeviceInfoAsync hands the same JSON to a callback. Both go through
 * dealDeviceInfo, which fills a DeviceInfoBean once and stores it in SdkConfigManager so that
 * later calls reuse it. The Context given to init is needed by the MAC, Android ID and IP lookups,
 * so init must run before any function marked with @APlugFunc. The lifecycle hooks do nothing.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melleria.base.utils.AesUtil;
import com.melleria.sdk.bean.DeviceInfoBean;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.utils.NetUtil;
import com.melleria.sdk.utils.PhoneUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.PlugRouter;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.HashMap;
import java.util.Map;

@APlug(name = "DeviceAccessPlugin")
public class DeviceAccessPlugin extends Plug {
    /**
     * Set only by init and null until then, so getMac and the first device lookup depend on init
     * having run.
     */
    private Context mActivity;
    /**
     * The switch in dealDeviceInfo checks only "1", "2" and "5" as cases, so "0" and any other
     * string, such as "3", take the default plain-text branch.
     */
    private final String TYPE_DEFAULT = "0";
    private final String TYPE_ENCRYPT = "1";
    private final String TYPE_ENCRYPT_ENCODE = "2";
    private final String TYPE_EXTEND = "5";
    /**
     * Created on first use by getGson and reused afterwards.
     */
    private Gson mGson;

    @Override
    public void init(Context activity) {
        mActivity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void initOnApplication(Application mApplication) {
    }


    @APlugFunc()
    public String getDeviceInfo(String type) {
        MLog.d("调用getDeviceInfo 带参接口 "+type);
        return  dealDeviceInfo(null,type);
    }

    /**
     * This runs synchronously. The callback fires on the caller's thread before this method
     * returns, and it receives either the JSON or, after a failure, an empty string.
     */
    @APlugFunc()
    public void getDeviceInfoAsync(OptCallBack<String> back , String type) {
        MLog.d("调用getDeviceInfo 异步带参接口 "+type);
        dealDeviceInfo(back,type);
    }


    /**
     * Reads the MAC fresh on every call instead of taking it from the cached DeviceInfoBean.
     */
    @APlugFunc()
    public String getMac() {
        return PhoneUtil.getMac(mActivity);
    }

    /**
     * Returns the JSON for the chosen type, or "" if any step throws. When back is non-null, the
     * same value is passed to back exactly once.
     */
    private String dealDeviceInfo(OptCallBack<String> back , String type){
        String str = null;
        try {
            // The identifiers are gathered only when the manager holds no bean. The new bean is
            // stored only after every lookup has finished, so a lookup that throws leaves nothing
            // cached and the next call gathers everything again.
            DeviceInfoBean deviceInfoBean = SdkConfigManager.getInstance().getDeviceInfoBean();
            if (deviceInfoBean==null) {
                deviceInfoBean = new DeviceInfoBean();
                // Fetches the AppsFlyer ID synchronously from another plugin through the router,
                // naming both the plugin and the function.
                String appsFlyerId =String.valueOf( PlugRouter.getRouter().executeSDKFuncSync("AppsflyerLogPlugin","getAppsFlyerId"));
                String serialno=PhoneUtil.getSerialno();
                String mac= PhoneUtil.getMac(mActivity);
                String androidId = PhoneUtil.getAndroidId(mActivity);
                String osVer =PhoneUtil.getOsVersion();
                String terminInfo =PhoneUtil.getDeviceMODEL();
                String ip= NetUtil.getIp(mActivity);
                String gaid = SdkConfigManager.getInstance().getGaidSync();

                deviceInfoBean.setMac(mac);
                deviceInfoBean.setSerialNo(serialno);
                deviceInfoBean.setAndroidId(androidId);
                deviceInfoBean.setOsVer(osVer);
                deviceInfoBean.setTerminInfo(terminInfo);
                deviceInfoBean.setIp(ip);
                deviceInfoBean.setAppsFlyerId(appsFlyerId);
                deviceInfoBean.setGaid(gaid);
                SdkConfigManager.getInstance().setDeviceInfoBean(deviceInfoBean);
            }

            Map map = new HashMap();
            // Switching on a null String throws a NullPointerException, which the catch below
            // handles, so a null type gives an empty-string reply.
            switch (type) {
                case TYPE_ENCRYPT://加密未编码
                    map.put("mac", AesUtil.aesEncrypt(deviceInfoBean.getMac(), false));
                    map.put("serialno", AesUtil.aesEncrypt(deviceInfoBean.getSerialNo(), false));
                    map.put("androidId", AesUtil.aesEncrypt(deviceInfoBean.getAndroidId(), false));
                    map.put("osVer", AesUtil.aesEncrypt(deviceInfoBean.getOsVer(), false));
                    map.put("terminInfo", AesUtil.aesEncrypt(deviceInfoBean.getTerminInfo(), false));
                    map.put("ip", AesUtil.aesEncrypt(deviceInfoBean.getIp(), false));
                    map.put("appsFlyerId", AesUtil.aesEncrypt(deviceInfoBean.getAppsFlyerId(), false));
                    map.put("gaid", AesUtil.aesEncrypt(deviceInfoBean.getGaid(), false));
                    break;
                case TYPE_ENCRYPT_ENCODE://加密和编码
                    map.put("mac", AesUtil.aesEncrypt(deviceInfoBean.getMac()));
                    map.put("serialno", AesUtil.aesEncrypt(deviceInfoBean.getSerialNo()));
                    map.put("androidId", AesUtil.aesEncrypt(deviceInfoBean.getAndroidId()));
                    map.put("osVer", AesUtil.aesEncrypt(deviceInfoBean.getOsVer()));
                    map.put("terminInfo", AesUtil.aesEncrypt(deviceInfoBean.getTerminInfo()));
                    map.put("ip", AesUtil.aesEncrypt(deviceInfoBean.getIp()));
                    map.put("appsFlyerId", AesUtil.aesEncrypt(deviceInfoBean.getAppsFlyerId()));
                    map.put("gaid", AesUtil.aesEncrypt(deviceInfoBean.getGaid()));
                    break;
                // Only the Android ID is sent, encrypted with the one-argument form, along with a
                // fixed "encode" flag of "1". All other identifiers are left out.
                case TYPE_EXTEND:
                    map = new HashMap();
                    map.put("androidId", AesUtil.aesEncrypt(deviceInfoBean.getAndroidId()));
                    map.put("encode", "1");
                    break;
                default://明文
                    map.put("mac", deviceInfoBean.getMac());
                    map.put("serialno", deviceInfoBean.getSerialNo());
                    map.put("androidId", deviceInfoBean.getAndroidId());
                    map.put("osVer", deviceInfoBean.getOsVer());
                    map.put("terminInfo", deviceInfoBean.getTerminInfo());
                    map.put("ip", deviceInfoBean.getIp());
                    map.put("appsFlyerId", deviceInfoBean.getAppsFlyerId());
                    map.put("gaid", deviceInfoBean.getGaid());
                    break;
            }
            // The map is a HashMap, so the key order in the JSON is not fixed and readers must
            // look values up by key.
            str = getGson().toJson(map);
            if (back!=null){
                back.onComplete(str);
            }

            return str;
        } catch (Exception e) {
            MLog.e(e);
        }
        // Reached only after an exception. The callback gets the empty-string reply only if the
        // exception came before its JSON reply, so it still gets exactly one reply.
        if (back!=null && str == null){
            back.onComplete("");
        }
        return "";
    }

    private Gson getGson() {
        if (mGson == null) {
            mGson = new GsonBuilder().disableHtmlEscaping().create();
        }
        return mGson;
    }

}
