/*
 * Binds the user's addresses into RecyclerView rows, styling each by whether its store id is valid
 * and wiring tap to pick, long-press to delete and a button to edit. It shares addrList by
 * reference with ManageAddrActivity and reaches into the activity's fields to set addrDeleted,
 * show the empty view and set results. refreshData has to run after the list changes: it
 * recomputes which entry is the first invalid one, which onBindViewHolder reads to show the
 * invalid tip, and then redraws every row.
 */
package com.norberel.eat.location.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.edit.EditAddrActivity;
import com.norberel.eat.location.locate.LocationUtils;

import java.util.List;

public final class ManageAddrAdapter extends RecyclerView.Adapter
{
    /**
     * Cast from the constructor's context, so the adapter can only be built with a
     * ManageAddrActivity.
     */
    ManageAddrActivity activity;

    List<UserAddr> addrList;

    private int colorLightGray;
    private int colorSecondary;
    private int colorPrimary;
    private int colorDisabled;

    private AddrTagDrawables tagDrawables;

    /**
     * Compared with each row's address id to show the check mark, but only outside management
     * mode.
     */
    private long selectedAddrId;
    private int enterMode;

    final class AddrViewHolder extends RecyclerView.ViewHolder
    {
        View invalidTip;
        View emptyTip;

        ImageView selectedIcon;
        TextView nameText;
        TextView addrText;
        TextView tagText;

        TextView mobileText;
        TextView editButton;

        public AddrViewHolder(View itemView)
        {
            super(itemView);
            invalidTip = itemView.findViewById(R.id.ma_invalid);
            emptyTip = itemView.findViewById(R.id.ma_in_empty);

            selectedIcon = itemView.findViewById(R.id.ma_select);

            mobileText = itemView.findViewById(R.id.ma_mobile);
            editButton = itemView.findViewById(R.id.ma_edit);

            nameText = itemView.findViewById(R.id.ma_name);
            addrText = itemView.findViewById(R.id.ma_addr);
            tagText = itemView.findViewById(R.id.ma_tag);
        }

        public final void showSelected(boolean show)
        {
            if (show)
            {
                selectedIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        AddrViewHolder holder = (AddrViewHolder) viewHolder;

        final UserAddr addr = addrList.get(position);

        holder.nameText.setText(addr.getConsigneeName());
        holder.mobileText.setText(addr.getConsigneeMobile());

        // Joins province, city, area, building and detail with no separators, skipping empty
        // parts; an address with only a city and a detail shows just those two strings run
        // together.
        StringBuilder sb = new StringBuilder();
        if (addr != null) {
            String provinceName = addr.getProvinceName();
            String cityName = addr.getCityName();
            String areaName = addr.getAreaName();
            String build = addr.getBuilding();
            String detailAddr = addr.getAddress();
            if (!TextUtils.isEmpty(provinceName)) {
                sb.append(provinceName);
            }
            if (!TextUtils.isEmpty(cityName)) {
                sb.append(cityName);
            }
            if (!TextUtils.isEmpty(areaName)) {
                sb.append(areaName);
            }
            if (!TextUtils.isEmpty(build)) {
                sb.append(build);
            }
            if (!TextUtils.isEmpty(detailAddr)) {
                sb.append(detailAddr);
            }
        }

        String detailAddress = sb.toString();
        holder.addrText.setText(detailAddress);
        holder.tagText.setText(addr.getAddressLabel());

        // 对于选择地址的情况下
        if (selectedAddrId == addr.getAddrId() && !isManageMode())
        {
            holder.showSelected(true);
        }
        else
        {
            holder.showSelected(false);
        }

        // Only the first row shows the emptyTip view.
        if (position == 0) {
            holder.emptyTip.setVisibility(View.VISIBLE);
        }else {
            holder.emptyTip.setVisibility(View.GONE);
        }

        // A row with an invalid store id is not clickable and never shows the check mark, even
        // when its id matches; the invalid tip is shown only on the row refreshData flagged as the
        // first invalid one.
        if (addr.isValidStoreId()) {
            holder.invalidTip.setVisibility(View.GONE);
            holder.itemView.setClickable(true);
        } else {
            if (addr.isFirstInValid()) {
                holder.invalidTip.setVisibility(View.VISIBLE);
            }else {
                holder.invalidTip.setVisibility(View.GONE);
            }
            holder.showSelected(false);

            holder.itemView.setClickable(false);
        }

        // 设置可用与不可用样式
        if (addr.isValidStoreId())
        {
            holder.tagText.setBackgroundResource(tagDrawables.backgroundFor(addr.getAddressLabel()));

            holder.nameText.setTextColor(colorPrimary);
            holder.addrText.setTextColor(colorSecondary);
            holder.mobileText.setTextColor(colorPrimary);
        }
        else
        {
            holder.tagText.setBackgroundResource(R.drawable.addr_tag_gray_bg);

            holder.nameText.setTextColor(colorDisabled);
            holder.mobileText.setTextColor(colorDisabled);
            holder.addrText.setTextColor(colorLightGray);
        }

        // 列表单击事件
        if (!isManageMode())
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Validity is checked again at tap time, so an invalid address is never
                    // returned as the result.
                    if (addr.isValidStoreId())
                    {
                        Intent intent = new Intent();
                        intent.putExtra("addrId", addr.getAddrId());
                        intent.putExtra("userAddr", addr);
                        // Both the id and the whole address object go back to the caller.
                        activity.setResult(Activity.RESULT_OK, intent);
                        // finishKeepingResult keeps this result instead of running the activity's
                        // emptyAddr check.
                        activity.finishKeepingResult();
                    }
                }
            });
        }

        // 长按删除
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                // The loading dialog stays up until the callback passed to showDeleteConfirm
                // reports a status.
                activity.showLoadingDialog();
                LocationUtils.showDeleteConfirm(activity, addr.getAddrId(), new LocationUtils.StatusCallback()
                {
                    @Override
                    public void onResult(Status status)
                    {
                        activity.hideLoadingDialog();
                        // A null status leaves the list unchanged and shows no toast.
                        if (status != null)
                        {
                            if (status.isSuccess())
                            {
                                // Removes from the shared list, so the activity's addrList shrinks
                                // too and the emptiness check below sees the new size.
                                addrList.remove(position);

                                if (activity.adapter != null) {
                                    // refreshData is used instead of a single-item notification so
                                    // the first-invalid flag is recomputed.
                                    activity.adapter.refreshData();
                                }

                                activity.addrDeleted = true;

                                // Deleting the last address swaps the list for the empty view, and
                                // addrDeleted then makes closing the screen report emptyAddr.
                                if (activity.addrList == null || activity.addrList.isEmpty()) {
                                    activity.showEmpty();
                                }
                                ToastUtils.showToast(ManageAddrAdapter.this.activity, R.string.addr_del_succ_tip);

                            }
                            else
                            {
                                ToastUtils.showToast(ManageAddrAdapter.this.activity, R.string.addr_del_fail_tip);
                            }
                        }
                    }
                });
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });

        // 列表编辑事件
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, EditAddrActivity.class);
                // Entry mode 2 plus the current address opens the editor on this address, while
                // the activity's add button uses mode 1.
                intent.putExtra("EditEnter", 2);
                intent.putExtra("userAddr", addr);
                activity.startActivityForResult(intent, ManageAddrActivity.ADDR_EDIT_REQ);
            }
        });
    }

    @Override
    public final int getItemCount()
    {
        // Shows at most ten rows even when the list holds more; a null list counts as empty.
        return addrList != null ? Math.min(10,addrList.size()) : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_manage_address_item, parent, false);
        return new AddrViewHolder(view);
    }

    public ManageAddrAdapter(Context context, List<UserAddr> addrList, int enterMode, long selectedAddrId)
    {
        this.activity = (ManageAddrActivity) context;
        this.addrList = addrList;
        this.selectedAddrId = selectedAddrId;
        this.enterMode = enterMode;

        colorLightGray = activity.getResources().getColor(R.color.color_cbcbcb);
        colorSecondary = activity.getResources().getColor(R.color.color_666666);
        colorPrimary = activity.getResources().getColor(R.color.color_333333);
        colorDisabled = activity.getResources().getColor(R.color.color_999999);

        tagDrawables = new AddrTagDrawables(context);
    }

    /**
     * Clears every firstInValid flag, then walks backward from the end to find where a valid
     * address is followed by an invalid one and flags that invalid address, then redraws all rows.
     */
    public final void refreshData()
    {

        int size;
        if (addrList != null)
        {

            for (UserAddr userAddr : addrList) {
                userAddr.setFirstInValid(false);
            }

            size = addrList.size();

            // 标记第一个不可用的地址
            for (int i = size - 1; i > 0 && size >= 2; i--) {
                UserAddr addrCurrent = addrList.get(i);
                UserAddr addrHeader = addrList.get(i - 1);

                if (addrHeader.isValidStoreId() && !addrCurrent.isValidStoreId()) {
                    addrCurrent.setFirstInValid(true);
                    break;
                }

                if (!addrHeader.isValidStoreId() && i == 1) {
                    addrHeader.setFirstInValid(true);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Management mode is enterMode 2, the value the activity falls back to when the intent carries
     * no mode.
     */
    private boolean isManageMode() {
        return enterMode == 2;
    }
}
