/*
 * Shows a form with a text field and a four-column grid of attached photos. The grid starts with
 * only the add tile. Tapping that tile (in RejectionAdapter) opens PhotosActivity with request
 * code 1, and the photos it returns are inserted before the tile. Focusing or clicking the field
 * scrolls the page to the bottom 130 ms later, through a ContextHandler. releaseResources cancels
 * any scroll still pending.
 */
package com.norberel.eat.location.photo;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.status.ContextHandler;

import java.util.ArrayList;
import java.util.List;

public class RejectionActivity extends BaseActivity {

    private View editText;
    private RecyclerView recyclerView;
    private List<Photo> photos = new ArrayList<>();
    private RejectionAdapter adapter;
    ScrollView scrollView;
    ContextHandler handler;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_rejection);
        setTitle(R.string.rejection_title);
        handler = new ContextHandler(this);
        scrollView = findViewById(R.id.rs_scroll);
        editText = findViewById(R.id.rs_et);
        recyclerView = findViewById(R.id.rs_recy);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this , 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The add placeholder is always kept as the last element. onActivityResult relies on this
        // when it removes the last item.
        photos.add(Photo.newAddPlaceholder());
        adapter = new RejectionAdapter(this , photos);
        recyclerView.setAdapter(adapter);
        // Turning focusability off, clearing focus and then allowing focus in touch mode makes the
        // field start unfocused and take focus only when touched.
        editText.setFocusable(false);
        editText.clearFocus();
        editText.setFocusableInTouchMode(true);
        editText.setOnFocusChangeListener (new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean flag) {
                // The listener runs both when focus is gained and when it is lost, because flag is
                // never checked.
                final ScrollView scroll = scrollView;
                // Posting through handler, rather than the view, lets releaseResources cancel the
                // scroll if the screen closes within the delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 130);
            }
        });

        // A click also scrolls, which covers taps on a field that already has focus, when no focus
        // change fires.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ScrollView scroll = scrollView;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 130);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK ) {
            // The "photos" extra is the list PhotosActivity put in finishWithResult. It is only
            // present when that activity returned RESULT_OK.
            List<Photo> selectedPhotos = (List<Photo>) data.getSerializableExtra("photos");
            if(null != selectedPhotos && photos != null){
                // Dropping the trailing placeholder, appending the picks and then re-adding the
                // placeholder keeps the add tile last. For example, [add] with two picks becomes
                // [p1, p2, add].
                photos.remove(photos.size() - 1);
                photos.addAll(selectedPhotos);
                photos.add(Photo.newAddPlaceholder());
                // The adapter holds this same list object, so a notify is enough to show the
                // change.
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected final void releaseResources() {
        // Passing a null token removes every pending callback and message, including the delayed
        // scrolls.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }
}
