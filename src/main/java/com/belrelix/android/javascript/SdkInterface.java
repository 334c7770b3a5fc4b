/*
 * Package-private contract for the native SDK bridge: account, payment, policy and device queries
 * for the script side, plus hooks the activity calls for lifecycle events, permission results,
 * activity results and configuration changes. AppSdk implements it.
 */
package com.belrelix.android.javascript;

import android.content.Intent;
import android.content.res.Configuration;

interface SdkInterface {

	// 初始化
	void init(AppActivity app, Runnable callback);
	void login(String loginType);
	void pay(String jsonString);
	void accountCenter();
	void openHelpWindow();
	void start(String thinkingAppID, String thinkingURL);
	void onInitThinkingSdk();
	/**
	 * In AppSdk, the key is passed as an SDK function name, and the answer is always a string.
	 */
	String getPropertiesValue(String propertiesKey);
	String getDeviceInfo(String deviceInfoKey);
	void switchAccount();
	void logout();
	void showPrivacy();
	void showLicense();
	void quit();
	boolean checkPermission(int requestCode);
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onRestart();
	void onDestroy();
	void onNewIntent(Intent intent);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onConfigurationChanged(Configuration newConfig);
}
