/*
 * A DialogFragment whose window size is a fraction of the screen, chosen per orientation from
 * ratios set before it is shown. onCreateView() reads the screen orientation from the game
 * configuration, turns the ratios into mWidth and mHeight, applies the cancel flags and back-key
 * handling, and inflates a layout found by name; onStart() then applies the stored size to the
 * window. show() and dismiss() add and remove the fragment with commits that allow state loss,
 * while hide() and display() only toggle the window. Listeners report view creation, cancel and
 * dismiss, and resume and pause to the owner.
 */
package com.melleria.sdk.overseaui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.melleria.base.constant.ResId;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.config.ConfigService;
import com.melleria.sdk.utils.PhoneUtil;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;

public class CustomScaleDialog extends DialogFragment {

    /**
     * Dialog types for newInstance(); any value other than DIALOG_TYPE_WITH_LOGO gets the NORMAL
     * sizing.
     */
    public static final int DIALOG_TYPE_WITH_LOGO = 0;
    public static final int DIALOG_TYPE_NORMAL = 1;
    /**
     * Used as the fragment tag when show() adds the dialog.
     */
    protected String mDialogName = "CustomScaleDialog";

    private IOnCreateViewListener mOnCreateViewListener;
    private CancelDismissListener mCancelDismissListener;

    private String mContentViewName;

    private int mWidth;
    private int mHeight;
    /**
     * Fractions of the screen width or height, mapped to sizes in onCreateView(); -1 means
     * WRAP_CONTENT.
     */
    private float mPortraitWidthRatio = -1f;
    private float mPortraitHeightRatio = -1F;
    private float mLandscapeWidthRatio = -1f;
    private float mLandscapeHeightRatio = -1f;
    /**
     * Width-to-height ratio; 0 or less leaves both sizes as the ratios computed them.
     */
    private float mRatio = 0f;
    /**
     * 1 for portrait and 0 otherwise; set in onCreateView(), so it reads 0 before the view exists.
     */
    public int mScreenOrientation;
    private boolean isAutoAdaptLayout = false;
    private boolean mIsCanCancel = false;
    private boolean mIsCanceledOnTouchOutside = false;

    /**
     * Both types use 0.89 of the width in portrait; with the logo the landscape width is 0.80,
     * otherwise WRAP_CONTENT, and heights always wrap their content.
     */
    public static CustomScaleDialog newInstance(Context ctx, int dialogType) {
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, ResUtil.getResId(ctx, "style", ResId.id.lt_common_dialog_style));
        if (dialogType == DIALOG_TYPE_WITH_LOGO) {
            dialog.setLayoutRatio(0.89f, -1, 0.80f, -1f);
        } else {
            dialog.setLayoutRatio(0.89f, -1, -1f, -1f);
        }
        return dialog;
    }

    public CustomScaleDialog() {
        // Frameless with the default theme; newInstance() replaces the theme with the SDK dialog
        // style.
        setStyle(STYLE_NO_FRAME, 0);
    }

    /**
     * The name is resolved in onCreateView(); with auto adapt off, a suffix for the orientation is
     * appended.
     */
    public void setContentView(String contentViewName, boolean isAutoAdaptLayout) {
        this.isAutoAdaptLayout = isAutoAdaptLayout;
        mContentViewName = contentViewName;
    }

    /**
     * 设置Dialog的tag，添加到FragmentManager时使用
     *
     * @param dialogName
     */
    public void setDialogName(String dialogName) {
        mDialogName = dialogName;
    }

    public String getDialogName() {
        return mDialogName;
    }

    /**
     * 设置布局大小占屏幕比例
     *
     * @param width     0-1 为占比例，小于等于0为WRAP_CONTENT，大于1为MATCH_PARENT
     * @param height    0-1 为占比例，小于等于0为WRAP_CONTENT，大于等于1为MATCH_PARENT
     * @param landWidth 0-1 为占比例，小于等于0为WRAP_CONTENT，大于1为MATCH_PARENT
     */
    public void setLayoutRatio(float width, float height, float landWidth, float landHeight) {
        mPortraitWidthRatio = width;
        mPortraitHeightRatio = height;
        mLandscapeWidthRatio = landWidth;
        mLandscapeHeightRatio = landHeight;
    }

    /**
     * 设置布局大小占屏幕比例
     *
     * @param width     0-1 为占比，小于等于0为WRAP_CONTENT，大于1为MATCH_PARENT
     * @param height    0-1 为占比，小于等于0为WRAP_CONTENT，大于等于1为MATCH_PARENT
     * @param landWidth 0-1 为占比，小于等于0为WRAP_CONTENT，大于1为MATCH_PARENT
     * @param ratio     width/height 设置宽高比(大于0的数值)，WRAP_CONTENT是，width和height中的一个是WRAP_CONTENT，另一个设置生效占比
     */
    public void setLayoutRatio(float width, float height, float landWidth, float landHeight, float ratio) {
        mPortraitWidthRatio = width;
        mPortraitHeightRatio = height;
        mLandscapeWidthRatio = landWidth;
        mLandscapeHeightRatio = landHeight;
        mRatio = ratio;
    }

    public void setCancelDismissListener(CancelDismissListener cancelDismissListener) {
        mCancelDismissListener = cancelDismissListener;
    }

    public void setLifeCycleListener(LifeCycleListener lifeCycleListener) {
        mLifeCycleListener = lifeCycleListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // mWidth and mHeight were computed in onCreateView(), which runs before onStart() in
            // the fragment lifecycle.
            dialog.getWindow().setLayout(mWidth, mHeight);
        }
    }

    private LifeCycleListener mLifeCycleListener;

    @Override
    public void onResume() {
        super.onResume();
        // Each resume is reported to the shared DialogStack with the host activity before the
        // owner's listener runs.
        DialogStack.getInstance().onStart(getActivity());
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onPause();
        }
    }

    /**
     * Shows again a window hidden by hide(); the fragment stays attached throughout.
     */
    public void display() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.show();
        }
    }

    public void hide() {
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        if (dialog.getWindow() != null) {
            // The soft keyboard is closed through the decor view's window token before the window
            // is hidden.
            hideKeyboard(dialog.getWindow().getDecorView());
        }

        dialog.hide();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        try {
            //设置当前Dialog为竖屏或者横屏
            String orientation = ConfigService.getService().getGameInfo().getScreenOrientation();
            //设置屏幕宽高占比
            DisplayMetrics metrics = new DisplayMetrics();
            // Metrics of the activity's default display; every pixel size below is a fraction of
            // these.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Only the value "1" selects portrait sizing; every other value uses the landscape
            // ratios.
            if (orientation.equalsIgnoreCase("1")) {
                // 1 为竖屏
                mScreenOrientation = 1;
                //设置宽度占比
                if (mPortraitWidthRatio <= 0) {
                    mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
                } else if (mPortraitWidthRatio > 1) {
                    mWidth = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    // Ratios up to 1 give a truncated pixel width, e.g. 0.89 of 1080 px is 961 px;
                    // a width ratio of exactly 1 therefore gives the full pixel width, while a
                    // height ratio of 1 already means MATCH_PARENT.
                    mWidth = (int) (metrics.widthPixels * mPortraitWidthRatio);
                }
                //设置高度占比
                if (mPortraitHeightRatio <= 0) {
                    mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
                } else if (mPortraitHeightRatio >= 1) {
                    mHeight = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    // Ratios between 0 and 1 give a pixel height, e.g. 0.5 of 2340 px is 1170 px.
                    mHeight = (int) (metrics.heightPixels * mPortraitHeightRatio);
                }
            } else {
                // 0 为横屏
                mScreenOrientation = 0;
                //设置宽度占比
                if (mLandscapeWidthRatio <= 0) {
                    mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
                } else if (mLandscapeWidthRatio > 1) {
                    mWidth = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    mWidth = (int) (metrics.widthPixels * mLandscapeWidthRatio);
                }
                //设置高度占比
                if (mLandscapeHeightRatio <= 0) {
                    mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
                } else if (mLandscapeHeightRatio >= 1) {
                    mHeight = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    mHeight = (int) (metrics.heightPixels * mLandscapeHeightRatio);
                }
            }
            // MATCH_PARENT and WRAP_CONTENT are negative, so "> 0" means a pixel size was
            // computed; with a width of 961 px and ratio 1.5, a wrapped height becomes 640 px. If
            // both sizes are fixed, or neither is, the ratio is ignored.
            if (mRatio > 0) {
                if (mWidth > 0 && mHeight == WindowManager.LayoutParams.WRAP_CONTENT) {
                    mHeight = (int) (mWidth / mRatio);
                } else if (mHeight > 0 && mWidth == WindowManager.LayoutParams.WRAP_CONTENT) {
                    mWidth = (int) (mHeight * mRatio);
                }
            }
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Without a layout name no view is inflated and the dim behind the window is
                // turned off, leaving an empty, undimmed dialog.
                if (PreCheck.isAnyBlankOrNull(mContentViewName)) {
                    dialog.getWindow().setDimAmount(0);
                    return null;
                }
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back key-down events are always consumed; only when cancelable does the
                        // press do anything, running the back listener or, if there is none,
                        // dismissing with state loss allowed.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (mIsCanCancel) {
                                if (mBackListener != null) {
                                    mBackListener.call(null);
                                } else {
                                    dismissAllowingStateLoss();
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
                // Flags set earlier through setCancelable() and setCanceledOnTouchOutside() reach
                // the dialog here, since getDialog() may have been null when they were set.
                dialog.setCancelable(mIsCanCancel);
                dialog.setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);
            }
            Activity activity = getActivity();
            int layoutId;
            // E.g. the name "login" loads layout "login" with auto adapt on, otherwise
            // "login_portrait" or "login_landscape" according to mScreenOrientation.
            if (isAutoAdaptLayout) {
                layoutId = ResUtil.getResId(activity, "layout", mContentViewName);
            } else {
                if (mScreenOrientation == 1) {
                    layoutId = ResUtil.getResId(activity, "layout", mContentViewName + "_portrait");
                } else {
                    layoutId = ResUtil.getResId(activity, "layout", mContentViewName + "_landscape");
                }
            }
            final View view = inflater.inflate(layoutId, container, false);
            // Replaces the params the inflater took from the layout file's root, so width and
            // height declared there are not used.
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // Runs before the view is returned, so a listener such as BaseCommonDialog can find
            // and wire child views.
            if (mOnCreateViewListener != null) {
                mOnCreateViewListener.setViewAction(view, mScreenOrientation);
            }
            return view;
        } catch (Exception e) {
            // Any exception during sizing or inflation is logged and null is returned, so the
            // dialog shows no content.
            MLog.e(e);
        }
        return null;
    }

    public void setOnCreateViewListener(IOnCreateViewListener onCreateViewListener) {
        mOnCreateViewListener = onCreateViewListener;
    }

    @SuppressLint("CommitTransaction")
    public void show(Activity activity) {
        try {
            FragmentManager fm = activity.getFragmentManager();
            // When already added, only a show transaction is made; otherwise a remove is committed
            // before the add with mDialogName as tag, each commit allowing state loss so it can
            // run after the activity has saved its state.
            if (this.isAdded()) {
                fm.beginTransaction().show(CustomScaleDialog.this).commitAllowingStateLoss();
            } else {
                fm.beginTransaction().remove(CustomScaleDialog.this).commitAllowingStateLoss();
                fm.beginTransaction().add(CustomScaleDialog.this, mDialogName).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Errors from the fragment manager are logged, not thrown.
            MLog.e(e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Full-screen mode is set on the host activity before removal, even when the dialog is
            // not added.
            PhoneUtil.setFullScreen(getActivity());
        } catch (Exception e) {
            MLog.e(e);
        }
        if (this.isAdded()) {
            // On API 24 and above the removal is committed synchronously with
            // commitNowAllowingStateLoss(), which older APIs lack; there
            // dismissAllowingStateLoss() is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(CustomScaleDialog.this);
                ft.commitNowAllowingStateLoss();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Copies only the five sizing values onto the given dialog; content name, flags and listeners
     * are not copied.
     */
    public void cloneDialog(CustomScaleDialog dialog) {
        if (dialog == null) {
            return;
        }
        dialog.setLayoutRatio(mPortraitWidthRatio, mPortraitHeightRatio,
                mLandscapeWidthRatio, mLandscapeHeightRatio, mRatio);
    }

    public interface IOnCreateViewListener {

        void setViewAction(View view, int screenOrientation);
    }

    public interface CancelDismissListener {
        void onCancel();

        void onDismiss();
    }

    /**
     * Both callbacks run after the framework's own handling.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCancelDismissListener != null) {
            mCancelDismissListener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mCancelDismissListener != null) {
            mCancelDismissListener.onDismiss();
        }
    }

    public interface LifeCycleListener {

        void onResume();

        void onPause();
    }

    /**
     * Hides the soft keyboard of the view's window; HIDE_NOT_ALWAYS leaves a keyboard the user
     * opened explicitly, and any failure is only logged.
     */
    public static void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Read by the back-key handler at key time, so setting it after the view exists still takes
     * effect.
     */
    private SingleCall<Object> mBackListener;

    public void setBackListener(SingleCall backCall) {
        mBackListener = backCall;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // The flag is also read by the back-key handler, so it governs back presses as well as the
        // framework's own cancel handling.
        mIsCanCancel = cancelable;
        if (getDialog() != null) {
            getDialog().setCancelable(mIsCanCancel);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mIsCanceledOnTouchOutside = canceledOnTouchOutside;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);
        }
    }
}
