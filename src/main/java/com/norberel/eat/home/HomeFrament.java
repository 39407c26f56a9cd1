/*
 * Runs the home tab: a horizontal label bar with a grid popup for picking a label, a
 * pull-to-refresh layout, and one container into which the content for the selected label is
 * placed as a child fragment. The presenter delivers labels to showLabels, which puts the built-in
 * home label first, appends the rest sorted by priority and selects index 0 through selectLabel.
 * selectLabel either adds or reuses a web, home native, product list or product detail child
 * tagged "storeId-position", or starts a separate activity. Cached children are kept in
 * fragmentStack, oldest first, capped at four. currentLabelIndex and lastLabelIndex are shared by
 * the nav bar, the popup, pull-to-refresh and the error retry.
 */
package com.norberel.eat.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.norberel.base.BaseFragment;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Status;
import com.norberel.common.util.NetworkUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.event.MessageReadEvent;
import com.norberel.eat.global.event.Validity;
import com.norberel.eat.global.gotoo.ModuleGotoHelper;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.home.domain.HomePageLabel;
import com.norberel.eat.home.natives.HomeNativeFragment;
import com.norberel.eat.location.locate.LocationEntryBar;
import com.norberel.eat.location.manager.BDLocationManager;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.store.detail.ProductDetailFragment;
import com.norberel.eat.store.domain.ProductListParams;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.store.productlist.ProductListFragment;
import com.norberel.eat.widget.smartrefresh.EatHeader;
import com.norberel.eat.widget.smartrefresh.EatSmartRefreshLayout;
import com.norberel.eat.widget.smartrefresh.RefreshStateListener;
import com.norberel.eat.widget.web.WebViewActivity;
import com.norberel.eat.widget.web.fragment.WebViewFragment;
import com.norberel.eat.widget.web.webui.JsBridgeImpl;
import com.norberel.eat.widget.web.webui.WebPageListener;
import com.norberel.location.LocationClientHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the presenter's view, as the click handler for the header icons and both nav
 * containers, and as the location callback that changes the title and the location tip.
 */
public class HomeFrament extends BaseFragment implements View.OnClickListener, HomePageContract.HomeView, BDLocationManager.LocationCallback {
    private TextView titleView;
    private View searchView;
    private ImageView msgIcon;
    private ImageView msgPointer;
    private ImageView eatIcon;
    RecyclerView navRecyclerView;
    private ImageView navDownIcon;
    HomeNavAdapter navAdapter;
    private RelativeLayout navDownContainer;

    private LinearLayout navPopupView;
    private ImageView navUpIcon;
    private RelativeLayout navUpContainer;
    private RecyclerView tagRecyclerView;
    private HomeTextAdapter tagAdapter;
    PopupWindow navPopupWindow;
    EatSmartRefreshLayout refreshLayout;

    RelativeLayout navBar;
    /**
     * Index into labels of the selected label. The nav click, the popup click and the reset in
     * showLabels write it. Refresh, retry, onResume and popup dismissal read it.
     */
    int currentLabelIndex = 0;
    /**
     * Holds the previous selection. It is only compared with currentLabelIndex to decide which way
     * the nav bar scrolls.
     */
    int lastLabelIndex;
    /**
     * Hides the nav bar while a pull or refresh is in progress and shows it again when idle,
     * canceled or finished. Each branch checks for more than one label, so a bar that showLabels
     * hid because only the home label exists stays hidden.
     */
    RefreshStateListener refreshListener = new RefreshStateListener() {
        @Override
        public void onRefreshStateChanged(RefreshState state) {
            switch (state) {
                case None:
                    if (navBar != null) {
                        if (labels != null && labels.size() > 1) {
                            navBar.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case PullDownToRefresh:
                    if (navBar != null) {
                        if (labels != null && labels.size() > 1) {
                            navBar.setVisibility(View.GONE);
                        }
                    }
                    break;
                case PullDownCanceled:
                    if (navBar != null) {
                        if (labels != null && labels.size() > 1) {
                            navBar.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case Refreshing:
                    if (navBar != null) {
                        if (labels != null && labels.size() > 1) {
                            navBar.setVisibility(View.GONE);
                        }
                    }
                    break;
                case ReleaseToRefresh:
                    if (navBar != null) {
                        if (labels != null && labels.size() > 1) {
                            navBar.setVisibility(View.GONE);
                        }
                    }
                    break;
                case RefreshFinish:
                    if (navBar != null) {
                        if (labels != null && labels.size() > 1) {
                            navBar.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Built lazily by showStatus from the home_empty_stub ViewStub, and stays null until the first
     * error status.
     */
    private EmptyView emptyStateView;
    /**
     * Created on the first failed location and reused after that.
     */
    private LocationEntryBar locationTipView;

    private View locationView;
    /**
     * Not assigned in this class. Whatever it holds when a product list or home native child is
     * created is handed to that child.
     */
    public View mainView;
    private FragmentManager childFragmentManager;
    private WebViewFragment webFragment;
    private ProductListFragment productListFragment;
    private HomeNativeFragment homeNativeFragment;
    private ProductDetailFragment productDetailFragment;
    /**
     * The child currently on screen. Each switch hides it in the same transaction that shows the
     * new child.
     */
    private Fragment currentFragment;
    /**
     * Children added by this class, in insertion order. Before a new child is added, the oldest is
     * removed once four are held.
     */
    private List<Fragment> fragmentStack;

    /**
     * A single list instance shared by both adapters. After createContentView or showLabels,
     * position 0 is always the built-in home label.
     */
    List<HomePageLabel> labels;
    private HomePageContract.HomePresenter homePresenter;
    private HomePageContract.LabelModel homeModel;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        titleView = rootView.findViewById(R.id.header_title);
        searchView = rootView.findViewById(R.id.iv_search);
        msgIcon = rootView.findViewById(R.id.iv_msg);
        msgPointer = rootView.findViewById(R.id.iv_msg_pointer);
        locationView = rootView.findViewById(R.id.home_location);
        eatIcon = rootView.findViewById(R.id.iv_eat);
        navRecyclerView = rootView.findViewById(R.id.rv_nav);
        navDownIcon = rootView.findViewById(R.id.iv_nav_down);
        navDownContainer = rootView.findViewById(R.id.rl_nav_down);
        navBar = rootView.findViewById(R.id.rl_nav);
        refreshLayout = (EatSmartRefreshLayout) rootView.findViewById(R.id.home_refresh);

        titleView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        msgPointer.setOnClickListener(this);
        eatIcon.setOnClickListener(this);
        navDownContainer.setOnClickListener(this);

        // The list object is kept across view recreation and cut back to the home label, so both
        // adapters start with one item until showLabels fills it.
        if (labels == null) {
            labels = new ArrayList<>();
        } else {
            labels.clear();
        }
        labels.add(createHomeLabel());
        navAdapter = new HomeNavAdapter(getContext(), labels);
        // Restores the highlight to the label that was selected before the view was recreated.
        navAdapter.selectedPosition = currentLabelIndex;
        navAdapter.navListener = new HomeNavAdapter.NavListener() {
            @Override
            public void onNavItemSelected(int position) {
                lastLabelIndex = currentLabelIndex;
                currentLabelIndex = position;
                // The index handed to scrollToPosition is one ahead when moving right, one behind
                // when moving left, and the selection itself at either end. With 6 labels: going 2→3 passes 4,
                // 3→2 passes 1, and 4→5 passes 5.
                if (currentLabelIndex > lastLabelIndex && currentLabelIndex < labels.size() - 1) {
                    navRecyclerView.scrollToPosition(currentLabelIndex + 1);
                } else if (currentLabelIndex < lastLabelIndex && currentLabelIndex > 0) {
                    navRecyclerView.scrollToPosition(currentLabelIndex - 1);
                } else {
                    navRecyclerView.scrollToPosition(currentLabelIndex);
                }
                // refresh is false, so a cached web page for this index is shown as it is and not
                // reloaded.
                selectLabel(position, false);

                if (labels != null && labels.get(position) != null) {
                    // The label's position is reported one-based, so the first label is sent as
                    // "name,1".
                    trackEventWithAttrs("ClickLabel", String.valueOf(HostConfig.getCurrentStoreId()), "LabelName", labels.get(position).getLabelName() + "," + (position + 1));
                }

                PathTracker.getInstance().addPath(new PathNode(HomeFrament.class, "HL-%1$s", String.valueOf(position)));
            }
        };
        navRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        navRecyclerView.setAdapter(navAdapter);

        // The popup is inflated without a parent, so its size comes from the PopupWindow
        // constructor: full width and wrap-content height.
        navPopupView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_nav_popup, null);
        navUpIcon = navPopupView.findViewById(R.id.iv_nav_up);
        navUpContainer = navPopupView.findViewById(R.id.rl_nav_up);
        navUpContainer.setOnClickListener(this);
        navPopupWindow = new PopupWindow(navPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        navPopupWindow.setTouchable(true);
        // When the popup closes, the nav bar is brought in line with a choice made in the grid. It
        // moves the highlight to currentLabelIndex and scrolls the same way as the nav click. It
        // also makes visible again the bar that the rl_nav_down click had made invisible.
        navPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (navAdapter != null) {
                    navAdapter.selectedPosition = currentLabelIndex;
                    navAdapter.notifyDataSetChanged();
                    if (currentLabelIndex > lastLabelIndex && currentLabelIndex < labels.size() - 1) {
                        navRecyclerView.scrollToPosition(currentLabelIndex + 1);
                    } else if (currentLabelIndex < lastLabelIndex && currentLabelIndex > 0) {
                        navRecyclerView.scrollToPosition(currentLabelIndex - 1);
                    } else {
                        navRecyclerView.scrollToPosition(currentLabelIndex);
                    }
                }
                navBar.setVisibility(View.VISIBLE);
            }
        });

        tagRecyclerView = navPopupView.findViewById(R.id.tag_recyclerview);
        tagAdapter = new HomeTextAdapter(getContext(), labels);
        tagAdapter.onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked item view must carry its Integer index under the
                // R.id.tag_item_textview tag key.
                int position = (Integer) v.getTag(R.id.tag_item_textview);
                lastLabelIndex = currentLabelIndex;
                currentLabelIndex = position;
                // The indexes are updated before dismiss() so that onDismiss highlights and
                // scrolls to the newly chosen label.
                navPopupWindow.dismiss();
                selectLabel(position, false);

                if (labels != null && labels.get(position) != null) {
                    trackEventWithAttrs("ClickLabel", String.valueOf(HostConfig.getCurrentStoreId()), "LabelName", labels.get(position).getLabelName() + "," + (position + 1));
                }

                PathTracker.getInstance().addPath(new PathNode(HomeFrament.class, "HL-%1$s", String.valueOf(position)));
            }
        };
        tagRecyclerView.setAdapter(tagAdapter);
        // The grid lays labels out four per row.
        tagRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        EatHeader refreshHeader = new EatHeader(getContext());
        refreshHeader.setAnimResId(R.drawable.refresh_anim);
        refreshHeader.setDelayTime(0);
        refreshLayout.setRefreshHeader(refreshHeader);
        // Only pull-down refresh is used. Load-more at the bottom is turned off.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshStateChangeListener(refreshListener);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Only labels with target type 1 are reloaded, through showWebPage with refresh
                // set. Every other label, and an out-of-range index, calls finishRefresh() at once.
                if (labels != null && labels.size() > currentLabelIndex && labels.get(currentLabelIndex) != null) {
                    if (labels.get(currentLabelIndex).getTargetType() == 1) {
                        showWebPage(formatWebUrl(labels.get(currentLabelIndex).getTargetValue()), currentLabelIndex, true);
                    } else {
                        HomeFrament.this.refreshLayout.finishRefresh();
                    }
                } else {
                    HomeFrament.this.refreshLayout.finishRefresh();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homePresenter = new HomePagePresenter(getContext());
        homeModel = new HomeLabelModel(getContext());
        homeModel.accept(homePresenter);
        homePresenter.attachView(this);
        homePresenter.setModel(homeModel);
        homePresenter.create();

        EventBus.getDefault().register(this);

        childFragmentManager = getChildFragmentManager();
        fragmentStack = new ArrayList<>();

        // A negative current store id defers loading. The loading dialog stays up until
        // updateLocationStore runs on a Validity event and makes the requests.
        if (HostConfig.getCurrentStoreId() < 0) {
            showLoadingDialog();
        } else {
            requestHomeData();
            requestActivityInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset to the selected store's block on each resume, because onLocateFailed
        // may have replaced it with the location error text.
        setTitle(StoreSelection.getInstance().block);
        if (labels != null && labels.size() > currentLabelIndex && labels.get(currentLabelIndex) != null) {
            // Tracks the page view with the name of the label currently selected, and only when
            // currentLabelIndex is within range.
            trackEventWithAttrs("HomePage", null, "Tag", labels.get(currentLabelIndex).getLabelName());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is shown again after being hidden gets no onResume, so the title is
        // refreshed here as well.
        if (!hidden) {
            setTitle(StoreSelection.getInstance().block);
        }
    }

    @Subscribe
    public void updateLocationStore(Validity event) {
        hideLoadingDialog();
        requestHomeData();
        requestActivityInfo();
        setTitle(StoreSelection.getInstance().block);
        onLocated();
        Logger.verbose("LocationStoreEvent", "update : homeFragment");
    }

    @Subscribe
    public void eventMsgUpdate(MessageReadEvent event) {
        // On a message-read event, the unread state is checked again, which can lead to a
        // showUnreadBadge call.
        if (homePresenter != null) {
            homePresenter.checkUnreadMessages();
        }
    }

    /**
     * Captures the store id and position when the page is created. onError can then rebuild the
     * exact "storeId-position" tag of its own fragment, even if the current store has changed
     * since.
     */
    final class WebLoadCallback implements WebPageListener {
        private long storeId;
        private int position;

        public WebLoadCallback(long storeId, int position) {
            this.storeId = storeId;
            this.position = position;
        }

        @Override
        public void onPageStarted() {
        }

        @Override
        public void onPageFinished() {
            // Ends a pull-to-refresh spinner, if one is running, once the web page has loaded.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            if (emptyStateView != null && emptyStateView.isShowing()) {
                emptyStateView.hide();
            }
            // Shows the content again in case an earlier onError had hidden it.
            refreshLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Status status) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            refreshLayout.setVisibility(View.GONE);
            showStatus(status);

            // drop the failed page so that it is loaded again next time
            Fragment fragment = childFragmentManager.findFragmentByTag(storeId + "-" + position);
            if (fragment != null) {
                FragmentTransaction ft = childFragmentManager.beginTransaction();
                // The fragment is also dropped from fragmentStack, so the four-child cap counts
                // only children that still exist. The next showWebPage for this position finds no
                // tag and creates a new page.
                if (fragmentStack != null && fragmentStack.contains(fragment)) {
                    fragmentStack.remove(fragment);
                }
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Shows the web child for position. A cached child found by tag, for example "12-3" for store
     * 12 and position 3, is reused, and its URL is set again only when refresh is true.
     * Pull-to-refresh, the error retry and showLabels pass true.
     */
    void showWebPage(String url, int position, boolean refresh) {
        // No transaction is made while the activity is missing or finishing. Neither
        // currentFragment nor the refresh setting changes in that case.
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentTransaction ft = childFragmentManager.beginTransaction();
            Fragment displayFragment = childFragmentManager.findFragmentByTag(getFragmentTag(position));
            if (displayFragment != null && displayFragment instanceof WebViewFragment) {
                webFragment = (WebViewFragment) displayFragment;
                if (refresh) {
                    webFragment.setUrl(url);
                }
            } else {
                // keep at most four cached pages, dropping the oldest one
                if (fragmentStack != null && fragmentStack.size() >= 4 && fragmentStack.get(0) != null) {
                    ft.remove(fragmentStack.get(0));
                    fragmentStack.remove(0);
                }
                JsBridgeImpl homeWebView = new JsBridgeImpl(getContext());
                // The callback is bound to the store id and position at creation time, matching
                // the tag given to this child below.
                webFragment = new WebViewFragment(homeWebView, new WebLoadCallback(HostConfig.getCurrentStoreId(), position));
                Bundle args = new Bundle();
                // The arguments give the URL under "mUrl" and turn off the header with "isHeader".
                args.putBoolean("isHeader", false);
                args.putString("mUrl", url);
                webFragment.setArguments(args);
                ft.add(R.id.web_fragment, webFragment, getFragmentTag(position));
                fragmentStack.add(webFragment);
            }

            // The previous child is hidden and the new one shown in the same transaction.
            // currentFragment is updated only after commit.
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.show(webFragment);
            ft.commitAllowingStateLoss();
            currentFragment = webFragment;
            // Web pages pass true to setEnableRefresh. Every native page passes false, matching
            // onRefresh, which reloads only web labels.
            refreshLayout.setEnableRefresh(true);
        }
    }

    /**
     * Builds the fixed first label. Both createContentView and showLabels put it at position 0
     * before any other label.
     */
    private static HomePageLabel createHomeLabel() {
        HomePageLabel label = new HomePageLabel("首页", 2, 0, "norberel://homenativepage");
        return label;
    }

    /**
     * Every web URL, for pages shown in place and for pages opened in a new activity, is passed
     * through ModuleGotoHelper.appendUrlParams with this context.
     */
    String formatWebUrl(String url) {
        return ModuleGotoHelper.appendUrlParams(getContext(), url);
    }

    @Override
    protected void releaseViews() {
        LocationClientHelper.getInstance().stop();

        EventBus.getDefault().unregister(this);
        if (emptyStateView != null) {
            emptyStateView.unregisterReceivers();
        }
        if (homePresenter != null) {
            homePresenter.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_title:
                StartModules.startSelectAddr(getActivity(), 1, 1);
                break;
            case R.id.iv_search:
                trackEventWithLabel("ClickHomePageSearch", String.valueOf(HostConfig.getCurrentStoreId()));
                StartModules.startSearchInput(getActivity(), 0, StartModules.REQUESTCODE_NORESULT);
                PathTracker.getInstance().addPath(new PathNode(getClass(), "HS"));
                break;
            case R.id.iv_msg:
            // The message icon and its unread badge share one action. A logged-in user goes to the
            // message box, and anyone else is sent to login.
            case R.id.iv_msg_pointer:
                if (User.getInstance().isLogin()) {
                    StartModules.startMsgBox(getActivity(), StartModules.REQUESTCODE_NORESULT);
                } else {
                    StartModules.startLogin(getActivity(), 9996, 0, getClass().getSimpleName());
                }
                trackEvent("ClickMessage");
                break;
            case R.id.iv_eat:
                // Scrolls back to the top only when the home native child is the one on screen.
                // Otherwise the tap does nothing.
                if (homeNativeFragment != null && currentFragment == homeNativeFragment) {
                    homeNativeFragment.recyclerView.scrollToPosition(0);
                }
                break;
            case R.id.rl_nav_down:
                if (tagAdapter != null) {
                    // The grid's highlight is set to the current label before the popup opens,
                    // because the nav bar may have changed the selection since it last closed.
                    tagAdapter.selectedPosition = currentLabelIndex;
                    tagAdapter.notifyDataSetChanged();
                }
                // A y offset of minus the bar height puts the popup's top at the bar's top, so the
                // popup covers it. The bar becomes INVISIBLE, keeping its space, until onDismiss
                // makes it visible again.
                navPopupWindow.showAsDropDown(navBar, 0, -navBar.getHeight());
                navBar.setVisibility(View.INVISIBLE);
                trackEvent("ClickLabelPull");
                break;
            case R.id.rl_nav_up:
                navPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocateFailed() {
        hideLoadingDialog();
        // The status view is shown only when the network is down. A location failure while online
        // shows only the error title and the tip.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            Status status = new Status();
            status.code = 999999999;
            showStatus(status);
        }
        setTitle(R.string.location_error);
        if (locationTipView == null) {
            // The tip bar is attached to the home_location view and created on the first failure
            // only.
            locationTipView = new LocationEntryBar(getActivity(), locationView);
        }
        locationTipView.show();
    }

    @Override
    public void onLocated() {
        if (locationTipView != null) {
            locationTipView.hide();
        }
    }

    /**
     * The stub is inflated at most once, because emptyStateView is kept after that. If the
     * fragment has no view yet, nothing is shown.
     */
    public void showStatus(Status status) {
        if (emptyStateView == null) {
            View parentView = getView();
            if (parentView != null) {
                ViewStub viewStub = parentView.findViewById(R.id.home_empty_stub);
                View stubView = viewStub.inflate();
                emptyStateView = new EmptyView(getContext(), stubView);
            }
        }
        if (emptyStateView != null) {
            emptyStateView.showStatus(status, new EmptyView.ActionListener() {
                @Override
                public void onAction() {
                    // refresh
                    if (labels != null && labels.size() > currentLabelIndex && labels.get(currentLabelIndex) != null) {
                        selectLabel(currentLabelIndex, true);
                    } else {
                        currentLabelIndex = 0;
                        showHomeNative(currentLabelIndex);
                    }
                }
            });
        }
    }

    @Override
    public void onResult(HomePageContract.HomePresenter presenter) {
        // Replaces the stored presenter with the one passed in. Later loads, checks and destroy()
        // use that one.
        homePresenter = presenter;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void showUnreadBadge(boolean show) {
        if (show) {
            msgPointer.setVisibility(View.VISIBLE);
        } else {
            msgPointer.setVisibility(View.GONE);
        }
    }

    private void requestHomeData() {
        if (homePresenter != null) {
            homePresenter.loadHomeLabels();
        }
    }

    private void requestActivityInfo() {
        // Sets the stored "activityId" in the "share_activity" preferences to -1 before the
        // presenter saves new share activity data, so an id from an earlier store does not remain
        // if nothing new is saved.
        PrefsUtils.putValue(PrefsUtils.getPreferences(getContext(), "share_activity"), "activityId", -1L);
        if (homePresenter != null) {
            homePresenter.saveShareActivity();
        }
    }

    @Override
    public void showLabels(List<HomePageLabel> aLabels) {
        currentLabelIndex = 0;

        if (fragmentStack == null) {
            fragmentStack = new ArrayList<>();
        }

        if (labels == null) {
            labels = new ArrayList<>();
        } else {
            labels.clear();
        }

        labels.add(createHomeLabel());

        if (aLabels != null && aLabels.size() != 0) {
            // Sorts by ascending priority. For example, priorities 3, 1, 2 become 1, 2, 3 after
            // the home label. A null entry compares equal to everything, and the sort is stable,
            // so equal priorities keep their given order.
            Collections.sort(aLabels, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    int ret = 0;
                    HomePageLabel hl1 = (HomePageLabel) o1;
                    HomePageLabel hl2 = (HomePageLabel) o2;
                    if (hl1 != null && hl2 != null) {
                        if (hl1.getPriority() > hl2.getPriority()) {
                            ret = 1;
                        } else if (hl1.getPriority() < hl2.getPriority()) {
                            ret = -1;
                        } else {
                            ret = 0;
                        }
                    }
                    return ret;
                }
            });
            labels.addAll(aLabels);

            if (navAdapter == null) {
                navAdapter = new HomeNavAdapter(getContext(), labels);
                navRecyclerView.setAdapter(navAdapter);
            } else {
                // The nav adapter is pointed at the list and its highlight reset to 0. The grid
                // adapter already holds the same list instance, so notifying it is enough.
                navAdapter.labels = labels;
                navAdapter.selectedPosition = currentLabelIndex;
                navAdapter.notifyDataSetChanged();
            }

            if (tagAdapter == null) {
                tagAdapter = new HomeTextAdapter(getContext(), labels);
                tagRecyclerView.setAdapter(tagAdapter);
            } else {
                tagAdapter.notifyDataSetChanged();
            }

            navBar.setVisibility(View.VISIBLE);
        } else {
            // With no labels from the presenter, only the home label remains. The bar is hidden
            // and an open popup is closed, and the refresh listener leaves the bar hidden because
            // it needs more than one label.
            navBar.setVisibility(View.GONE);
            if (navPopupWindow != null && navPopupWindow.isShowing()) {
                navPopupWindow.dismiss();
            }
        }

        // refresh is true, so if position 0 maps to a cached web child, its URL is loaded again
        // for the new data.
        selectLabel(currentLabelIndex, true);
    }

    /**
     * Switches the content to the label at position. It does nothing if the list is null or the
     * label is null or has an empty target value. The target value is read as a URL for web labels
     * and as a "key=id" string for native ones.
     */
    void selectLabel(int position, boolean refresh) {
        if (labels == null) {
            return;
        }
        HomePageLabel label = labels.get(position);
        if (label == null ||TextUtils.isEmpty(label.getTargetValue())) {
            return;
        }
        String value = label.getTargetValue();

        // The content is shown and any error status hidden before switching, undoing what
        // WebLoadCallback.onError did.
        refreshLayout.setVisibility(View.VISIBLE);
        if (emptyStateView != null) {
            emptyStateView.hide();
        }

        if (label.isWebPageSelf()) {
            showWebPage(formatWebUrl(value), position, refresh);
        } else if (label.isNativePageSelf()) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            try {
                if (label.isHomeNative()) {
                    showHomeNative(position);
                } else {
                    // The id is the text after the first '='. For "id=42" this gives 42. With no
                    // '=', indexOf returns -1 and the whole value is parsed. A value that is not a
                    // number throws here, the catch below prints it, and the content is not
                    // switched.
                    long targetId = Long.valueOf(value.substring(value.indexOf('=')+1));
                    if (label.isCategory()) {
                        String title = label.getLabelName();
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        ProductListParams params = ProductListParams.obtainNormal(targetId, title);
                        params.setShowCart(false);
                        params.setShowHeader(false);

                        FragmentTransaction ft = childFragmentManager.beginTransaction();
                        Fragment displayFragment = childFragmentManager.findFragmentByTag(getFragmentTag(position));
                        if (displayFragment != null && displayFragment instanceof ProductListFragment) {
                            productListFragment = (ProductListFragment) displayFragment;
                        } else {
                            if (fragmentStack != null && fragmentStack.size() >= 4 && fragmentStack.get(0) != null) {
                                ft.remove(fragmentStack.get(0));
                                fragmentStack.remove(0);
                            }
                            productListFragment = new ProductListFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("ProductListParams", params);
                            productListFragment.setArguments(args);
                            // The product list receives mainView as its container view before it
                            // is added.
                            productListFragment.containerView = mainView;
                            if (productListFragment.displayFragment != null) {
                                productListFragment.displayFragment.customCartView = productListFragment.containerView;
                            }
                            ft.add(R.id.web_fragment, productListFragment, getFragmentTag(position));
                            fragmentStack.add(productListFragment);
                        }

                        if (currentFragment != null) {
                            ft.hide(currentFragment);
                        }
                        ft.show(productListFragment);
                        ft.commitAllowingStateLoss();
                        currentFragment = productListFragment;
                        // Native pages pass false here, so pull-down does not start on them.
                        refreshLayout.setEnableRefresh(false);
                    } else if (label.isProductDetails()) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // The product detail params pair the current store id with the id parsed
                        // from the label.
                        ProductDetailParams params = new ProductDetailParams(HostConfig.getCurrentStoreId(), targetId);

                        FragmentTransaction ft = childFragmentManager.beginTransaction();
                        Fragment displayFragment = childFragmentManager.findFragmentByTag(getFragmentTag(position));
                        if (displayFragment != null && displayFragment instanceof ProductDetailFragment) {
                            productDetailFragment = (ProductDetailFragment) displayFragment;
                        } else {
                            if (fragmentStack != null && fragmentStack.size() >= 4 && fragmentStack.get(0) != null) {
                                ft.remove(fragmentStack.get(0));
                                fragmentStack.remove(0);
                            }
                            productDetailFragment = new ProductDetailFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("k_product_detail_params", params);
                            productDetailFragment.setArguments(args);
                            ft.add(R.id.web_fragment, productDetailFragment, getFragmentTag(position));
                            fragmentStack.add(productDetailFragment);
                        }

                        if (currentFragment != null) {
                            ft.hide(currentFragment);
                        }
                        ft.show(productDetailFragment);
                        ft.commitAllowingStateLoss();
                        currentFragment = productDetailFragment;
                        refreshLayout.setEnableRefresh(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (label.isWebPageNew()) {
            // Opens the page in a separate WebViewActivity. The child on screen does not change,
            // while currentLabelIndex, set by the caller, still points at this label.
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            String title = label.getLabelName();
            intent.putExtra("mTitle", title);
            intent.putExtra("mUrl", formatWebUrl(value));
            getContext().startActivity(intent);
        } else if (label.isNativePageNew()) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            try {
                // The id is parsed the same way as for in-place native pages. A bad value is
                // printed, and no activity is started.
                long targetId = Long.valueOf(value.substring(value.indexOf('=')+1));
                if (label.isCategory()) {
                    String title = label.getLabelName();
                    StartModules.startProductList(getActivity(), targetId, title, StartModules.REQUESTCODE_NORESULT);
                } else if (label.isProductDetails()){
                    ProductDetailParams params = new ProductDetailParams(HostConfig.getCurrentStoreId(), targetId);
                    StoreNavigator.openProductDetail(getActivity(), params, StartModules.REQUESTCODE_NORESULT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The tag is "storeId-position". After a store change, no earlier tag matches, so new children
     * are created, while the old ones stay hidden and in fragmentStack until they are evicted.
     */
    private String getFragmentTag(int position) {
        return HostConfig.getCurrentStoreId() + "-" + position;
    }

    /**
     * Follows the same reuse, evict, hide and show steps as the other in-place pages. A newly
     * created home native child gets mainView as its bottomBar before it is added.
     */
    private void showHomeNative(int position) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        Fragment displayFragment = childFragmentManager.findFragmentByTag(getFragmentTag(position));
        if (displayFragment != null && displayFragment instanceof HomeNativeFragment) {
            homeNativeFragment = (HomeNativeFragment) displayFragment;
        } else {
            if (fragmentStack != null && fragmentStack.size() >= 4 && fragmentStack.get(0) != null) {
                ft.remove(fragmentStack.get(0));
                fragmentStack.remove(0);
            }
            homeNativeFragment = new HomeNativeFragment();
            homeNativeFragment.bottomBar = mainView;
            ft.add(R.id.web_fragment, homeNativeFragment, getFragmentTag(position));
            fragmentStack.add(homeNativeFragment);
        }

        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        ft.show(homeNativeFragment);
        ft.commitAllowingStateLoss();
        currentFragment = homeNativeFragment;
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
