package com.melleria.sdk.plug.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.plug.utils.PolicyUtil;
import com.melleria.sdk.plug.utils.ReportPolicyUtil;
import com.melleria.sdk.utils.BusinessUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;

/**
 * @Description: 隐私与服务条款协议
 */
public class SeaPolicyProtocolsDialog extends BaseCommonDialog {
    /**
     * Starts false and is written only by the setAgreement callback; confirm proceeds only while
     * it is true.
     */
    private boolean isAgreement = false;
    private Activity mContext;

    public SeaPolicyProtocolsDialog(Activity context) {
        super(context);
        mContext = context;
        setLayoutRatio(mPortraitWidthRatio, (float) 0.39,mLandscapeWidthRatio, (float) 0.845);
        // One callback serves both back and close, so either way out reports disagreement with the
        // first policy. Its argument is ignored.
        SingleCall callback = new SingleCall() {
            @Override
            public void call(Object data) {
                ReportPolicyUtil.getInstance().reportDisagreeFirstPolicy(context);
            }
        };
        setBackListener(callback);
        setCloseListener(callback);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView,int index) {
                initViewAction(subView,index);
            }
        });
        setContentView("ltsea_privacy_dialog",true);
    }

    private void initViewAction(View subView,int index) {
        if (mContext == null) { return; }
        // Any exception is logged and skips the remaining bindings. If setAgreement is never
        // reached, isAgreement stays false and confirm only shows the toast.
        try {
            TextView tvTitle = (TextView) subView.findViewById(ResUtil.getResId(this.mContext, "id", "lt_tv_dialog_content"));
            if(tvTitle != null){
                tvTitle.setText(SeaResUtil.getString("lt_privacy_common_read_protocol"));
            }
            TextView tvUserProtocol = (TextView) subView.findViewById(ResUtil.getResId(this.mContext,
                    "id", "lt_tv_protocol_click_text"));
            if(tvUserProtocol != null){
                tvUserProtocol.getPaint().setFlags(tvUserProtocol.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
                tvUserProtocol.setText(SeaResUtil.getString("lt_privacy_common_user_protocol"));
                tvUserProtocol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 2 selects the user protocol and 1 the privacy link. Both links open
                        // through this class's openSDKActivity, not BusinessUtil directly.
                        String localPolicyUrl = PolicyUtil.getPrivacyProtocolUrl(mContext,
                                2);
                        openSDKActivity(mContext, localPolicyUrl);
                    }
                });
            }
            TextView tvPrivacy = (TextView) subView.findViewById(ResUtil.getResId(this.mContext,
                    "id", "lt_tv_privacy_click_text"));
            if(tvPrivacy!=null){
                tvPrivacy.getPaint().setFlags(tvPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
                tvPrivacy.setText(SeaResUtil.getString("lt_privacy_common_private"));
                tvPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String localPolicyUrl = PolicyUtil.getPrivacyProtocolUrl(mContext,
                                1);
                        openSDKActivity(mContext, localPolicyUrl);
                    }
                });
            }
            Button btnConfirm = (Button) subView.findViewById(ResUtil.getResId(this.mContext,
                    "id", "lt_btn_confirm"));
            if (btnConfirm != null) {
                UIUtil.setOnTouchScale(btnConfirm);
                btnConfirm.setText(SeaResUtil.getString("lt_other_common_ok"));
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without agreement, confirm only shows a toast and onConfirmClick is not
                        // called.
                        if (isAgreement){
                            onConfirmClick(view);
                        }else {
                            Toast.makeText(mContext, SeaResUtil.getString("lt_android_login_agreement_privacy"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            Button btnCancel = (Button) subView.findViewById(ResUtil.getResId(this.mContext,
                    "id", "lt_btn_cancel"));
            if (btnCancel != null) {
                // Hidden when the refuse switch is off, but still labelled and bound.
                if (!PolicyUtil.isShowRefuseSwitch()){ btnCancel.setVisibility(View.GONE); }
                UIUtil.setOnTouchScale(btnCancel);
                btnCancel.setText(SeaResUtil.getString("lt_privacy_common_protocol_back"));
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disagreement is reported before the cancel handler runs, the same report
                        // the back and close paths send.
                        ReportPolicyUtil.getInstance().reportDisagreeFirstPolicy(mContext);
                        onCancelClick(view);
                    }
                });
            }
            // Bound last; the callback only stores the flag read by confirm and by the icon
            // toggle.
            setAgreement(mContext, subView, new SingleCall<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    isAgreement = aBoolean;
                }
            });
        } catch (Exception e) {
            MLog.e("SeaPolicyProtocolsDialog_initViewAction_error:",e);
        }
    }

    /**
     * If the icon is missing, callBack never runs and agreement stays false. If
     * isNeedCheckPrivacy() returns true, the icon is hidden and agreement is reported as true at
     * once.
     */
    private void setAgreement(Context context, View view, SingleCall<Boolean> callBack) {
        try {
            ImageView agreementBtn = (ImageView) view.findViewById(ResUtil.getResId(context,
                    "id", "lt_iv_privacy_check_icon"));
            if (agreementBtn != null) {
                if (PolicyUtil.isNeedCheckPrivacy()){
                    agreementBtn.setVisibility(View.GONE);
                    callBack.call(true);
                    return;
                }

                // The unticked image matches isAgreement starting false.
                agreementBtn.setImageResource(ResUtil.getMipmapId(context,"lt_terms_radio_normal"));

                agreementBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toggle reads the outer isAgreement; icon and flag stay in step only
                        // because callBack writes that field.
                        if (isAgreement) {
                            agreementBtn.setImageResource(ResUtil.getMipmapId(context,
                                    "lt_terms_radio_normal"));
                            callBack.call(false);
                        } else {
                            agreementBtn.setImageResource(ResUtil.getMipmapId(context,
                                    "lt_terms_radio_selected"));
                            callBack.call(true);
                        }
                    }
                });
            }
        } catch (Exception e) {
            MLog.e("SeaPolicyProtocolsDialog_setAgreement_error:",e);
            // The error is logged and a long toast is shown; callBack may never have run, leaving
            // confirm blocked.
            Toast.makeText(context, SeaResUtil.getString("lt_android_exception_happened_tips"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When isXiaomiEleven() holds and isShowLocalPolicy() is false, the URL goes to openUrlOut.
     * Every other case uses the SDK activity.
     */
    private void openSDKActivity(Context context, String url) {
        if (BusinessUtil.isXiaomiEleven() && !PolicyUtil.isShowLocalPolicy()){
            BusinessUtil.openUrlOut(context, url);
        }else {
            BusinessUtil.openSDKActivity(context, url);
        }
    }
}
