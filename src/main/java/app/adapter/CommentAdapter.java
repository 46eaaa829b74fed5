/*
 * Binds a list of CommentBean items to inflated comment rows in a RecyclerView, loading each
 * avatar with Glide and setting nickname and content text.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ft.net.bean.CommentBean;
import com.ft.watermark.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 评论
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    /**
     * Kept by reference, so changes to the caller's list show up only after the caller notifies
     * the adapter.
     */
    public List<CommentBean> comments;
    public Context context;

    public CommentAdapter(List<CommentBean> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id follows the slot rather than the comment.
        return position;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.item_recycle_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        // The avatar is circle-cropped and falls back to R.drawable.avatar when loading fails.
        Glide.with(context)
                .load(comments.get(position).getAvatar())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .error(R.drawable.avatar)
                .into(holder.avatar);
        holder.nickname.setText(comments.get(position).getUname());
        holder.content.setText(comments.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is never called and needs no null check
        // of its own.
        return comments == null ? 0 : comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView nickname;
        public TextView content;

        /**
         * Looks up the three views once per holder, so binding does no findViewById calls.
         */
        public CommentViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
            nickname = view.findViewById(R.id.nickname);
            content = view.findViewById(R.id.content);
        }
    }
}
