package com.melleria.sdk.plug.view;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.plug.utils.PolicyUtil;
import com.melleria.sdk.utils.BusinessUtil;
import com.melleria.sdk.utils.SeaResUtil;

/**
 * Privacy dialog reached from the account center. Two underlined links open the user protocol and
 * the privacy policy. Cancel asks for a second confirmation, and confirm runs back() and then the
 * confirm handler.
 */
public class AccountCenterPrivacyDialog extends BaseCommonDialog {
    private Activity mContext;
    public AccountCenterPrivacyDialog(Activity context) {
        super(context);
        mContext = context;
        setLayoutRatio(mPortraitWidthRatio, (float) 0.39,mLandscapeWidthRatio, (float) 0.845);
        setContentView("ltsea_account_center_privacy_dialog",true);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView,int index) {
                initViewAction(subView,index);
            }
        });
    }
    private void initViewAction(View subView,int index){
        // mContext comes from the constructor argument; when it is null, the sub view gets no text
        // or listeners.
        if (mContext==null){            return;        }
        TextView tvTitle = (TextView) subView.findViewById(ResUtil.getResId(this.mContext, "id", "lt_tv_dialog_content"));
        if(tvTitle != null){
            tvTitle.setText(SeaResUtil.getString("lt_privacy_common_read_protocol"));
        }
        TextView tvUserProtocol = (TextView) subView.findViewById(ResUtil.getResId(this.mContext, "id", "lt_tv_protocol_click_text"));
        if(tvUserProtocol != null){
            tvUserProtocol.getPaint().setFlags(tvUserProtocol.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
            tvUserProtocol.setText(SeaResUtil.getString("lt_privacy_common_user_protocol"));
            tvUserProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type argument is 2 for the user protocol link and 1 for the privacy
                    // link.
                    String localPolicyUrl = PolicyUtil.getPrivacyProtocolUrl(mContext, 2);
                    BusinessUtil.openSDKActivity(mContext, localPolicyUrl);
                }
            });
        }
        TextView tvPrivacy = (TextView) subView.findViewById(ResUtil.getResId(this.mContext, "id", "lt_tv_privacy_click_text"));
        if(tvPrivacy!=null){
            tvPrivacy.getPaint().setFlags(tvPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
            tvPrivacy.setText(SeaResUtil.getString("lt_privacy_common_private"));
            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String localPolicyUrl = PolicyUtil.getPrivacyProtocolUrl(mContext, 1);
                    BusinessUtil.openSDKActivity(mContext,localPolicyUrl);
                }
            });
        }
        Button btnCancel = (Button) subView.findViewById(ResUtil.getResId(mContext, "id", "lt_btn_cancel"));
        if (btnCancel != null) {
            UIUtil.setOnTouchScale(btnCancel);
            btnCancel.setText(SeaResUtil.getString("lt_android_cancel_privacy_policy_text"));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dialog is popped from the stack before the cancellation tip is
                    // requested.
                    DialogStack.getInstance().pop(mContext);
                    OverseaShowTipDialogManager.getInstance().showCancelPrivacyPolicy(mContext,new OverseaShowTipDialogManager.DClickListener(){
                        // Left confirms cancelling: it runs this dialog's cancel handler with the
                        // original button view and returns false. Right pops again and returns
                        // true.
                        public boolean left(){
                            onCancelClick(v);
                            return false;
                        }
                        public boolean right(){
                            DialogStack.getInstance().pop(mContext);
                            return true;
                        }
                    });
                }
            });
        }
        Button btnConfirm = (Button) subView.findViewById(ResUtil.getResId(this.mContext, "id", "lt_btn_confirm"));
        if (btnConfirm != null) {
            UIUtil.setOnTouchScale(btnConfirm);
            btnConfirm.setText(SeaResUtil.getString("lt_privacy_common_protocol_back"));
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is labelled as a back action: back() runs first, then the confirm
                    // handler.
                    back();
                    onConfirmClick(v);
                }
            });
        }
    }
}
