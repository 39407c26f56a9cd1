/*
 * Fills the product detail layout from product data by finding children of the root view by id and
 * inflating one row per promo, sale attribute, specification or banner image. The presenter
 * supplies the data. promoClickListener must be set before bindPromoList. Each promo row carries
 * its list index as a tag, so the listener can pass the position back to
 * ProductDetailPresenter.showStock.
 */
package com.norberel.eat.store.detail;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.eat.R;
import com.norberel.eat.global.remind.RemindHelper;
import com.norberel.eat.store.cart.OrderStatusUtil;
import com.norberel.eat.store.domain.ProductData;
import com.norberel.eat.store.domain.SaleAttribute;
import com.norberel.eat.store.domain.Specification;
import com.norberel.eat.widget.banner.BannerIndicator;
import com.norberel.eat.widget.banner.BannerPager;

import java.util.List;

/**
 * 详情界面View封装
 */
public final class ProductDetailViews {

    /**
     * Null until bindBanner runs, which replaces it on each call.
     */
    BannerPager bannerPager;
    private BannerIndicator bannerIndicator;

    View rootView;
    /**
     * Shared by every promo row; if it is not set before bindPromoList, rows get no listener.
     */
    View.OnClickListener promoClickListener;

    public ProductDetailViews(View rootView) {
        this.rootView = rootView;
    }

    /**
     * 已经预约?更新"已预约"文案 : 更新"我要预约"文案
     */
    static void updateRemindButton(ProductData data, ProductData.RemindInfo remindInfo, final TextView remindBtn) {
        // The label reflects whether a reminder is stored for this store, product and activity.
        // Any exception, such as a storeId that does not parse, hides the button instead.
        try {
            long id = Long.valueOf(data.storeId);
            long pid = data.productId;
            long aid = remindInfo.activityId;
            if (RemindHelper.isRemindSet(pid, id, aid)) {
                // 已经提醒
                remindBtn.setText(R.string.remind_canel);

            } else {
                // 未提醒
                remindBtn.setText(R.string.remind_me);
            }

        } catch (Exception e) {
            e.printStackTrace();
            remindBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 活动入口绑定
     */
    final void bindPromoList(final ProductData data) {
        // 显示/隐藏活动列表
        View line = findViewById(R.id.detail_line_0);
        View promoParent = findViewById(R.id.detail_promoparent);
        if (data.isPromoListEmpty()) {
            line.setVisibility(View.GONE);
            promoParent.setVisibility(View.GONE);

        } else {
            line.setVisibility(View.VISIBLE);
            promoParent.setVisibility(View.VISIBLE);

            ViewGroup promoLayout = (ViewGroup) findViewById(R.id.detail_promolayout);
            // Clears earlier rows so that binding again does not duplicate them.
            promoLayout.removeAllViewsInLayout();
            List<ProductData.PromoItem> collectionPromos = data.collectionPromos;
            for (int i = 0; i < collectionPromos.size(); i++) {
                ProductData.PromoItem promoItem = collectionPromos.get(i);
                // 解析每行内容
                View promoItemView = View.inflate(rootView.getContext(), R.layout.layout_detail_promo_item, null);
                TextView promoTV = promoItemView.findViewById(R.id.detail_promo_item_text);
                promoTV.setText(promoItem.promoActivityName);
                promoTV.setOnClickListener(promoClickListener);
                // The tag stores position i, keyed by the text view id, which matches the index of
                // the promo in collectionPromos.
                promoTV.setTag(R.id.detail_promo_item_text, Integer.valueOf(i));

                // Promos for which isStatus7To9 holds show no arrow, matching the presenter, which
                // does not navigate for them.
                if (OrderStatusUtil.isStatus7To9(promoItem.activitySubType)) {
                    // 不显示小箭头/不可点击
                    promoTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    // 显示小箭头/可以点击
                    promoTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.scart_promo_arrowright_selector, 0);
                }
                promoLayout.addView(promoItemView);
            }
        }
    }

    /**
     * 绑定销售属性值到view上面
     */
    final void bindSaleAttributes(ViewGroup aLayout, final List<SaleAttribute> list) {
        // 绑定商品销售属性值
        if (list != null && list.size() != 0) {
            // Appends to aLayout without clearing it, so the caller decides whether earlier rows
            // remain.
            for (int i = 0; i < list.size(); i++) {
                View itemTextView = View.inflate(rootView.getContext(), R.layout.layout_detail_itemtext, null);
                TextView t = itemTextView.findViewById(R.id.detail_item_title);
                TextView v = itemTextView.findViewById(R.id.detail_item_value);

                SaleAttribute s = list.get(i);
                t.setText(s.attributeName + ": ");
                v.setText(s.attributeValue);
                v.setSelected(true);

                aLayout.addView(itemTextView);
            }
        }
    }

    final void bindSpecifications( List<Specification> speList) {
        ViewGroup standardLayout = (ViewGroup) findViewById(R.id.detail_standardlayout);
        // Cleared first, so rebinding with a shorter list leaves no stale rows.
        standardLayout.removeAllViewsInLayout();

        // 绑定规格参数
        if (speList != null && speList.size() > 0) {
            for (int i = 0; i < speList.size(); i++) {
                // 解析每行内容
                Specification spe = speList.get(i);
                View standardView = View.inflate(rootView.getContext(), R.layout.layout_detail_productattr_new, null);
                TextView standardName = standardView.findViewById(R.id.detail_saleattr_name);
                TextView standardValue = standardView.findViewById(R.id.detail_saleattr_value);
                standardName.setText(spe.speName);
                standardValue.setText(spe.speValue);

                // The last row hides its divider; with three specifications, only index 2 loses
                // it.
                if (i == speList.size() - 1) {
                    standardView.findViewById(R.id.detail_saleattr_line)
                            .setVisibility(View.GONE);
                }

                standardLayout.addView(standardView);
            }
        }
    }

    final void bindBanner(final int count, final long productId, final String tag) {
        bannerPager = (BannerPager) findViewById(R.id.detail_banner);
        bannerIndicator = (BannerIndicator) findViewById(R.id.detail_pager_indicator);

        // 创建ViewPager的数据源
        SparseArray<View> sparseArray = new SparseArray<>(count);
        // Builds one click-tracked page per image, keyed 0 to count - 1. A count of 0 produces an
        // empty adapter.
        for (int i = 0; i < count; i++) {
            View bannerView = View.inflate(rootView.getContext(), R.layout.layout_detail_banneritem, null);
            bannerView.setOnClickListener( new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Analytics.onEventWithKeyValue(rootView.getContext(), "GoodDetailPics",
                            "ClickPic", "Good", tag);
                }
            });
            sparseArray.append(i, bannerView);
        }

        // 更新ViewPager数据源
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(sparseArray);
        // The adapter also receives the count and productId in addition to the pages.
        pagerAdapter.bannerCount = count;
        pagerAdapter.productId = productId;
        bannerPager.setAdapter(pagerAdapter);

        // Called after setAdapter, so the pager works with the new pages.
        bannerPager.onResume();

        // banner数量不大于1时就不显示indicator
        bannerIndicator.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        // 设置viewpager给indicator来指示
        bannerIndicator.setIndicatorWithPager(bannerPager);
        // 设置需要indicator的总数
        bannerIndicator.setIndicatorSize(count);
        // Runs after the pager and size are set, which supply the values the indicators are drawn
        // from.
        bannerIndicator.setIndicatorDrawables();
        bannerIndicator.createIndicators();
    }

    /**
     * Every lookup is scoped to rootView, so an id missing from that layout returns null.
     */
    final View findViewById(final int aid) {
        return rootView.findViewById(aid);
    }
}
