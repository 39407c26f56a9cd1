/*
 * Binds each HomePageLabel to a home_tag_item text view, marks the one at selectedPosition as
 * selected, and hands every tap to one shared onItemClickListener. Instead of a listener per row,
 * the row position is stored as a view tag so that shared listener can read which item was tapped.
 * A tap changes no state here, so the selection moves only when the code holding this adapter sets
 * selectedPosition.
 */
package com.norberel.eat.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.home.domain.HomePageLabel;

import java.util.List;

/**
 * Grid of all home labels in the nav popup. Each text view carries its position under
 * R.id.tag_item_textview for onItemClickListener.
 */
public final class HomeTextAdapter extends RecyclerView.Adapter<HomeTextAdapter.TextHolder> {

    private Context mContext;
    private List<HomePageLabel> labels;
    int selectedPosition;
    View.OnClickListener onItemClickListener;

    public HomeTextAdapter(Context context, List<HomePageLabel> labels) {
        this.mContext = context;
        this.labels = labels;
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(mContext).inflate(R.layout.home_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        HomePageLabel label = labels.get(position);
        holder.textView.setText(label == null ? "" : label.getLabelName());
        holder.textView.setSelected(position == selectedPosition);
        // Set on every bind because recycled views are reused for new positions; a stale tag would
        // report the wrong item.
        holder.textView.setTag(R.id.tag_item_textview, position);
        // May be null, which leaves the view without a click handler.
        holder.textView.setOnClickListener(onItemClickListener);
    }

    static final class TextHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TextHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tag_item_textview);
        }
    }
}
