package com.ft.watermark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ft.watermark.R;
import com.ft.watermark.model.ShareAct;

import java.util.List;

/**
 * Rows of the invited users on the invite screen: the user's phone and a claim button. Only the
 * first showCount users are shown. A user whose status is 2 has been claimed; any other status
 * offers the claim, which goes to the listener with the row position and the share record id.
 */
public class InviteAdapter extends BaseAdapter {

    public interface OnInviteListener {
        void rewardInvite(int position, int share_id);
    }

    public Context context;
    public OnInviteListener listener;
    public List<ShareAct.ShareUser> data;
    public int showCount;

    public InviteAdapter(Context context, OnInviteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<ShareAct.ShareUser> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : Math.min(showCount, data.size());
    }

    @Override
    public ShareAct.ShareUser getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invite, parent, false);
        }
        TextView tvPhone = convertView.findViewById(R.id.item_invite_tv_name);
        TextView tvReward = convertView.findViewById(R.id.item_invite_status);
        final ShareAct.ShareUser user = getItem(position);
        tvPhone.setText(user.getPhone());
        if (user.getStatus() == 2) {
            tvReward.setText("已领取");
            tvReward.setEnabled(false);
            tvReward.setOnClickListener(null);
        } else {
            tvReward.setText("领取");
            tvReward.setEnabled(true);
            tvReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.rewardInvite(position, user.getId());
                }
            });
        }
        return convertView;
    }
}
