/*
 * Binds the attached-photo grid to the list owned by RejectionActivity, without copying it, so the
 * activity's edits show after notifyDataSetChanged. Each square cell is a quarter of the screen
 * width less 20 dp. Tapping the kind-0 add tile opens PhotosActivity with request code 1. Tapping
 * any other tile opens BigPhotosActivity.
 */
package com.norberel.eat.location.photo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;

import java.util.List;

public final class RejectionAdapter extends RecyclerView.Adapter {
    private List<Photo> photos;
    BaseActivity activity;
    private int itemSize;

    public RejectionAdapter(BaseActivity activity , List<Photo> photos) {
        this.activity = activity;
        this.photos = photos;
        int screenWidth = UiUtils.getScreenWidth();
        int px = UiUtils.dpToPx(activity, 20.0F);
        // For example, a 1080 px screen with dpToPx returning 60 gives (1080 − 60) / 4 = 255 px
        // per cell.
        itemSize = (screenWidth - px)/4;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = View.inflate(viewGroup.getContext(), R.layout.view_reverse_select_photo_item, null);
        return new RejectionViewHolder(inflate);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RejectionViewHolder holder = (RejectionViewHolder) viewHolder;
        final Photo photo = this.photos.get(position);
        final int kind = photo.kind;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemSize ,itemSize);
        holder.image.setLayoutParams(layoutParams);
        // The add tile passes an empty path with the photo_add drawable. Every other tile passes
        // its stored path, with cate_no_pic as the second argument.
        if(kind == 0){
            holder.image.displayImage("", R.drawable.photo_add);
        }else {
            holder.image.displayImage(photo.path, R.drawable.cate_no_pic);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(kind == 0){
                    Intent intent = new Intent(activity, PhotosActivity.class);
                    // Request code 1 is the value RejectionActivity.onActivityResult checks for
                    // before merging the picked photos.
                    activity.startActivityForResult(intent, 1);
                }else{
                    Intent intent = new Intent(activity, BigPhotosActivity.class);
                    // The tapped photo's path is not put in the Intent.
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    final class RejectionViewHolder extends RecyclerView.ViewHolder {
        private EatImageView image;

        public RejectionViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.rf_photo_img);
        }
    }
}
