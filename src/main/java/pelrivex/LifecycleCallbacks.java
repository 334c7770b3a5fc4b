/*
 * Lists the lifecycle events a listener receives, from onCreate with a Context to result,
 * permission and configuration callbacks. The abstract AbstractLifecycleListener leaves every one
 * of them to concrete subclasses.
 */
package pelrivex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public interface LifecycleCallbacks {

    void onCreate(Context context);

    void onStart();

    void onNewIntent(Intent intent);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onRestart();

}
