/*
 * Shows a general tip dialog with a title, a message and a left and right button, configured
 * through setters before the base class reports its created sub-view to initView. initView fills
 * in the texts and can turn part of the message into a coloured clickable span. It then either
 * measures the short buttons through UIUtil.isTextEllipsis and switches to a long-button area when
 * that reports true, or forces the long area when auto sizing is off and isLongBtn is set.
 * initButtonAction wires listeners to whichever buttons the fields currently point to, and it runs
 * again after a switch.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 海外sdk多功能提示框
 *
 */
public class OverseaTipsDialog extends BaseCommonDialog {
    private String title;
    private String msg;
    private String mConfirmButtonText;
    private String mCancelButtonText;
    private Activity mContext;

    private View.OnClickListener mConfirmButtonListener;
    private View.OnClickListener mCancelButtonListener;
    private View.OnClickListener msgListener;

    private Button mBtnCancel;
    private Button mBtnConfirm;
    private LinearLayout mLlShortButtonArea;
    private LinearLayout mLlLongButtonArea;

    /**
     * When true and mClickContent is non-blank, the message is rendered with a clickable span
     * instead of plain text.
     */
    private boolean mNeedClickContent = false;
    /**
     * When true, initButtonAction hides the left (cancel) button.
     */
    private boolean mNoRight = false;
    private String mClickContent;
    /**
     * Auto sizing defaults to on; isLongBtn is consulted only when auto sizing is turned off via
     * setBtn.
     */
    private boolean mNeedAutoBtn = true;
    private boolean isLongBtn = true;

    public OverseaTipsDialog(Activity context, boolean noRight) {
        super(context);
        mContext = context;
        this.mNoRight = noRight;
        // Only this constructor sets the layout ratio; the four-argument one leaves it at whatever
        // the base class uses.
        setLayoutRatio(mPortraitWidthRatio, -1, mLandscapeWidthRatio, mLandscapeHeightRatio);
        setContentView("ltsea_common_dialog", true);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int direction) {
                initView(subView);
            }
        });
    }

    public OverseaTipsDialog(Activity context, boolean noRight, boolean needClickContent, String clickContent) {
        super(context);
        mContext = context;
        this.mNeedClickContent = needClickContent;
        this.mClickContent = clickContent;
        this.mNoRight = noRight;
        setContentView("ltsea_common_dialog", true);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int direction) {
                initView(subView);
            }
        });
    }

    /**
     * Replaces every newline with a space, for example "a\nb" becomes "a b"; null gives an empty
     * string.
     */
    public static String replaceAllBlank(String str) {
        String reault = "";
        if (str != null) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            reault = m.replaceAll(" ");
        }
        return reault;
    }

    private void initView(final View subView) {
        if (mContext == null) {
            return;
        }

        try {
            mLlShortButtonArea = subView.findViewById(ResUtil.getResId(mContext, "id", "lt_ll_short_button_area"));
            mLlLongButtonArea = subView.findViewById(ResUtil.getResId(mContext, "id", "lt_ll_long_button_area"));
            TextView tvTitle = subView.findViewById(ResUtil.getResId(mContext, "id", "lt_tv_dialog_title"));
            TextView tvTip = subView.findViewById(ResUtil.getResId(mContext, "id", "lt_tv_dialog_content"));
            mBtnCancel = (Button) subView.findViewById(ResUtil.getResId(mContext, "id", "lt_btn_cancel"));
            mBtnConfirm = (Button) subView.findViewById(ResUtil.getResId(mContext, "id", "lt_btn_confirm"));
            if (tvTitle != null) {
                tvTitle.setText(title);
            }

            if (tvTip != null) {
                if (mNeedClickContent && !PreCheck.isAnyBlank(mClickContent)) {
                    setClickMsg(tvTip);
                } else {
                    tvTip.setText(msg);
                }
            }

            // Both button texts must be set before the view is built; a null text throws here, and
            // the catch below then logs it.
            mBtnCancel.setText(mCancelButtonText.replace("\n", " "));
            mBtnConfirm.setText(mConfirmButtonText.replace("\n", " "));

            //多余一行显示TextView
            if (mNeedAutoBtn) {
                UIUtil.isTextEllipsis(new OptCallBack() {
                    @Override
                    public void onComplete(Object in, Object... out) {
                        // The long-button area is used only when the callback reports Boolean
                        // true.
                        if (in.equals(true)) {
                            showLongButton(subView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // nothing
                    }
                }, mBtnCancel, mBtnConfirm);
            } else if (isLongBtn) {
                showLongButton(subView);
            }

            // This wires the short buttons first; if showLongButton runs, it repoints the fields
            // and calls this again for the long buttons.
            initButtonAction();
        } catch (Exception ex) {
            // Any failure is only logged, so the dialog may show partly filled.
            MLog.e(ex);
        }
    }

    public OverseaTipsDialog setTitle(String title) {
        // Newlines in the title are flattened to spaces when it is stored, not when it is shown.
        this.title = replaceAllBlank(title);
        return this;
    }

    public OverseaTipsDialog setMessage(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * Unlike the other setters, this one does not return the dialog, so it cannot be chained.
     */
    public void setBtn(boolean auto, boolean isLong) {
        mNeedAutoBtn = auto;
        isLongBtn = isLong;
    }

    /**
     * The listener fires only if the dialog was built with needClickContent true and a non-blank
     * clickContent; otherwise the message is plain text.
     */
    public void setMessage(String msg, View.OnClickListener clickListener) {
        this.msg = msg;
        this.msgListener = clickListener;
    }

    public OverseaTipsDialog setLeftButton(String text, View.OnClickListener listener) {
        this.mCancelButtonText = text;
        mCancelButtonListener = listener;
        return this;
    }

    public OverseaTipsDialog setRightButton(String text, View.OnClickListener listener) {
        this.mConfirmButtonText = text;
        mConfirmButtonListener = listener;
        return this;
    }

    private void setClickMsg(TextView tv) {
        try {
            SpannableString spannableString = new SpannableString(msg);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (msgListener != null) {
                        msgListener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the default underline, so the link is marked by colour alone.
                    ds.setUnderlineText(false);
                }
            };

            // Because setClickMsg is called only with a non-blank mClickContent, start and size
            // normally come from it; for example, msg "Read the Help page" with "Help" gives start
            // 9 and size 4, so the span covers [9, 13).
            int size = 4;
            int start = 0;
            if (!PreCheck.isAnyBlank(mClickContent)) {
                size = mClickContent.length();
                start = msg.indexOf(mClickContent);
            }
            // If the phrase is not in msg, start becomes 0 and the first size characters are
            // highlighted instead.
            if (start < 0) start = 0;

            ForegroundColorSpan fcSpan = new ForegroundColorSpan(mContext.getResources().getColor(ResUtil.getResId(mContext, "color", "lt_ovsea_text_help_color")));
            try {
                // When msg is no longer than size, the whole message becomes the span.
                if (msg.length() <= size) {
                    spannableString.setSpan(fcSpan, 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(clickSpan, 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(fcSpan, start, size + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(clickSpan, start, size + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception ex) {
                MLog.e(ex);
            }

            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(spannableString);
        } catch (Exception ex) {
            MLog.e(ex);
        }
    }

    /**
     * The switch happens only if both areas were found; the button fields are then repointed to
     * the long-text buttons.
     */
    private void showLongButton(View subView) {
        if (mLlShortButtonArea != null && mLlLongButtonArea != null) {
            mLlShortButtonArea.setVisibility(View.GONE);
            mLlLongButtonArea.setVisibility(View.VISIBLE);

            mBtnCancel = (Button) subView.findViewById(ResUtil.getResId(mContext, "id", "lt_btn_cancel_long_text"));
            mBtnConfirm = (Button) subView.findViewById(ResUtil.getResId(mContext, "id", "lt_btn_confirm_long_text"));

            mBtnCancel.setText(mCancelButtonText.replace("\n", " "));
            mBtnConfirm.setText(mConfirmButtonText.replace("\n", " "));

            initButtonAction();
        }
    }

    private void initButtonAction() {
        UIUtil.setOnTouchScale(mBtnCancel, mBtnConfirm);
        if (mBtnCancel != null) {
            // mNoRight hides the left button, but its listener is still attached.
            if (mNoRight) mBtnCancel.setVisibility(View.GONE);
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is invoked directly, so setLeftButton must have supplied one.
                    mCancelButtonListener.onClick(v);
                }
            });
        }

        if (mBtnConfirm != null) {
            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Likewise, setRightButton must have supplied a listener before this is
                    // tapped.
                    mConfirmButtonListener.onClick(v);
                }
            });
        }
    }
}
