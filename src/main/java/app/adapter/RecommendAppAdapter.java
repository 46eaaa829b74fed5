/*
 * Backs an AdapterView list of recommended apps, showing each app's icon through Glide and its
 * name as text.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ft.net.bean.response.RecommendApp;
import com.bumptech.glide.Glide;
import com.ft.watermark.R;

import java.util.List;

public class RecommendAppAdapter extends BaseAdapter {
    public List<RecommendApp> apps;

    public RecommendAppAdapter(List<RecommendApp> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // apps must not be null; the count and every lookup use it directly.
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // A fresh row is inflated only when there is no view to reuse. Its holder rides in the
        // view tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_recommend_app, null);
            holder = new AppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        RecommendApp app = apps.get(position);

        // Loading into the same holder.icon replaces the load left over from the row's previous
        // binding.
        Glide.with(convertView).load(app.getIcon()).into(holder.icon);

        holder.title.setText(app.getName());

        return convertView;
    }

    public static class AppViewHolder {
        public ImageView icon;
        public TextView title;

        public AppViewHolder(View view) {
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }
    }
}
