/*
 * Screen for the reverse records of one order. It reads orderId from the intent, hosts a
 * ReverseServiceFragment fixed to list type 2, and sets up a ReverseServicePresenter. A click on
 * the start-request view opens the fill screen for that order.
 */
package com.norberel.eat.personal.reverse.service;

import android.os.Bundle;
import android.view.View;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.reverse.list.ReverseListFragment;

public class ReverseServiceActivity extends BaseActivity implements View.OnClickListener, ReverseServiceContract.ReverseServiceView {
    private ReverseServiceContract.Presenter presenter;
    private long orderId;

    @Override
    public void onResult(ReverseServiceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_reverse_servie);
        setTitle(R.string.rejection_title);
        // Defaults to -1 when the extra is missing. The value is passed unchanged to
        // startReverseFill.
        orderId = getIntent().getLongExtra("k_reverse_service_entry", -1);
        logInfo(" onCreateImpl orderId = " + orderId);
        // The fragment's arguments carry only the list type, not orderId.
        ReverseListFragment listFragment = new ReverseServiceFragment();
        Bundle args = new Bundle();
        // list type 2 shows the records of a single order
        args.putInt("k_reverse_list_type", 2);
        listFragment.setArguments(args);
        addFragment(listFragment, R.id.service_reverselist_container);

        ReverseServiceContract.Presenter presenter = new ReverseServicePresenter();
        // Stores the presenter in the field, which releaseResources later uses to call destroy.
        onResult(presenter);
        presenter.attachView(this);
        presenter.create();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the start-request id is handled, and clicks on other views are ignored.
        if (viewId == R.id.service_start_request) {
            StartModules.startReverseFill(this, orderId, StartModules.REQUESTCODE_NORESULT);
        }
    }

    @Override
    protected void releaseResources() {
        presenter.destroy();
    }
}
