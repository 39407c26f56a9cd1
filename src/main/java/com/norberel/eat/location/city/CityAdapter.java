/*
 * Backs the city grid with a list of OutCitiesInfo, inflating one row layout per city and reusing
 * recycled rows through a holder stored in the view's tag. Tapping a row's text hands that city to
 * the pick listener. The owner assigns cities and listener directly, after construction and before
 * attaching the adapter, since neither is passed to the constructor.
 */
package com.norberel.eat.location.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.select.search.CityPopup;

import java.util.List;

public final class CityAdapter extends BaseAdapter {
    /**
     * Assigned by the owner after construction; while it is null the grid reports zero rows, so
     * getView is never reached with a null list.
     */
    public List<OutCitiesInfo> cities;
    private Context mContext;
    public CityPopup.CityPickListener listener;


    public CityAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions are not mapped to items or ids here; getView reads the list by position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        final OutCitiesInfo city = cities.get(pos);
        ViewHolder viewHolder = null;
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.view_select_city_pop_item, null);
            viewHolder = new ViewHolder();
            viewHolder.cityText = view.findViewById(R.id.sc_city);
            viewHolder.lineView = view.findViewById(R.id.sc_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Only position 0 hides the divider line, so the first row has no leading separator; the
        // else branch resets recycled views that were first used at position 0.
        if (pos == 0) {
            viewHolder.lineView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
        viewHolder.cityText.setText(city.getName());
        // A fresh click listener is bound on every call so a recycled view always reports the city
        // at its current position; the listener field is read at click time, so a later assignment
        // still takes effect.
        viewHolder.cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCitySelected(city);
            }
        });
        return view;
    }

    final class ViewHolder {
        TextView cityText;
        View lineView;
    }
}
