/*
 * Lists VIP membership products and styles each row from its Member: an optional activity label, a
 * struck-through original price, and orange or grey colours and background depending on isChosen.
 * A row tap calls selectMember, which sets isChosen on the tapped member, clears it on the rest
 * unless the tapped one was already chosen, and redraws the list. The tapped position is then
 * passed to the optional listener.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ft.net.bean.response.VipProduct.Member;
import com.ft.watermark.R;

import java.util.List;

public class VipProductAdapter extends RecyclerView.Adapter<VipProductAdapter.MemberViewHolder> {
    public List<Member> members;

    public OnMemberSelectListener listener;

    public VipProductAdapter(List<Member> members) {
        this.members = members;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not product identities.
        return position;
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberViewHolder(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.item_vip_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        Member member = members.get(position);
        if (TextUtils.isEmpty(member.activity)) {
            holder.activityLabel.setVisibility(View.GONE);
        } else {
            holder.activityLabel.setVisibility(View.VISIBLE);
            holder.activityLabel.setText(member.activity);
        }
        if (TextUtils.isEmpty(member.prePrice)) {
            holder.prePriceLabel.setVisibility(View.GONE);
        } else {
            holder.prePriceLabel.setVisibility(View.VISIBLE);
            // Prefixed with 原价¥; for example, prePrice "30" shows as 原价¥30.
            holder.prePriceLabel.setText("原价¥" + member.prePrice);
            // The strike-through flag is OR-ed onto the existing paint flags, so other flags
            // already set are kept.
            holder.prePriceLabel.getPaint().setFlags(holder.prePriceLabel.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (member.isChosen) {
            holder.container.setBackgroundResource(R.drawable.bg_vip_product_chosen);
            holder.priceLabel.setTextColor(Color.parseColor("#FF8936"));
            holder.tagLabel.setTextColor(Color.parseColor("#FF8936"));
            holder.titleLabel.setTextColor(Color.parseColor("#FF8936"));
        } else {
            holder.container.setBackgroundResource(R.drawable.bg_vip_product_unchosen);
            holder.priceLabel.setTextColor(Color.parseColor("#666666"));
            holder.tagLabel.setTextColor(Color.parseColor("#666666"));
            holder.titleLabel.setTextColor(Color.parseColor("#666666"));
        }

        holder.priceLabel.setText(member.price);
        holder.titleLabel.setText(member.title);

        holder.itemView.setOnClickListener(view -> {
            // Selection runs before the listener, so onSelect sees the updated isChosen flags.
            selectMember(position);
            if (listener != null) {
                listener.onSelect(position);
            }
        });
    }

    public void setOnMemberSelectListener(OnMemberSelectListener listener) {
        this.listener = listener;
    }

    public void selectMember(int index) {
        Member member = members.get(index);
        // Tapping the already chosen member returns early with no redraw, though the click handler
        // still calls the listener.
        if (member.isChosen) return;
        // For example, with three members and index 1, the flags become false, true, false, and
        // then every row is rebound.
        for (int n = 0; n < members.size(); n++) {
            members.get(n).isChosen = (index == n);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, but selectMember and binding assume the list is non-null
        // whenever they run.
        return members == null ? 0 : members.size();
    }

    public interface OnMemberSelectListener {
        void onSelect(int position);
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {

        public TextView activityLabel;
        public TextView titleLabel;
        public TextView priceLabel;
        public TextView prePriceLabel;
        public RelativeLayout container;
        public TextView tagLabel;

        public MemberViewHolder(View view) {
            super(view);
            activityLabel = view.findViewById(R.id.activity_label);
            titleLabel = view.findViewById(R.id.title_label);
            priceLabel = view.findViewById(R.id.price_label);
            prePriceLabel = view.findViewById(R.id.pre_price_label);
            container = view.findViewById(R.id.container);
            tagLabel = view.findViewById(R.id.tag_label);
        }
    }
}
