/*
 * Builds and shows the SDK's tip dialogs. Each public show method fetches localized strings
 * through SeaResUtil, fills any placeholders and hands off to one of four private showDialog
 * overloads. Those overloads reuse an OverseaTipsDialog from an LRU cache keyed by the final
 * message text, creating and titling it only on a miss. They then rebind the buttons to fresh
 * LOnClickListener instances, set the back and close callbacks, and push the dialog onto
 * DialogStack for the activity. LOnClickListener forwards each click to the caller's listener and
 * pops the dialog when that listener returns false or is missing.
 */
package com.melleria.sdk.overseaui.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.LruCache;
import android.view.View;
import android.widget.Toast;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.OverseaTipsDialog;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;

public class OverseaShowTipDialogManager {
    // Dialogs are reused per message text.
    private volatile LruCache<String, OverseaTipsDialog> mMemoryCache = new LruCache<>(10);

    /**
     * Private so that the holder's INSTANCE is the only instance.
     */
    private OverseaShowTipDialogManager() {
    }

    /**
     * The JVM initializes DialogManagerHolder on the first call here, so the instance is created
     * lazily and once, with no explicit locking.
     */
    public static OverseaShowTipDialogManager getInstance() {
        return DialogManagerHolder.INSTANCE;
    }

    public void showGuestCreate(Activity activity, DClickListener dClickListener) {
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_android_guest_create_msg"), SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_other_common_cancel"), dClickListener);
    }

    public void showCancelPrivacyPolicy(Activity activity, DClickListener dClickListener) {
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_privacy_common_protocol_sure_cancel"), SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_privacy_common_protocol_back"), dClickListener);
    }

    public void showDeleteAccount(Activity activity, String leftTime, DClickListener dClickListener, SingleCall singleCall) {
        String title = SeaResUtil.getString("lt_other_common_tips");
        int hours = 0;
        // A null or blank leftTime leaves hours at 0, so the message reads zero days and zero
        // hours. A non-numeric value makes Double.valueOf throw NumberFormatException.
        if (!PreCheck.isAnyBlankOrNull(leftTime)) {
            // milliseconds to hours; a long holds periods past the int range of about 24.8 days
            hours = (int) (Double.valueOf(leftTime).longValue() / 3600000);
        }
        // Splits total hours into days and remaining hours: "90000000" ms is 25 hours, so %D
        // becomes 1 and %H becomes 1. The expanded text is the cache key, so each distinct
        // remaining time gets its own cached dialog. Uses the close-icon overload with the
        // lt_popup_cs drawable.
        showDialog(activity, title, SeaResUtil.getString("lt_login_common_delete_account_tips").replace("%D", String.valueOf(hours / 24)).replace("%H", String.valueOf(hours % 24)), SeaResUtil.getString("lt_login_common_change_account"), SeaResUtil.getString("lt_login_common_cancel_delete_account"), ResUtil.getResId(activity, "drawable", "lt_popup_cs"), dClickListener, singleCall);
    }

    public void showSwitchRemind(Activity activity, DClickListener dClickListener) {
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_login_common_switch_account_continue"), SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_other_common_cancel"), dClickListener);
    }

    public void showBindRemind(Activity activity, DClickListener dClickListener, SingleCall singleCall) {
        String title = SeaResUtil.getString("lt_other_common_tips");
        String message = SeaResUtil.getString("lt_android_bind_remind_msg");
        String okText = SeaResUtil.getString("lt_other_common_ok");
        // Cancel goes on the left button and OK on the right, the reverse of most methods here, so
        // dClickListener.left() handles cancel.
        showDialog(activity, title, message, SeaResUtil.getString("lt_other_common_cancel"), okText, dClickListener, null, singleCall);
    }

    public void showAccountBinded(Activity activity, DClickListener dClickListener) {
        String title = SeaResUtil.getString("lt_other_common_tips");
        String centerTitle = SeaResUtil.getString("lt_login_common_account_center_title");
        String unbindText = SeaResUtil.getString("lt_login_common_unbind");
        String message = SeaResUtil.getString("lt_login_common_has_bind_tips");
        // The message's "%@-%@" placeholder is replaced in one piece by the account center title
        // and the unbind label, joined by a hyphen.
        String unbindPath = centerTitle + "-" + unbindText;
        if (!PreCheck.isAnyBlank(message)) {
            message = message.replace("%@-%@", unbindPath);
        }
        // Passes true for enabDialogClickEmpty, which only takes effect when no dialog is cached
        // for this message yet.
        showDialog(activity, title, message, SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_other_common_cancel"), true, false, dClickListener, null, null);
    }

    public void showGuestUpgrade(Activity activity, DClickListener dClickListener) {
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_android_guest_upgrade_msg"), SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_other_common_cancel"), dClickListener);
    }

    public void showActivateGame(Activity activity, DClickListener dClickListener) {
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_android_activate_game_msg"), SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_other_common_cancel"), dClickListener);
    }

    public void showAutoLoginFail(Activity activity, DClickListener dClickListener, SingleCall apply) {
        showDialog(activity, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_android_auto_login_fail_msg"), SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_other_common_cancel"), dClickListener, null, apply);
    }

    public void showBanLoginForViolationRecharge(Activity activity, DClickListener dClickListener) {
        String title = SeaResUtil.getString("lt_other_common_tips");
        String message = SeaResUtil.getString("lt_android_account_recharge_due_nologin");
        String okText = SeaResUtil.getString("lt_other_common_ok");
        // Contact goes on the left button and OK on the right, so left() is the contact action.
        showDialog(activity, title, message, SeaResUtil.getString("lt_customer_common_contact"), okText, dClickListener);
    }

    public void showBanRecharge(Activity activity, DClickListener dClickListener) {
        String title = SeaResUtil.getString("lt_other_common_tips");
        String message = SeaResUtil.getString("lt_android_account_recharge_due");
        String okText = SeaResUtil.getString("lt_other_common_ok");
        showDialog(activity, title, message, SeaResUtil.getString("lt_customer_common_contact"), okText, dClickListener);
    }

    public void showGuestGotoBind(Activity activity, DClickListener dClickListener, SingleCall backApply, SingleCall closeApply) {
        showDialog(activity, SeaResUtil.getString("lt_android_guest_no_bind_title"), SeaResUtil.getString("lt_android_guest_no_bind_content"), SeaResUtil.getString("lt_android_next_time_text"), SeaResUtil.getString("lt_android_guest_no_bind_left"), dClickListener, backApply, closeApply);
    }

    public void showNotOverseasUsersDialog(Activity activity, DClickListener dClickListener) {
        String title = SeaResUtil.getString("lt_other_common_tips");
        String message = SeaResUtil.getString("lt_login_common_intercept_mainland_tips");
        String contactText = SeaResUtil.getString("lt_customer_common_contact");
        // Both buttons show the contact label, and the close control is made invisible.
        showDialog(activity, title, message, SeaResUtil.getString("lt_customer_common_contact"), contactText, true, true, dClickListener, null, null);
    }

    public OverseaTipsDialog showGpPayNoResponseTipDialog(Activity requireAct, DAddTextClickListener textClickListener) {
        // Returns the dialog so the caller can keep a handle on it. The help string reaches the
        // dialog constructor, so it only applies when this message has no cached dialog.
        return showDialog(requireAct, SeaResUtil.getString("lt_other_common_tips"), SeaResUtil.getString("lt_android_pay_no_notify_content"), SeaResUtil.getString("lt_pay_common_finished"), SeaResUtil.getString("lt_pay_common_retry"), false, SeaResUtil.getString("lt_android_pay_no_notify_help"), textClickListener, null, null);
    }

    public void showPleaseUserEmailTipDialog(Activity requireAct, DAddTextClickListener textClickListener) {
        String helperEmail = SdkConfigManager.getInstance().getHelperEmail();
        String title = SeaResUtil.getString("lt_android_remind_text");
        String message = SeaResUtil.getString("lt_login_common_email_contact");
        if (!PreCheck.isAnyBlank(message)) {
            // The helper email replaces %@ in the message and is also passed below as the dialog's
            // help text.
            message = message.replace("%@", helperEmail);
        }
        // The close callback pops the dialog for requireAct from DialogStack.
        showDialog(requireAct, title, message, SeaResUtil.getString("lt_other_common_ok"), SeaResUtil.getString("lt_login_common_copy_email"), false, helperEmail, textClickListener, null, new SingleCall() {
            @Override
            public void call(Object result) {
                DialogStack.getInstance().pop(requireAct);
            }
        });
    }

    public void showEmailTipsDialog(Activity activity) {
        // The clipboard is looked up once here and captured by the right() callback below.
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        showPleaseUserEmailTipDialog(activity, new DAddTextClickListener() {
            @Override
            public boolean left() {
                // Pops the dialog itself and returns true, so LOnClickListener does not pop it a
                // second time.
                DialogStack.getInstance().pop(activity);
                return true;
            }

            @Override
            public boolean right() {
                // Returning true keeps the dialog open after a copy, whether or not the copy
                // succeeded. A null clipboard skips both the copy and the success toast.
                try {
                    ClipData clip = ClipData.newPlainText("simple text", SdkConfigManager.getInstance().getHelperEmail());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(activity, SeaResUtil.getString("lt_login_common_copy_email_success"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                    MLog.e(e);
                }
                return true;
            }

            @Override
            public boolean onClickContent() {
                // LOnClickListener ignores this return value, so a tap on the message does nothing
                // here.
                return true;
            }
        });
    }

    /**
     * Defaults enabDialogClickEmpty and isHideClose to false and sets no back or close callback.
     */
    private void showDialog(Activity activity, String title, String message, String leftStr, String rightStr, DClickListener dClickListener) {
        showDialog(activity, title, message, leftStr, rightStr, false, false, dClickListener, null, null);
    }

    /**
     * Same defaults as above, but forwards the given back and close callbacks.
     */
    private void showDialog(Activity activity, String title, String message, String leftStr, String rightStr, DClickListener dClickListener, SingleCall backCall, SingleCall apply) {
        showDialog(activity, title, message, leftStr, rightStr, false, false, dClickListener, backCall, apply);
    }

    private void showDialog(Activity activity, String title, String message, String leftStr, String rightStr, boolean enabDialogClickEmpty, boolean isHideClose, DClickListener dClickListener, SingleCall backCall, SingleCall apply) {
        // On a cache hit, the dialog keeps the activity, title, message and enabDialogClickEmpty
        // from when it was created. Only buttons, callbacks and close visibility are reapplied
        // below.
        OverseaTipsDialog alertDialog = mMemoryCache.get(message);
        if (alertDialog == null) {
            alertDialog = new OverseaTipsDialog(activity, enabDialogClickEmpty);
            alertDialog.setTitle(title).setMessage(message);
            mMemoryCache.put(message, alertDialog);
        }
        // New listeners are built on every call, so a reused dialog reports clicks to the current
        // caller's dClickListener and activity.
        alertDialog.setLeftButton(leftStr, new LOnClickListener(activity, dClickListener, alertDialog, false)).setRightButton(rightStr, new LOnClickListener(activity, dClickListener, alertDialog, true));
        alertDialog.setBackListener(backCall);
        alertDialog.setCloseListener(apply);
        // Close visibility changes only when isHideClose is true; this method does not set it
        // visible again.
        if (isHideClose) {
            alertDialog.setCloseVisible(View.INVISIBLE);
        }
        DialogStack.getInstance().push(alertDialog, activity);
    }

    /**
     * Variant for DAddTextClickListener. It builds the dialog with the help text and returns it to
     * the caller.
     */
    private OverseaTipsDialog showDialog(Activity activity, String title, String message, String leftStr, String rightStr, boolean enabDialogClickEmpty, String helpText, DAddTextClickListener dClickListener, SingleCall backCall, SingleCall apply) {
        OverseaTipsDialog alertDialog = mMemoryCache.get(message);
        if (alertDialog == null) {
            alertDialog = new OverseaTipsDialog(activity, enabDialogClickEmpty, true, helpText);
            alertDialog.setTitle(title);
            mMemoryCache.put(message, alertDialog);
        }
        // setMessage runs on every show with a third listener whose isContent flag routes taps on
        // the message to onClickContent().
        alertDialog.setLeftButton(leftStr, new LOnClickListener(activity, dClickListener, alertDialog, false, false)).setRightButton(rightStr, new LOnClickListener(activity, dClickListener, alertDialog, true, false)).setMessage(message, new LOnClickListener(activity, dClickListener, alertDialog, false, true));
        alertDialog.setBackListener(backCall);
        alertDialog.setCloseListener(apply);
        DialogStack.getInstance().push(alertDialog, activity);
        return alertDialog;
    }

    /**
     * Variant used for account deletion. It sets a close icon resource and calls setBtn(false,
     * true), and it sets no back listener.
     */
    private void showDialog(Activity activity, String title, String message, String leftStr, String rightStr, int closeImgRes, DClickListener dClickListener, SingleCall apply) {
        OverseaTipsDialog alertDialog = mMemoryCache.get(message);
        if (alertDialog == null) {
            alertDialog = new OverseaTipsDialog(activity, false);
            alertDialog.setTitle(title).setMessage(message);
            mMemoryCache.put(message, alertDialog);
        }
        alertDialog.setLeftButton(leftStr, new LOnClickListener(activity, dClickListener, alertDialog, false)).setRightButton(rightStr, new LOnClickListener(activity, dClickListener, alertDialog, true));
        alertDialog.setCloseIcon(closeImgRes);
        alertDialog.setBtn(false, true);
        alertDialog.setCloseListener(apply);
        DialogStack.getInstance().push(alertDialog, activity);
    }

    /**
     * Return true from left() or right() when the click is handled and the dialog should stay.
     * Return false to have LOnClickListener pop it from DialogStack.
     */
    public interface DClickListener {
        boolean left();

        boolean right();
    }

    private static class DialogManagerHolder {
        private static final OverseaShowTipDialogManager INSTANCE = new OverseaShowTipDialogManager();

        private DialogManagerHolder() {
        }
    }

    /**
     * Adds a callback for taps on the message text; its return value is ignored.
     */
    public interface DAddTextClickListener extends DClickListener {
        boolean onClickContent();
    }

    /**
     * The four-argument constructor sets listener and the five-argument one sets aListener.
     * onClick checks aListener first and takes the plain path when it is null.
     */
    private class LOnClickListener implements View.OnClickListener {
        private Activity activity;
        private DAddTextClickListener aListener;
        private OverseaTipsDialog alertDialog;
        private boolean isRight = false;
        private DClickListener listener;
        private boolean isContent = false;

        public LOnClickListener(Activity activity, DClickListener listener, OverseaTipsDialog alertDialog, boolean isRight) {
            this.activity = activity;
            this.listener = listener;
            this.alertDialog = alertDialog;
            this.isRight = isRight;
        }

        public LOnClickListener(Activity activity, DAddTextClickListener listener, OverseaTipsDialog alertDialog, boolean isRight, boolean isContent) {
            this.activity = activity;
            this.aListener = listener;
            this.alertDialog = alertDialog;
            this.isRight = isRight;
            this.isContent = isContent;
        }

        /**
         * On the aListener path, isRight is checked before isContent, and a content click never
         * pops. On the plain path, a null listener means every button click pops the dialog.
         */
        public void onClick(View v) {
            if (this.aListener != null) {
                if (this.isRight) {
                    if (!this.aListener.right()) {
                        // A pop happens only when both the dialog and the activity are known; the
                        // return ends the click either way.
                        if (this.alertDialog != null && this.activity != null) {
                            DialogStack.getInstance().pop(this.activity);
                            return;
                        }
                        return;
                    }
                } else if (this.isContent) {
                    this.aListener.onClickContent();
                } else if (!this.aListener.left()) {
                    if (this.alertDialog != null && this.activity != null) {
                        DialogStack.getInstance().pop(this.activity);
                    }
                }
            } else if (this.isRight) {
                if (this.listener == null || !this.listener.right()) {
                    if (this.alertDialog != null && this.activity != null) {
                        DialogStack.getInstance().pop(this.activity);
                    }
                }
            } else if (this.listener == null || !this.listener.left()) {
                if (this.alertDialog != null && this.activity != null) {
                    DialogStack.getInstance().pop(this.activity);
                }
            }
        }
    }
}
