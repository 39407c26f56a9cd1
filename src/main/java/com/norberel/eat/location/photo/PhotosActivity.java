/*
 * Shows a three-column picker of images from the shared store whose bucket is "Camera" and whose
 * type is PNG or JPEG. PhotosAdapter puts a camera tile in front of them. The activity answers its
 * caller in one of two ways. The header button returns the checked photos. A finished camera
 * capture (request 2, started by the adapter) returns only the new image's URI. finishWithResult
 * is the single exit for both: it sets RESULT_OK with a "photos" extra, or RESULT_CANCELED, and
 * then leaves.
 */
package com.norberel.eat.location.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.log.Logger;
import com.norberel.eat.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends BaseActivity {
    private TextView headerRightAction;
    private RecyclerView recyclerView;
    private List<Photo> photos;
    PhotosAdapter adapter;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_photos);
        setTitle(R.string.select_photos_title);
        recyclerView = findViewById(R.id.photos_recy);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        headerRightAction = findViewById(R.id.header_right_action);
        headerRightAction.setText(R.string.ok);
        headerRightAction.setVisibility(View.VISIBLE);
        headerRightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedPhotos stays null until the first checkbox is ticked. So a tap with
                // nothing ticked, or before the adapter exists, passes null and ends as
                // RESULT_CANCELED.
                List<Photo> selectList = adapter != null? adapter.selectedPhotos : null;
                finishWithResult(selectList);
            }
        });
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
                MediaStore.Images.ImageColumns.LONGITUDE,
                MediaStore.Images.ImageColumns.DESCRIPTION,
                MediaStore.Images.ImageColumns.IS_PRIVATE,
                MediaStore.Images.Media.CONTENT_TYPE,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        };
        // This query lists every bucket name and id, sorted by date_modified. The results are only
        // written to the verbose log and play no part in what the grid shows.
        Cursor bucketCursor = contentResolver.query(imageUri, new String[]{"bucket_display_name", "bucket_id"}, null, null, "date_modified");
        if(null != bucketCursor){
            while (bucketCursor.moveToNext()){
                String bucketName = bucketCursor.getString(bucketCursor.getColumnIndex("bucket_display_name"));
                String bucketID = bucketCursor.getString(bucketCursor.getColumnIndex("bucket_id"));
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                builder.append("bucket:").append(bucketName).append(",");
                builder.append("bucketID:").append(bucketID);
                builder.append("}");
                Logger.verbose("PhotosActivity",builder.toString());
            }
            bucketCursor.close();
        }
        Logger.verbose("PhotosActivity","---------------------------------------------------------------------------------------");
        // The selection binds its three placeholders in order: bucket "Camera", then "image/png"
        // or "image/jpeg". No sort order is given, so rows come in the provider's default order.
        Cursor cursor = contentResolver.query(imageUri, null,
                "bucket_display_name=? and (mime_type=? or mime_type=?)",
                new String[]{"Camera", "image/png", "image/jpeg"}, null);
        photos = new ArrayList<>();
        while (cursor.moveToNext()) {
            // The DATA column holds the file path. It becomes Photo.path, which the adapter hands
            // to EatImageView.displayImage.
            String photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            String lat = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
            String lng = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
            String desc = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
            String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append("path:").append(photoPath).append(",");
            builder.append("lat:").append(lat).append(",");
            builder.append("lng:").append(lng).append(",");
            builder.append("desc:").append(desc).append(",");
            builder.append("type:").append(mimeType).append(",");
            builder.append("display:").append(name).append(",");
            builder.append("bucket:").append(bucketName);
            builder.append("}");
            Logger.verbose("PhotosActivity",builder.toString());
            // Each row becomes an unchecked kind-1 Photo, so the grid shows it with a checkbox.
            Photo photo = Photo.newPhoto();
            photo.path = photoPath;
            photos.add(photo);
        }
        cursor.close();
        // The adapter copies this list and inserts the camera tile at index 0. With 5 images, the
        // adapter holds 6 items, and image i sits at adapter position i+1.
        adapter = new PhotosAdapter(this , photos);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A non-empty list is put in the "photos" extra with RESULT_OK. A null or empty list sets
     * RESULT_CANCELED with no data. In both cases the screen then exits through
     * popBackStackOrFinish.
     */
    final void finishWithResult(List<Photo> selectList) {
        Intent intent = new Intent();
        if(null != selectList && !selectList.isEmpty()){
            intent.putExtra("photos", (Serializable) selectList);
            setResult(RESULT_OK,intent);
        }else{
            setResult(RESULT_CANCELED);
        }
        popBackStackOrFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the camera intent started by PhotosAdapter from this activity.
        // cameraPhotoPath holds the content URI string of the row inserted just before launch, not
        // a file path.
        if(requestCode == 2 && resultCode == RESULT_OK){
            String cameraUri = adapter.cameraPhotoPath;
            // If no URI was recorded, the result is ignored and the picker stays open.
            if(!TextUtils.isEmpty(cameraUri)){
                List<Photo> photoList = new ArrayList<>();
                Photo photo = Photo.newPhoto();
                photo.path = cameraUri;
                photoList.add(photo);
                // Only the captured image is returned. Photos ticked in the grid before the
                // capture are left out.
                finishWithResult(photoList);
            }
        }
    }

    @Override
    protected final void releaseResources() {
    }
}
