/*
 * Binds connect-account rows from a list of ListItemBean, one row per entry. The row count is the
 * size of the list passed in, which is kept as given, so changes to that list show after the
 * adapter is told its data changed. getView inflates new rows or reuses old ones through the
 * holder, then copies the item at that position into the holder.
 */
package com.melleria.sdk.overseaui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleria.base.constant.ResId;
import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.bean.ListItemBean;

import java.util.List;

/**
 * Adapter for connect-account rows. Besides the icon and name, each row's holder keeps that item's name,
 * bind state and tag, readable through the row view's getTag.
 */
public class AccountConnectListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ListItemBean> mListItemBeans;
    private int mIconId;
    private int mNameId;
    private int mIsBindId;
    private int mResource;
    private float mScale;
    private float mTextWeight = 0;
    private float mIconWeight = 0;
    private int mIconWidth = 0;

    public AccountConnectListAdapter(Context context,int resource, List<ListItemBean> listItemBeans) {
        mContext = context;
        mResource = resource;
        mListItemBeans = listItemBeans;
        mIconId = ResUtil.getResId(context,"id", ResId.id.item_icon);
        mNameId = ResUtil.getResId(context,"id", ResId.id.item_name);
        mIsBindId = ResUtil.getResId(context,"id","lt_tv_account_has_bind");
        mScale = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        return mListItemBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ListItemBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The holder is created with the row and kept as its tag, so a reused row keeps its icon
        // and name views.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView)convertView.findViewById(mIconId);
            viewHolder.name = (TextView)convertView.findViewById(mNameId);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With an empty list nothing is bound and the row keeps whatever it showed before.
        if (mListItemBeans != null) {
            if (mListItemBeans.size() > 0) {
                if (viewHolder.icon != null) {
                    viewHolder.icon.setImageResource(mListItemBeans.get(position).getIconId());
                }
                // The name is drawn; bind state and tag are only stored on the holder.
                viewHolder.channelName = mListItemBeans.get(position).getItemName();
                if (viewHolder.name != null) {
                    viewHolder.name.setText(viewHolder.channelName);
                }
                viewHolder.isBind = mListItemBeans.get(position).isBind();
                viewHolder.tag = mListItemBeans.get(position).getTag();
            }
        }
        return convertView;
    }

    /**
     * Reading the holder from a row's tag gives the name, bind state and tag of the item last
     * bound to that row.
     */
    public static class ViewHolder{
        public ImageView icon;
        public TextView name;
        public String channelName;
        public boolean isBind;
        public String tag;
    }
}
