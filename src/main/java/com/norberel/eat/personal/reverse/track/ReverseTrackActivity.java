/*
 * Order-track screen for reverse orders. It uses the same layout, title and intent params as
 * OrderTrackActivity, but installs a ReverseOrderTrackPresenter so the track comes from the
 * reverse endpoint.
 */
package com.norberel.eat.personal.reverse.track;

import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.InOrderTrackParams;
import com.norberel.eat.personal.order.track.OrderTrackActivity;
import com.norberel.eat.personal.order.track.OrderTrackContract;

public class ReverseTrackActivity extends OrderTrackActivity {
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_order_track);
        setTitle(R.string.order_track);
        // The params come from the k_ordertrack_entry extra and are passed to the presenter before
        // create.
        params = (InOrderTrackParams) getIntent()
                .getSerializableExtra("k_ordertrack_entry");
        initViews();
        // The calls must run in order: onResult, attachView, setParams, then create, since loading
        // the track needs the params.
        OrderTrackContract.Presenter presenter = new ReverseOrderTrackPresenter();
        onResult(presenter);
        presenter.attachView(this);
        presenter.setParams(params);
        presenter.create();
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
    }
}
