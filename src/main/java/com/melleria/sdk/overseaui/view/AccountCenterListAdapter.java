/*
 * Binds the account center list from arrays of row names and icon resource ids, indexed by
 * position. The row count comes from the name array, or from the icon array when there are no
 * names. The row whose name equals the bind label also shows icons for the channels the user has
 * already bound, read from the comma-separated value returned by getBind. Row views are reused
 * through a ViewHolder stored as the view's tag.
 */
package com.melleria.sdk.overseaui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleria.base.constant.ResId;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.utils.ChannelUtil;
import com.melleria.sdk.utils.SeaResUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountCenterListAdapter extends BaseAdapter {

    private Activity mActivity;
    private int [] mIconIdList;
    private String [] mNameList;
    private int mIconId;
    private int mNameId;
    private int mRightIconAreaId;
    private int mResource;
    private float mScale;
    /**
     * Stays 0 when both arrays are null, giving an empty list.
     */
    private int mLength;
    private UserBean mUserBean;

    /**
     * When both arrays are given, the icon array must be at least as long as the name array,
     * because getView indexes both by the same position.
     */
    public AccountCenterListAdapter(Activity activity, UserBean userBean, int resource, String[] itemNameList, int[] itemIconIdList) {
        mActivity = activity;
        mUserBean = userBean;
        mResource = resource;
        mNameList = itemNameList;
        mIconIdList = itemIconIdList;
        if (mNameList != null) {
            mLength = mNameList.length;
        } else if (mIconIdList !=null){
            mLength = mIconIdList.length;
        }
        mIconId = ResUtil.getResId(activity,"id", ResId.id.item_icon);
        mNameId = ResUtil.getResId(activity,"id", ResId.id.item_name);
        mRightIconAreaId = ResUtil.getResId(activity,"id","lt_fl_right_icon_area");
        mScale = activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        return mLength;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to reuse; its child views are stored in
        // a holder so reused rows skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView)convertView.findViewById(mIconId);

            viewHolder.textView = (TextView) convertView.findViewById(mNameId);

            viewHolder.rightIconArea = (FrameLayout) convertView.findViewById(mRightIconAreaId);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder !=null) {
            if (viewHolder.icon != null && mIconIdList != null) {
                viewHolder.icon.setImageResource(mIconIdList[position]);
            }
            if (viewHolder.textView != null && mNameList != null) {
                viewHolder.textView.setText(mNameList[position]);
            }
            // Line breaks in the bind label are turned into spaces before it is compared with the
            // row name.
            String bindText = SeaResUtil.getString("lt_login_common_account_center_bind").replace("\n", " ");
            if (viewHolder.rightIconArea != null) {
                if (mNameList != null && mNameList[position].equals(bindText)) {
                    initCanBindChannel(viewHolder.rightIconArea);
                } else {
                    // A recycled bind row keeps its icons visible unless they are hidden here.
                    viewHolder.rightIconArea.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    private void initCanBindChannel(View parentView) {
        // The area is made visible first, because reused rows may have hidden it.
        parentView.setVisibility(View.VISIBLE);
        List<String> boundChannelList = new ArrayList<>();
        // Each comma-separated entry of getBind is one bound channel, e.g. a value with three
        // entries gives size 3.
        if (!TextUtils.isEmpty(mUserBean.getBind())) {
            String[] boundChannels = mUserBean.getBind().split(",");
            if (boundChannels != null) {
                for (String boundChannel : boundChannels) {
                    boundChannelList.add(boundChannel);
                }
            }
        }

        int size = boundChannelList.size();
        // Slots are filled from 1 upward starting with the last entry: with size 3, slot 1 gets
        // entry 2, slot 2 gets entry 1 and slot 3 gets entry 0; a slot whose id is not found is
        // skipped.
        for (int i = 1; i <= size; i++) {
            ImageView rightIconImageView = (ImageView) parentView.findViewById(ResUtil.getResId(mActivity, "id", "lt_iv_right_icon_" + i));
            if (rightIconImageView != null) {
                rightIconImageView.setVisibility(View.VISIBLE);
                // show bound channel picture
                if (boundChannelList.get(size - i).contains(ChannelUtil.CHANNEL_TWITTER)) {
                    rightIconImageView.setImageResource(ResUtil.getResId(mActivity, "drawable", "lt_personalcenter_bind_twitter"));
                } else if (boundChannelList.get(size - i).contains(ChannelUtil.CHANNEL_FACEBOOK)) {
                    rightIconImageView.setImageResource(ResUtil.getResId(mActivity, "drawable", "lt_personalcenter_bind_facebook"));
                } else if (boundChannelList.get(size - i).contains(ChannelUtil.CHANNEL_GOOGLEPLAY)) {
                    rightIconImageView.setImageResource(ResUtil.getResId(mActivity, "drawable", "lt_personalcenter_bind_google"));
                }
            }
        }
    }

    /**
     * Views looked up once per inflated row and kept on the row's tag.
     */
    public static class ViewHolder{
        public ImageView icon;
        public TextView textView;
        public FrameLayout rightIconArea;
    }
}
