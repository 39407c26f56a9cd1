/*
 * Binds each HomePageLabel to an inflated home_nav_item row and keeps one selected index, which
 * drives each text view's selected state. A tap stores the new index, rebinds every row so the old
 * and new selections both redraw, and then reports the index to navListener. The list, selection
 * and listener fields are package-visible, so code in this package sets them directly.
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
 * Row of home labels. Tapping a label selects it and tells navListener its position.
 */
public final class HomeNavAdapter extends RecyclerView.Adapter<HomeNavAdapter.NavHolder> {

    public interface NavListener {
        void onNavItemSelected(int position);
    }

    private Context mContext;
    /**
     * Held by reference and not copied. A null list gives zero items.
     */
    List<HomePageLabel> labels;
    /**
     * Starts at 0, so the first label shows as selected before any tap.
     */
    int selectedPosition;
    NavListener navListener;

    public HomeNavAdapter(Context context, List<HomePageLabel> labels) {
        this.mContext = context;
        this.labels = labels;
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    @Override
    public NavHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NavHolder(LayoutInflater.from(mContext).inflate(R.layout.home_nav_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NavHolder holder, final int position) {
        HomePageLabel label = labels.get(position);
        // A null entry shows empty text instead of throwing.
        holder.nameView.setText(label == null ? "" : label.getLabelName());
        holder.nameView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // A full refresh is needed because the previously selected row must also lose its
                // selected state.
                notifyDataSetChanged();
                if (navListener != null) {
                    navListener.onNavItemSelected(position);
                }
            }
        });
    }

    static final class NavHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        NavHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.home_nav_name);
        }
    }
}
