/*
 * Binds the picker grid. It keeps its own copy of the photos with a camera tile at position 0, and
 * each square cell is a third of the screen width. Ticking a checkbox adds the Photo to
 * selectedPhotos, and unticking removes it. PhotosActivity reads that list when the header button
 * is tapped. Tapping the camera tile inserts a media store row, saves its URI in cameraPhotoPath
 * and starts the camera with request code 2. PhotosActivity then reads cameraPhotoPath in its
 * onActivityResult.
 */
package com.norberel.eat.location.photo;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norberel.base.BaseActivity;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;

import java.util.ArrayList;
import java.util.List;

public final class PhotosAdapter extends RecyclerView.Adapter {
    /**
     * Copying into a separate list means the camera placeholder is never added to the caller's
     * list.
     */
    private List<Photo> photos = new ArrayList<>();
    /**
     * The list is created on the first tick, so it is null until something has been selected.
     */
    List<Photo> selectedPhotos;
    BaseActivity activity;
    int itemSize;
    String cameraPhotoPath;

    public PhotosAdapter(BaseActivity activity , List<Photo> photos) {
        this.activity = activity;
        this.photos.addAll(photos);
        this.photos.add(0,Photo.newCameraPlaceholder());
        // The width is split three ways to match the three-column GridLayoutManager. For example,
        // 1080 px gives 360 px cells.
        itemSize = UiUtils.getScreenWidth()/3;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = View.inflate(viewGroup.getContext(), R.layout.view_photos_item, null);
        return new PhotoViewHolder(inflate);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
        final Photo photo = this.photos.get(position);
        final int kind = photo.kind;
        // Holders are reused, and the camera tile changes the scale type and checkbox visibility.
        // Both are therefore reset on every bind before the kind is checked.
        photoViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoViewHolder.checkBox.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemSize ,itemSize);
        photoViewHolder.image.setLayoutParams(layoutParams);
        if(kind == 2){
            // The camera tile passes an empty path with the take_photos drawable, shows it centred
            // and uncropped, and hides its checkbox so it cannot be selected.
            photoViewHolder.image.displayImage("", R.drawable.take_photos);
            photoViewHolder.image.setScaleType(ImageView.ScaleType.CENTER);
            photoViewHolder.checkBox.setVisibility(View.GONE);
        }else {
            photoViewHolder.image.displayImage(photo.path, R.drawable.cate_no_pic);
        }
        // The checkbox is restored from the Photo, because the recycled holder may still show
        // another item's state.
        photoViewHolder.checkBox.setChecked(photo.isChecked);
        photoViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs, the box already shows its new state, so
                // isChecked tells whether to add or remove.
                boolean isC = ((CheckBox) v).isChecked();
                if(isC){
                    if(null == selectedPhotos){
                        selectedPhotos = new ArrayList<>();
                    }
                    selectedPhotos.add(photo);
                }else{
                    if(null != selectedPhotos){
                        // Photo does not override equals, so remove matches the exact object that
                        // was added.
                        selectedPhotos.remove(photo);
                    }
                }
                // Writing the state back to the Photo lets a rebind after scrolling show the same
                // tick.
                photo.isChecked = isC;
            }
        });
        photoViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the camera tile reacts to image taps. Tapping a photo's image does nothing;
                // selection goes through the checkbox.
                if(kind == 2){
                    Intent cameraIntent = new Intent();
                    cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = CameraUris.insertImageUri(activity);
                    // The URI is kept as a string because the camera's result Intent is not read
                    // for it. PhotosActivity builds the returned Photo from this field.
                    cameraPhotoPath = uri.toString();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                    // The request starts from the activity, so code 2 arrives in
                    // PhotosActivity.onActivityResult.
                    activity.startActivityForResult(cameraIntent,2);
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    final class PhotoViewHolder extends RecyclerView.ViewHolder {
        EatImageView image;
        CheckBox checkBox;

        public PhotoViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.photos_img);
            this.checkBox = view.findViewById(R.id.photos_checkbox);
        }
    }
}
