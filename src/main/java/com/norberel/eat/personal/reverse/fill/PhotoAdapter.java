/*
 * Shows up to six square photo tiles for the return proof, where an entry of kind 0 is the tile
 * for adding a picture. The adapter handles no action itself. The add tile asks the presenter to
 * open the picker, or asks the view for a limit toast. A remove tap passes the tile's position and
 * the photo's id to the presenter. view and presenter are assigned from outside and must be set
 * before any tap.
 */
package com.norberel.eat.personal.reverse.fill;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.location.photo.Photo;

import java.util.List;

/**
 * photo adapter for 退扣填写凭证
 */
public final class PhotoAdapter extends RecyclerView.Adapter {

    List<Photo> photos;
    private BaseActivity activity;

    private int itemSize;

    ReverseFillContract.ReverseFillView view;
    ReverseFillContract.ReverseFillPresenter presenter;

    public PhotoAdapter(BaseActivity act, List<Photo> photos) {
        this.activity = act;
        this.photos = photos;
        final int px = UiUtils.dpToPx(activity, 30.0F);
        // Four tiles share the screen width after 30dp is taken off. If 30dp converts to 90px on a
        // 1080px screen, each tile is (1080 - 90) / 4 = 247px, because integer division drops the
        // remainder.
        this.itemSize = (UiUtils.getScreenWidth() - px) / 4;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(parent.getContext(), R.layout.view_reverse_select_photo_item, null);
        return new PhotoHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder  viewHolder, int position) {
        final PhotoHolder holder = (PhotoHolder) viewHolder;
        final Photo photo = photos.get(position);
        final int kind = photo.kind;
        // Set on every bind because the item view is inflated without a parent and so carries no
        // layout parameters of its own.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize, itemSize);
        holder.itemView.setLayoutParams(params);
        // kind 0 是添加图片的入口
        if (kind == 0) {
            holder.photoImage.displayImage("", R.drawable.reverse_photo_add);
            holder.removeButton.setVisibility(View.GONE);
        } else {
            holder.photoImage.displayImage(photo.path, R.drawable.cate_no_pic);
            holder.removeButton.setVisibility(View.VISIBLE);
        }
        holder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kind == 0) {
                    // The limit counts every entry in the list, including the kind 0 tile if it is
                    // one of them.
                    if(photos.size() >= 6) {
                        view.showToast(R.string.rf_photo_max_tip);
                    } else {
                        presenter.openPhotoPicker();
                    }
                }
            }
        });
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is handed to the presenter with the tile's position and the photo's id;
                // this adapter does not change the list itself.
                presenter.removePhoto(holder.getAdapterPosition(), photo.photoId);
            }
        });
    }

    @Override public int getItemCount() {
        // Entries after the sixth are never shown, matching the limit checked on the add tile.
        return photos == null ? 0 : Math.min(6, photos.size());
    }

    final class PhotoHolder extends RecyclerView.ViewHolder {
        private EatImageView photoImage;
        private ImageView removeButton;

        public PhotoHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.rf_photo_img);
            removeButton = itemView.findViewById(R.id.rf_photo_rm);
        }
    }
}
