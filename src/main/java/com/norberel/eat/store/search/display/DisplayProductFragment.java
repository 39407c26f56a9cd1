/*
 * Displays products in a two-column grid inside a pull-to-refresh layout, with a floating cart
 * badge kept in sync with the app-wide cart count. Data comes in through setProducts, which
 * replaces the list, or appendProducts, which adds to it. The first of these calls builds the
 * adapter. The adapter takes presenter, sourceType, searchParams and title only when it is built,
 * so later changes to those fields do not reach it. Only viewType is pushed to an existing
 * adapter, through updateAdapter. Cart-count events are received from onViewCreated until
 * releaseViews unregisters the fragment.
 */
package com.norberel.eat.store.search.display;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.norberel.base.BaseFragment;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.recycler.GridSpacingDecoration;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.event.Counter;
import com.norberel.eat.global.event.TokenExpiredEvent;
import com.norberel.eat.store.cart.CartFlyAnimFactory;
import com.norberel.eat.store.domain.ProductListChildData;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.store.search.SearchParams;
import com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout;
import com.norberel.eat.widget.smartrefresh.RefreshStateListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the refreshable product list and a floating cart button. onRefresh forwards to presenter
 * refresh, and onLoadmore forwards to load-more.
 */
public class DisplayProductFragment extends BaseFragment implements OnLoadmoreListener, OnRefreshListener {

    public RecyclerView recyclerView;
    public RecySmartRefreshLayout refreshLayout;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.ItemDecoration itemDecoration;

    /**
     * When set before onViewCreated, this view replaces the built-in cart container as the target
     * of the fly-to-cart animation.
     */
    public View customCartView;
    public SearchParams searchParams;
    /**
     * Handed to the adapter, which maps 1 to the grid item layout and 2 to the line layout;
     * resetList forces this back to 1.
     */
    public int viewType = 1;
    /**
     * Read once in onViewCreated, so changing it afterwards does not toggle pull-to-refresh.
     */
    public boolean refreshEnabled = true;
    /**
     * Passed to the refresh layout in onViewCreated, so it only takes effect if it is assigned
     * before the view is created.
     */
    public RefreshStateListener refreshStateListener;
    public int sourceType;
    public String title;
    public ProductListContract.ProductListPresenter presenter;
    private View cartContainer;
    private TextView cartCountView;
    private View cartAnchorView;

    /**
     * Shared by reference with the adapter; both setters change it in place so that
     * notifyDataSetChanged sees the new rows. If the first call passes null, the adapter is built
     * over a null list and shows zero items.
     */
    private List<ProductListChildData> products;
    private ProductListAdapter adapter;

    /**
     * Remembered so that a visibility set before the view exists is applied in onViewCreated.
     */
    private boolean cartVisible = true;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_product_display, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootView = getView();
        refreshLayout = (RecySmartRefreshLayout) getView().findViewById(R.id.list_recy);
        refreshLayout.setEnableRefresh(refreshEnabled);
        recyclerView = refreshLayout.getRecyclerView();

        refreshLayout.setBottomTip(getString(R.string.nomore_products));

        // Must come after getRecyclerView above, because resetList works on recyclerView.
        resetList();
        cartCountView = rootView.findViewById(R.id.list_carts_count);
        cartContainer = rootView.findViewById(R.id.list_carts_fl);
        cartAnchorView = cartContainer;
        if (customCartView != null)
            cartAnchorView = customCartView;
        showCart(cartVisible);
        // Seeds the badge from the global count; later changes arrive through Counter events.
        updateCartCount(EatApplication.getInstance().appGlobal.cartCount);

        // Both subscribers below run on the main thread because they change views.
        EventBus.getDefault().register(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);

        refreshLayout.setOnRefreshStateChangeListener(refreshStateListener);

        cartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceType == 1) {
                    trackEvent("SearchResultToCart");
                }

                getContext();
                // Reports the cart tap with the current store id as text and FromGoodsList as its
                // source.
                trackEventWithAttrs("GoToCart", HostConfig.getCurrentStoreId() + "", "Source", "FromGoodsList");

                StoreNavigator.openShoppingCart(getActivity());
            }
        });
    }

    @Override
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Rebuilds the grid layout. The previous spacing decoration is removed before a new 10dp one
     * is added, so repeated calls do not stack spacing. A fresh two-column GridLayoutManager is
     * then installed, and viewType 1 is pushed to any existing adapter.
     */
    public final void resetList() {
        recyclerView.removeAllViews();
        recyclerView.removeItemDecoration(itemDecoration);
        layoutManager = new GridLayoutManager(getContext(), 2);
        itemDecoration = new GridSpacingDecoration(UiUtils.dpToPx(getContext(), 10.0F));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        this.viewType = 1;
        updateAdapter();
    }


    /**
     * Does nothing until setProducts or appendProducts has built the adapter.
     */
    public final void updateAdapter() {
        if (adapter != null) {
            adapter.viewType = this.viewType;
            adapter.notifyDataSetChanged();
        }
    }

    public final void stopLoadMore() {
        if(refreshLayout != null)
            this.refreshLayout.finishLoadmore();
    }

    public final void stopRefresh() {
        if(refreshLayout != null)
            this.refreshLayout.finishRefresh();
    }

    /**
     * Replaces the list contents; a null argument keeps the current list but still builds or
     * refreshes the adapter. Later calls jump back to the top when the list is non-empty. For
     * example, a refresh returning 20 items after 40 were loaded leaves 20 rows and scrolls to
     * position 0.
     */
    public final void setProducts(List<ProductListChildData> datas) {
        if (datas != null) {
            if (products == null) {
                products = new ArrayList<>();
            }
            if (!products.isEmpty()) {
                products.clear();
            }
            products.addAll(datas);
        }
        if (adapter == null) {
            adapter = new ProductListAdapter(getContext(), products);
            adapter.presenter = presenter;
            adapter.viewType = viewType;
            adapter.sourceType = sourceType;
            adapter.searchParams = searchParams;
            adapter.title = title;
            // With no anchor view, no fly-to-cart listener is set and the adapter skips the
            // hand-off.
            if(cartAnchorView != null)
                adapter.imageLoadListener = CartFlyAnimFactory.createFlyAnimation(getActivity(), cartAnchorView);
            recyclerView.setAdapter(adapter);

        } else {
            if (products != null && !products.isEmpty())
                recyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a page to the end without clearing or scrolling; for example, 20 rows plus 20 appended
     * gives 40. If no adapter exists yet, one is built the same way setProducts builds it.
     */
    public final void appendProducts(List<ProductListChildData> datas) {
        if (datas != null) {
            if (products == null) {
                products = new ArrayList<>();
            }
            products.addAll(datas);
        }
        if (adapter == null) {
            adapter = new ProductListAdapter(getContext(), products);
            adapter.presenter = presenter;
            adapter.viewType = viewType;
            adapter.sourceType = sourceType;
            adapter.searchParams = searchParams;
            adapter.title = title;
            if(cartAnchorView != null)
                adapter.imageLoadListener = CartFlyAnimFactory.createFlyAnimation(getActivity(), cartAnchorView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onLoadmore(RefreshLayout refreshLayout) {
        // Turns on the bottom "no more products" tip when the presenter reports that nothing
        // further can be loaded.
        this.refreshLayout.setOpenTip(!presenter.isCanLoadMore());
        if (presenter != null) {
            presenter.loadMoreProducts();
        }
    }


    @Override
    public final void onRefresh(RefreshLayout refreshLayout) {
        presenter.refreshProducts();
    }

    /**
     * Does nothing before onViewCreated, which applies cartVisible itself.
     */
    public final void showCart(boolean show) {
        if (cartContainer != null)
            cartContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void setCartVisible(boolean cartVisible) {
        this.cartVisible = cartVisible;
        showCart(this.cartVisible);
    }

    /**
     * Ignores the event's contents and rereads the global cart count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventCartCount(Counter event) {
        updateCartCount(EatApplication.getInstance().appGlobal.cartCount);
    }

    /**
     * Hides the badge at zero or below. Otherwise the text is capped, so 7 shows "7" and 150 shows
     * "99+". The badge then pulses to 1.5x its size and back over 300 ms.
     */
    private void updateCartCount(int count) {
        if (count <= 0) {
            cartCountView.setVisibility(View.GONE);
        } else {
            String countStr = String.valueOf(count);
            if (count > 99) {
                countStr = "99+";
            }

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(cartCountView, "scaleX", 1.0f, 1.5f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(cartCountView, "scaleY", 1.0f, 1.5f, 1.0f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.start();

            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText(countStr);
        }
    }

    /**
     * Token expiry hides the badge without touching the global count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLogoutSucc(TokenExpiredEvent event) {
        updateCartCount(0);
    }

    @Override
    protected final void releaseViews() {
        // Pairs with the register call in onViewCreated, so events stop reaching released views.
        EventBus.getDefault().unregister(this);
    }
}
