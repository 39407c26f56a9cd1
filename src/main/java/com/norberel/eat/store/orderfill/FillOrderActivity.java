/*
 * Runs the order checkout screen. It reads serialized order parameters from the launching intent,
 * wires a presenter and a model to this view, and draws the presenter's PaybillData into the
 * address, goods, promotion, coupon, delivery-fee deduction, credits, invoice and price sections.
 * initLayout looks up the views, then builds the presenter and model, links them to each other and
 * calls create; the presenter answers through showCheckout, showQueryError, showInvalidItems and
 * the loading hooks. Clicks either open other screens or go to the presenter. Results from those
 * screens come back through onActivityResult, which reloads the checkout or reports an address
 * change. The paybillData field, set by showCheckout, is the state that onClick reads.
 */
package com.norberel.eat.store.orderfill;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.image.DebouncedClickListener;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.manage.AddrTagDrawables;
import com.norberel.eat.personal.order.OrderStatus;
import com.norberel.eat.personal.order.dialog.PointDialog;
import com.norberel.eat.store.domain.ExpressChargeDeduct;
import com.norberel.eat.store.domain.OutCheckoutCouponData;
import com.norberel.eat.store.domain.PaybillData;
import com.norberel.eat.store.domain.PaybillOnlineData;
import com.norberel.eat.store.params.BaseResult;
import com.norberel.eat.store.params.CheckoutParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.widget.EatCheckoutScrollView;

import java.util.List;

/**
 * Serves as the presenter's view, as the click listener for its own widgets, and as the listener
 * for the credits switch.
 */
public class FillOrderActivity extends BaseActivity 
		implements OrderFillContract.OrderFillView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Holds the last data passed to showCheckout and stays null until that first call; onClick
	 * reads it and casts it to PaybillOnlineData for the address clicks.
	 */
	protected PaybillData paybillData;//store当前的订单数据
	/**
	 * Created on the first showExpDialog call and reused afterwards; its button listener is
	 * replaced on every show.
	 */
	private ExpListDialog stockChangeDialog;
	private FillOrderItemAdapter goodsAdapter;
	/**
	 * Assigned through onResult inside initLayout, and used afterwards by clicks, dialogs,
	 * activity results and the lifecycle hooks.
	 */
	private OrderFillContract.OrderFillPresenter presenter;
	/**
	 * Keeps the intent extra so that onBackPressed can read its showErrorToast flag; it may be
	 * null.
	 */
	protected BaseResult orderParams = null;
	
	@Override
	public final void onResult(OrderFillContract.OrderFillPresenter presenter) {
		// Final, so subclasses cannot change how the presenter reference is stored.
		this.presenter = presenter;
	}
	
	/* **************				Layout				************** */
	
	@Override
	public void initLayout() {
		setContentView(R.layout.activity_fill_order);
		setTitle(R.string.fillorder_title);
		
		Intent intent = getIntent();
		// A missing intent or extra leaves params null, and that null is handed to the presenter
		// as is.
		BaseResult params = intent != null ? (BaseResult) intent.getSerializableExtra("key_in_params") : null;
		orderParams = params;
		//初始化布局组件
		initViews();

		//注入presenter逻辑
        OrderFillContract.OrderFillPresenter presenter = new OrderFillPresenterImpl(this, params);
        // Order matters here: the presenter is stored, given this view and the model, the model is
        // linked back through accept, and only then does create start the work, so all links exist
        // before the first callback.
        OrderFillContract.OrderFillModel model = new OrderFillModelImpl();

        onResult(presenter);
        presenter.attachView(this);
        presenter.setModel(model);

        model.accept(presenter);

        presenter.create();
	}

	protected EatCheckoutScrollView scrollView;
	protected EmptyView errorView;
	protected View addrLayout;
	private View addrDetailLayout, addrAddLayout;
	private TextView addrPersonalText, addrPhoneText, addrLabelText, addrDetailText;
	private TextView topExpText;
	protected TextView storeNameText, deliveryText;
	private TextView buyListCountText;
	private RecyclerView recyclerView;
	private ViewGroup loseListLayout;
	private View loseListTitleLayout;
	private TextView loseListCountText;
	protected View bottomLine, bottomLayout, bottomLineMid;
	protected TextView bottomSendToText;

	protected TextView productTotalText;
	private TextView couponSelectText;
	protected TextView expressChargeText;
	protected TextView orderTotalText;
	protected TextView bottomPayText;
	private View submitButton;

	public void initViews() {
		// initLayout runs this before building the presenter, so fields that the view callbacks
		// touch, such as scrollView, errorView and submitButton, are assigned before
		// presenter.create.
		scrollView = findViewById(R.id.orderfill_scroll);
		
		addrLayout = findViewById(R.id.orderfill_addr_layout);
		addrDetailLayout = findViewById(R.id.orderfill_addr_showdetail);
		addrAddLayout = findViewById(R.id.orderfill_addr_addlayout);
		addrPersonalText = findViewById(R.id.orderfill_addr_personal);
		addrPhoneText = (TextView) findViewById(R.id.orderfill_addr_phone);
		addrLabelText = (TextView) findViewById(R.id.orderfill_addr_label);
		addrDetailText = (TextView) findViewById(R.id.orderfill_addr_detailtext);
		
		topExpText = findViewById(R.id.orderfill_top_exptext);
		storeNameText = findViewById(R.id.orderfill_storename);
		deliveryText = (TextView) findViewById(R.id.orderfill_delivery);

		buyListCountText = findViewById(R.id.orderfill_buylist_count);
		recyclerView = findViewById(R.id.orderfill_recyclerview);
        // Valid goods scroll horizontally in one row; the full list opens on another screen
        // through buyListCountText.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
		goodsAdapter = new FillOrderItemAdapter();
        recyclerView.setAdapter(goodsAdapter);

		loseListLayout = findViewById(R.id.orderfill_loselist_layout);
		loseListTitleLayout = findViewById(R.id.orderfill_loselist_tlayout);
		loseListCountText = findViewById(R.id.orderfill_loselist_count);
		
		bottomLine = findViewById(R.id.orderfill_bottom_line);
		bottomLayout = findViewById(R.id.orderfill_bottom_layout);
		bottomLineMid = findViewById(R.id.orderfill_bottom_line_mid);
		bottomSendToText = findViewById(R.id.orderfill_bottom_sendto);
		productTotalText = findViewById(R.id.orderfill_product_totalmoney);
		couponSelectText = findViewById(R.id.orderfill_coupon_selectOrmoney);
		expressChargeText = findViewById(R.id.orderfill_expresscharge);
		orderTotalText = findViewById(R.id.orderfill_order_totalmoney);
		bottomPayText = findViewById(R.id.orderfill_bottom_paymoney);
		submitButton = findViewById(R.id.orderfill_submit_order);
		
		findViewById(R.id.orderfill_top_tiplayout).setOnClickListener(this);
		findViewById(R.id.orderfill_coupon_layout).setOnClickListener(this);
        findViewById(R.id.orderfill_expressdeduct_layout).setOnClickListener(this);

		addrLayout.setOnClickListener(this);
		buyListCountText.setOnClickListener(this);
		loseListTitleLayout.setOnClickListener(this);
		bottomSendToText.setOnClickListener(this);
		// Submit does not go through this.onClick: it uses its own DebouncedClickListener, which
		// calls presenter.onGoPayClick.
		submitButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick() {
				presenter.onGoPayClick();
			}
		});

		View errorLayout = findViewById(R.id.orderfill_errorlayout);
		// EmptyView wraps the error layout; showQueryError shows it with a retry action, and
		// releaseResources unregisters its receivers.
		errorView = new EmptyView(getApplication(), errorLayout);
		
	    // 加载的时候默认签收地址为空
		bottomSendToText.setVisibility(View.GONE);

        // The scroll view is given the bottom "send to" text, which starts out hidden above.
        scrollView.setSendToView(bottomSendToText);
	}

	@Override
	public void onClick(View v) {
		PaybillData paybillData = this.paybillData;
		switch (v.getId()) {
		case R.id.orderfill_addr_layout:
			// With an address on file, the address manager opens with the presenter's address book
			// id; without one, it opens with -1L, and the click is tracked under a different
			// label.
			if(((PaybillOnlineData) paybillData).hasAddrInfo()) {
				StartModules.startAddrMgr(this, 1, 1, presenter.getAddressBookId());
				trackEventWithLabel("OrderAddress", "Click");
			} else {
				StartModules.startAddrMgr(this, 1, 1, -1L);
				trackEventWithLabel("OrderAddress", "AddNew");
			}
			break;
        // This bottom text only reacts when no address exists; with an address set, the click does
        // nothing.
        case R.id.orderfill_bottom_sendto: // 当签收地址为空时
            if (!((PaybillOnlineData) paybillData).hasAddrInfo()) {
                StartModules.startAddrMgr(this, 1, 1, -1L);
            }
            break;
		// Opens the product list screen for valid items, with fromCart set to true and the valid
		// count as the total.
		case R.id.orderfill_buylist_count:
			final CheckoutParams checkoutParams1 = new CheckoutParams();
			checkoutParams1.fromCart = true;
			checkoutParams1.totalCount = paybillData.getValidCount();
			checkoutParams1.items = paybillData.validItemList;
			StoreNavigator.openFillOrderProducts(this, checkoutParams1);
			trackEventWithAttrs("OrderGoods", "Click", "GoodsNum",
					String.valueOf(paybillData.getValidCount()));
			break;
		// The same product list screen, opened for the lost items with fromCart set to false.
		case R.id.orderfill_loselist_tlayout:
			final CheckoutParams checkoutParams = new CheckoutParams();
			checkoutParams.fromCart = false;
			checkoutParams.totalCount = paybillData.getInvalidCount();
			checkoutParams.items = paybillData.expItemVOList;
			StoreNavigator.openFillOrderProducts(this, checkoutParams);
			break;
		case R.id.orderfill_top_tiplayout:
		// Both ids only hide the top tip layout; updateProductList may show it again on the next
		// refresh.
		case R.id.orderfill_top_rightclose:
			findViewById(R.id.orderfill_top_tiplayout).setVisibility(View.GONE);
			break;
		// This id and the two credits help ids get this listener inside updateInvoice and
		// updateCredits, not in initViews.
		case R.id.orderfill_invoice_righttext:
			presenter.onInvoiceClick();
			break;
		case R.id.orderfill_credits_help:
		case R.id.orderfill_credits_unavailable_help:
			new PointDialog(this).show();
			trackEventWithLabel("OrderCredits", "ClickHelp");
			break;
		case R.id.orderfill_coupon_layout:
			presenter.onCouponClick();
			break;
        case R.id.orderfill_expressdeduct_layout:
            presenter.onDeliveryCouponClick();
            break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only user toggles reach this method, because updateCredits and setCreditsCheckedState
		// detach the listener while they set the switch in code.
		logInfo(" onCheckedChanged " + isChecked);
		presenter.setCreditsChosen(isChecked);
	}

	/* **************				Layout中 控件的更新				************** */

	@Override
	public void showCheckout(PaybillData paybillData) {
		// Stores the data for onClick, shows the content and bottom bar again after a possible
		// query error, then refreshes each section in turn.
		this.paybillData = paybillData;
		scrollView.setVisibility(View.VISIBLE);
		bottomLine.setVisibility(View.VISIBLE);
		bottomLineMid.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		errorView.hide();
		
		// Each section below expects the online variant of the bill; the cast fails for any other
		// PaybillData subtype.
		PaybillOnlineData paybillOnlineData = (PaybillOnlineData) paybillData;
		// 地址信息
		if (paybillOnlineData.hasAddrInfo()) {
			AddrTagDrawables addrTagDrawables = new AddrTagDrawables(getApplication());
			PaybillData.DeliveryAddr addr = paybillOnlineData.addressBook;
			addrPersonalText.setText(addr.consigneeName);
			addrPhoneText.setText(addr.consigneeMobile);
			addrLabelText.setText(addr.addressLabel);
			// The tag background is picked from the address label text through AddrTagDrawables.
			addrLabelText.setBackgroundResource(addrTagDrawables.backgroundFor(addr.addressLabel));
			addrDetailText.setText(addr.address);
			addrDetailLayout.setVisibility(View.VISIBLE);
			addrAddLayout.setVisibility(View.GONE);
			// The bottom bar repeats the chosen address inside the send_to format; with no address
			// it asks the user to pick one.
			bottomSendToText.setText(getString(R.string.send_to, addr.address));

		} else {
			addrDetailLayout.setVisibility(View.GONE);
			addrAddLayout.setVisibility(View.VISIBLE);
			bottomSendToText.setText(R.string.location_slt_recv_addr);
		}
		
		// 店铺信息
		storeNameText.setText(paybillOnlineData.getStoreName());
		deliveryText.setText(paybillOnlineData.deliveryTime);
		
		// 商品购买列表
		updateProductList(paybillOnlineData);
		
		// 促销商品列表
		updatePromoList(paybillOnlineData);
		
		// 优惠券
		updateCoupon(paybillOnlineData);

        // Delivery-fee deduction row with three states. With a deduction and free express, the row
        // shows but is disabled, shows the free condition, and has no arrow. With a deduction and
        // no free express, it shows "selected N" plus an arrow. With no deduction, it shows "N
        // usable" only if expressFeeUsableCount > 0, for example 2 gives "2 usable", and is hidden
        // otherwise.
        OutCheckoutCouponData couponData = paybillOnlineData.couponInfo;
        PaybillData.CouponBenefitItem expressCoupon = paybillOnlineData.getExpressBenefitItem();
        ExpressChargeDeduct expressChargeDeduct = paybillOnlineData.expressChargeDeduct;
        View expressCouponLayout = findViewById(R.id.orderfill_expressdeduct_layout);
        TextView expressNumberText = findViewById(R.id.orderfill_expresscoupon_number);
        TextView expresscouponSelectText = findViewById(R.id.orderfill_expresscoupon_selectOrmoney);
		if (expressChargeDeduct != null) {
            expressCouponLayout.setVisibility(View.VISIBLE);
            // A disabled view does not fire its click listener, so onDeliveryCouponClick cannot be
            // reached while delivery is free.
            expressCouponLayout.setEnabled(!expressChargeDeduct.isFreeExpress());
		    expressNumberText.setBackgroundResource(R.drawable.round_rect_bgwhite_lined42a1d_radius2p5);;
            // With no express benefit item, the used count falls back to 0, giving "selected 0".
            int couponUsedCount = expressCoupon == null ? 0 : expressCoupon.getUsedCount();
            if (expressChargeDeduct.isFreeExpress()) {
                expressNumberText.setText(getString(R.string.free_express_condition,
                        String.valueOf((int) paybillOnlineData.freeDeliveryPrice)));
                expresscouponSelectText.setCompoundDrawables(null, null, null, null);
            } else {
                expressNumberText.setText(getString(R.string.many_selected, String.valueOf(couponUsedCount)));
                expresscouponSelectText.setCompoundDrawables(null, null, getArrowDrawable(), null);
            }
            expressNumberText.setTextColor(getResources().getColor(R.color.color_d42a1d));
            expresscouponSelectText.setText(getString(R.string.minus_yuan_symbol,
                    String.valueOf(expressChargeDeduct.price)));
            expresscouponSelectText.setTextColor(getResources().getColor(R.color.color_d42a1d));
		} else {
            expressCouponLayout.setEnabled(true);
		    // Without a deduction the row is always enabled and shows the arrow, even in the case
		    // where it ends up hidden.
		    expresscouponSelectText.setCompoundDrawables(null, null, getArrowDrawable(), null);
            expressNumberText.setBackgroundResource(R.drawable.round_rect_bgwhite_line999999_radius2p5);
            if (couponData != null && couponData.expressFeeUsableCount > 0) {
                expressCouponLayout.setVisibility(View.VISIBLE);
                expressNumberText.setText(getString(R.string.many_useable,
                        String.valueOf(couponData.expressFeeUsableCount)));
                expressNumberText.setTextColor(getResources().getColor(R.color.color_999999));
                expresscouponSelectText.setText(R.string.go_select);
                expresscouponSelectText.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                expressCouponLayout.setVisibility(View.GONE);
            }
        }

		// 钱币
		updateCredits(paybillData);
		
		// 发票
		updateInvoice(paybillData);

		// BOTTOM 底部  
		updatePrices(paybillOnlineData);
	}

	/**
	 * Three cases, checked in order. An amount to pay of 0 or less, such as 0.0, shows "cannot
	 * invoice" even if invoice info exists. Otherwise, existing invoice info shows its title.
	 * Otherwise, "no invoice" is shown.
	 */
	protected final void updateInvoice(PaybillData paybillData) {
		TextView invoiceText = findViewById(R.id.orderfill_invoice_righttext);
		// The listener is attached again on every refresh, which has the same effect as attaching
		// it once.
		invoiceText.setOnClickListener(this);
		
		if (paybillData.getFloatNeedPayPrice() <= 0) {
			invoiceText.setText(R.string.cannot_invoice);
			
		} else if (paybillData.hasInvoiceInfo()) {
			String title = paybillData.invoiceInfo.getTitle();
			// A non-empty title is wrapped in the invoice_title_desc format; an empty title is set
			// as it stands.
			invoiceText.setText(!TextUtils.isEmpty(title) ? getString(R.string.invoice_title_desc, title) : title);
		} else {
			invoiceText.setText(R.string.no_invoice);
		}
	}

	protected final void updateCredits(PaybillData paybillData) {
		View availableCredits = findViewById(R.id.orderfill_credits_availablelayout);
		View unavailableCredits = findViewById(R.id.orderfill_credits_unavailable);
		Switch switchButton = findViewById(R.id.orderfill_credits_switch);
		TextView creditsCountText = findViewById(R.id.orderfill_credits_balance);
		TextView creditsAvailableText = findViewById(R.id.orderfill_credits_usecount);
		
		View availableHelpButton = findViewById(R.id.orderfill_credits_help);
		View unavailableHelpButton = findViewById(R.id.orderfill_credits_unavailable_help);
		availableHelpButton.setOnClickListener(this);
		unavailableHelpButton.setOnClickListener(this);
		
		// The listener is removed before setChecked so that a refresh does not call
		// presenter.setCreditsChosen; it is added back after both branches.
		switchButton.setOnCheckedChangeListener(null);
		if (paybillData.hasCreditsBalance()) {
			availableCredits.setVisibility(View.VISIBLE);
			unavailableCredits.setVisibility(View.GONE);
			
			PaybillData.CreditsInfo creditsInfo = paybillData.creditsInfo;
			switchButton.setChecked(creditsInfo.isChecked());
			// Balance and usable amount come from creditsInfo, which is read only when
			// hasCreditsBalance is true.
			creditsCountText.setText(getString(R.string.credits_count, creditsInfo.getCreditsBalance()));
			creditsAvailableText.setText(getString(R.string.curr_use_count, creditsInfo.getAvailableAmount()));
			
		} else {
			availableCredits.setVisibility(View.GONE);
			unavailableCredits.setVisibility(View.VISIBLE);
		}
		switchButton.setOnCheckedChangeListener(this);
	}

	/**
	 * Fills the four amounts with the yuan_symbol format: goods total, express charge, bargain
	 * total and the amount still to pay.
	 */
	public void updatePrices(PaybillData paybillData) {
		PaybillOnlineData paybillOnlineData = (PaybillOnlineData) paybillData;
		
		productTotalText.setText(getString(R.string.yuan_symbol, paybillOnlineData.getTotalProductPrice()));
		expressChargeText.setText(getString(R.string.yuan_symbol, paybillOnlineData.getExpressCharge()));
		orderTotalText.setText(getString(R.string.yuan_symbol, paybillOnlineData.getBargainPrice()));
		bottomPayText.setText(getString(R.string.yuan_symbol, paybillOnlineData.getNeedPayPrice()));
	}

	/**
	 * With no valid items, the goods row and delivery time are hidden, the adapter is cleared with
	 * null, and submit is disabled; any valid item turns all of these back on.
	 */
	public void updateProductList(PaybillData paybillData) {
		int validCount = paybillData.getValidCount();
		int expCount = paybillData.getInvalidCount();
		int changeCount = paybillData.getChangeCount();
		buyListCountText.setText(getString(R.string.total_num_product, String.valueOf(validCount)));
		loseListCountText.setText(getString(R.string.total_num_product, String.valueOf(expCount)));

		View buyListLine = findViewById(R.id.orderfill_buylist_line);
		View buyListLayout = findViewById(R.id.orderfill_buylist_layout);
		if(paybillData.isValidItemsEmpty()) {
			deliveryText.setVisibility(View.GONE);
			buyListLine.setVisibility(View.GONE);
			buyListLayout.setVisibility(View.GONE);
			submitButton.setEnabled(false);
			goodsAdapter.setItems(null);
		} else {
			deliveryText.setVisibility(View.VISIBLE);
			buyListLine.setVisibility(View.VISIBLE);
			buyListLayout.setVisibility(View.VISIBLE);
			submitButton.setEnabled(true);
			goodsAdapter.setItems(paybillData.validItemList);
		}
		
		// The top tip text is set in two steps. Lost items first set tips2, then a positive change
		// count overrides it: changeCount 3 with expCount 0 gives tips1, and changeCount 3 with
		// expCount 2 gives orderfill_top_tips. With changeCount 0 the tip layout is hidden,
		// whatever text is set.
		if (expCount <= 0) {
			loseListLayout.setVisibility(View.GONE);
			
		} else {
			loseListLayout.setVisibility(View.VISIBLE);
			topExpText.setText(R.string.orderfill_top_tips2);
		}

		if (changeCount <= 0) {
			findViewById(R.id.orderfill_top_tiplayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.orderfill_top_tiplayout).setVisibility(View.VISIBLE);
			if (expCount <= 0) {
				topExpText.setText(R.string.orderfill_top_tips1);
			} else {
				topExpText.setText(R.string.orderfill_top_tips);
			}
		}
	}
	
	/**
	 * The divider line shows when there are promotions or cash-product coupons, even if the
	 * promotion list itself is hidden.
	 */
	public void updatePromoList(PaybillData paybillData) {
		// 可用促销&&可用的优惠券变为现金和商品列表-1线
		View promoListLine = findViewById(R.id.orderfill_promolist_line);
		if(paybillData.hasPromoList() || 
				(paybillData.couponInfo != null && paybillData.couponInfo.hasCashProductCount())) {
			promoListLine.setVisibility(View.VISIBLE);
		} else {
			promoListLine.setVisibility(View.GONE);
		}
		
		ViewGroup promoListLayout = findViewById(R.id.orderfill_promolist_layout);
		List<PaybillData.PromoItem> promoList = paybillData.promoList;
		if(promoList == null || promoList.isEmpty()) {
			promoListLayout.setVisibility(View.GONE);
			
		} else {
			// The rows are rebuilt from scratch on every call, so repeated refreshes do not stack
			// duplicate rows.
			promoListLayout.removeAllViewsInLayout();
			promoListLayout.setVisibility(View.VISIBLE);
	
			for(int i =0; i < promoList.size(); i++) {
				PaybillData.PromoItem promoItem = promoList.get(i);
	
				// One row is inflated for each promotion, with no parent and the application
				// context, then added to the layout.
				View itemView = View.inflate(getApplication(),  R.layout.layout_fillorder_promolist_item, null);
				TextView titleText = itemView.findViewById(R.id.orderfill_promoitem_name);
				TextView priceText = itemView.findViewById(R.id.orderfill_promoitem_price);
				
				titleText.setText(promoItem.name);
				priceText.setText(getString(R.string.minus_yuan_symbol, promoItem.getDiscount()));
				promoListLayout.addView(itemView);
			}
		}
	}
	
	protected final void updateCoupon(PaybillData paybillData) {
		OutCheckoutCouponData couponInfo = paybillData.couponInfo;
		View couponLayout = findViewById(R.id.orderfill_coupon_layout);
		// 有可用或不可用的优惠券，才显示优惠券
		if(couponInfo == null ||
				(couponInfo.cashProductUsableCount <= 0 && couponInfo.cashProductDisableCount <= 0)) {
			couponLayout.setVisibility(View.GONE);
			
		} else {
			couponLayout.setVisibility(View.VISIBLE);
			TextView couponNumberText = findViewById(R.id.orderfill_coupon_number);
			
			// A chosen goods or cash benefit takes priority: the section shows the red "selected
			// N" and the negative discount, whatever the usable count is.
			if(paybillData.hasProductAndCashBenefit()) {
				// 显示已选:1张
				couponNumberText.setVisibility(View.VISIBLE);
				couponNumberText.setText(getString(R.string.many_selected, 
						String.valueOf(paybillData.getProductAndCashBenefitCount())));
				couponNumberText.setTextColor(getResources().getColor(R.color.color_d42a1d));
				couponNumberText.setBackgroundResource(R.drawable.round_rect_bgwhite_lined42a1d_radius2p5);
				
				couponSelectText.setText(getString(R.string.minus_yuan_symbol, 
						String.valueOf(paybillData.getProductAndCashBenefitDiscount())));
				couponSelectText.setTextColor(getResources().getColor(R.color.color_d42a1d));
				
			} else {
				// 显示可用:1张 OR 不显示
				if(couponInfo == null || couponInfo.cashProductUsableCount <= 0) {
					couponNumberText.setVisibility(View.GONE);
					couponSelectText.setText(R.string.no_usable);
				} else {
					couponNumberText.setVisibility(View.VISIBLE);
					couponNumberText.setText(getString(R.string.many_useable, 
							String.valueOf(couponInfo.cashProductUsableCount)));
					couponNumberText.setTextColor(getResources().getColor(R.color.color_999999));
					couponNumberText.setBackgroundResource(R.drawable.round_rect_bgwhite_line999999_radius2p5);
					
					couponSelectText.setText(R.string.go_select);
				}
				couponSelectText.setTextColor(getResources().getColor(R.color.color_333333));
			}
		}
	}

	/* **************				Abstract Function				************** */
	
	@Override
	public final void showExpDialog(List<PaybillData.CheckoutItem> expProducts, boolean returnOnly) {
		if (stockChangeDialog == null) {
			stockChangeDialog = new ExpListDialog(this);
		}
		// Three buttons: to-cart closes this screen with a refresh flag of true, continue only
		// dismisses the dialog, and return reloads the checkout.
		stockChangeDialog.setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stockChangeDialog.dismiss();
				if (v.getId() == R.id.orderfill_tocart) {
					finishWithResult(true);//true是会自动刷新
					trackEventWithLabel("BackToCartConfirm", "ProductInfoChanged");
				} else if (v.getId() == R.id.orderfill_continue) {
					
				} else if(v.getId() == R.id.orderfill_return) {
					presenter.reloadCheckout();
					trackEventWithLabel("ContinueOrder", "ProductInfoChanged");
				}
			}
		});
		// showInvalidItems always passes true here; the dialog decides which buttons that leaves.
		stockChangeDialog.setReturnOnly(returnOnly);
		stockChangeDialog.setItems(expProducts);
		stockChangeDialog.showAndScrollToTop();
	}
	
	/**
	 * Ends the screen with RESULT_OK and a boolean extra under k_scart_has_refresh, through
	 * popBackStackOrFinish.
	 */
	protected final void finishWithResult(boolean hasRefresh) {
		Intent intent = new Intent();
		intent.putExtra("k_scart_has_refresh", hasRefresh);
		setResult(Activity.RESULT_OK, intent);
		popBackStackOrFinish();
	}

	private Drawable getArrowDrawable() {
	    Drawable arrowDrawable = getResources().getDrawable(R.drawable.arrow_right);
	    // setCompoundDrawables uses the drawable's own bounds, so they are set to the intrinsic
	    // size or the arrow would not be drawn.
	    arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
	    return arrowDrawable;
    }

	/* **************				Abstract callback Function				************** */
	
	@Override
	public void showQueryError(Status status) {
		// Hides the content, the bottom bar and the send-to text; retry hides the error and
		// reloads, and showCheckout makes the content visible again.
		scrollView.setVisibility(View.GONE);
		bottomLine.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		bottomLineMid.setVisibility(View.GONE);
		bottomSendToText.setVisibility(View.GONE);
		
		errorView.showStatus(status, new EmptyView.ActionListener() {
			@Override
			public void onAction() {
				errorView.hide();
				presenter.reloadCheckout();
			}
		});
	}

	@Override
	public final void onSubmitSuccess() {
		// Closes without setting a result, unlike finishWithResult.
		popBackStackOrFinish();
	}

	@Override
	public final void showInvalidItems(List<PaybillData.CheckoutItem> invalidItems, Status status) {
		// Status codes are checked before the item list, so a no-address or no-pay-type code only
		// shows a toast even when invalid items come with it. A no-product code also disables
		// submit. Otherwise, a non-empty list opens the dialog, and anything else shows the status
		// message or the generic failure text.
		if (OrderStatus.isCheckoutNoAddress(status.code) 
				|| OrderStatus.isCheckoutNoPayType(status.code)) {
			ToastUtils.showToast(this, status.getFirstMsg());

		} else if (OrderStatus.isCheckoutNoProduct(status.code)) {
			ToastUtils.showToast(this, status.getFirstMsg());
			submitButton.setEnabled(false);
			
		} else if (invalidItems != null && !invalidItems.isEmpty()) {
			showExpDialog(invalidItems, true);
			
			trackEventWithAttrs("ProductInfoChanged", "Check", "Reason", String.valueOf(status.code));
			
		} else {
			String message = status.getFirstMsg();
			message = TextUtils.isEmpty(message) ? getString(R.string.submit_order_failed) : message;
			ToastUtils.showToast(getApplication(), message);
		}
	}

	@Override
	public final void setCreditsCheckedState(boolean isChecked) {
		// Lets the presenter set the switch without the change being sent back to
		// setCreditsChosen.
		Switch switchButton = findViewById(R.id.orderfill_credits_switch);
		switchButton.setOnCheckedChangeListener(null);
		switchButton.setChecked(isChecked);
		switchButton.setOnCheckedChangeListener(this);
	}

	@Override
	public final void showLoading() {
		showLoadingDialog();
	}

	@Override
	public final void hideLoading() {
		hideLoadingDialog();
	}
	
	/* **************				LifeCycle Function				************** */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logInfo(" onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
		// Only RESULT_OK is handled. Code 1 passes the returned address and its emptyAddr flag on.
		// Code 2 does so only when editSucc is true, with emptyAddr false. Code 10003 reloads only
		// when the coupon-selected flag is set. Code 10 always reloads.
		if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if(data != null) {
                    onAddrResult((UserAddr) data.getSerializableExtra("userAddr"), data.getBooleanExtra("emptyAddr", false));
                }
            } else if (requestCode == 2) {
                if (data != null) {
                    boolean editSucc = data.getBooleanExtra("editSucc", false);
                    UserAddr userAddr = (UserAddr) data.getSerializableExtra("userAddr");
                    if (editSucc) {
                        onAddrResult(userAddr, false);
                    }
                }
            } else if (requestCode == 10003) {
				if (data != null && data.getBooleanExtra("k_result_select_coupon", false)) {
					presenter.reloadCheckout();
				}
			} else if(requestCode == 10) {
				presenter.reloadCheckout();
			}
		}
    }

	private void onAddrResult(UserAddr userAddr, boolean emptyAddr) {
		// Address changes are left to the presenter, which decides whether to reload the checkout.
		presenter.onAddressChanged(userAddr, emptyAddr);
	}

	@Override
	public void onBackPressed() {
		// The back key returns RESULT_OK with the params' showErrorToast value as the refresh
		// flag, or false when no params came in.
		finishWithResult(orderParams != null ? orderParams.showErrorToast : false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		logInfo(" onNewIntent... ");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check covers a resume that happens before initLayout has set the presenter.
		if(presenter != null) {
			presenter.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected final void releaseResources() {
		//释放presenter的资源
		presenter.destroy();
		
		/* ===== 视图 ===== */
		if (errorView != null) {
			errorView.unregisterReceivers();
		}
	}
}
