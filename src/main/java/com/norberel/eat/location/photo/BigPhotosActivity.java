/*
 * Loads the activity_big_photos layout and has nothing to release; RejectionAdapter opens it,
 * without extras, when a real photo tile is tapped.
 */
package com.norberel.eat.location.photo;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;

public class BigPhotosActivity extends BaseActivity {
    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_big_photos);
    }

    @Override
    protected final void releaseResources() {
    }
}
