/*
 * Builds the native home screen: a pull-to-refresh list whose header is an image banner, whose
 * body is HomeAdapter and whose footer holds a recommendation carousel and a speak list.
 * onViewCreated wires all views, adapters and listeners first and only then creates and starts the
 * presenter. The presenter calls back through the HomeView methods, and showHomeInfo sorts the
 * returned modules into per-type fields that drive the header, HomeAdapter, the carousel and the
 * speak list. Clicks from the banners and adapters go through the shared navigator, which routes
 * to product detail, web pages or login. When a login target is pending, targetUrl and pageTitle
 * carry it until onActivityResult reopens it.
 */
package com.norberel.eat.home.natives;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.common.network.Status;
import com.norberel.common.util.BitmapUtils;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.EatImageView;
import com.norberel.common.widget.banner.EatBanner;
import com.norberel.common.widget.banner.PagerTouchForwarder;
import com.norberel.common.widget.banner.transform.ScalePageTransformer;
import com.norberel.common.widget.recycler.WrapperAdapter;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.gotoo.ModuleGotoHelper;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.imagemgr.CacheUtils;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.home.domain.HomeEntityInfo;
import com.norberel.eat.home.domain.HomeModuleInfo;
import com.norberel.eat.home.domain.HomeResourceInfo;
import com.norberel.eat.home.domain.OutHomeInfo;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.store.cart.CartFlyAnimListener;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout;
import com.norberel.eat.widget.smartrefresh.RefreshStateListener;
import com.norberel.eat.widget.web.params.WebViewArgs;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Implements the presenter's view contract and acts as the list's refresh listener; the module and
 * resource fields below hold the latest home data and are shared by the adapters and listeners.
 */
public class HomeNativeFragment extends BaseFragment implements OnRefreshListener, HomeContract.HomeView {
    private RecySmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    private View headerView;
    private View footerView;
    public View bottomBar;
    View toTopButton;

    private HomeAdapter homeAdapter;
    private WrapperAdapter headerFooterAdapter;
    private SpeakAdapter speaksAdapter;

    private EatBanner headerBanner;
    private EatBanner recomBanner;

    private HomeSpeaksLayout speaksList;
    private View recomsLayout;
    private View speaksLayout;

    TextView recomIndicator;
    EatImageView chefImage;
    TextView chefName;
    TextView chefDesc;
    TextView recomMore;

    private EmptyView emptyView;

    private RefreshStateListener refreshHandler;
    HomeContract.HomePresenter presenter;
    private ArrayList<HomeModuleInfo> moduleList;
    private HomeModuleInfo bannerModule;
    private HomeModuleInfo newsModule;
    private HomeModuleInfo daysModule;
    private HomeModuleInfo activityModule;
    private ArrayList<HomeModuleInfo> pureModules;
    private HomeModuleInfo recomModule;
    private HomeModuleInfo speakModule;

    /**
     * Maps an entity id type to a map from entity id value to entity info; both bindRecom and the
     * adapters resolve a resource's product details through it.
     */
    private Map<Long, Map<String, HomeEntityInfo>> entityTypeMap;
    private ArrayList<HomeResourceInfo> bannerResources;
    ArrayList<HomeResourceInfo> recomResources;
    private ArrayList<HomeResourceInfo> speakResources;
    HomeResourceInfo currentRecom;
    /**
     * Zero-based page index of currentRecom, kept so the "more" click reports the same position
     * the carousel showed.
     */
    int currentRecomIndex;

    private ScalePageTransformer pageTransformer;

    /**
     * Stores a presenter handed in from outside; onViewCreated later replaces it with the one it
     * creates.
     */
    @Override
    public final void onResult(HomeContract.HomePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Inflates with no parent, so the root's layout params are not taken from container.
     */
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_native, null);
    }

    /**
     * Order matters here: views, banners, listeners and adapters are set up before the presenter
     * is created, because showHomeInfo uses headerFooterAdapter, headerView and the footer views
     * without null checks.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.refreshLayout = view.findViewById(R.id.home_native_refresh_layout);
        this.recyclerView = refreshLayout.getRecyclerView();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setEnableLoadmore(false);
        this.refreshLayout.setOnRefreshStateChangeListener(refreshHandler);

        this.headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_header, null);
        this.footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_footer, null);
        this.headerBanner = headerView.findViewById(R.id.banner);
        this.recomsLayout = footerView.findViewById(R.id.home_recoms_layout);
        this.speaksLayout = footerView.findViewById(R.id.home_speaks_layout);
        this.recomBanner = footerView.findViewById(R.id.home_recommends);
        this.recomIndicator = footerView.findViewById(R.id.home_recom_indicator);
        this.chefImage = footerView.findViewById(R.id.home_recom_chef_img);
        this.chefName = footerView.findViewById(R.id.home_recom_chef_name);
        this.chefDesc = footerView.findViewById(R.id.home_recom_chef_desc);
        this.recomMore = footerView.findViewById(R.id.home_recom_more);
        this.speaksList = footerView.findViewById(R.id.home_speaks);

        // 初始化Header Banner
        FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) headerBanner.dotIndicator.getLayoutParams();
        // Only the bottom margin is non-zero, lifting both the dot and number indicators 10dp
        // above the banner's bottom edge.
        indicatorParams.setMargins(UiUtils.dpToPx(headerBanner.mContext, 0.0F),
                UiUtils.dpToPx(headerBanner.mContext, 0.0F),
                UiUtils.dpToPx(headerBanner.mContext, 0.0F),
                UiUtils.dpToPx(headerBanner.mContext, 10.0F));
        headerBanner.dotIndicator.setLayoutParams(indicatorParams);
        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) headerBanner.numIndicator.getLayoutParams();
        titleParams.setMargins(UiUtils.dpToPx(headerBanner.mContext, 0.0F),
                UiUtils.dpToPx(headerBanner.mContext, 0.0F),
                UiUtils.dpToPx(headerBanner.mContext, 0.0F),
                UiUtils.dpToPx(headerBanner.mContext, 10.0F));
        headerBanner.numIndicator.setLayoutParams(titleParams);
        headerBanner.scroller.duration = 360;
        headerBanner.startAutoPlay(5000L);
        // Header clicks open a product when the resource is a product and otherwise open its
        // target page. Tracking still runs when the resource is null, using a 1-based position,
        // e.g. page 0 is reported as "banner,1" and path "HB-1".
        this.headerBanner.setOnItemClickListener(new EatBanner.OnItemClickListener() {
            @Override
            public final void onItemClick(int position, Object data) {
                HomeResourceInfo resourceInfo = (HomeResourceInfo) data;
                if (navigator != null && resourceInfo != null) {
                    if (resourceInfo.isProduct()) {
                        navigator.openProduct(resourceInfo.getEntityIdValue());
                    } else {
                        navigator.openTargetPage(resourceInfo.getTargetValue(), resourceInfo.getTargetTitle());
                    }
                }
                trackEventWithAttrs("ClickGoodsCard", "" + HostConfig.getCurrentStoreId(),
                        "Position", "banner," + (position + 1));
                PathNode path = new PathNode(getClass(), "HB-%1$s", String.valueOf(position + 1));
                PathTracker.getInstance().addPath(path);
            }
        });

        // One chef drawable per carousel page by position; for pages 6 and beyond onPageSelected
        // finds no entry and the chef image keeps its previous drawable.
        final Integer[] chefImages = new Integer[]{
                R.drawable.home_recom_chef_img1,
                R.drawable.home_recom_chef_img2,
                R.drawable.home_recom_chef_img3,
                R.drawable.home_recom_chef_img4,
                R.drawable.home_recom_chef_img5,
                R.drawable.home_recom_chef_img6};
        // 初始化推荐Banner
        if (pageTransformer == null) {
            pageTransformer = new ScalePageTransformer(bannerItemListener);
        }
        // Turning off child clipping together with an offscreen limit of 3 lets the scaled
        // neighbouring pages stay drawn on both sides of the narrow 171.5dp by 257dp pager.
        this.recomBanner.setClipChildren(false);
        if (recomBanner.viewPager != null) {
            recomBanner.viewPager.setPageTransformer(false, pageTransformer);
        }
        if (recomBanner.viewPager != null) {
            recomBanner.viewPager.setOffscreenPageLimit(3);
        }
        FrameLayout.LayoutParams pagerParams = (FrameLayout.LayoutParams) recomBanner.viewPager.getLayoutParams();
        pagerParams.width = UiUtils.dpToPx(recomBanner.mContext, 171.5F);
        pagerParams.height = UiUtils.dpToPx(recomBanner.mContext, 257.0F);
        recomBanner.viewPager.setLayoutParams(pagerParams);
        if (recomBanner.viewPager != null) {
            // Touches on the wider banner area are forwarded to the pager so the visible side
            // pages can also be swiped.
            recomBanner.setOnTouchListener(new PagerTouchForwarder(recomBanner));
        }
        // Same routing as the header banner, but tracked as "maishou,N" with path prefix "BR-".
        this.recomBanner.setOnItemClickListener(new EatBanner.OnItemClickListener() {
            @Override
            public final void onItemClick(int position, Object data) {
                HomeResourceInfo resourceInfo = (HomeResourceInfo) data;
                if (navigator != null && resourceInfo != null) {
                    if (resourceInfo.isProduct()) {
                        navigator.openProduct(resourceInfo.getEntityIdValue());
                    } else {
                        navigator.openTargetPage(resourceInfo.getTargetValue(), resourceInfo.getTargetTitle());
                    }
                }
                trackEventWithAttrs("ClickGoodsCard", "" + HostConfig.getCurrentStoreId(),
                        "Position", "maishou," + (position + 1));
                PathNode path = new PathNode(HomeNativeFragment.class, "BR-%1$s", String.valueOf(position + 1));
                PathTracker.getInstance().addPath(path);
            }
        });
        this.recomBanner.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int i, float v, int i1) { }

            // Refreshes the chef name, description and "more" link from the selected resource,
            // e.g. page 2 of 5 sets the indicator to "3/5". The "more" link is shown only when
            // both target title and target value are non-empty.
            @Override
            public final void onPageSelected(int position) {
                if (recomResources != null) {
                    if (recomResources.size() > position && recomResources.get(position) != null) {
                        currentRecom = recomResources.get(position);
                        currentRecomIndex = position;
                        chefName.setText(currentRecom.getTitleValue());
                        chefDesc.setText(currentRecom.getTextValue());
                        if (!TextUtils.isEmpty(currentRecom.getTargetTitle()) && !TextUtils.isEmpty(currentRecom.getTargetValue())) {
                            recomMore.setVisibility(View.VISIBLE);
                        } else {
                            recomMore.setVisibility(View.GONE);
                        }
                    }
                    recomIndicator.setText((position + 1) + "/" + (recomResources == null ? 0 : recomResources.size()));
                }
                if (chefImages.length > position) {
                    chefImage.setImageResource(chefImages[position]);
                }
            }

            @Override
            public final void onPageScrollStateChanged(int i) { }
        };

        // Opens the target of the resource last selected in onPageSelected; the tracking call runs
        // even when no resource has been selected, reporting index 0 as position 1.
        this.recomMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (currentRecom != null && navigator != null) {
                    navigator.openTargetPage(currentRecom.getTargetValue(), currentRecom.getTargetTitle());
                }
                trackEventWithAttrs("ClickGoodsCard", "" + HostConfig.getCurrentStoreId(),
                        "Position", "maishou," + (currentRecomIndex + 1));
                PathNode path = new PathNode(HomeNativeFragment.class, "BRM-%1$s", String.valueOf(currentRecomIndex + 1));
                PathTracker.getInstance().addPath(path);
            }
        });

        toTopButton = view.findViewById(R.id.home_to_top);
        // 滚动时控制“返回顶部”按钮显示
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Adds this scroll's dy to the current offset so the decision uses the position
                // after the move.
                int currentTotalYOffset = recyclerView.computeVerticalScrollOffset() + dy;
                // Each branch changes visibility only from the opposite state, and an offset
                // exactly equal to the threshold changes nothing.
                if (toTopButton.getVisibility() == View.GONE && currentTotalYOffset > scrollThreshold) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else if (toTopButton.getVisibility() == View.VISIBLE && currentTotalYOffset < scrollThreshold) {
                    toTopButton.setVisibility(View.GONE);
                }
                // Integer division counts whole screens scrolled, e.g. with a 1920px threshold an
                // offset of 4000 gives index 2, which onPause reports as screen 3.
                if ((currentTotalYOffset / scrollThreshold) > maxPageIndex) {
                    maxPageIndex = currentTotalYOffset / scrollThreshold;
                }
            }
        });
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        // 初始化homeAdapter
        homeAdapter = new HomeAdapter(getContext(), entityTypeMap, newsModule, daysModule,
                activityModule, pureModules, navigator);
        // The wrapper puts headerView before and footerView after the home adapter's items.
        headerFooterAdapter = new WrapperAdapter(homeAdapter);
        recyclerView.setAdapter(headerFooterAdapter);
        headerFooterAdapter.setHeaderView(headerView);
        headerFooterAdapter.footerView = footerView;
        headerFooterAdapter.getWrappedAdapter().notifyDataSetChanged();
        // 初始化speaksAdapter
        speaksAdapter = new SpeakAdapter(getContext(), entityTypeMap, speakResources, navigator);
        speaksList.setAdapter(speaksAdapter);
        // Bitmaps produced after an add-to-cart go to this listener, built with the activity and
        // the bottom bar as the fly animation's context.
        imageCallback = new CartFlyAnimListener(getActivity(), bottomBar);

        // 初始化Presenter
        HomeContract.HomePresenter presenter = new HomePresenter(getContext());
        presenter.attachView(this);
        this.presenter = presenter;
        presenter.create();
    }

    /**
     * Fills the header banner with one full-size image per resource, stretched with FIT_XY; the
     * same placeholder drawable serves both while loading and on load failure.
     */
    private void bindBanner(ArrayList<HomeResourceInfo> resources) {
        EatBanner.ViewFactory factory = new EatBanner.ViewFactory() {
            @Override
            public final View createView(Context context) {
                EatImageView imageView = new EatImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return imageView;
            }

            @Override
            public final void bindView(View view, Object data) {
                HomeResourceInfo resourceInfo = (HomeResourceInfo) data;
                ((EatImageView) view).displayImageWithPlaceholderAndError(resourceInfo.getImageValue(),
                        R.drawable.banner_no_pic, R.drawable.banner_no_pic);
            }
        };
        headerBanner.setFactoryAndData(factory, resources);
    }

    /**
     * Fills the recommendation carousel with product cards built from the resource and, when
     * found, its entity in entityTypeMap.
     */
    private void bindRecom(ArrayList<HomeResourceInfo> resources) {
        EatBanner.ViewFactory factory = new EatBanner.ViewFactory() {
            @Override
            public final View createView(Context context) {
                return LayoutInflater.from(getContext()).inflate(R.layout.home_recom_product_item, null);
            }

            @Override
            public final void bindView(View view, Object data) {
                HomeResourceInfo resourceInfo = (HomeResourceInfo) data;
                EatImageView productImage = view.findViewById(R.id.recom_product_img);
                TextView productName = view.findViewById(R.id.recom_product_name);
                TextView productSubName = view.findViewById(R.id.recom_product_sub_name);
                TextView priceUnit = view.findViewById(R.id.recom_product_price_unit);
                TextView priceValue = view.findViewById(R.id.recom_product_price_value);
                View noneView = view.findViewById(R.id.recom_product_none);
                HomeEntityInfo entityInfo = null;
                // The entity is looked up only when the resource carries a positive id type and a
                // non-empty id value, and the map holds that type.
                if (resourceInfo != null && resourceInfo.getEntityIdType() > 0 && !TextUtils.isEmpty(resourceInfo.getEntityIdValue())
                        && entityTypeMap.get(resourceInfo.getEntityIdType()) != null) {
                    entityInfo = entityTypeMap.get(resourceInfo.getEntityIdType()).get(resourceInfo.getEntityIdValue());
                }
                // Image priority: the resource's own image with a 3.5 corner radius, else the
                // entity's image with 5.5, else the no-picture drawable.
                if (resourceInfo != null && !TextUtils.isEmpty(resourceInfo.getImageValue())) {
                    productImage.displayRoundedImage(resourceInfo.getImageValue(), 3.5f);
                } else if (entityInfo != null && !TextUtils.isEmpty(entityInfo.getImage())) {
                    productImage.displayRoundedImage(entityInfo.getImage(), 5.5f);
                } else {
                    productImage.setImageResource(R.drawable.cate_no_pic);
                }

                // When no entity is found, the name, subtitle, price and sold-out views are left
                // as they were.
                if (entityInfo != null) {
                    productName.setText(entityInfo.getName());
                    productSubName.setText(entityInfo.getProductSubtitle());
                    // A missing price hides the currency unit and shows a placeholder text
                    // instead.
                    if (TextUtils.isEmpty(entityInfo.getPrice())) {
                        priceUnit.setVisibility(View.GONE);
                        priceValue.setText(R.string.tmp_no_price);
                    } else {
                        priceUnit.setVisibility(View.VISIBLE);
                        priceValue.setText(entityInfo.getPrice());
                    }
                    // The sold-out overlay is shown when the entity cannot be sold.
                    if (!entityInfo.canSale()) {
                        noneView.setVisibility(View.VISIBLE);
                    } else {
                        noneView.setVisibility(View.GONE);
                    }
                }
            }
        };
        recomBanner.setFactoryAndData(factory, resources);
    }

    /**
     * Called by the scale transformer: the centred page is marked selected and its image mask
     * hidden, while every other page it reports gets the mask shown.
     */
    private final ScalePageTransformer.TransformListener bannerItemListener = new ScalePageTransformer.TransformListener() {
        @Override
        public final void onPageDeselected(View child) {
            child.setSelected(false);
            child.findViewById(R.id.recom_product_img_mask).setVisibility(View.VISIBLE);
        }

        @Override
        public final void onPageSelected(View child) {
            child.setSelected(true);
            child.findViewById(R.id.recom_product_img_mask).setVisibility(View.GONE);
        }
    };
    /**
     * Pull-to-refresh delegates to the presenter; finishRefresh ends the animation when the
     * presenter reports back.
     */
    @Override
    public final void onRefresh(RefreshLayout layout) {
        if (presenter != null) {
            this.presenter.refreshHome();
        }
    }

    /**
     * Does nothing when the result is null or has no modules, so the screen keeps its previous
     * content. Otherwise it resets every module slot and rebuilds them from the new list.
     */
    @Override
    public final void showHomeInfo(OutHomeInfo outHomeInfo) {
        if (outHomeInfo != null && outHomeInfo.getModuleList() != null && outHomeInfo.getModuleList().size() > 0) {
            entityTypeMap = outHomeInfo.getEntityTypeInfoMap();
            moduleList = outHomeInfo.getModuleList();
            ArrayList<HomeModuleInfo> moduleList = this.moduleList;
            bannerModule = null;
            newsModule = null;
            daysModule = null;
            activityModule = null;
            recomModule = null;
            speakModule = null;
            // The pure list is reused and cleared rather than replaced, so HomeAdapter, which was
            // handed this same list, sees the new contents.
            if (pureModules == null) {
                pureModules = new ArrayList<>();
            } else {
                pureModules.clear();
            }
            if (moduleList != null && moduleList.size() > 0) {
                // Modules that are null or have no resources are skipped. For single-slot types a
                // later module overwrites an earlier one, while pure modules all accumulate.
                for (HomeModuleInfo module : moduleList) {
                    if (module == null || module.getResourceList() == null || module.getResourceList().size() <= 0) {
                        continue;
                    }
                    if (module.isBanner()) {
                        bannerModule = module;
                    } else if (module.isHomeNews()) {
                        newsModule = module;
                    } else if (module.isHomeDays()) {
                        // A days module counts only while the current time is within [start, end),
                        // e.g. start 1000 and end 2000 accept now=1000 but not now=2000.
                        if (module != null && module.getStartTime() <= System.currentTimeMillis() && module.getEndTime() > System.currentTimeMillis()) {
                            daysModule = module;
                        }
                    } else if (module.isHomeActivity()) {
                        activityModule = module;
                    } else if (module.isHomePures()) {
                        pureModules.add(module);
                    } else if (module.isHomeRecommends()) {
                        recomModule = module;
                    } else if (module.isEatSpeak()) {
                        speakModule = module;
                    }
                }
                // Orders pure modules by ascending sort value, e.g. sorts 3, 1, 2 become 1, 2, 3.
                Collections.sort(pureModules, new Comparator<HomeModuleInfo>() {
                    @Override
                    public int compare(HomeModuleInfo lhs, HomeModuleInfo rhs) {
                        return lhs.getSort() - rhs.getSort();
                    }
                });
            }

            // The header row is shown and reattached only when a banner module exists; otherwise
            // it is hidden and removed from the wrapper.
            if (bannerModule != null) {
                bannerResources = bannerModule.getResourceList();
                bindBanner(bannerResources);
                headerView.setVisibility(View.VISIBLE);
                headerFooterAdapter.setHeaderView(headerView);
            } else {
                headerView.setVisibility(View.GONE);
                headerFooterAdapter.removeHeaderView();
            }

            if (homeAdapter == null) {
                homeAdapter = new HomeAdapter(getContext(), entityTypeMap, newsModule, daysModule,
                        activityModule, pureModules, navigator);
            } else {
                // Updates the existing adapter in place; the activity module is assigned to the
                // adapter's bannerModule field.
                homeAdapter.entityMap = entityTypeMap;
                homeAdapter.newsModule = newsModule;
                homeAdapter.daysModule = daysModule;
                homeAdapter.bannerModule = activityModule;
                homeAdapter.pureModules = pureModules;
                // keep one holder slot per pure module
                if (homeAdapter.pureModules != null && homeAdapter.pureModules.size() > 0
                        && (homeAdapter.pureAdapters == null || homeAdapter.pureAdapters.length < homeAdapter.pureModules.size())) {
                    homeAdapter.pureAdapters = new HomeChannelAdapter[homeAdapter.pureModules.size()];
                }
                homeAdapter.notifyDataSetChanged();
            }

            if (recomModule != null) {
                recomResources = recomModule.getResourceList();
                // Rebinding the carousel from the new resource list; the chef texts update through
                // onPageSelected.
                bindRecom(recomResources);
                recomsLayout.setVisibility(View.VISIBLE);
            } else if (recomsLayout != null) {
                recomsLayout.setVisibility(View.GONE);
            }

            if (speakModule != null) {
                speakResources = speakModule.getResourceList();
                speaksLayout.setVisibility(View.VISIBLE);
                // The adapter is normally created in onViewCreated, so the else path applies:
                // fields are swapped and its observer, if any, is told to redraw.
                if (speaksAdapter == null) {
                    speaksAdapter = new SpeakAdapter(getContext(), entityTypeMap, speakResources, navigator);
                } else {
                    speaksAdapter.entityInfoMap = entityTypeMap;
                    speaksAdapter.resources = speakResources;
                    if (speaksAdapter.observer != null) {
                        speaksAdapter.observer.onChanged();
                    }
                }
            } else if (speaksLayout != null) {
                speaksLayout.setVisibility(View.GONE);
            }

            // The footer is made full width (-1, MATCH_PARENT) when there is no recommendation
            // module or there is a speak module.
            if ((recomModule == null || speakModule != null) && footerView != null) {
                ViewGroup.LayoutParams lp = footerView.getLayoutParams();
                if (lp != null) {
                    lp.width = -1;
                    footerView.setLayoutParams(lp);
                }
            }
        }
    }

    @Override
    public final void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    @Override
    public final void showLoading() {
        showLoadingDialog();
    }

    @Override
    public final void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * The empty-state view is inflated from its ViewStub at most once per view hierarchy;
     * releaseViews clears it so a recreated view inflates again.
     */
    @Override
    public final void showStatus(Status status) {
        if (emptyView == null) {
            View root = getView();
            if (root != null) {
                ViewStub stub = root.findViewById(R.id.home_native_empty_stub);
                emptyView = new EmptyView(getContext(), stub.inflate());
            }
        }
        if (emptyView != null) {
            // 需要显示各种状态view，业务需要监听空view的点击处理
            emptyView.showStatus(status, new EmptyView.ActionListener() {
                @Override
                public final void onAction() {
                    if (presenter != null) {
                        presenter.loadHome();
                    }
                }
            });
        }
    }

    @Override
    public final void hideStatus() {
        if (emptyView != null) {
            emptyView.hide();
        }
    }

    /**
     * Deepest zero-based screen index reached by scrolling, updated in onScrolled.
     */
    int maxPageIndex;
    @Override
    public void onPause() {
        super.onPause();
        // Reports the deepest screen as a 1-based count each time the fragment pauses.
        trackEventWithAttrs("PageScroll", "HomePage", "Screen", String.valueOf(maxPageIndex + 1));
    }

    /**
     * Stops banner autoplay, unregisters the empty view's receivers, cancels the adapter's
     * countdown and destroys the presenter when the views go away.
     */
    @Override
    protected final void releaseViews() {
        headerBanner.stopAutoPlay();
        if (emptyView != null) {
            emptyView.unregisterReceivers();
            emptyView = null;
        }
        if (homeAdapter != null && homeAdapter.countdownTimer != null) {
            homeAdapter.countdownTimer.cancel();
        }
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 is used only for login started from openWebPage or from openTargetPage
        // with a web target. After login succeeds, the saved target is opened.
        if (requestCode == 99 && User.getInstance().isLogin()) {
            ModuleGotoHelper.open(getActivity(), targetUrl, pageTitle, StartModules.REQUESTCODE_NORESULT);
        }
    }

    /**
     * One screen height in pixels, set at construction so it is ready before any scroll event.
     */
    int scrollThreshold;
    {
        scrollThreshold = UiUtils.getScreenHeight();
    }

    /**
     * Target and title saved before a login detour so onActivityResult can open them afterwards.
     */
    String targetUrl;
    String pageTitle;

    /**
     * Shared navigation callbacks handed to the banners, HomeAdapter and SpeakAdapter.
     */
    SpeakActionListener navigator = new SpeakActionListener() {
        @Override
        public final void openProduct(String productId) {
            try {
                long storeId = HostConfig.getCurrentStoreId();
                // A product id that is not a number throws here; the catch prints it and nothing
                // opens.
                long id = Long.valueOf(productId);
                ProductDetailParams args = new ProductDetailParams(storeId, id);
                StoreNavigator.openProductDetail(getActivity(), args, StartModules.REQUESTCODE_NORESULT);
            } catch (Exception e) {e.printStackTrace();}
        }

        @Override
        public final void openWebPage(String url, String title) {
            // Login-gated URLs for a logged-out user start login with request code 99; otherwise
            // the URL gets the app's extra parameters and opens in a titled web view with caching
            // off.
            if (ModuleGotoHelper.isNeedLogin(url) && !User.getInstance().isLogin()) {
                targetUrl = url;
                pageTitle = title;
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("k_login_entry", 0);
                intent.putExtra("k_login_origin_page", getClass().getSimpleName());
                startActivityForResult(intent, 99);
            } else {
                WebViewArgs params = new WebViewArgs();
                params.url = ModuleGotoHelper.appendUrlParams(getContext(), url);
                params.title = title;
                params.showTitle = true;
                params.cacheMode = WebSettings.LOAD_NO_CACHE;
                StartModules.startWebView(getActivity(), params, StartModules.REQUESTCODE_NORESULT);
            }
        }

        @Override
        public final void openTargetPage(String target, String title) {
            if (ModuleGotoHelper.isNeedLogin(target) && !User.getInstance().isLogin()) {
                targetUrl = target;
                pageTitle = title;
                // Only web targets use 99 and are reopened after login; other targets use -1,
                // which per Android startActivityForResult returns no result.
                int requestCode = ModuleGotoHelper.isWebPage(target) ? 99 : -1;
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("k_login_entry", 0);
                intent.putExtra("k_login_origin_page", getClass().getSimpleName());
                startActivityForResult(intent, requestCode);
            } else {
                ModuleGotoHelper.open(getActivity(), target, title, StartModules.REQUESTCODE_NORESULT);
            }
        }

        @Override
        public final void onSpeakClick(final View view, final String productId, final String imageUrl) {
            try {
                if (presenter != null && !TextUtils.isEmpty(productId)) {
                    InAddCart.AddCartItem item = new InAddCart.AddCartItem();
                    item.productId = Long.valueOf(productId);
                    item.count = 1;
                    presenter.addToCart(item, new HomeContract.AddCartCallback() {
                        @Override
                        public final void onAddCartComplete() {
                            Bitmap bitmap = null;
                            // Uses the cached product image file when one exists on disk,
                            // otherwise a placeholder drawable; both are cropped to a circle.
                            if (!TextUtils.isEmpty(imageUrl) && CacheUtils.isCached(imageUrl)) {
                                File file = CacheUtils.getCachedFile(imageUrl);
                                if (file != null && file.exists()) {
                                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    bitmap = BitmapUtils.toCircle(bitmap);
                                } else {
                                    bitmap = BitmapUtils.toCircle(BitmapFactory.decodeResource(getResources(), R.drawable.eat_no_pic_120_120));
                                }
                            } else {
                                bitmap = BitmapUtils.toCircle(BitmapFactory.decodeResource(getResources(), R.drawable.eat_no_pic_120_120));
                            }
                            if (imageCallback != null) {
                                imageCallback.onBitmapReady(view, bitmap);
                            }
                        }
                    });
                }
            } catch (Exception e) {e.printStackTrace();}
        }
    };

    /**
     * Set in onViewCreated to a CartFlyAnimListener; receives the clicked view and the bitmap for
     * the add-to-cart animation.
     */
    BitmapListener imageCallback;
}
