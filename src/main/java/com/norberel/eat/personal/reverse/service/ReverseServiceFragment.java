/*
 * List fragment for the service screen. It adds a start-request button that asks the presenter to
 * check for active records before starting a new apply, and it turns off retry in the list
 * adapter.
 */
package com.norberel.eat.personal.reverse.service;

import android.os.Bundle;
import android.view.View;

import com.norberel.eat.R;
import com.norberel.eat.personal.domain.OutReverseRecordList;
import com.norberel.eat.personal.reverse.list.ReverseListFragment;

public class ReverseServiceFragment extends ReverseListFragment {
    private View startRequestButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startRequestButton = view.findViewById(R.id.service_start_request);
        startRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startNewApply();
            }
        });
        // Retry is turned off only when the adapter already exists at this point.
        if (listAdapter != null) {
            listAdapter.retryEnabled = false;
        }
    }

    @Override
    public void showRecords(OutReverseRecordList recordList) {
        // The button becomes visible only when records are delivered. Within this class, the empty
        // and error paths leave its visibility as the layout set it.
        startRequestButton.setVisibility(View.VISIBLE);
        super.showRecords(recordList);
    }
}
