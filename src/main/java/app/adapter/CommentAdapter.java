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

import g.d.a.n.q.d.k_2;

import java.util.List;

/**
 * 评论
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    public List<CommentBean> comments;
    public Context context;

    public CommentAdapter(List<CommentBean> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    /**
     * Ids equal positions, so an item's id changes whenever comments are inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {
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
        ((g.d.a.i) g.d.a.b.d(context)
                .a(comments.get(position).getAvatar())
                .a(g.d.a.r.h_2.b(new k_2()))
                .a(R.drawable.avatar))
                .a(holder.avatar);
        holder.nickname.setText(comments.get(position).getUname());
        holder.content.setText(comments.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return comments == null ? 0 : comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView nickname;
        public TextView content;

        public CommentViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
            nickname = view.findViewById(R.id.nickname);
            content = view.findViewById(R.id.content);
        }
    }
}
