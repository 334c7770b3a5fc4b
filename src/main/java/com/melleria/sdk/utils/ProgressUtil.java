/*
 * Shows and hides loading dialogs on an Activity through static slots, so that each slot holds at
 * most one dialog at a time. The platform ProgressDialog slot serves the title and gravity
 * overloads of show, and the custom dialog slot pd serves the message-only show, showTip and
 * showTipSupportCancelable; showPayTip and showWechatPayTip each have a slot of their own. Every
 * show method first checks isDestroyed and stores the activity in the shared weak reference. It
 * then builds a new dialog only when its slot is empty or no longer showing, so a call made while
 * a dialog is up changes nothing. Each dismiss method clears its slots and then restores full
 * screen on the most recently referenced activity.
 */
package com.melleria.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;

import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.overseaui.dialog.CustomProgressDialog;
import com.pellarix.framework.log.MLog;

import java.lang.ref.WeakReference;

/**
 * ProgressDialog utility tip layout
 */
public class ProgressUtil {

    /**
     * Shared by three show methods. Whichever of them runs first while nothing is showing decides
     * the message and cancel behaviour until the dialog is dismissed.
     */
    private static CustomProgressDialog pd;

    private static CustomProgressDialog pd_payTip;
    private static CustomProgressDialog pd_wechatPay;
    /**
     * Platform dialog slot used by the title and gravity overloads. It is cleared only by dismiss.
     */
    private static ProgressDialog ppd;

    /**
     * Gravity values for the gravity overload of show. They are public and not final, so other
     * code can reassign them.
     */
    public static int TOP = Gravity.TOP;
    public static int BOTTOM = Gravity.BOTTOM;

    /**
     * The dialog can be cancelled with the back key, and the listener is called when that happens.
     */
    public static void show(Activity activity, String title, String msg, DialogInterface.OnCancelListener listener) {

        if (isDestroyed(activity)) {
            return;
        }
        // The caller's activity is still held by the parameter, so get() returns it here. The
        // stored reference lets the dismiss methods reach the last activity later without holding
        // it strongly.
        reference = new WeakReference<Activity>(activity);
        activity = reference.get();
        if (activity == null) {
            return;
        }

        // If a dialog is already showing, the new title, message and listener are dropped.
        if (ppd == null || !ppd.isShowing()) {
            ppd = new ProgressDialog(activity);
            ppd.setOwnerActivity(activity);
            ppd.setTitle(title);
            ppd.setMessage(msg);
            ppd.setCancelable(true);
            ppd.setOnCancelListener(listener);
            ppd.show();
        }
    }

    public static void show(Activity activity, int gravity, String msg, DialogInterface.OnCancelListener listener) {
        if (isDestroyed(activity)) {
            return;
        }
        reference = new WeakReference<Activity>(activity);
        activity = reference.get();
        if (activity == null) {
            return;
        }
        if (ppd == null || !ppd.isShowing()) {
            // The dialog theme is looked up by name through ResUtil instead of a compiled resource
            // id. No title is set on this variant.
            int theme_ProgressDialog = ResUtil.getResId(activity, "style",
                    "CustomDialog");
            ppd = new ProgressDialog(activity, theme_ProgressDialog);
            ppd.setOwnerActivity(activity);

            ppd.setMessage(msg);
            ppd.setCancelable(true);
            // For example, passing ProgressUtil.BOTTOM places the dialog at the bottom of the
            // window.
            ppd.getWindow().setGravity(gravity);

            ppd.setOnCancelListener(listener);
            ppd.show();
        }
    }

    public static void show(Activity activity, String msg, DialogInterface.OnCancelListener listener) {

        if (isDestroyed(activity)) {
            return;
        }
        reference = new WeakReference<Activity>(activity);
        activity = reference.get();
        if (activity == null) {
            return;
        }

        // Shares pd with showTip. If a cancelable dialog from this method is up, a later showTip
        // call keeps that cancelable dialog.
        if (pd == null || !pd.isShowing()) {
            pd = new CustomProgressDialog(activity);
            pd.setOwnerActivity(activity);

            pd.setMessage(msg);
            pd.setCancelable(true);

            pd.setOnCancelListener(listener);
            pd.show();
        }
    }

    /**
     * Non-cancelable loading dialog
     * @param activity owner Activity
     */
    public static void showTip(Activity activity, String msg) {

        if (isDestroyed(activity)) {
            return;
        }
        reference = new WeakReference<Activity>(activity);
        activity = reference.get();
        if (activity == null) {
            return;
        }

        // No cancel listener is set and both cancel paths are off, so only a dismiss call closes
        // this dialog.
        if (pd == null || !pd.isShowing()) {
            pd = new CustomProgressDialog(activity);
            pd.setOwnerActivity(activity);

            pd.setMessage(msg);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);

            pd.show();
        }
    }

    /**
     * The caller chooses whether back-key and outside-touch cancelling are both on or both off.
     */
    public static void showTipSupportCancelable(Activity activity, String msg, boolean isCancelable) {

        if (isDestroyed(activity)) {
            return;
        }
        reference = new WeakReference<Activity>(activity);
        activity = reference.get();
        if (activity == null) {
            return;
        }

        if (pd == null || !pd.isShowing()) {
            pd = new CustomProgressDialog(activity);
            pd.setOwnerActivity(activity);

            pd.setMessage(msg);
            pd.setCancelable(isCancelable);
            // Enabling an outside tap would turn cancelable on again, so it follows isCancelable.
            pd.setCanceledOnTouchOutside(isCancelable);
            pd.show();
        }
    }
    /**
     * Clears only ppd and pd; the pay tip slots need their own dismiss calls. A dialog whose owner
     * activity has gone is not dismissed, but its slot is still nulled so the next show builds a
     * fresh one.
     */
    public static void dismiss() {
        if(ppd != null){
            if (ppd.isShowing() && !isDestroyed(ppd.getOwnerActivity())) {
                ppd.dismiss();
            }
            ppd = null;
        }
        if (pd != null) {
            if (pd.isShowing() && !isDestroyed(pd.getOwnerActivity())) {
                pd.dismiss();
            }
            pd = null;
        }

        // 恢复全屏模式
        try {
            // The reference holds whichever activity last called any show method, which may differ
            // from the owner of the dialog just closed. get() may return null once that activity
            // has been collected, and any exception from setFullScreen is logged and swallowed.
            if(reference != null){
                Activity activity = reference.get();
                PhoneUtil.setFullScreen(activity);
            }
        }catch(Exception e){
            MLog.e(e);
        }
    }
    /**
     * Loading dialog for pay order
     * @param activity owner Activity
     */
    public static void showPayTip(Activity activity, String msg) {

        if (isDestroyed(activity)) {
            return;
        }
        reference = new WeakReference<Activity>(activity);
        activity = reference.get();
        if (activity == null) {
            return;
        }

        // This slot is separate from pd, so a pay tip can show alongside other loading dialogs and
        // is closed only by dismissPayTip.
        if (pd_payTip == null || !pd_payTip.isShowing()) {
            pd_payTip = new CustomProgressDialog(activity);
            pd_payTip.setOwnerActivity(activity);

            pd_payTip.setMessage(msg);
            pd_payTip.setCancelable(false);
            pd_payTip.setCanceledOnTouchOutside(false);

            pd_payTip.show();
        }
    }

    public static void dismissPayTip() {
        if (pd_payTip != null) {
            if (pd_payTip.isShowing() && !isDestroyed(pd_payTip.getOwnerActivity())) {
                pd_payTip.dismiss();
            }
            // The slot is nulled even when the owner activity is gone and dismiss was skipped.
            pd_payTip = null;
        }



        // 恢复全屏模式
        try {
            if(reference != null){
                Activity activity = reference.get();
                PhoneUtil.setFullScreen(activity);
            }
        }catch(Exception e){
            MLog.e(e);
        }
    }

    public static void showWechatPayTip(Activity activity, String msg, DialogInterface.OnCancelListener cancelListener) {

        if (isDestroyed(activity)) {
            return;
        }
        reference = new WeakReference<Activity>(activity);
        activity = reference.get();
        if (activity == null) {
            return;
        }

        // Cancelable with the back key but not by touching outside the dialog.
        if (pd_wechatPay == null || !pd_wechatPay.isShowing()) {
            pd_wechatPay = new CustomProgressDialog(activity);
            pd_wechatPay.setOwnerActivity(activity);

            pd_wechatPay.setMessage(msg);
            pd_wechatPay.setCancelable(true);
            pd_wechatPay.setCanceledOnTouchOutside(false);

            pd_wechatPay.show();
            // The listener is attached after show() and still applies to any later cancel.
            pd_wechatPay.setOnCancelListener(cancelListener);
        }
    }

    public static void dismissWechatPayTip() {
        if (pd_wechatPay != null) {
            if (pd_wechatPay.isShowing() && !isDestroyed(pd_wechatPay.getOwnerActivity())) {
                pd_wechatPay.dismiss();
            }
            pd_wechatPay = null;
        }

        // 恢复全屏模式
        try {
            if(reference != null){
                Activity activity = reference.get();
                PhoneUtil.setFullScreen(activity);
            }
        }catch(Exception e){
            MLog.e(e);
        }
    }

    private static WeakReference<Activity> reference;


    /**
     * Returns true for null, for a finishing activity, or on API 17 and above for a destroyed one.
     * && binds tighter than ||, and the version check guards Activity.isDestroyed, which exists
     * only from JELLY_BEAN_MR1.
     */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }
}
