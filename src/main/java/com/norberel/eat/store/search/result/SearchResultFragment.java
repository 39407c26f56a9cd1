/*
 * Runs the search result screen: it hosts a product list child fragment, a row of sort tabs and a
 * grid/list toggle, and it carries out the view callbacks of a search presenter. onViewCreated
 * builds the child, wires the click handlers, then creates the presenter, gives it a model,
 * attaches this view and starts it, in that order. A tap on a sort tab resets the shared
 * searchParams, writes a sort code and asks the presenter to reload. The presenter then answers
 * through the show/hide callbacks, which mostly forward to the child fragment. releaseViews tears
 * down the presenter and the lazily built error view.
 */
package com.norberel.eat.store.search.result;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.common.widget.recycler.DividerDecoration;
import com.norberel.eat.R;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.store.domain.ProductListChildData;
import com.norberel.eat.store.search.SearchParams;
import com.norberel.eat.store.search.display.DisplayProductFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own tabs and as the presenter's view, so each callback checks
 * that the views it touches exist first.
 */
public class SearchResultFragment extends BaseFragment implements View.OnClickListener, SearchResultContract.SearchView {

    private DisplayProductFragment displayFragment;
    private View switchLayoutView;
    public TextView bestTab;

    private TextView priceTab;
    private TextView saleTab;
    private View noResultView;
    private EmptyView netErrorView;
    private View priceLayout;
    public SearchResultContract.SearchPresenter presenter;
    public String mKeyword;
    /**
     * The same instance is handed to the child fragment in onViewCreated, so sort changes made in
     * onClick are seen by both without copying.
     */
    public SearchParams searchParams = new SearchParams();
    private View filterBar;

    /**
     * Only the field is replaced here; the child fragment's presenter reference is set only in
     * onViewCreated.
     */
    @Override
    public final void onResult(SearchResultContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected final void releaseViews() {
        trackEvent("SearchResultCancel");

        // The presenter is nulled after destroy, so the retry listener in showNetError does
        // nothing after release, and a second call is harmless.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }

        // netErrorView exists only after the first showNetError, so it can still be null here.
        if (netErrorView != null) {
            netErrorView.unregisterReceivers();
            netErrorView = null;
        }
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflating with a null parent means the layout's root params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_search_result, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View root = getView();

        // The child is fully configured before replaceChildFragment, so its fields are set before
        // it is attached.
        displayFragment = new DisplayProductFragment();
        displayFragment.refreshEnabled = false;
        displayFragment.setCartVisible(false);
        displayFragment.sourceType = 1;
        displayFragment.searchParams = searchParams;
        replaceChildFragment(displayFragment, R.id.sr_prd_fl);

        filterBar = root.findViewById(R.id.sr_filter_bar);

        priceLayout = root.findViewById(R.id.sr_price_fl);
        bestTab = root.findViewById(R.id.sr_best);
        // Best starts selected, which matches the price tab's null tag meaning no price sort yet.
        bestTab.setSelected(true);
        saleTab = root.findViewById(R.id.sr_sale_top);
        priceTab = root.findViewById(R.id.sr_price);

        noResultView = root.findViewById(R.id.sr_no_result);

        switchLayoutView = root.findViewById(R.id.sr_sw_laymg);

        bestTab.setOnClickListener(this);
        saleTab.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        switchLayoutView.setOnClickListener(this);

        // This order matters: the model and view must be set before create starts any work that
        // calls back into this view.
        SearchResultContract.SearchPresenter presenter = new SearchPresenterImpl(getContext());
        presenter.setModel(new SearchModelImpl());
        presenter.attachView(this);
        presenter.create();

        this.presenter = presenter;
        // The child shares the presenter created here, not any later one passed to onResult.
        displayFragment.presenter = this.presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sr_best:
            case R.id.sr_sale_top:
            case R.id.sr_price_fl:
                // This runs before the price tag changes, so it reads the old tag. Tag null
                // selects the ascending icon, then the tag becomes 1; the next tap reads 1, shows
                // the descending icon and sets 2. The icon therefore shows the new direction.
                updateSortUi(v);
                // Every tab resets the params. The best tab sets no sort, so it keeps whatever
                // value reset leaves.
                searchParams.reset();
                int vId = v.getId();
                if (vId == R.id.sr_sale_top) {
                    trackEventWithAttrs("SearchSortBySales", "", "SearchWords", searchParams.keyword);

                    // Clearing the tag makes the next price tap start again at ascending (1).
                    priceTab.setTag(null);
                    searchParams.sort = 4;
                } else if (vId == R.id.sr_price_fl) {
                    int newSortType;
                    Object sortTypeTag = priceTab.getTag();
                    // The tag cycles null → 1 → 2 → 1, so repeated taps alternate between
                    // ascending and descending.
                    if (sortTypeTag == null || (Integer) sortTypeTag == 2) {
                        newSortType = 1;
                        trackEventWithAttrs("SearchSortByPrice", "LowToHigh", "SearchWords", searchParams.keyword);
                    } else {
                        newSortType = 2;
                        trackEventWithAttrs("SearchSortByPrice", "HighToLow", "SearchWords", searchParams.keyword);
                    }
                    priceTab.setTag(newSortType);

                    searchParams.sort = newSortType;
                } else if (vId == R.id.sr_best) {
                    priceTab.setTag(null);
                }

                // All three sort tabs reload through the presenter, which drives the list
                // callbacks below.
                presenter.reload();
                break;
            case R.id.sr_sw_laymg:
                if (displayFragment != null) {
                    // Grid switches to a list with a divider; anything else goes back to the grid.
                    if (displayFragment.layoutManager instanceof GridLayoutManager) {
                        // The old grid decoration is removed before the new manager is set, so it
                        // does not stack with the list divider.
                        displayFragment.recyclerView.removeAllViews();
                        displayFragment.recyclerView.removeItemDecoration(displayFragment.itemDecoration);
                        displayFragment.layoutManager = new LinearLayoutManager(displayFragment.getContext());
                        DividerDecoration decoration = new DividerDecoration(displayFragment.getContext());
                        decoration.useOrderDivider();
                        displayFragment.itemDecoration = decoration;
                        displayFragment.recyclerView.setLayoutManager(displayFragment.layoutManager);
                        displayFragment.recyclerView.addItemDecoration(displayFragment.itemDecoration);
                        displayFragment.viewType = 2;
                        displayFragment.updateAdapter();
                        break;
                    }
                    // Reached only when the current manager is not a GridLayoutManager, because
                    // the grid branch breaks out of the switch early.
                    displayFragment.resetList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks only the tapped view as selected. The price icon shows a direction only when the price
     * layout was tapped; otherwise it goes back to the default icon.
     */
    public final void updateSortUi(View v) {
        View[] views = {priceLayout, saleTab, bestTab};
        for (int i = 0; i < views.length; i++) {
            views[i].setSelected(v == views[i]);
        }

        if (v == priceLayout) {
            Object sortTypeTag = priceTab.getTag();
            if (sortTypeTag == null || (Integer) sortTypeTag == 2) {
                priceTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_price_slt_asc, 0);
            } else {
                priceTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_price_slt_desc, 0);
            }
        } else {
            priceTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_price_def, 0);
        }
    }

    @Override
    public final void showProgressDialog() {
        showLoadingDialog();
    }

    @Override
    public final void hideProgressDialog() {
        hideLoadingDialog();
    }

    @Override
    public final void showFilterBar() {
        if (filterBar != null) {
            filterBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void hideFilterBar() {
        if (filterBar != null) {
            filterBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showNoResult() {
        if (noResultView != null) {
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void hideNoResult() {
        if (noResultView != null) {
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showLoading() {
        if (displayFragment != null) {
            // The presenter's loading state is shown through the child fragment's showCart flag.
            displayFragment.showCart(true);
        }
    }

    @Override
    public final void hideLoading() {
        if (displayFragment != null) {
            displayFragment.showCart(false);
        }
    }

    @Override
    public final void showFooter() {
        if (displayFragment != null) {
            // Visibility changes only on a real transition, and the child's refreshLayout serves
            // as the footer area.
            if (displayFragment.refreshLayout != null && displayFragment.refreshLayout.getVisibility() == View.GONE) {
                displayFragment.refreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void hideFooter() {
        if (displayFragment != null) {
            if (displayFragment.refreshLayout != null && displayFragment.refreshLayout.getVisibility() == View.VISIBLE) {
                displayFragment.refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void showNetError(Status status) {
        // The ViewStub can be inflated only once, and after that the stub id no longer resolves.
        // The wrapper is cached so later errors reuse the inflated view.
        if (netErrorView == null) {
            View fragmentRoot = getView();
            if (fragmentRoot != null) {
                ViewStub ns = fragmentRoot.findViewById(R.id.sr_net_error);
                if (ns != null) {
                    View rootView = ns.inflate();
                    netErrorView = new EmptyView(getContext(), rootView);
                }
            }
        }

        if (netErrorView != null) {
            netErrorView.showStatus(status, new EmptyView.ActionListener() {
                @Override
                public final void onAction() {
                    // The presenter may already have been released by releaseViews when the user
                    // taps retry.
                    if (presenter != null) {
                        presenter.retry();
                    }
                }
            });
        }
    }

    @Override
    public final void hideNetError() {
        if (netErrorView != null) {
            netErrorView.hide();
        }
    }

    @Override
    public final void showProducts(List<ProductListChildData> products) {
        if (displayFragment != null) {
            displayFragment.setProducts(products);
        }
    }

    @Override
    public final void appendProducts(List<ProductListChildData> products) {
        if (displayFragment != null) {
            displayFragment.appendProducts(products);
        }
    }

    @Override
    public final void clearProducts() {
        if (displayFragment != null) {
            // Any refresh still running is stopped before the list is replaced by a fresh empty
            // list.
            displayFragment.stopRefresh();
            displayFragment.setProducts(new ArrayList<ProductListChildData>());
        }
    }

    @Override
    public final void finishLoadMore() {
        if (displayFragment != null) {
            // Ends the child's load-more state after the presenter finishes fetching a page.
            displayFragment.stopLoadMore();
        }
    }

    @Override
    public final void showToast(String message) {
        ToastUtils.showToast(getContext(), message);
    }
}
