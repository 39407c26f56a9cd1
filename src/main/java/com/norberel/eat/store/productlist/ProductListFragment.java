/*
 * Shows a sortable product list whose rows live in a child DisplayProductFragment, while this
 * fragment owns the header, sort tabs, promotion banner and empty-state view. onViewCreated reads
 * ProductListParams from the arguments, builds a model and presenter, and hands the same presenter
 * to the child fragment. Sort-tab taps rewrite the sort in the params object that the presenter
 * shares, then ask the presenter to reload from page one. The presenter calls back into the view
 * methods here, most of which forward to the child fragment or toggle widgets. releaseViews
 * destroys the presenter, which in turn cancels the model's pending requests.
 */
package com.norberel.eat.store.productlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.store.domain.ProductListChildData;
import com.norberel.eat.store.domain.ProductListParams;
import com.norberel.eat.store.search.display.DisplayProductFragment;
import com.norberel.eat.widget.smartrefresh.RefreshStateListener;

import java.util.List;

public class ProductListFragment extends BaseFragment implements View.OnClickListener, ProductListContract.ProductListView {

    private ImageView headerRightButton;

    private TextView bestTab;
    private TextView saleTopTab;
    private TextView priceTab;
    private View filterBar;
    private View priceLayout;
    private View headerLayout;

    private TextView promoSetText;
    private EmptyView emptyView;
    /**
     * This is the same instance passed to the presenter through setParams, so sort changes made in
     * onClick are seen by the presenter's next load.
     */
    private ProductListParams params;
    /**
     * Set in onViewCreated, possibly replaced through onResult, and nulled in releaseViews.
     */
    private ProductListContract.ProductListPresenter presenter;

    @Override
    public final void onResult(ProductListContract.ProductListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.fragment_product_list, null);
    }

    /**
     * Read only once, in onViewCreated, where it is given to the child as its cart view, so it
     * must be assigned before the view is created to take effect.
     */
    public View containerView;

    public DisplayProductFragment displayFragment;
    private RefreshStateListener refreshLayout;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View rootView = getView();

        // A new child list is created on each view creation and configured before it is attached,
        // so its fields are in place when it starts.
        displayFragment = new DisplayProductFragment();
        displayFragment.customCartView = containerView;
        displayFragment.refreshEnabled = true;
        displayFragment.refreshStateListener = refreshLayout;
        replaceChildFragment(displayFragment, R.id.list_dp_fl);

        filterBar = rootView.findViewById(R.id.sr_filter_bar);
        priceLayout = rootView.findViewById(R.id.sr_price_fl);
        bestTab = rootView.findViewById(R.id.sr_best);
        saleTopTab = rootView.findViewById(R.id.sr_sale_top);
        priceTab = rootView.findViewById(R.id.sr_price);

        // Only the tab highlight is set here. The params sort is left as the caller supplied it,
        // so the first load uses the caller's sort.
        bestTab.setSelected(true);

        headerLayout = rootView.findViewById(R.id.list_header);

        promoSetText = rootView.findViewById(R.id.list_promoset);
        headerRightButton = rootView.findViewById(R.id.header_right_btn);
        headerRightButton.setImageResource(R.drawable.home_search);
        headerRightButton.setVisibility(View.VISIBLE);

        Bundle argBundle = getArguments();
        // The arguments must hold a ProductListParams under this key. A null bundle or a missing
        // entry throws a NullPointerException a few lines below.
        ProductListParams argParams = (ProductListParams) argBundle.getSerializable("ProductListParams");

        final String title = argParams.getTitle();

        // Promotion lists hide the search button.
        if (argParams.isPromo()) {
            headerRightButton.setVisibility(View.GONE);
        }
        params = argParams;

        filterBar.setVisibility(params.isShowFilterBar() ? View.VISIBLE : View.GONE);

        setTitle(title);

        trackEventWithAttrs("GoodListsPage", null, "Page", title);

        ProductListContract.ProductListModel model;
        model = new ProductListModelImpl();

        // attachView, setParams and setModel must all run before create. create calls
        // view.refreshList, which goes through this.presenter to reload, and reload reads params
        // and the model. That is also why presenter is assigned first.
        ProductListContract.ProductListPresenter presenterImpl = new ProductListPresenterImpl(getContext());
        presenter = presenterImpl;
        // The child fragment gets the same presenter, so calls it makes land on the paging state
        // kept here.
        displayFragment.presenter = presenterImpl;
        displayFragment.sourceType = params.getEnterType();
        displayFragment.title = title;

        presenterImpl.attachView(this);

        presenterImpl.setParams(params);
        presenterImpl.setModel(model);

        presenterImpl.create();

        headerRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                getContext();
                // The current store id is sent as the event label. A path node is recorded before
                // the search input screen is opened.
                trackEventWithLabel("ClickProductListSearch", "" + HostConfig.getCurrentStoreId());
                PathTracker.getInstance().addPath(new PathNode(ProductListFragment.class.getSimpleName(), "CLS"));
                StartModules.startSearchInput(getActivity(), 0, StartModules.REQUESTCODE_NORESULT);
            }
        });

        bestTab.setOnClickListener(this);
        saleTopTab.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
    }

    @Override
    public final void setHeaderVisible(boolean headerVisible, boolean cartVisible) {
        if (displayFragment != null) {
            displayFragment.setCartVisible(cartVisible);
        }
        headerLayout.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sr_best:
            case R.id.sr_sale_top:
            case R.id.sr_price_fl:
                // Highlights the tapped tab and clears the other two. The loop bound of 3 matches
                // the array length.
                View[] tabArray = new View[]{priceLayout, saleTopTab, bestTab};
                for (int i = 0; i < 3; i++) {
                    tabArray[i].setSelected(v == tabArray[i]);
                }
                // The icon reflects the sort that the switch below is about to store. The price
                // tab's tag holds the last price sort. If the tag is null or 20, the next sort is
                // 21 and the ascending-named icon is shown. If the tag is 21, the next sort is 20
                // and the descending-named icon is shown.
                if (v == priceLayout) {
                    Object tagObj = priceTab.getTag();
                    if (tagObj == null || (Integer) tagObj == 20) {
                        priceTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_price_slt_asc, 0);
                    } else {
                        priceTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_price_slt_desc, 0);
                    }
                } else {
                    priceTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_price_def, 0);
                }
                // reset runs before the new sort is set, so the sort chosen below is not undone by
                // it.
                params.reset();
                switch (v.getId()) {
                    case R.id.sr_sale_top:
                        // Clearing the tag makes the next price tap start again at 21.
                        priceTab.setTag(null);
                        params.setSearchSort(10);
                        break;
                    case R.id.sr_price_fl:
                        // Price sort toggles between 20 and 21 on each tap
                        Object tagObj = priceTab.getTag();
                        // Worked example: the first tap finds a null tag and stores 21. The second
                        // tap finds 21 and stores 20. The third tap finds 20 and stores 21 again.
                        int sortResult = tagObj == null || (Integer) tagObj == 20
                                ? 21
                                : 20;
                        priceTab.setTag(sortResult);
                        params.setSearchSort(sortResult);
                        break;
                    case R.id.sr_best:
                        priceTab.setTag(null);
                        params.setSearchSort(2);
                        break;
                }
                // The presenter reads the updated params and loads page one with the loading
                // dialog shown.
                presenter.reload();
                break;
        }
    }

    @Override
    public final void showPromoTags(String promoTags) {
        // An empty value leaves the banner as it was; it does not hide it.
        if (!TextUtils.isEmpty(promoTags)) {
            promoSetText.setVisibility(View.VISIBLE);
            promoSetText.setText(promoTags);
        }
    }

    @Override
    public final void showPromoTitle(String typeStr) {
        final String displayTitle;
        // Falls back to the generic promotion title when the server sends no type text.
        if (TextUtils.isEmpty(typeStr)) {
            displayTitle = getString(R.string.promo_list_title);
        } else {
            displayTitle = typeStr;
        }
        setTitle(displayTitle);
    }

    @Override
    public final void finishRefresh() {
        if (displayFragment != null) {
            displayFragment.stopRefresh();
        }
    }

    @Override
    public final void finishLoadMore() {
        if (displayFragment != null) {
            displayFragment.stopLoadMore();
        }
    }

    @Override
    public final void refreshList() {
        // presenter.create reaches this method, so the initial load also flows through reload.
        presenter.reload();
    }

    @Override
    public final void showToast(String message) {
        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public final void showServerBusy() {
        ToastUtils.showToast(getContext(), R.string.server_busy_retry);
    }

    @Override
    public final void showLoading() {
        showLoadingDialog();
    }

    @Override
    public final void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public final void showStatus(Status status) {
        // The empty view is inflated lazily on the first status. A ViewStub can inflate only once
        // and is removed from the layout afterwards, so the result is cached, and later calls
        // reuse it.
        if (emptyView == null) {
            View rootView = getView();
            if (rootView != null) {
                ViewStub emptyStub = rootView.findViewById(R.id.list_empty_stub);
                if (emptyStub != null) {
                    emptyView = new EmptyView(getContext(), emptyStub.inflate());
                }
            }
        }
        if (emptyView != null) {
            // The empty view's action button re-runs the last kind of load through retry.
            emptyView.showStatus(status, new EmptyView.ActionListener() {
                @Override
                public final void onAction() {
                    if (presenter != null) {
                        presenter.retry();
                    }
                }
            });
        }
    }

    @Override
    public final void hideEmptyState() {
        if (emptyView != null) {
            emptyView.hide();
        }
    }

    @Override
    public final void setProducts(List<ProductListChildData> productList) {
        if (displayFragment != null) {
            displayFragment.setProducts(productList);
        }
    }

    @Override
    public final void appendProducts(List<ProductListChildData> productList) {
        if (displayFragment != null) {
            displayFragment.appendProducts(productList);
        }
    }

    @Override
    protected final void releaseViews() {
        if (emptyView != null) {
            emptyView.unregisterReceivers();
            emptyView = null;
        }
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

}
