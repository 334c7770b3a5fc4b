/*
 * Builds a standard dialog with back and close buttons on top of CustomScaleDialog, holding its
 * settings until the inner dialog exists. Callers set layout ratios, listeners and button options,
 * then call setContentView(), which creates the CustomScaleDialog, copies the stored ratios and
 * flags into it and registers initCommonView() to run when the layout is inflated. The back and
 * close buttons are wired there and call back() and close(), which run the caller's listener or
 * else pop the top of the shared DialogStack. show(), hide(), display() and dismiss() do nothing
 * until setContentView() has been called.
 */
package com.melleria.sdk.overseaui.base;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.pellarix.framework.callback.SingleCall;

import java.util.concurrent.Callable;

public class BaseCommonDialog implements IDialog {

    private Activity mActivity;
    /**
     * Null until setContentView(); the show and hide methods and the forwarding setters check it.
     */
    private CustomScaleDialog mDialog;
    private Callable<Object> mContentCallable;
    private SingleCall<Object> mBackListener;
    private SingleCall<Object> mCloseListener;
    /**
     * These three are read only when the layout is inflated, so changes after that do not reach
     * buttons already on screen.
     */
    private int mCloseVisible = View.VISIBLE;
    private int mBackVisible = View.VISIBLE;
    private int mCloseImageResource;

    private IOnCreateSubViewListener mOnCreateSubViewListener;

    private ImageView mIvBack;
    private ImageView mIvClose;

    /**
     * Default size is 0.88 of the screen width in portrait, e.g. 950 px on a 1080 px wide screen,
     * and 0.47 in landscape; -1 heights become WRAP_CONTENT in CustomScaleDialog.
     */
    protected float mPortraitWidthRatio = 0.88f;
    protected float mPortraitHeightRatio = -1;
    protected float mLandscapeWidthRatio = 0.47f;
    protected float mLandscapeHeightRatio = -1;
    protected SingleCall<Object> mCancelCall;
    protected SingleCall<Object> mConfirmCall;

    private boolean mIsCanCancel = false;
    /**
     * Starts true, so hide() before the first show() does nothing.
     */
    private boolean mIsHidden = true;
    private boolean mIsCanceledOnTouchOutside = false;

    public BaseCommonDialog() {
    }

    public BaseCommonDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Valid only after setContentView(); the inner dialog sets the value when its view is created,
     * 1 for portrait and 0 otherwise.
     */
    public int getScreenOrientation() {
        return mDialog.mScreenOrientation;
    }

    public void setContentView(String contentViewName, boolean isAutoAdaptLayout) {
        // A new inner dialog on each call; the NORMAL type's landscape width is replaced on the
        // next line by this class's ratios, so landscape becomes 0.47 of the width instead of
        // WRAP_CONTENT.
        mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.DIALOG_TYPE_NORMAL);
        mDialog.setLayoutRatio(mPortraitWidthRatio, mPortraitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int screenOrientation) {
                initCommonView(view, screenOrientation);
            }
        });
        // Only stores the layout name; inflation and the call to initCommonView() come later, when
        // the fragment creates its view.
        mDialog.setContentView(contentViewName, isAutoAdaptLayout);
        // Settings made before the dialog existed are handed to it now.
        mDialog.setCancelable(mIsCanCancel);
        mDialog.setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);
        mDialog.setBackListener(mBackListener);
    }


    /**
     * Runs on every inflation of the layout, so the buttons are looked up again and take the
     * visibility, icon and listeners stored at that moment.
     */
    private void initCommonView(View view, int screenOrientation) {
        // 标题栏
        mIvBack = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_iv_dialog_back"));
        mIvClose = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_iv_dialog_close"));
        UIUtil.setOnTouchScale(mIvBack, mIvClose);

        // Either button may be absent from a given layout, so each is configured only when found.
        if (mIvBack != null) {
            mIvBack.setVisibility(mBackVisible);
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }
        if (mIvClose != null) {
            // 0 is never a valid resource id, so it means keeping the image set in the layout.
            if (mCloseImageResource != 0) {
                mIvClose.setImageResource(mCloseImageResource);
            }

            mIvClose.setVisibility(mCloseVisible);
            mIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        // Called last so the caller's code sees the finished title bar and can override it.
        if (mOnCreateSubViewListener != null) {
            mOnCreateSubViewListener.setSubViewAction(view, screenOrientation);
        }
    }

    /**
     * Only stores the values; the inner dialog receives them in setContentView(), so this must
     * come before that call to take effect.
     */
    protected void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
        mPortraitWidthRatio = portraitWidthRatio;
        mPortraitHeightRatio = portraitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener onCreateSubViewListener) {
        mOnCreateSubViewListener = onCreateSubViewListener;
    }

    public void setBackVisible(int backVisible) {
        mBackVisible = backVisible;
    }

    public void setCloseVisible(int closeVisible) {
        mCloseVisible = closeVisible;
    }

    public void setContentListener(Callable<Object> contentCallable) {
        mContentCallable = contentCallable;
    }

    /**
     * The cancel and confirm listeners are not attached to any view here; they run only through
     * onCancelClick() and onConfirmClick().
     */
    public void setCancelListener(SingleCall cancelCall) {
        mCancelCall = cancelCall;
    }

    protected void onCancelClick(Object newValue) {
        if (mCancelCall != null) {
            mCancelCall.call(newValue);
        }
    }

    public void setConfirmListener(SingleCall confirmCall) {
        mConfirmCall = confirmCall;
    }

    protected void onConfirmClick(Object newValue) {
        if (mConfirmCall != null) {
            mConfirmCall.call(newValue);
        }
    }

    /**
     * Forwarded so the inner dialog's back-key handling uses the same listener as the back button.
     */
    public void setBackListener(SingleCall backCall) {
        mBackListener = backCall;
        if (mDialog != null) {
            mDialog.setBackListener(backCall);
        }
    }

    public void setCloseIcon(int imageResource) {
        mCloseImageResource = imageResource;
    }

    /**
     * Not forwarded; close() reads it at click time.
     */
    public void setCloseListener(SingleCall closeCall) {
        mCloseListener = closeCall;
    }

    /**
     * With no listener set, back pops the DialogStack for this activity; close() has the same
     * fallback.
     */
    public void back() {
        if (mBackListener != null) {
            mBackListener.call(null);
        } else {
            DialogStack.getInstance().pop(mActivity);
        }
    }

    public void close() {
        if (mCloseListener != null) {
            mCloseListener.call(null);
        } else {
            DialogStack.getInstance().pop(mActivity);
        }
    }

    public void setCancelable(boolean isCanCancel) {
        mIsCanCancel = isCanCancel;
        if (mDialog != null) {
            mDialog.setCancelable(mIsCanCancel);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mIsCanceledOnTouchOutside = canceledOnTouchOutside;
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    /**
     * Clears the whole shared DialogStack, not only this dialog.
     */
    public void cleanAll() {
        DialogStack.getInstance().clear();
    }

    @Override
    public void show() {
        if (mDialog != null) {
            // Marks the dialog visible so a later hide() takes effect.
            mIsHidden = false;
            mDialog.show(mActivity);
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void hide() {
        // The flag stops repeated hides from calling into the inner dialog again.
        if (mDialog != null && !mIsHidden) {
            mIsHidden = true;
            mDialog.hide();
        }
    }

    /**
     * Shows a hidden window again without adding the fragment anew, unlike show().
     */
    @Override
    public void display() {
        if (mDialog != null) {
            mIsHidden = false;
            mDialog.display();
        }
    }

    public interface IOnCreateSubViewListener {

        void setSubViewAction(View view, int screenOrientation);
    }
}
