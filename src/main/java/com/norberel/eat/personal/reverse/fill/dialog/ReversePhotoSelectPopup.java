/*
 * Shows a bottom sheet from view_select_photo_pop with album, take-photo and cancel entries. Each
 * click first slides the sheet out and then calls the presenter passed to the constructor.
 */
package com.norberel.eat.personal.reverse.fill.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.personal.reverse.fill.ReverseFillContract;
import com.norberel.eat.widget.BasePopupWindow;

/**
 * A three-choice sheet. Album calls listener.pickFromAlbum(), take-photo calls
 * listener.takePhoto(), and cancel only closes.
 */
public final class ReversePhotoSelectPopup extends BasePopupWindow {

    private View albumView;
    private View takePhotoView;
    private View cancelView;
    private ReverseFillContract.ReverseFillPresenter listener;

    public ReversePhotoSelectPopup(BaseActivity activity, ReverseFillContract.ReverseFillPresenter listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected View createContentView(BaseActivity activity) {
        return View.inflate(activity, R.layout.view_select_photo_pop, null);
    }

    @Override
    protected void initViews() {
        setFocusable(true);
        setTouchable(true);
        // ColorDrawable(0) is fully transparent, so the background drawable shows nothing behind
        // the inflated layout.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void bindContentView(View contentView) {
        albumView = contentView.findViewById(R.id.rf_photo_album);
        takePhotoView = contentView.findViewById(R.id.rf_photo_take);
        cancelView = contentView.findViewById(R.id.rf_photo_cancel);
    }

    @Override
    protected void initListeners() {
        albumView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sheet starts closing before the presenter is called, so the picker or camera
                // opens while it slides out.
                slideOut();
                listener.pickFromAlbum();
            }
        });

        takePhotoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slideOut();
                listener.takePhoto();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slideOut();
            }
        });
    }
}
