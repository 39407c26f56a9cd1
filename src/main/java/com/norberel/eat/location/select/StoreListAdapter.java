/*
 * Lists stores in a ListView row by row, with image, city, name, address and distance. Clicking a
 * row saves that store together with the last known device coordinates and reports it to the
 * listener as a location choice with type 3. Rows are reused through a tag-held view holder.
 */
package com.norberel.eat.location.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.location.domain.LocationCheckMsg;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.select.search.SearchHistoryPanel;
import com.norberel.eat.location.state.LocationUpdater;
import com.norberel.location.LocationClientHelper;

import java.util.List;

/**
 * Backed directly by the supplied list; getCount reflects its current size on each call.
 */
public final class StoreListAdapter extends BaseAdapter {

    private Context mContext;

    private List<OutStoreInfo> stores;

    /**
     * Package-visible so the owner can set it after construction; clicks still save the store when
     * it is null.
     */
    SearchHistoryPanel.SearchHistoryListener itemClickListener;

    public StoreListAdapter(Context ctx, List<OutStoreInfo> list) {
        this.mContext = ctx;
        this.stores = list;
    }

    @Override
    public int getCount() {
        return stores == null ? 0 : stores.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null and id 0 for every position, so callers must read data from the store list
        // rather than through these methods.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View cache, ViewGroup viewGroup) {
        View convertView = cache;
        StoreItemHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent; the holder is attached as the tag so recycled rows skip
            // the findViewById lookups.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_store_list_item, null);
            viewHolder = new StoreItemHolder();

            viewHolder.nameView = convertView.findViewById(R.id.st_name);
            viewHolder.descView = convertView.findViewById(R.id.st_description);
            viewHolder.imgView = convertView.findViewById(R.id.st_img);
            viewHolder.distanceView = convertView.findViewById(R.id.st_kml);
            viewHolder.cityView = convertView.findViewById(R.id.st_city);
            viewHolder.addrView = convertView.findViewById(R.id.st_loc);
            viewHolder.llContainer = convertView.findViewById(R.id.st_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StoreItemHolder) convertView.getTag();
        }
        OutStoreInfo item = stores.get(position);


        EatImageView imageView = viewHolder.imgView;
        long productId = item.getStoreId();
        // Falls back to a second URL form when the resolved path is empty, and store_no_pic serves
        // as both placeholder and error image.
        String iconPath = ProductImageHelper.resolveImageUrl(productId, 1, 7, "store_desc");
        imageView.displayImageWithPlaceholderAndError(TextUtils.isEmpty(iconPath) ? ProductImageHelper.buildJpgUrl(productId, 1, 3, "N") : iconPath, R.drawable.store_no_pic, R.drawable.store_no_pic);



        viewHolder.cityView.setText(item.getCity()+" | ");
        viewHolder.nameView.setText(item.getStoreName());
        viewHolder.addrView.setText(item.getAddress());
        viewHolder.distanceView.setText(item.getDistance());
        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looks the store up again at click time, so the click uses whatever entry the
                // list holds at this position then.
                OutStoreInfo item = stores.get(position);
                LocationCheckMsg addr = LocationCheckMsg.obtain();
                addr.setCity(item.getCity());
                addr.setAddress("");
                addr.setLatitude(item.getLatitude());
                addr.setLongitude(item.getLongitude());
                addr.setStoreId(item.getStoreId());
                addr.setStoreName(item.getStoreName());

                // Stays null when no fix has been recorded, and the store is saved without user
                // coordinates.
                UserAddr userAddr = null;
                BDLocation location = LocationClientHelper.getInstance().lastLocation;
                if (location != null) {
                    userAddr = UserAddr.obtain();
                    userAddr.setLatitude(location.getLatitude());
                    userAddr.setLongitude(location.getLongitude());
                }
                // The store and address are saved before the listener is notified, so the listener
                // sees the saved state.
                LocationUpdater.saveStoreAndAddr(item,userAddr,false);
                if (itemClickListener != null) {
                    itemClickListener.onLocationSelected(addr, 3);
                }
            }
        });
        return convertView;
    }

    final class StoreItemHolder {

        EatImageView imgView;
        View llContainer;
        TextView nameView;
        TextView descView;
        TextView cityView;
        TextView addrView;
        TextView distanceView;
    }
}
