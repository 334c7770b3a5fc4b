/*
 * Groups this app's declared dangerous permissions by category and runs a runtime permission
 * request whose request code is also a bitmask naming the permissions to ask for.
 * requestPermission decodes the mask, drops permissions that are already granted or not in the
 * manifest, and either calls the grant callback at once or saves the callbacks, message and code
 * in static fields before asking the system. The host activity must pass its permission result to
 * onRequestPermissionsResult, which reads that saved state to call the grant or deny callback, or
 * to re-ask or point the user at the settings screen. The static fields hold one pending request,
 * so a newer request replaces an older one.
 */
package com.melleria.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.config.ConfigService;
import com.pellarix.framework.log.MLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionUtil {
    private static final String TAG = "com.example.sdk";

    /**
     * Reads the permissions requested in this package's manifest and maps each to the first group
     * array that contains it; permissions in no group are skipped. For a manifest with
     * READ_PHONE_STATE, CALL_PHONE and CAMERA the result is "PHONE,CAMERA" or "CAMERA,PHONE". Any
     * exception is logged and yields "".
     */
    public static String getDangerousPermissions(Context context) {
        List<String> groupList = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissionStrings = info.requestedPermissions;
            MLog.d(TAG, Arrays.asList(permissionStrings).toString());
            if (permissionStrings != null) {
                for (String permission : permissionStrings) {
                    if (Arrays.asList(PHONE).contains(permission)) {
                        groupList.add("PHONE");
                    } else if (Arrays.asList(STORAGE).contains(permission)) {
                        groupList.add("STORAGE");
                    } else if (Arrays.asList(LOCATION).contains(permission)) {
                        groupList.add("LOCATION");
                    } else if (Arrays.asList(MICROPHONE).contains(permission)) {
                        groupList.add("MICROPHONE");
                    } else if (Arrays.asList(CAMERA).contains(permission)) {
                        groupList.add("CAMERA");
                    } else if (Arrays.asList(CONTACTS).contains(permission)) {
                        groupList.add("CONTACTS");
                    } else if (Arrays.asList(SMS).contains(permission)) {
                        groupList.add("SMS");
                    } else if (Arrays.asList(CALENDAR).contains(permission)) {
                        groupList.add("CALENDAR");
                    } else if (Arrays.asList(SENSORS).contains(permission)) {
                        groupList.add("SENSORS");
                    }
                }

            }
            // The HashSet removes repeated group names, such as the two PHONE entries above, but
            // its iteration order is unspecified, so callers must not rely on group order.
            Set<String> set = new HashSet<>(groupList);
            groupList.clear();
            groupList.addAll(set);
            for (String g : groupList) {
                buffer.append(g + ",");
            }
            // Each name is followed by a comma, so the last character is cut off; with no groups
            // the buffer is empty and "" is returned instead.
            String s = buffer.toString();
            if (TextUtils.isEmpty(s)) {
                return "";
            } else {
                return s.substring(0, s.length() - 1);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return "";
    }

    /**
     * Same group lookup as getDangerousPermissions, for a single permission; a permission in no
     * group, or a value PreCheck.isAnyBlank flags, yields "".
     */
    public static String getPermissionByDangerous(Context context, String permission) {
        try {
            if (!PreCheck.isAnyBlank(permission)){
                if (Arrays.asList(PHONE).contains(permission)) {
                    return "PHONE";
                } else if (Arrays.asList(STORAGE).contains(permission)) {
                    return "STORAGE";
                } else if (Arrays.asList(LOCATION).contains(permission)) {
                    return "LOCATION";
                } else if (Arrays.asList(MICROPHONE).contains(permission)) {
                    return "MICROPHONE";
                } else if (Arrays.asList(CAMERA).contains(permission)) {
                    return "CAMERA";
                } else if (Arrays.asList(CONTACTS).contains(permission)) {
                    return "CONTACTS";
                } else if (Arrays.asList(SMS).contains(permission)) {
                    return "SMS";
                } else if (Arrays.asList(CALENDAR).contains(permission)) {
                    return "CALENDAR";
                } else if (Arrays.asList(SENSORS).contains(permission)) {
                    return "SENSORS";
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return "";
    }


    /**
     * Works for any permission name: true when the calling process or this app holds it.
     */
    private static boolean hasExternalStoragePermission(Context context, String permissionName) {
        int p = context.checkCallingOrSelfPermission(permissionName);
        return p == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called with the caller's original requestCode once nothing is left to ask for, either
     * straight from requestPermission or after the system dialog.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Returning true consumes the denial, so onRequestPermissionsResult shows no rationale and no
     * settings reminder.
     */
    public interface PermissionDenied {
        boolean onPermissionDenied(int requestCode);
    }

    /**
     * Read as a requestCode mask, 100 is binary 1100100, so bits 2, 5 and 6 select
     * READ_PHONE_STATE, ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION.
     */
    public static final int CODE_MULTI_PERMISSION = 100;

    /**
     * Each flag is one bit, and bit n selects requestPermissions[n]. OR them to ask for several at
     * once: CODE_RECORD_AUDIO | CODE_CAMERA is 0x11, which requests RECORD_AUDIO and CAMERA and is
     * also the code passed to the system. All ten flags together give 0x3FF.
     */
    public static final int CODE_RECORD_AUDIO = 0x0001;
    public static final int CODE_GET_ACCOUNTS = 0x0002;
    public static final int CODE_READ_PHONE_STATE = 0x0004;
    public static final int CODE_CALL_PHONE = 0x0008;
    public static final int CODE_CAMERA = 0x0010;
    public static final int CODE_ACCESS_FINE_LOCATION = 0x0020;
    public static final int CODE_ACCESS_COARSE_LOCATION = 0x0040;
    public static final int CODE_READ_EXTERNAL_STORAGE = 0x0080;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 0x0100;
    public static final int CODE_SEND_SMS = 0x0200;

    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_SEND_SMS = Manifest.permission.SEND_SMS;
    public static final String AGREE_PERMISSION = "AGREE";
    public static final String DISAGREE_PERMISSION = "DISAGREE";

    /**
     * The order must match the bit positions of the CODE_ flags, since requestPermission indexes
     * this array by bit number; reordering it changes what each flag requests.
     */
    private static final String[] requestPermissions =
            new String[]{
                    PERMISSION_RECORD_AUDIO,
                    PERMISSION_GET_ACCOUNTS,
                    PERMISSION_READ_PHONE_STATE,
                    PERMISSION_CALL_PHONE,
                    PERMISSION_CAMERA,
                    PERMISSION_ACCESS_FINE_LOCATION,
                    PERMISSION_ACCESS_COARSE_LOCATION,
                    PERMISSION_READ_EXTERNAL_STORAGE,
                    PERMISSION_WRITE_EXTERNAL_STORAGE,
                    PERMISSION_SEND_SMS
            };

    /**
     * 危险权限分组
     */
    private static final String[] PHONE = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };

    /**
     * The group arrays are checked in the order PHONE, STORAGE, LOCATION, MICROPHONE, CAMERA,
     * CONTACTS, SMS, CALENDAR, SENSORS. No permission appears in two of them, so each permission
     * maps to exactly one group.
     */
    private static final String[] STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] LOCATION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] MICROPHONE = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    private static final String[] CAMERA = new String[]{
            Manifest.permission.CAMERA
    };

    private static final String[] CONTACTS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };

    private static final String[] SMS = new String[]{
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS
    };

    private static final String[] CALENDAR = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    private static final String[] SENSORS = new String[]{
            Manifest.permission.BODY_SENSORS
    };

    /**
     * Written only by the full requestPermission when a system dialog is launched; read by
     * onRequestPermissionsResult.
     */
    private static PermissionGrant mPermissionGrant;
    private static PermissionDenied mPermissionDenied;

    /**
     * Starts at 0, so a result arriving before any request is matched only when its code is 0.
     */
    private static int mRequestCode;
    /**
     * Set on every full requestPermission call, even when nothing ends up being requested, and
     * used as the activity request code by gotoPermissionSetting. Overloads without a gotoSetCode
     * argument store 0.
     */
    private static int mGotoSetCode;
    private static String mMessage;


    /**
     * Each overload fills missing gotoSetCode and done with 0 and a missing PermissionDenied with
     * null, and all of them end in the full form with the callbacks before the two ints.
     */
    public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant permissionGrant, int gotoSetCode, int done) {
        requestPermission(activity, requestCode, message, gotoSetCode, done, permissionGrant, null);
    }

    public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant permissionGrant, int gotoSetCode) {
        requestPermission(activity, requestCode, message, permissionGrant, gotoSetCode, 0);
    }

    public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant permissionGrant) {
        requestPermission(activity, requestCode, message, permissionGrant, 0, 0);
    }

    public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant permissionGrant, PermissionDenied permissionDenied) {
        requestPermission(activity, requestCode, message, 0, 0, permissionGrant, permissionDenied);
    }

    public static void requestPermission(final Activity activity, final int requestCode, String message, int gotoSetCode, PermissionGrant permissionGrant, PermissionDenied permissionDenied) {
        requestPermission(activity, requestCode, message, gotoSetCode, 0, permissionGrant, permissionDenied);
    }

    public static void requestPermission(final Activity activity, final int requestCode, String message, int gotoSetCode, int done, PermissionGrant permissionGrant, PermissionDenied permissionDenied) {
        requestPermission(activity, requestCode, message, permissionGrant, permissionDenied, gotoSetCode, done);
    }

    public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant permissionGrant, PermissionDenied permissionDenied, int gotoSetCode, int done) {
        // 在6.0一下的机器上，不会有运行时权限

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {

            // Below Android 6.0, or when the app targets an older SDK, permissions are granted at
            // install time, so the grant callback fires immediately without checking anything.
            permissionGrant.onPermissionGranted(requestCode);
            return;
        }
        if (activity == null) {
            return;
        }
        // Stored before filtering, so a later trip to the settings screen uses this call's code
        // even when no dialog is shown.
        mGotoSetCode = gotoSetCode;
        List<String> requestPermissionList = new ArrayList<>();
        // requestCode 的每一位对应 requestPermissions 中的一个权限
        for (int bit = 0; bit < 10; bit++) {
            // Bits 0 to 9 of requestCode pick entries of requestPermissions, and higher bits are
            // ignored. For example, 0x0104 sets bits 2 and 8, which select READ_PHONE_STATE and
            // WRITE_EXTERNAL_STORAGE.
            if (((requestCode >> bit) & 1) == 1)
                requestPermissionList.add(requestPermissions[bit]);
        }

        List<String> permissions = null;
        try {
            // If this lookup throws, permissions stays null and the loop below removes every
            // candidate, so the grant callback runs without a dialog.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions = Arrays.asList(info.requestedPermissions);
        } catch (Exception e) {
            MLog.e(e);
        }

        Iterator<String> iterator = requestPermissionList.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            int permissionState = activity.checkSelfPermission(permission);
            // A candidate is kept only if it is not yet granted and is declared in the manifest;
            // already granted and undeclared permissions are dropped from the request.
            if (PackageManager.PERMISSION_GRANTED != permissionState
                    && (permissions != null && permissions.contains(permission))) {
                continue;
            } else {
                iterator.remove();
            }
        }
        if (requestPermissionList.size() > 0) {
            int i = 0;
            // The local array shadows the static requestPermissions field, which is not touched
            // here.
            String[] requestPermissions = new String[requestPermissionList.size()];
            for (String permission : requestPermissionList)
                requestPermissions[i++] = permission;

            // The callbacks, message and code are saved before the request is issued, so
            // onRequestPermissionsResult can match the returning code and reach them.
            mRequestCode = requestCode;
            mMessage = message;
            mPermissionGrant = permissionGrant;
            mPermissionDenied = permissionDenied;
            // The bitmask itself is the system request code, and the answer arrives in the
            // activity's onRequestPermissionsResult, which must forward it to this class.
            activity.requestPermissions(requestPermissions, requestCode);
        } else {
            // An empty list means everything selected is already granted or undeclared, so the
            // request counts as satisfied.
            permissionGrant.onPermissionGranted(requestCode);
        }
    }

    /**
     * Must be called from the host activity's permission result callback. Results whose code
     * differs from the saved mRequestCode belong to other requests and are ignored.
     */
    public static void onRequestPermissionsResult(final Activity activity, final int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode) {
            return;
        }

        // A single entry that is not PERMISSION_GRANTED marks the whole request as denied.
        boolean isAllGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                isAllGranted = false;
        }

        if (isAllGranted) {
            if (mPermissionGrant != null)
                mPermissionGrant.onPermissionGranted(requestCode);
        } else {
            if (mPermissionDenied != null) {
                // Only a denied callback that returns true stops here; a null callback or one
                // returning false falls through to the rationale or settings handling.
                if (mPermissionDenied.onPermissionDenied(requestCode))
                    return;
            }

            // 判断是否所有权限都还可以再次请求（没有勾选"不再询问"）
            boolean allCanAskAgain = true;
            // shouldShowRequestPermissionRationale returns false once the user has chosen not to
            // be asked again, so one such permission sends the flow to the settings reminder
            // instead of a new request.
            for (int i = 0; i < permissions.length; i++) {
                if (!activity.shouldShowRequestPermissionRationale(permissions[i]))
                    allCanAskAgain = false;
            }

            if (allCanAskAgain) {
                showRationale(activity, requestCode, mMessage, permissions);
            } else {
                // The game name from ConfigService replaces the "XXX" placeholder in the
                // lt_set_permission_msg resource, and the result is appended to the saved message.
                String gameName = ConfigService.getService().getGameInfo().getGameName();

                gotoPermissionSettingRemind(activity, mMessage + ResUtil.getString(activity, "lt_set_permission_msg").replace("XXX", gameName), permissions);
            }
        }
    }

    private static void showPermissionsMessage(final Activity activity, String message, DialogInterface.OnClickListener onClickListener) {
    }

    public static void showRationale(final Activity activity, final int requestCode, String message, final String[] permission) {

        // The listener asks again for the same permissions with the same code, so the new result
        // again passes the mRequestCode check in onRequestPermissionsResult.
        showPermissionsMessage(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.requestPermissions(permission, requestCode);
            }
        });
    }

    public static void checkDrawOverlays(Activity activity) {
        // 检查悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the overlay permission screen for this package only while overlays are still
            // disallowed; the activity receives the outcome in onActivityResult with request code
            // 1.
            if (!Settings.canDrawOverlays(activity)) {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), 1);
            }
        }

    }

    public static void checkWriteSetting(Activity activity) {
        // 检查系统设置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system write-settings screen for this package on every call from Android
            // 6.0 on, without first checking whether the app may already write settings; the
            // outcome arrives with request code 2.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())), 2);
        }
    }


    public static void gotoPermissionSetting(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Opens this app's details page in system settings, where the user can grant
            // permissions by hand; the result comes back under mGotoSetCode.
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())), mGotoSetCode);
        }
    }

    public static void gotoPermissionSettingRemind(final Activity activity, String message, final String[] permission) {

        // On click the listener opens the app's settings page first and then shows the
        // lt_request_permission_msg2 toast over it.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoPermissionSetting(activity);
                Toast.makeText(activity, ResUtil.getString(activity, "lt_request_permission_msg2"), Toast.LENGTH_SHORT).show();
            }
        };

    }

}
