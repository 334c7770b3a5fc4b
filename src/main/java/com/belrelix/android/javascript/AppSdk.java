/*
 * Bridges the game's script layer to the MelleRiaSdk service. Each SdkInterface call becomes a
 * synchronous or asynchronous SDK function call named by a string. Async results go back to script
 * as a LeitingSdk callback statement run through DDUtil.glCall. The activity passed to init is
 * kept in a static field that callbacks, UI-thread posts and lifecycle forwarding all read, so
 * init must run before the other methods. Of the lifecycle hooks, only permission results,
 * activity results and configuration changes are forwarded, and those three return quietly while
 * no activity is stored.
 */
package com.belrelix.android.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.melleria.MelleRiaSdk;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;

import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton adapter that forwards each SdkInterface call to MelleRiaSdk. Results go back to the game
 * script as calls on LeitingSdk.
 */
public class AppSdk implements SdkInterface {
	private static final String TAG = AppActivity.class.getSimpleName();

	/**
	 * Shared by the instance and every callback; set only in init and null until then.
	 */
	static private AppActivity app;
	static private AppSdk _instance;

	private static int REQUEST_ALL_CODE = 1;
	/**
	 * Compared in onRequestPermissionsResult to choose which denial toast to show.
	 */
	private static int REQUEST_READ_PHONE_STATE_CODE = 2;
	private static int REQUEST_WRITE_EXTERNAL_STORAGE_CODE = 3;

	private AppSdk() {
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static AppSdk getInstance() {
		if (_instance == null) {
			_instance = new AppSdk();
		}
		return _instance;
	}

	@Override
	public void init(AppActivity app, Runnable runnable) {
		// Stored before the runnable runs, so code started by the runnable can already reach the
		// activity through this class.
		AppSdk.app = app;
		// The caller's runnable runs before the two SDK setup calls below, so it cannot rely on
		// their effects.
		runnable.run();

		MelleRiaSdk.getService().executeSDKFuncSync("switchMainlandIntercept", "0");
		// The registration outcome is not reported anywhere; both the success and error handlers
		// do nothing.
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack<Object>() {
			@Override
			public void onComplete(Object result, Object... fResult) {
				// call success
			}

			@Override
			public void onError(Throwable exception) {

			}
		}, "CSPlugin", "setNoReadListener");
	}


	@Override
	public void login(String loginInfo) {
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object result, Object... fResult) {
				// The SDK result is expected to be a JSON object string; it is parsed into a Map
				// and rewrapped, so the script receives a re-serialized JSON object.
				Map resultMap = GsonUtil.fromJson((String) result, Map.class);
				JSONObject jsonObject = new JSONObject(resultMap);
				// Pass the payload as a properly escaped JS string literal
				DDUtil.glCall(app, "LeitingSdk.onLoginCallback(" + JSONObject.quote(jsonObject.toString()) + ");");
			}

			@Override
			public void onError(Throwable exception) {

			}
		}, "login");
	}

	@Override
	public void pay(String payInfo) {
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack<Object>() {
			@Override
			public void onComplete(Object result, Object... fResult) {
				// String.valueOf turns any result, including null, into text before quoting; a
				// result of ok produces the script LeitingSdk.onPayCallback("ok"); run on the GL
				// thread, while errors send nothing.
				DDUtil.glCall(app, "LeitingSdk.onPayCallback(" + JSONObject.quote(String.valueOf(result)) + ");");
			}

			@Override
			public void onError(Throwable exception) {
			}
		}, "pay", payInfo);
	}

	@Override
	public void accountCenter() {
		MelleRiaSdk.getService().executeSDKFuncSync("showAccountCenter");
	}

	@Override
	public void openHelpWindow() {
		// Posted to the activity's UI thread, so the SDK call happens later rather than before
		// this method returns.
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MelleRiaSdk.getService().executeSDKFuncSync("CSPlugin", "showServiceCenter");
			}
		});
	}

	public void eventReport(String plugName, String eventKey, String eventValue){
		// The report also runs on the UI thread; completion is only logged, errors are dropped,
		// and nothing reaches script.
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
					@Override
					public void onComplete(Object result, Object... fResult) {
						Log.d("eventReport", "eventReport");
					}

					@Override
					public void onError(Throwable exception) {
					}
				}, "reportEvent", plugName, eventKey, eventValue);
	    	}
		});
	}

	@Override
	public String getDeviceInfo(String infoType) {
		// A null SDK result comes back as the text null, not a Java null.
		return String.valueOf(MelleRiaSdk.getService().executeSDKFuncSync("DeviceAccessPlugin", "getDeviceInfo", infoType));
	}

	@Override
	public void start(String thinkingAppID, String thinkingURL) {
	}

	@Override
	public void onInitThinkingSdk() {
	}

	@Override
	public String getPropertiesValue(String propertiesKey) {
		// The key itself is used as the SDK function name, with no arguments.
		return String.valueOf(MelleRiaSdk.getService().executeSDKFuncSync(propertiesKey));
	}

	/**
	 * Alias that returns the same result as getPropertiesValue.
	 */
	public String getProperty(String propertiesKey) {
		return getPropertiesValue(propertiesKey);
	}


	@Override
	public void switchAccount() {
		MelleRiaSdk.getService().executeSDKFuncSync("showSwitchAccountView");
	}

	@Override
	public void logout() {
		MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
			@Override
			public void onComplete(Object result, Object... fResult) {
				// The result is stringified and quoted the same way as in pay.
				DDUtil.glCall(app, "LeitingSdk.onLogoutCallback(" + JSONObject.quote(String.valueOf(result)) + ");");
			}

			@Override
			public void onError(Throwable exception) {
			}
		}, "logout");
	}

	@Override
	public void showPrivacy() {
		MelleRiaSdk.getService().executeSDKFuncSync("PolicyPlugin", "showPrivacy");
	}

	@Override
	public void showLicense() {
		MelleRiaSdk.getService().executeSDKFuncSync("PolicyPlugin", "showLicense");
	}

	@Override
	public void quit(){
	}

	@Override
	public boolean checkPermission(int requestCode) {
		// Always reports false without checking or requesting anything.
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Without a stored activity, nothing is forwarded, logged or shown.
		if (AppSdk.app == null) return;

		// The SDK receives every result before the local check, whatever the outcome.
		MelleRiaSdk.onRequestPermissionsResult(app, requestCode, permissions, grantResults);

		Log.d(TAG, "requestCode: " + requestCode);
		// Denial toasts appear only for request codes 2 and 3; any other code, such as 1, is only
		// logged.
		if (this._hasAllPermissionsGranted(grantResults)) {
			Log.d(TAG, "申请权限成功");
		} else {
			Log.d(TAG, "申请权限失败");
			if (requestCode == REQUEST_READ_PHONE_STATE_CODE){
				Toast.makeText(AppSdk.app, "没有对应权限，无法启动游戏", Toast.LENGTH_LONG).show();
			} else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_CODE){
				Toast.makeText(AppSdk.app, "没有对应权限，无法开启分享功能", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns true only if no entry equals PERMISSION_DENIED; an empty array yields true, and
	 * {GRANTED, DENIED} stops at the second entry with false.
	 */
	private boolean _hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void finalize() {

	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same guard as the permission handler; results arriving before init are dropped.
		if (AppSdk.app == null) return;

		MelleRiaSdk.onActivityResult(app, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (AppSdk.app == null) return;

		MelleRiaSdk.onConfigurationChanged(app, newConfig);
	}


}
