/*
 * Shows a plain Dialog with a transparent window and a progress layout loaded by name through
 * ResUtil, plus an optional message line. setMessage shows the text when it is non-empty, hides
 * the line otherwise, and returns the dialog for chaining.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleria.base.constant.ResId;
import com.melleria.base.utils.ResUtil;

public class CustomProgressDialog extends Dialog {

    private TextView tvMessage;
    public CustomProgressDialog(Context context) {
        super(context, ResUtil.getResId(context, "style", "CustomProgressDialog"));
        // The transparent window background lets only the inflated layout show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = LayoutInflater.from(context).inflate(ResUtil.getResId(context, "layout", "lt_dialog_custom_progress"), null);
        tvMessage = view.findViewById(ResUtil.getResId(context, "id", ResId.id.lt_tv_message));
        // The layout is added filling the window in both dimensions.
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CustomProgressDialog setMessage(String msg) {
        // Null or empty text hides the message view entirely, rather than leaving a blank line.
        if (!TextUtils.isEmpty(msg)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(msg);
        } else {
           tvMessage.setVisibility(View.GONE);
        }
        return this;
    }
}
