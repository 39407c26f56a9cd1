/*
 * Shows the customer-service web page in an embedded web fragment, with a help bar below it that
 * lets the user pick a store to phone. initLayout builds the views, then attaches and starts
 * CustomerCenterPresenter, which later passes the store list back into showStores. showStores
 * filters and sorts that list, sets the service-hours text and reveals the help bar. The first
 * click on the call button builds a popup that lists the same stores. The help bar is hidden while
 * the popup is open and comes back through any of its callbacks or when it is dismissed.
 */
package com.norberel.eat.personal.help;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths.WebUrls;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.widget.web.fragment.WebViewFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerCenterActivity extends BaseActivity implements CustomerCenterContract.CustomerCenterView {

    CustomerCenterContract.Presenter presenter;

    @Override
    public void onResult(CustomerCenterContract.Presenter result) {
        presenter = result;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_customer);
        setTitle(R.string.customer_title);

        WebViewFragment fragment = new WebViewFragment();
        // The arguments are set before addFragment, so they are in place when the fragment is
        // attached.
        Bundle arg = new Bundle();
        arg.putBoolean("isHeader", false);
        arg.putString("mUrl", WebUrls.customerServiceUrl);
        fragment.setArguments(arg);
        addFragment(fragment, R.id.cstm_web);

        helpLayout = findViewById(R.id.help_layout);
        callView = findViewById(R.id.help_call);
        timeView = findViewById(R.id.help_time);
        // The bar starts hidden. showStores reveals it once at least one store with both a name
        // and a phone survives filtering.
        hideHelpLayout();
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once and reused. It is given storeList as it stands at that
                // first click.
                if (helpPopup == null) {
                    helpPopup = new HelpSelectPopup(CustomerCenterActivity.this);
                    helpPopup.setStores(storeList);
                    helpPopup.callback = new HelpSelectPopup.Callback() {
                        @Override
                        public void onItemSelected() {
                            showHelpLayout();
                        }

                        @Override
                        public void onCancel() {
                            showHelpLayout();
                        }
                    };
                    helpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            showHelpLayout();
                        }
                    });
                }
                helpPopup.show();
                // The bar stays hidden while the popup is open. onItemSelected, onCancel and the
                // dismiss listener each bring it back.
                hideHelpLayout();
            }
        });

        presenter = new CustomerCenterPresenter(this);
        // attachView must come before create, because create calls view.showLoading straight away.
        presenter.attachView(this);
        presenter.create();
    }

    @Override
    protected void releaseResources() {
        // The popup is dismissed here so the window does not outlive the activity. destroy cancels
        // the requests tagged by the presenter.
        if (helpPopup != null) {
            helpPopup.dismiss();
            helpPopup = null;
        }
        if (presenter != null) {
            presenter.destroy();
        }
    }

    private LinearLayout helpLayout;
    private TextView callView;
    private TextView timeView;

    private HelpSelectPopup helpPopup;

    void showHelpLayout() {
        if (helpLayout != null) {
            helpLayout.setVisibility(View.VISIBLE);
        }
    }

    void hideHelpLayout() {
        if (helpLayout != null) {
            helpLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        super.hideLoadingDialog();
    }

    /**
     * Holds the filtered, sorted stores. It stays null until the presenter delivers a non-empty
     * list.
     */
    List<OutStoreInfo> storeList;

    @Override
    public void showStores(List<OutStoreInfo> list) {
        // The presenter sends null on any failure. A null or empty list hides the help bar.
        if (list != null && list.size() > 0) {
            storeList = list;

            // drop stores without a name or phone number
            List<OutStoreInfo> tmp = storeList;
            // tmp, storeList and list are the same object, so removeAll filters the presenter's
            // list in place rather than a copy.
            List<OutStoreInfo> invalid = new ArrayList<>();
            for (OutStoreInfo info : tmp) {
                if (TextUtils.isEmpty(info.getStoreName())
                        || TextUtils.isEmpty(info.getTelephone())) {
                    invalid.add(info);
                }
            }
            tmp.removeAll(invalid);
            // If every store was dropped, for example because all of them lacked a phone, the bar
            // stays hidden and the time text is left untouched.
            if (storeList.isEmpty()) {
                hideHelpLayout();
                return;
            }

            // Sorts ascending by store id. For ids 7 and 3 the difference is 4, which is positive,
            // so store 3 sorts first and supplies the hours below.
            Collections.sort(storeList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    OutStoreInfo l1 = (OutStoreInfo) o1;
                    OutStoreInfo l2 = (OutStoreInfo) o2;
                    return (int) (l1.getStoreId() - l2.getStoreId());
                }
            });
            showHelpLayout();

            // The hours come only from the first store after sorting. With open 09:00 and close
            // 21:00, the text is formatted from "09:00-21:00". If either value is empty, the time
            // line is hidden instead.
            String start = storeList.get(0).getOpenTime();
            String end = storeList.get(0).getCloseTime();
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                String time = start + "-" + end;
                timeView.setText(getString(R.string.p_cstm_service_time_range, time));
            } else {
                timeView.setVisibility(View.GONE);
            }
        } else {
            hideHelpLayout();
        }
    }
}
