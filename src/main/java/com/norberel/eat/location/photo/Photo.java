/*
 * One image entry in the photo grids, serializable so that lists of it can travel in Intent
 * extras. kind is 1 for a real photo, 0 for the add tile and 2 for the camera tile. isChecked
 * holds the grid selection.
 */
package com.norberel.eat.location.photo;

import java.io.Serializable;

public final class Photo implements Serializable {
    public String path;
    public int photoId;
    public boolean isChecked = false;
    public int kind = 1;

    public static Photo newPhoto(){
        return new Photo();
    }

    public static Photo newAddPlaceholder(){
        Photo photo = new Photo();
        photo.kind = 0;//fixme 添加照片的占位 id
        return photo;
    }

    public static Photo newCameraPlaceholder(){
        Photo photo = new Photo();
        photo.kind = 2;//fixme 相机的占位id
        return photo;
    }
}
