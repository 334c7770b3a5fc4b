/*
 * Keeps one process-wide stack of IDialog objects so that only the top one is visible. push hides
 * the current top and shows the new one, and pop dismisses the top and redisplays the one below
 * it. Before doing anything, push, pop, isShow and onStart store the given context as a weak
 * Activity reference and bail out if that activity is gone or destroyed; clear skips this guard.
 * Every public operation is synchronized on the singleton. The static list is created only in the
 * private constructor, so getInstance must run before any other use.
 */
package com.melleria.sdk.overseaui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.pellarix.framework.log.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DialogStack {
    private static volatile DialogStack _instance;
    /**
     * Index 0 is the bottom and the last index is the top, visible dialog.
     */
    private static volatile List<IDialog> dialogStack;
    /**
     * Overwritten by each guarded call; being weak, it does not keep a finished activity
     * reachable.
     */
    private WeakReference<Activity> mReference;

    private DialogStack() {
        dialogStack = new ArrayList<>();
    }

    public static DialogStack getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance fully visible
        // to other threads.
        if (_instance == null) {
            synchronized (DialogStack.class) {
                if (_instance == null) {
                    _instance = new DialogStack();
                }
            }
        }
        return _instance;
    }

    public synchronized void push(IDialog dialog, Context context) {
        int checkPassed = 1;
        try {
            // A non-Activity context makes the cast throw, which is logged, and mReference keeps
            // the previous call's activity, so the guard below tests that older one; a null
            // context yields a reference whose get() is null, so the guard fails.
            mReference = new WeakReference<>((Activity) context);
        } catch (Exception e) {
            MLog.e(e);
        }
        // 安全判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                (mReference == null || mReference.get() == null || mReference.get().isDestroyed())) {
            checkPassed = 0;
        }
        if (checkPassed == 0) {
            return;
        }
        if (null == dialog) {
            return;
        }

        int len = dialogStack.size();
        if (len > 0) {
            // contains uses equals, so the same dialog cannot be on the stack twice.
            if (dialogStack.contains(dialog)) {
                MLog.e("弹窗栈中已有相同的弹窗，无法添加");
                return;
            }
            // The old top is hidden before the new dialog is added, leaving exactly one dialog
            // visible.
            dialogStack.get(dialogStack.size() - 1).hide();
        }
        dialogStack.add(dialog);
        dialog.show();
    }

    public synchronized IDialog pop(Context context) {
        // 安全判断
        boolean checkPassed = true;
        try {
            mReference = new WeakReference<>((Activity) context);
        } catch (Exception e) {
            MLog.e(e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                (mReference == null || mReference.get() == null || mReference.get().isDestroyed())) {
            checkPassed = false;
        }
        if (!checkPassed) {
            return null;
        }

        int len = dialogStack.size();
        if (len < 1) {
            return null;
        }
        IDialog dialog = dialogStack.remove(len - 1);
        dialog.dismiss();
        int newLen = dialogStack.size();
        if (newLen > 0) {
            // The uncovered dialog gets display rather than show, matching the hide it received
            // when it was covered.
            dialogStack.get(newLen - 1).display();
        }
        return dialog;
    }

    public synchronized boolean isShow(IDialog dialog, Context context) {
        if (null == dialog) {
            return false;
        }
        // 安全判断
        boolean checkPassed = true;
        try {
            mReference = new WeakReference<>((Activity) context);
        } catch (Exception e) {
            MLog.e(e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                (mReference == null || mReference.get() == null || mReference.get().isDestroyed())) {
            checkPassed = false;
        }
        if (!checkPassed) {
            return false;
        }

        int len = dialogStack.size();
        if (len < 1) {
            return false;
        }
        // Only the top dialog counts as shown, compared by reference; a covered dialog returns
        // false.
        return dialogStack.get(len - 1) == dialog;
    }

    public synchronized void clear() {
        // Dismisses from top to bottom with no context guard and calls display on nothing.
        while (dialogStack.size() > 0) {
            IDialog dialog = dialogStack.remove(dialogStack.size() - 1);
            dialog.dismiss();
        }
    }

    public synchronized void onStart(Context context) {
        // 安全判断
        boolean checkPassed = true;
        try {
            mReference = new WeakReference<>((Activity) context);
        } catch (Exception e) {
            MLog.e(e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                (mReference == null || mReference.get() == null || mReference.get().isDestroyed())) {
            checkPassed = false;
        }
        if (!checkPassed) {
            return;
        }

        int len = dialogStack.size();
        // Hides everything under the top one; for example, with three dialogs, indices 0 and 1 are
        // hidden and the top is left untouched.
        if (len > 1) {
            for (int i = 0; i < len - 1; i++) {
                dialogStack.get(i).hide();
            }
        }
    }
}
