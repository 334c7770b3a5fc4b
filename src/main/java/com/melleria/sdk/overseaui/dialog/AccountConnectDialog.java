/*
 * Builds a dialog listing third-party sign-in rows (Google, Facebook, Twitter) for binding,
 * switching or logging in, with the mode chosen by a dialog type string. The constructor collects
 * plug names from the given channels, sets the layout and registers a sub-view callback. When the
 * base dialog hands over its created view, that callback fills in the title and hint and builds
 * one clickable row per channel. In bind mode, the user's comma-separated bind field marks rows
 * that are already bound, and tapping one of those shows a toast. Any other tap passes the row's
 * plugin-name tag to the SingleCall set by setItemClick.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.sdk.bean.ListItemBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.overseaui.view.AccountConnectListAdapter;
import com.melleria.sdk.utils.BusinessUtil;
import com.melleria.sdk.utils.ChannelUtil;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 切换绑定账号Dialog
 *
 */
public class AccountConnectDialog extends BaseCommonDialog {
    /**
     * Dialog type values, compared with equals; any value other than bind or switch, including
     * DIALOG_TYPE_LOGIN, gets the login title and hint.
     */
    public static final String DIALOG_TYPE_BIND = "DIALOG_TYPE_BIND";
    public static final String DIALOG_TYPE_SWITCH = "DIALOG_TYPE_SWITCH";
    public static final String DIALOG_TYPE_LOGIN = "DIALOG_TYPE_LOGIN";

    /**
     * Row labels; clickLis compares the tapped row's channelName with these exact strings to tell
     * which channel was chosen, so changing one changes both display and matching.
     */
    public static final String GOOGLE_TEXT = "Sign in with Google";
    public static final String FACEBOOK_TEXT = "Sign in with Facebook";
    public static final String TWITTER_TEXT = "Sign in with Twitter";
    private String mDialogType;
    private Activity mActivity;
    /**
     * Plug names gathered in the constructor, such as "GooglePlugin"; a row is shown only when its
     * plugin name is present, so an empty set shows no rows.
     */
    private Set<String> mLoginMethod = new HashSet<>();
    /**
     * Channel codes parsed from the user's bind field, filled only in bind mode; in other modes it
     * stays empty, so clickLis never blocks a tap there.
     */
    private List<String> bindStatusList;
    private UserBean mUserBean;
    /**
     * Receives the tapped row's plugin tag; if it is never set, allowed taps do nothing.
     */
    private SingleCall<Object> mSingleCall;

    public AccountConnectDialog(Activity activity, Set<Plug> loginChannels, UserBean userBean, String dialogType) {
        super(activity);
        this.mActivity = activity;
        mUserBean = userBean;
        mDialogType = dialogType;
        // A null or empty channel set leaves mLoginMethod empty, and every row is hidden.
        if (loginChannels != null && loginChannels.size() > 0) {
            for (Plug plug : loginChannels) {
                if (plug != null) {
                    // The set collapses duplicate plugin names, so each channel yields at most one
                    // row.
                    mLoginMethod.add(plug.getPlugName());
                }
            }
        }
        bindStatusList = new ArrayList<>();
        setCloseVisible(View.VISIBLE);
        setLayoutRatio(mPortraitWidthRatio, -1, mLandscapeWidthRatio, mLandscapeHeightRatio);
        // initViewAction runs with the content view the base dialog creates from the layout named
        // below.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int direction) {
                initViewAction(subView, direction);
            }
        });
        setContentView("ltsea_switch_bind_account_dialog", true);
    }

    private void initViewAction(View subview, int direction) {
        if (mActivity == null) {
            return;
        }
        // 设置标题
        TextView tvTitle = (TextView) subview.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_dialog_title"));
        if (tvTitle != null) {
            String titleStr;
            // Title by mode: bind and switch each have their own string, and everything else falls
            // back to the login title.
            if (DIALOG_TYPE_BIND.equals(mDialogType)) {
                titleStr = SeaResUtil.getString("lt_login_common_account_center_bind");
            } else if (DIALOG_TYPE_SWITCH.equals(mDialogType)) {
                titleStr = SeaResUtil.getString("lt_login_common_change_account");
            } else {
                titleStr = SeaResUtil.getString("lt_android_login_login_text");
            }
            // Only the title goes through BusinessUtil.replaceAllBlank; the hint below is set
            // as-is.
            tvTitle.setText(BusinessUtil.replaceAllBlank(titleStr));
        }
        // 设置提示
        TextView tvContent = (TextView) subview.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_dialog_content"));
        if (tvContent != null) {
            String noteStr;
            if (DIALOG_TYPE_BIND.equals(mDialogType)) {
                noteStr = SeaResUtil.getString("lt_login_common_bind_account_tips");
            } else if (DIALOG_TYPE_SWITCH.equals(mDialogType)) {
                noteStr = SeaResUtil.getString("lt_android_switch_hint_text");
            } else {
                noteStr = SeaResUtil.getString("lt_android_home_login_text");
            }
            tvContent.setText(noteStr);
        }

        initItem(mActivity, subview);
    }

    private void initItem(Context context, View subView) {
        // 是否显示
        int googleItemVisible = View.GONE;
        // Each row is visible only if its plugin name is among the supplied channels.
        if (mLoginMethod == null || mLoginMethod.contains("GooglePlugin")) {
            googleItemVisible = View.VISIBLE;
        }
        int fbItemVisible = View.GONE;
        if (mLoginMethod == null || mLoginMethod.contains("FacebookPlugin")) {
            fbItemVisible = View.VISIBLE;
        }
        int twitterItemVisible = View.GONE;
        if (mLoginMethod == null || mLoginMethod.contains("TwitterPlugin")) {
            twitterItemVisible = View.VISIBLE;
        }

        // mDialogType must be non-null here, because equals is called on it.
        if (mDialogType.equals(DIALOG_TYPE_BIND)) {
            if (bindStatusList != null) {
                // The list is cleared first, so rebuilding the rows does not pile up stale
                // entries.
                bindStatusList.clear();
            }

            if (mUserBean != null && !TextUtils.isEmpty(mUserBean.getBind())) {
                // Entries must equal the ChannelUtil constants exactly, since nothing is trimmed;
                // a value of "a, b" yields " b" with a leading space, which would not match.
                String[] temp = mUserBean.getBind().split(",");
                if (temp != null) {
                    for (String status : temp) {
                        bindStatusList.add(status);
                    }
                }
            }
        }

        LinearLayout llItemPanel = (LinearLayout) subView.findViewById(ResUtil.getResId(mActivity, "id", "lt_ll_item_panel"));
        int itemResId = ResUtil.getResId(mActivity, "layout", "lt_item_image_text_bind_switch_account_new");
        List<ListItemBean> data = new ArrayList<>();
        // Rows are added in a fixed order: Google, then Facebook, then Twitter.
        if (googleItemVisible == View.VISIBLE) {
            ListItemBean itemBean = new ListItemBean();
            itemBean.setItemName(GOOGLE_TEXT);
            if (mDialogType.equals(DIALOG_TYPE_BIND) && bindStatusList.contains(ChannelUtil.CHANNEL_GOOGLEPLAY)) {
                itemBean.setBind(true);
            }
            itemBean.setIconId(ResUtil.getResId(mActivity, "drawable", "lt_bind_google"));
            itemBean.setTextColorId(ResUtil.getResId(mActivity, "color", "black"));
            itemBean.setBackgroundId(ResUtil.getResId(mActivity, "drawable", "lt_stroke_bg_white_border_gray"));
            // This tag is what clickLis forwards to mSingleCall.
            itemBean.setTag("GooglePlugin");
            data.add(itemBean);
        }
        if (fbItemVisible == View.VISIBLE) {
            ListItemBean itemBean = new ListItemBean();
            itemBean.setItemName(FACEBOOK_TEXT);
            if (mDialogType.equals(DIALOG_TYPE_BIND) && bindStatusList.contains(ChannelUtil.CHANNEL_FACEBOOK)) {
                itemBean.setBind(true);
            }
            itemBean.setIconId(ResUtil.getResId(mActivity, "drawable", "lt_bind_facebook"));
            itemBean.setTextColorId(ResUtil.getResId(mActivity, "color", "white"));
            itemBean.setBackgroundId(ResUtil.getResId(mActivity, "drawable", "lt_bg_facebook_blue_round_corner"));
            itemBean.setTag("FacebookPlugin");
            data.add(itemBean);
        }
        if (twitterItemVisible == View.VISIBLE) {
            ListItemBean itemBean = new ListItemBean();
            itemBean.setItemName(TWITTER_TEXT);
            if (mDialogType.equals(DIALOG_TYPE_BIND) && bindStatusList.contains(ChannelUtil.CHANNEL_TWITTER)) {
                itemBean.setBind(true);
            }
            itemBean.setIconId(ResUtil.getResId(mActivity, "drawable", "lt_bind_twitter"));
            itemBean.setTextColorId(ResUtil.getResId(mActivity, "color", "white"));
            itemBean.setBackgroundId(ResUtil.getResId(mActivity, "drawable", "lt_bg_twitter_blue_round_corner"));
            itemBean.setTag("TwitterPlugin");
            data.add(itemBean);
        }


        // The adapter only builds row views here; the views are added straight into the
        // LinearLayout rather than shown through a list.
        AccountConnectListAdapter adapter = new AccountConnectListAdapter(mActivity, itemResId, data);
        for (int i = 0; i < data.size(); i++) {
            // Passing null as convertView makes the adapter create a fresh view for each position.
            View item = adapter.getView(i, null, llItemPanel);
            UIUtil.setOnTouchScale(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickLis(view);
                }
            });
            // The first row keeps its layout params, and each later row gets a 13dp top margin;
            // the copy constructor keeps the original width and height.
            if (i > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(item.getLayoutParams());
                lp.setMargins(0, PhoneUtil.dp2px(mActivity, 13), 0, 0);
                item.setLayoutParams(lp);
            }
            llItemPanel.addView(item);
        }
    }

    private void clickLis(View view) {
        if (view == null) {
            MLog.e("====== [clickLis] view not found!! =======");
            return;
        }

        // This relies on the adapter storing its ViewHolder as the row view's tag, holding both
        // the plugin tag and the display name.
        AccountConnectListAdapter.ViewHolder holder = (AccountConnectListAdapter.ViewHolder) view.getTag();
        String tag = holder.tag;
        String channelName = holder.channelName;
        boolean isAllow = true;

        // Facebook's name is the default; if channelName matches none of the three labels, isAllow
        // stays true and the tap is forwarded.
        String targetChannelName = ChannelUtil.getChannelName(ChannelUtil.CHANNEL_FACEBOOK);
        if (channelName.equals(GOOGLE_TEXT)) {
            targetChannelName = ChannelUtil.getChannelName(ChannelUtil.CHANNEL_GOOGLEPLAY);
            if (bindStatusList.contains(ChannelUtil.CHANNEL_GOOGLEPLAY)) {
                isAllow = false;
            }
        } else if (channelName.equals(FACEBOOK_TEXT)) {
            targetChannelName = ChannelUtil.getChannelName(ChannelUtil.CHANNEL_FACEBOOK);
            if (bindStatusList.contains(ChannelUtil.CHANNEL_FACEBOOK)) {
                isAllow = false;
            }
        } else if (channelName.equals(TWITTER_TEXT)) {
            targetChannelName = ChannelUtil.getChannelName(ChannelUtil.CHANNEL_TWITTER);
            if (bindStatusList.contains(ChannelUtil.CHANNEL_TWITTER)) {
                isAllow = false;
            }
        }

        // An unbound channel is passed to the callback, while a bound one only triggers a centered
        // toast.
        if (isAllow) {
            if (mSingleCall != null) {
                mSingleCall.call(tag);
            }
        } else {
            String note = SeaResUtil.getString("lt_android_bound_third_msg");
            // The "XXX" placeholder in the message is replaced with the display name of the tapped
            // channel.
            note = note.replace("XXX", targetChannelName);
            Toast toast = Toast.makeText(mActivity, note, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Returns this so the callback can be chained after construction.
     */
    public AccountConnectDialog setItemClick(SingleCall<Object> singleCall) {
        mSingleCall = singleCall;
        return this;
    }
}
