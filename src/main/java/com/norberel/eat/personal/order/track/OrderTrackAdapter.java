/*
 * Draws the track flow list as a vertical timeline, with one layout for the first row, one for the
 * last row and one for every row in between. The activity assigns trackItems directly and then
 * calls notifyDataSetChanged.
 */
package com.norberel.eat.personal.order.track;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.personal.domain.OutOrderTrack;

import java.util.List;

public final class OrderTrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-private so OrderTrackActivity can replace it; it may be null, which getItemCount
     * counts as zero items.
     */
    List<OutOrderTrack.TrackItem> trackItems;

    @Override
    public final int getItemViewType(int pos) {
        // The first check wins: with one item, position 0 is type 0, not 2; with three items,
        // positions 0, 1 and 2 map to types 0, 1 and 2.
        if (pos == 0) {
            return 0;
        }
        if (pos == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;
        // The type numbers here must match those returned by getItemViewType.
        if (type == 0) {
            view = inflater.inflate(R.layout.layout_order_track_item_first, null);
        } else if (type == 2) {
            view = inflater.inflate(R.layout.layout_order_track_item_last, null);
        } else {
            view = inflater.inflate(R.layout.layout_order_track_item, null);
        }
        return new TrackViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        TrackViewHolder track = (TrackViewHolder)holder;
        OutOrderTrack.TrackItem item = trackItems.get(pos);
        // A single-row timeline hides its connecting line; with two or more rows every row shows
        // it.
        if (getItemCount() == 1) {
            track.leftLine.setVisibility(View.GONE);
        } else {
            track.leftLine.setVisibility(View.VISIBLE);
        }
        track.infoText.setText(item.flowInfo);
        track.timeText.setText(item.flowTime);
    }

    @Override
    public final int getItemCount() {
        return trackItems == null ? 0 : trackItems.size();
    }

    public static final class TrackViewHolder extends RecyclerView.ViewHolder {
        public View leftLine;
        public TextView infoText;
        public TextView timeText;

        public TrackViewHolder(View view) {
            super(view);
            leftLine = view.findViewById(R.id.track_item_leftline);
            infoText = view.findViewById(R.id.track_item_info);
            timeText = view.findViewById(R.id.track_item_time);
        }
    }
}
