/*
 * Supplies the rows of a WheelView from a list of integers, each row an inflated item layout whose
 * one TextView shows the value through dayFormat. The wheel asks getItemsCount for the row count
 * and getItemView for each row, and the adapter reads back the same WheelView's current item to
 * style the selected row. dayFormat is assigned from outside after construction.
 */
package com.norberel.eat.personal.settings.fillui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.widget.wheel.WheelView;
import com.norberel.eat.widget.wheel.adapter.AbstractWheelAdapter;

import java.util.List;

/**
 * Wheel adapter that draws each integer in days through dayFormat; rows come only from
 * getItemView, since getItemText always returns null.
 */
public final class FamilyDayWheelAdapter extends AbstractWheelAdapter {
    /**
     * Must hold a format with one integer placeholder, such as "%d", and be set before any row is
     * drawn, since String.format throws on a null format.
     */
    String dayFormat;
    private Context mContext;
    private WheelView wheelView;
    /**
     * A null list gives a wheel with zero rows.
     */
    private List<Integer> days;

    public FamilyDayWheelAdapter(Context context, WheelView wv, List<Integer> values) {
        super(context);
        this.mContext = context;
        this.wheelView = wv;
        this.days = values;
    }

    @Override
    public final int getItemsCount() {
        return this.days == null ? 0 : this.days.size();
    }

    @Override
    protected final CharSequence getItemText(int index) {
        return null;
    }

    @Override
    public final View getItemView(int index, View convertView, ViewGroup parent) {
        DayViewHolder holder;
        View view;
        // A recycled row already carries its holder as its tag, so only a fresh row is inflated
        // and wired.
        if (convertView == null) {
            view = LayoutInflater.from(this.mContext).inflate(R.layout.view_filluserinfo_select_famliyday_item, null);
            holder = new DayViewHolder();
            holder.dayText = view.findViewById(R.id.fu_famlidy_day);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DayViewHolder) convertView.getTag();
        }
        Resources res = this.mContext.getResources();
        // Read on every call, so the styling follows whatever item the wheel reports at draw time.
        int currentItem = wheelView.getCurrentItem();
        // The selected item is drawn darker and larger than the others
        int color = currentItem == index ? res.getColor(R.color.color_000000) : res.getColor(R.color.color_88000000);
        // Sizes go through TextView.setTextSize in scaled pixels; with current item 3, row 3 gets
        // 26 and row 4 gets 24.
        int wheelSize = currentItem == index ? 26 : 24;
        // index must lie within days, or get throws.
        int time = days.get(index);
        holder.dayText.setTextSize(wheelSize);
        holder.dayText.setTextColor(color);
        holder.dayText.setText(String.format(dayFormat, time));
        return view;
    }

    final class DayViewHolder {
        TextView dayText;

        DayViewHolder() {
        }
    }
}
