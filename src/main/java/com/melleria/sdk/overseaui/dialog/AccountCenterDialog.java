/*
 * Builds the account center dialog in two parts. The header holds the title, a close button, a
 * user name or guest label, the user ID, a switch-account button and the SDK version. Below it is
 * a panel of action rows created through AccountCenterListAdapter. Switch and bind actions are
 * passed to the caller's SingleCall as JSON with a "type" key; other rows open plugin screens, a
 * tip dialog or an external deletion page. Closing goes through DialogStack.pop, and a static
 * timestamp throttles clicks across all instances.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melleria.base.constant.BaseConstant;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.AccountConfig;
import com.melleria.config.entity.CustomerServiceConfig;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.view.AccountCenterListAdapter;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.utils.BusinessUtil;
import com.melleria.sdk.utils.LanguageUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// 账号中心
public class AccountCenterDialog extends BaseCommonDialog {
    private Activity mActivity;
    private UserBean mUserBean;
    /**
     * Gets JSON such as {"type":"switch"}; the switch button skips the call when this is null.
     */
    private SingleCall mAccountManagerCall;
    /**
     * Set only when the ID text view is found.
     */
    private String mUserId;
    /**
     * Minimum milliseconds between two accepted clicks.
     */
    protected int mClickTimeout = 1000;
    /**
     * Static, so an accepted click in any instance blocks clicks in every instance for the
     * timeout; starting at 0 lets the first click pass.
     */
    private static volatile long mLastClickTime = 0L;

    public AccountCenterDialog(final Activity activity, final UserBean userBean, SingleCall accountManagerCall) {
        super(activity);
        mActivity = activity;
        mUserBean = userBean;
        mAccountManagerCall = accountManagerCall;
        // The view setup is registered as the sub-view callback before the content layout is set
        // below, and it receives the constructor's userBean.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int dialogType) {
                initView(view, userBean);
            }
        });
        setLayoutRatio(1, 1, 1, 1);
        setContentView("ltsea_account_center_dialog", false);
    }

    private void initView(View view, UserBean userBean) {
        boolean isGuest = false;
        // Set just before initItem is entered, so the catch block can tell whether the rows were
        // already attempted.
        boolean isItemStarted = false;
        try {
            // Returning here skips both the header and the item rows, because the catch block is
            // not reached.
            if (mActivity == null || userBean == null) {
                return;
            }
            // A null or blank nickname marks the user as a guest.
            isGuest = PreCheck.isAnyBlankOrNull(userBean.getNickName());
            TextView tv_dialog_title = view.findViewById(
                    ResUtil.getResId(mActivity, "id", "lt_tv_dialog_title"));
            if (tv_dialog_title != null) {
                tv_dialog_title.setText(SeaResUtil.getString("lt_login_common_account_center_title"));
            }
            ImageView iv_dialog_close = view.findViewById(
                    ResUtil.getResId(mActivity, "id", "lt_iv_dialog_close"));
            if (iv_dialog_close != null) {
                UIUtil.setOnTouchScale(iv_dialog_close);
                iv_dialog_close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Pops whatever dialog is on top of the stack, which is this one when it
                        // was the last pushed.
                        DialogStack.getInstance().pop(mActivity);
                    }
                });
            }
            TextView tv_username = view.findViewById(
                    ResUtil.getResId(mActivity, "id", "lt_tv_username"));
            if (tv_username != null) {
                if (isGuest) {
                    tv_username.setText(SeaResUtil.getString("lt_login_common_account_center_guest"));
                } else {
                    if (PreCheck.isAnyBlankOrNull(userBean.getNickName())) {
                        tv_username.setVisibility(View.GONE);
                    } else {
                        tv_username.setText(userBean.getNickName());
                    }
                }
            }
            TextView tv_userid = view.findViewById(
                    ResUtil.getResId(mActivity, "id", "lt_tv_userid"));
            if (tv_userid != null && userBean != null) {
                mUserId = userBean.getUserId();
                // Shows text such as "ID: 12345", or "ID: null" when the bean has no ID.
                tv_userid.setText("ID: " + mUserId);
            }
            TextView tv_switch_account = view.findViewById(
                    ResUtil.getResId(mActivity, "id", "lt_btn_switch_account"));
            if (tv_switch_account != null) {
                tv_switch_account.setText(SeaResUtil.getString("lt_login_common_change_account"));
                UIUtil.setOnTouchScale(tv_switch_account);
                tv_switch_account.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Throttled through the shared click timestamp.
                        if (isRepeatClick()) {
                            return;
                        }

                        if (mAccountManagerCall != null) {
                            try {
                                Map<String, String> json = new HashMap<>();
                                json.put("type", "switch");
                                // Gson turns the one-entry map into {"type":"switch"}.
                                mAccountManagerCall.call(new Gson().toJson(json));
                            } catch (Exception e) {
                                MLog.e(e);
                                // If serialization throws, the same JSON is sent as a literal
                                // string, so the caller always gets the switch request.
                                mAccountManagerCall.call("{\"type\":\"switch\"}");
                            }
                        }
                    }
                });
            }
            TextView tv_version = view.findViewById(
                    ResUtil.getResId(mActivity, "id", "lt_tv_version"));
            tv_version.setText(ConfigService.getService().getGameInfo().getSdkVer());
            isItemStarted = true;
            initItem(mActivity, view, isGuest);
        } catch (Exception e) {
            // Any exception in the header setup still leads to building the item rows. An
            // exception thrown by initItem itself is only logged; initItem does not run again.
            MLog.e(e);
            if (mActivity != null && view != null && !isItemStarted) {
                initItem(mActivity, view, isGuest);
            }
        }
    }

    /**
     * Builds 4 rows, or 5 when customer service is enabled, in this order: bind, contact
     * (optional), privacy, unbind, delete account. Clicks are dispatched by matching row text.
     */
    private void initItem(final Activity activity, View view, boolean isGuest) {
        // 各SDK这块底部按钮有区别，不能写死
        String openSwitch = "1";// 1 开启，0 不开启

        CustomerServiceConfig customerServiceConfig = ConfigService.getService().getConfigInfo().getCustomerServiceConfig();
        if (customerServiceConfig != null) {
            // Only a non-blank config value replaces the default "1".
            if (!PreCheck.isAnyBlankOrNull(customerServiceConfig.getOpenSwitch())) {
                openSwitch = customerServiceConfig.getOpenSwitch();
            }
        }

        boolean isHasCSPlugin = false;
        // Any value other than "0", for example "2", still enables the row, provided the plugin is
        // supported.
        if (PlugRouter.getRouter().isSupportPlug("CSPlugin") && !openSwitch.equals("0")) {
            isHasCSPlugin = true;
        }

        LinearLayout parent_view = (LinearLayout) view.findViewById(
                ResUtil.getResId(activity, "id","lt_ll_account_center_item_panel"));
        int layout_item_id = ResUtil.getResId(activity, "layout", "ltsea_item_account_center_adapt_image_text");

        // The sizes match the rows filled below: 1 + (1 if customer service) + 3.
        String[] INFO = new String[isHasCSPlugin ? 5 : 4];
        int[] INFO_ICON = new int[isHasCSPlugin ? 5 : 4];

        int position = 0;
        // Line breaks become spaces for the bind, contact and privacy labels. These final strings
        // are what the click handler compares against the row text, so two rows with identical
        // labels would both run the first matching branch.
        final String bindAccountText = SeaResUtil.getString("lt_login_common_account_center_bind").replace("\n"," ");
        INFO[position] = bindAccountText;
        INFO_ICON[position] = ResUtil.getResId(activity, "drawable", "lt_personalcenter_bind");
        position++;

        final String helperText = SeaResUtil.getString("lt_customer_common_contact").replace("\n"," ");
        if (isHasCSPlugin) {
            INFO[position] = helperText;
            INFO_ICON[position] = ResUtil.getResId(activity, "drawable", "lt_personalcenter_cs");
            position++;
        }

        // Continues the running index: privacy lands at 1 or 2, and the last row at 3 or 4.
        int indexForSubscription = position;
        final String protocolText = SeaResUtil.getString("lt_login_common_account_center_privacy").replace("\n"," ");
        INFO[indexForSubscription] = protocolText;
        INFO_ICON[indexForSubscription] = ResUtil.getResId(activity, "drawable", "lt_personalcenter_terms");

        indexForSubscription++;
        final String removeBindText = SeaResUtil.getString("lt_login_common_unbind");
        INFO[indexForSubscription] = removeBindText;
        INFO_ICON[indexForSubscription] = ResUtil.getResId(activity, "drawable", "lt_personalcenter_unbind");

        indexForSubscription++;
        final String accountCancellationText = SeaResUtil.getString("lt_login_common_delete_account");
        INFO[indexForSubscription] = accountCancellationText;
        INFO_ICON[indexForSubscription] = ResUtil.getResId(activity, "drawable", "lt_personalcenter_cancellation");



        // getView
        AccountCenterListAdapter accountCenterListAdapter = new AccountCenterListAdapter(activity
                , mUserBean
                , layout_item_id, INFO, INFO_ICON);

        // Copied into a final local so the anonymous listener can read it.
        final boolean hasCSPlugin = isHasCSPlugin;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRepeatClick()) {
                    return;
                }

                // Depends on the adapter tagging each row view with its ViewHolder.
                AccountCenterListAdapter.ViewHolder viewHolder = (AccountCenterListAdapter.ViewHolder) v.getTag();
                String text = viewHolder.textView.getText().toString();
                if (text.equals(bindAccountText)) {
                    Map<String, String> json = new HashMap<>();
                    json.put("type", "bind");
                    mAccountManagerCall.call(new Gson().toJson(json));
                } else if (text.equals(helperText)) {
                    // Opens the service center synchronously through the plugin router.
                    PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                } else if (text.equals(protocolText)) {
                    // Asynchronous policy dialog call whose completion and error callbacks do
                    // nothing.
                    PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {
                        @Override
                        public void onComplete(Object data, Object... strings) {
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    }, "PolicyPlugin", "showDialog"
                            , activity, mUserBean, "DIALOG_TYPE_ACCOUNT_CENTER");
                } else if (text.equals(removeBindText)) {
                    // Without the customer service plugin, unbinding falls back to the email tips
                    // dialog.
                    if (hasCSPlugin) {
                        PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "showServiceCenter");
                    } else {
                        OverseaShowTipDialogManager.getInstance().showEmailTipsDialog(activity);
                    }
                } else if (text.equals(accountCancellationText)) {
                    AccountConfig accountConfig = ConfigService.getService().getConfigInfo().getAccountConfig();

                    // 如果配置的销毁url或者cid为空，则使用默认值
                    String deleteUrl = "";
                    String corporateName = "";
                    if (accountConfig != null) {
                        deleteUrl = accountConfig.getDestroyAccountUrl();
                        corporateName = accountConfig.getCorporateName();
                    }

                    // A null or blank configured URL falls back to the built-in default, and the
                    // corporate name falls back to BaseConstant.CORPORATE_NAME.
                    if (PreCheck.isAnyBlankOrNull(deleteUrl)) {
                        deleteUrl = "https://sdkos.studio.example/logout/index";
                    }

                    if (PreCheck.isAnyBlankOrNull(corporateName)) {
                        corporateName = BaseConstant.CORPORATE_NAME;
                    }

                    // Values are appended as they are: with game "g1", cid "C" and language "en",
                    // the result is the base URL followed by ?game=g1&cid=C&languageCode=en.
                    StringBuffer stringBuffer = new StringBuffer()
                            .append(deleteUrl)
                            .append("?game=" + ConfigService.getService().getGameInfo().getGame())
                            .append("&cid=" + corporateName)
                            .append("&languageCode=" + LanguageUtil.getLanguageCode(activity));

                    String btnId = "PersonalCenter_deleteAccount_btn";
                    // The click is reported before the browser is opened.
                    ShushuLogHelper.getInstance().clickReport(btnId, null, null);
                    BusinessUtil.openUrlOut(mActivity, stringBuffer.toString());
                }
            }
        };

        // One row per INFO entry, built without a recycled view and added to the panel in array
        // order.
        for (int i = 0; i < INFO.length; i++) {
            View rowView = accountCenterListAdapter.getView(i, null, parent_view);
            UIUtil.setOnTouchScale(rowView);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                }
            });
            parent_view.addView(rowView);
        }
    }

    /**
     * Closing by popping the stack lets the dialog underneath be redisplayed.
     */
    @Override
    public void close() {
        DialogStack.getInstance().pop(mActivity);
    }

    /**
     * Returns true when fewer than mClickTimeout ms have passed since the last accepted click.
     * Only accepted clicks move the timestamp: after one at 5000, a click at 5600 is rejected (600
     * < 1000) and one at 6000 is accepted.
     */
    private boolean isRepeatClick() {
        try {
            Date curDate = new Date();
            long diff = curDate.getTime() - mLastClickTime;
            if (diff < mClickTimeout) {
                MLog.d("短时间重复点击");
                return true;
            } else {
                mLastClickTime = curDate.getTime();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }
}
