/*
 * Shows one after-sales record, whose id arrives as an intent extra, and lets the user act on it.
 * initLayout binds the views, then builds the presenter, attaches this view, hands it the id and
 * calls create, which starts the load. The presenter answers through showLoading, hideLoading,
 * showDetail or showError. showDetail keeps the record in reverseDetail, and onClick reads it for
 * tracking, the product pages, the refund breakdown, expanding the product list and the contact
 * popup. releaseResources destroys the presenter so its pending requests are cancelled.
 */
package com.norberel.eat.personal.reverse.detail;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.network.Status;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.gotoo.InOrderTrackParams;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.personal.domain.OutReverseRecordDetail;
import com.norberel.eat.personal.order.OrderServiceOptions;
import com.norberel.eat.personal.reverse.ReverseStatusText;
import com.norberel.eat.personal.reverse.ReverseTypeUtil;
import com.norberel.eat.personal.reverse.dialog.RefundDialog;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;

import java.util.List;

/**
 * 售后单详情
 * 
 */
public class ReverseDetailActivity extends BaseActivity implements View.OnClickListener, ReverseDetailContract.ReverseDetailView {
	private ImageView phoneButton;//电话下拉按钮
	private View scrollView;//内容ScrollView
	private ViewGroup productsList;//商品列表layout
	// 商品列表默认展示的条目数
	private static int maxVisibleProducts = 5;
	private TextView expandButton;//展开按钮
	/**
	 * Last record passed to showDetail; it stays null until a load succeeds, so click handlers
	 * that run before then must not depend on it.
	 */
	private OutReverseRecordDetail reverseDetail;
	/**
	 * Becomes -1 when the intent carries no "k_reverse_detail_entry" extra; the value is passed to
	 * the presenter unchanged.
	 */
	private long reverseId;//售后单ID
	private View errorLayout;//错误状态layout

	private View bottomLine;//底部横线
	private ViewGroup bottomLayout;//底部layout
	
	private OrderServiceOptions contactPopup;//联系电话弹出层

	private TextView statusText;//售后状态
	private TextView countText;//商品个数
	private TextView storeNameText;//店铺名字
	private TextView statusTips;//退款状态描述
	private TextView deliveryText;//配送方式
	private TextView predictDeliveryTime;//退回时间
	private View confirmTakeButton;//已寄回，点击确认寄回按钮
	
	/**
	 * Reset to false by showDetail whenever the list has more than maxVisibleProducts SKUs, so
	 * every reload starts collapsed.
	 */
	private boolean expanded = false;// 是否展开显示所有商品列表
	private View productsLine;

	private EmptyView errorHelper;
	private ReverseDetailContract.ReverseDetailPresenter presenter;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_reverse_detail);
		setTitle(R.string.reverse_detail);
		//获取上个页面传递的参数
		reverseId = getIntent().getLongExtra("k_reverse_detail_entry", -1L);
		
		logInfo(" oncreate reverseId = " + reverseId);
        
		phoneButton = findViewById(R.id.header_right_btn);
		phoneButton.setImageResource(R.drawable.order_phonebtn);
		phoneButton.setVisibility(View.GONE);
		
		scrollView = findViewById(R.id.reverse_detail_scroll);
		predictDeliveryTime = findViewById(R.id.reverse_detail_predict_deliverytime);
		statusText = findViewById(R.id.reverse_detail_status_text);
		statusTips = findViewById(R.id.reverse_detail_status_tips);
		deliveryText = findViewById(R.id.reverse_detail_delivery_text);
		storeNameText = findViewById(R.id.orderdetail_storename);
		countText = findViewById(R.id.orderdetail_count);
		productsList = findViewById(R.id.orderdetail_products_list);
		expandButton = findViewById(R.id.orderdetail_products_expandbtn);
		productsLine = findViewById(R.id.orderdetail_products_line);
		
		bottomLine = findViewById(R.id.reverse_detail_bottom_line);
		bottomLayout = findViewById(R.id.reverse_detail_bottom_layout);
		confirmTakeButton = findViewById(R.id.reverse_detail_bottom_confirmtake);

		errorLayout = findViewById(R.id.reverse_detail_errorlayout);
		// Error and empty states are drawn inside errorLayout; showError fills it and showDetail
		// hides it again.
		errorHelper = new EmptyView(getApplicationContext(), errorLayout);

		// The activity is also the presenter's Context, which it uses for its toasts.
		presenter = new ReverseDetailPresenterImpl(this);
		onResult(presenter);
		// attachView must run before create, because create calls loadDetail, which calls
		// view.showLoading straight away.
		presenter.attachView(this);
		// The refund title's listener is set later in showDetail and each product row's listener
		// in bindProducts, because those views only exist once a record is shown.
		phoneButton.setOnClickListener(this);
		statusText.setOnClickListener(this);
		confirmTakeButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		// The id must be set before create; otherwise the first request would go out with the
		// presenter's default id of 0.
		presenter.setReverseId(reverseId);
		presenter.create();
	}

	@Override
	public void onClick(View v) {
		// One listener serves every clickable view, and the branch is chosen by view id.
		int id = v.getId();
		if (id == R.id.reverse_detail_status_text) {
			// The tracking page gets the record id as its orderId; the courier and service phones
			// are filled only when a record has already loaded.
			InOrderTrackParams trackParams = new InOrderTrackParams();
			trackParams.orderId = reverseId;
			// 设置 可供联系 的电话号码
			if (reverseDetail != null) {
				trackParams.courierPhone = reverseDetail.deliveryMobile;
                trackParams.customServicePhone = reverseDetail.serviceMobile;
            }
			StartModules.startReverseTrack(this, trackParams, StartModules.REQUESTCODE_NORESULT);
		} else if (id == R.id.reverse_detail_bottom_confirmtake) {
			// On success the presenter reloads the detail, so the status and the bottom confirm
			// bar are refreshed by showDetail.
			presenter.confirmReceipt();
		} else if (id == R.id.order_product_item_layout) {
			// Rows of records with reverseOrderType 0 never open a product page.
			boolean vendingOrder = reverseDetail.reverseOrderType == 0;
			if (!vendingOrder) {
				// bindProducts stores the row index under the key R.id.order_product_item_layout;
				// this branch runs only when v.getId() equals that key, so the lookup returns that
				// index into productInfo.
				int tag = (Integer) v.getTag(v.getId());
				if (reverseDetail != null && reverseDetail.productInfo != null) {
					OutReverseRecordDetail.ProductInfo productInfo = reverseDetail.productInfo.get(tag);
					// The product page opens in the current store from HostConfig, not in a store
					// taken from the record.
					ProductDetailParams params = new ProductDetailParams(HostConfig.getCurrentStoreId(), productInfo.productId);
					StoreNavigator.openProductDetail(ReverseDetailActivity.this, params, StartModules.REQUESTCODE_NORESULT);
				}
			}
		} else if (id == R.id.reverseorder_detail_reversetotalmoney_title) {
			OutReverseRecordDetail.ReversePriceInfo priceInfo = reverseDetail.reversePriceInfo;
			if (priceInfo != null && priceInfo.refundResult != null) {
				// A new dialog is built on every tap, so rows added to listLayout never pile up
				// across taps.
				RefundDialog dialog = new RefundDialog(this);
				OutReverseRecordDetail.RefundResult refundResult = priceInfo.refundResult;
				if (refundResult != null && !refundResult.isRefundItemsEmpty()) {
					// 各支付方式的退款明细
					List<OutReverseRecordDetail.RefundItem> refundItems = refundResult.refundTOList;
					// Each payment method becomes one row, its amount shown with a leading "-";
					// for example refundAmount "12.50" reads as "-" followed by yuan_symbol filled
					// with 12.50.
					for (int i = 0; i < refundItems.size(); i++) {
						OutReverseRecordDetail.RefundItem item = refundItems.get(i);
						String amount = "-" + dialog.getContext().getString(R.string.yuan_symbol, item.refundAmount);
						View itemView = dialog.createListItem(item.getPayTypeDesc(), amount);
						dialog.listLayout.addView(itemView);
					}
					// The credit row is added only when deductCreditAmount is non-empty, and it
					// has no minus sign.
					if (!TextUtils.isEmpty(refundResult.deductCreditAmount)) {
						View creditView = dialog.createListItem(dialog.getContext().getString(R.string.credits_award_back),
								dialog.getContext().getString(R.string.yuan_symbol, refundResult.deductCreditAmount));
						dialog.listLayout.addView(creditView);
					}
					// The expected total is set only when refund items exist; otherwise the dialog
					// opens with its own default contents.
					dialog.expectBackText.setText(dialog.getContext().getString(R.string.yuan_symbol, refundResult.calculateRefundAmount));
				}
				dialog.show();
			}
		} else if (id == R.id.orderdetail_products_expandbtn) {
			// Collapsing binds min(maxVisibleProducts, skuCount) rows and expanding binds all of
			// them; with 8 SKUs that gives 5 rows collapsed and 8 expanded, and bindProducts
			// further caps both counts at the size of productInfo.
			if (expanded) {
				expanded = false;
				expandButton.setText(R.string.click_loadmore);
				int visibleCount = Math.min(maxVisibleProducts, reverseDetail.getSkuCount());
				bindProducts(productsList, reverseDetail, visibleCount);
			} else {
				expanded = true;
				expandButton.setText(R.string.click_close);
				int count = reverseDetail.getSkuCount();
				bindProducts(productsList, reverseDetail, count);
			}
		} else if (id == R.id.header_right_btn) {
			if (reverseDetail != null) {
				// The popup is built once and reused, but both phones are copied from the latest
				// record on every tap.
				if (contactPopup == null) {
					View rootLayout = findViewById(R.id.reverse_detail_rootlayout);
					contactPopup = new OrderServiceOptions(rootLayout);
				}
				contactPopup.secondPhone = reverseDetail.deliveryMobile;
				contactPopup.firstPhone = reverseDetail.serviceMobile;
				contactPopup.showOptions();
			}
		}
	}

	@Override
	public final void showDetail(OutReverseRecordDetail detail) {
		// Saved first because the click handlers read it later.
		reverseDetail = detail;
		errorHelper.hide();
		scrollView.setVisibility(View.VISIBLE);
		
		// The phone button appears when at least one of the delivery or service numbers is
		// present.
		if (TextUtils.isEmpty(detail.deliveryMobile) && TextUtils.isEmpty(detail.serviceMobile)) {
			phoneButton.setVisibility(View.GONE);
		} else {
			phoneButton.setVisibility(View.VISIBLE);
		}
		int reverseStatus = reverseDetail.reverseStatus;
		// Status codes 200 to 600, both ends included, show the return time; INVISIBLE rather than
		// GONE keeps the row's space in the layout.
		if (reverseStatus >= 200 && reverseStatus <= 600) {
			predictDeliveryTime.setVisibility(View.VISIBLE);
			predictDeliveryTime.setText(detail.getDeliveryTime());
		} else {
			predictDeliveryTime.setVisibility(View.INVISIBLE);
		}
		
		// The bottom bar holding the confirm-return button is shown only while the record is
		// delivering or delivered.
		if(ReverseStatusText.isDelivering(reverseStatus) || ReverseStatusText.isDelivered(reverseStatus)) {
			bottomLayout.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
		}
		
		//重新排列布局
		if(!(detail.reverseOrderType == 1)) {
			((ImageView) findViewById(R.id.reverse_detail_status_topbg)).setImageResource(R.drawable.orderdetail_orderfood_topbg);
			// For any reverseOrderType other than 1, the address block is hidden, and the status
			// text is disabled with its drawables cleared so that tapping it no longer opens
			// tracking.
			findViewById(R.id.reverse_detail_addr_layout).setVisibility(View.GONE);
			statusText.setEnabled(false);
			statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		//基本信息
		statusText.setText(detail.getReverseStatusName());
		statusTips.setText(detail.getReverseStatusDesc()); 
		deliveryText.setText(detail.getReverseModeDesc());
		View deliveryLayout = findViewById(R.id.reverse_detail_delivery_layout);
		View expressLayout = findViewById(R.id.reverse_detail_expresslayout);
		View storeLayout = findViewById(R.id.reverse_detail_storelayout);
		// A null reverseType or type 2 hides all three blocks; types 0, exchange and refund fill
		// either the address or the store block; any other type also hides all three.
		if (detail.reverseType != null && detail.reverseType.intValue() != 2) {
			if (detail.reverseType.intValue() == 0) {
				bindAddressOrStore(detail, expressLayout, storeLayout);
			} else if (ReverseTypeUtil.isExchange(detail.reverseType)) {
				bindAddressOrStore(detail, expressLayout, storeLayout);
			} else if (ReverseTypeUtil.isRefund(detail.reverseType)) {
				bindAddressOrStore(detail, expressLayout, storeLayout);
			} else {
				deliveryLayout.setVisibility(View.GONE);
				expressLayout.setVisibility(View.GONE);
				storeLayout.setVisibility(View.GONE);
			}
		} else {
			deliveryLayout.setVisibility(View.GONE);
			expressLayout.setVisibility(View.GONE);
			storeLayout.setVisibility(View.GONE);
		}

		// 服务单、商品、所需证明
		TextView serviceTypeText = findViewById(R.id.reverse_detail_servicetype);
		TextView reasonText = findViewById(R.id.reverse_detail_reason);
		View descLayout = findViewById(R.id.reverse_detail_desclayout);
		TextView descText = findViewById(R.id.reverse_detail_desc);

		// Service type and reason are always shown; the free-text description row appears only
		// when reverseReasonDetail is non-empty.
		serviceTypeText.setText(getString(R.string.service_type, detail.getReverseTypeDesc()));
		reasonText.setText(getString(R.string.apply_reason, detail.getReverseReasonDesc()));
		if (TextUtils.isEmpty(detail.reverseReasonDetail)) {
			descLayout.setVisibility(View.GONE);
		} else {
			descLayout.setVisibility(View.VISIBLE);
			descText.setText(detail.getReverseReasonDetail());
		}
		ViewGroup imgLayout = findViewById(R.id.reverse_detail_imglayout);
		// Old thumbnails are cleared first so a reload does not add duplicates.
		imgLayout.removeAllViews();
		if (detail.reverseImageCount > 0) {
			imgLayout.setVisibility(View.VISIBLE);
			int maxImgCount = 5;
			// At most 5 thumbnails, each 65dp square with 3dp side padding; a record with 7 images
			// shows 5 and one with 2 shows 2.
			int imagesCount = Math.min(maxImgCount, detail.reverseImageCount);
			int width = UiUtils.dpToPx(this, 65.0F);
			int padding = UiUtils.dpToPx(this, 3.0F);
			// 填入实际数量的图片
			for (int i = 0; i < imagesCount; i++) {
				EatImageView image = (EatImageView) View.inflate(getApplicationContext(), R.layout.activity_reverse_detail_img, null);
				image.setLayoutParams(new LinearLayout.LayoutParams(width, width));
				// 图片url
				long reverseId = detail.reverseId;
				int picIndex = i + 1;
				// Picture indexes start at 1; when the first lookup gives an empty URL, a JPG URL
				// is built instead, and failed loads show the no-picture placeholder.
				String url = ProductImageHelper.resolveImageUrl(reverseId, picIndex, 8, "reverse_upload");
				if (TextUtils.isEmpty(url)) {
					url = ProductImageHelper.buildJpgUrl(reverseId, picIndex, 4, "S");
				}
				image.displayImage(url, R.drawable.eat_no_pic_120_120);
				image.setPadding(padding, 0, padding, 0);
				imgLayout.addView(image);
			}
		} else {
			imgLayout.setVisibility(View.GONE);
		}

		// 商品
		storeNameText.setText(detail.getStoreName());
		// The total quantity shown here comes from getReverseProductCount and may differ from the
		// SKU count used for the rows.
		countText.setText(getString(R.string.total_num_product, detail.getReverseProductCount()));
		int skuCount = detail.getSkuCount();
		int count = skuCount;
		// With 3 SKUs all 3 rows show and the expand button is hidden; with 8 SKUs 5 rows show,
		// and the divider and the "load more" button appear in the collapsed state.
		if (skuCount > maxVisibleProducts) {
			count = maxVisibleProducts;
			productsLine.setVisibility(View.VISIBLE);
			expandButton.setVisibility(View.VISIBLE);
			expandButton.setText(R.string.click_loadmore);
			expanded = false;
		} else {
			productsLine.setVisibility(View.GONE);
			expandButton.setVisibility(View.GONE);
		}
		// 绑定商品列表
		bindProducts(productsList, detail, count);

		// 花费/金额数据
		OutReverseRecordDetail.ReversePriceInfo priceInfo = reverseDetail.reversePriceInfo;
		View moneyInfoLayout = findViewById(R.id.reverseorder_detail_moneyinfo_layout);
		// The money block is hidden for refund and exchange types, or when the record has no price
		// info.
		if (ReverseTypeUtil.isRefund(reverseDetail.reverseType) || ReverseTypeUtil.isExchange(reverseDetail.reverseType) || priceInfo == null) {
			moneyInfoLayout.setVisibility(View.GONE);
		} else {
			moneyInfoLayout.setVisibility(View.VISIBLE);
			TextView totalMoneyText = findViewById(R.id.reverseorder_detail_product_totalmoney);
			totalMoneyText.setText(getString(R.string.yuan_symbol, priceInfo.productTotalPrice));
			// 运费返还
			View orderExpresschargeLayout = findViewById(R.id.reverseorder_detail_expresscharge_returnlayout);
			View expressChargeLayout = findViewById(R.id.reverseorder_detail_expresscharge_layout);
			String orderExpresscharge = priceInfo.orderExpressCharge;
			String expresscharge = priceInfo.expressCharge;
			// Each freight row shows only when its amount string is non-empty, so either row, both
			// or neither may appear.
			if (TextUtils.isEmpty(orderExpresscharge)) {
				orderExpresschargeLayout.setVisibility(View.GONE);
			} else {
				orderExpresschargeLayout.setVisibility(View.VISIBLE);
				TextView orderExpresschargeText = findViewById(R.id.reverseorder_detail_expresscharge_return);
				orderExpresschargeText.setText(getString(R.string.yuan_symbol, orderExpresscharge));
			}
			if (TextUtils.isEmpty(expresscharge)) {
				expressChargeLayout.setVisibility(View.GONE);
			} else {
				expressChargeLayout.setVisibility(View.VISIBLE);
				TextView expresschargeText = findViewById(R.id.reverseorder_detail_expresscharge);
				expresschargeText.setText(getString(R.string.yuan_symbol, expresscharge));
			}
			
			View totalLayout = findViewById(R.id.reverseorder_detail_reversetotalmoney_layout);
			// For an audit-rejected record the total row is hidden. Otherwise the title reads as
			// the real amount once refunded or done and as the expected amount before that, and it
			// gets an icon and a click that opens the refund breakdown in onClick.
			if (ReverseStatusText.isAuditRejected(reverseStatus)) {
				totalLayout.setVisibility(View.GONE);
			} else {
				totalLayout.setVisibility(View.VISIBLE);
				// 实退金额
				TextView realRefundTitle = findViewById(R.id.reverseorder_detail_reversetotalmoney_title);
				TextView realRefundText = findViewById(R.id.reverseorder_detail_reversetotalmoney);
				realRefundText.setText(getString(R.string.yuan_symbol, priceInfo.totalPrice));
				if (ReverseStatusText.isRefunded(reverseStatus) || ReverseStatusText.isApplyDone(reverseStatus)) {
					realRefundTitle.setText(R.string.real_reverse_money);
				} else {
					realRefundTitle.setText(R.string.expect_refund);
				}
				realRefundTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.reverse_refund_icon, 0);
				realRefundTitle.setOnClickListener(this);
			}
		}

		// 订单信息
		TextView reverseIdText = findViewById(R.id.reverse_detail_number);
		TextView applyTimeText = findViewById(R.id.reverse_detail_applytime);
		View checkTimeLayout = findViewById(R.id.reverse_detail_checklayout);
		TextView checkTimeText = findViewById(R.id.reverse_detail_checktime);
		View finishTimeLayout = findViewById(R.id.reverse_detail_completelayout);
		TextView finishTimeText = findViewById(R.id.reverse_detail_completetime);

		String formatReverseId = String.valueOf(detail.getFormatReverseId());
		String applyTime = detail.applyTime;
		String checkTime = detail.auditTime;
		String finishTime = detail.completeTime;
		reverseIdText.setText(formatReverseId);
		applyTimeText.setText(applyTime);
		// Audit and completion rows are hidden while their times are empty, which lets
		// earlier-stage records show only the apply time.
		if (TextUtils.isEmpty(checkTime)) {
			checkTimeLayout.setVisibility(View.GONE);
		} else {
			checkTimeLayout.setVisibility(View.VISIBLE);
			checkTimeText.setText(checkTime);
		}
		if (TextUtils.isEmpty(finishTime)) {
			finishTimeLayout.setVisibility(View.GONE);
		} else {
			finishTimeLayout.setVisibility(View.VISIBLE);
			finishTimeText.setText(finishTime);
		}

		// Logs a page-view event tagged with the text for the current status.
		trackEventWithAttrs("ReturnOrderDetailPage", null, "ReturnOrderStatus", ReverseStatusText.getStatusText(reverseStatus));
	}

	/**
	 * Rebuilds the product rows from scratch. Old rows are removed, and up to visibleCount rows
	 * are inflated, capped at the size of productInfo. Each row gets this activity as its click
	 * listener and its index as a tag, which onClick uses to find the product. When productInfo is
	 * null or empty no rows are added and the parent's visibility is left unchanged.
	 */
	private void bindProducts(ViewGroup parentView, OutReverseRecordDetail record, int visibleCount) {
		parentView.removeAllViewsInLayout();
		List<OutReverseRecordDetail.ProductInfo> productList = record.productInfo;
		if (productList != null && !productList.isEmpty()) {
			parentView.setVisibility(View.VISIBLE);
			visibleCount = Math.min(visibleCount, productList.size());
			for (int i = 0; i < visibleCount; i++) {
				OutReverseRecordDetail.ProductInfo productInfo = productList.get(i);
				View layout = View.inflate(this, R.layout.layout_order_productitem, null);
				EatImageView icon = layout.findViewById(R.id.order_product_icon);
				icon.displayImageWithPlaceholderAndError(ProductImageHelper.getOrderDetailProductIconUrl(productInfo.productId), R.drawable.icon_default_order, R.drawable.icon_default_order);
				TextView name = layout.findViewById(R.id.order_product_name);
				TextView spec = layout.findViewById(R.id.order_product_spec);
				TextView price = layout.findViewById(R.id.order_product_price);
				TextView num = layout.findViewById(R.id.order_product_num);
				name.setText(productInfo.productName);
				spec.setText("");
				price.setText(getString(R.string.yuan_symbol, productInfo.getPrice()));
				num.setText("x " + productInfo.getCount());
				parentView.addView(layout);
				layout.setOnClickListener(this);
				layout.setTag(R.id.order_product_item_layout, Integer.valueOf(i));
				// The divider under the last visible row is hidden; with visibleCount 5 that is
				// the row at index 4.
				if (i == visibleCount - 1) {
					layout.findViewById(R.id.order_product_line).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * reverseMode 0 fills the mailing address block and hides the store block; any other mode does
	 * the reverse. Either block is hidden when its info object is null.
	 */
	private void bindAddressOrStore(OutReverseRecordDetail detail, View expresslayout, View storelayout) {
		if (detail.reverseMode == 0) {
			// 邮寄
			storelayout.setVisibility(View.GONE);
			OutReverseRecordDetail.AddressInfo addressInfo = detail.addressInfo;
			if (addressInfo != null) {
				expresslayout.setVisibility(View.VISIBLE);
				TextView personName = findViewById(R.id.reverse_detail_personame);
				TextView addrLabel = findViewById(R.id.reverse_detail_addr_label);
				TextView phoneText = findViewById(R.id.reverse_detail_phone);
				TextView detailAddrText = findViewById(R.id.reverse_detail_addr_detailtext);
				personName.setText(addressInfo.consigneeName);
				addrLabel.setText(addressInfo.addressLabel);
				phoneText.setText(addressInfo.consigneeMobile);
				detailAddrText.setText(addressInfo.address);
			} else {
				expresslayout.setVisibility(View.GONE);
			}
		} else {
			// 到店
			expresslayout.setVisibility(View.GONE);
			OutReverseRecordDetail.StoreInfo storeInfo = detail.storeInfo;
			if (storeInfo != null) {
				storelayout.setVisibility(View.VISIBLE);
				TextView storeName = findViewById(R.id.reverse_detail_storename);
				TextView storeAddress = findViewById(R.id.reverse_detail_storeaddr);
				TextView storePhone = findViewById(R.id.reverse_detail_storephone);
				TextView openHour = findViewById(R.id.reverse_detail_openinghours);
				// The store name comes from the record itself, while address, phone and hours come
				// from storeInfo.
				storeName.setText(getString(R.string.store_name, detail.getStoreName()));
				storeAddress.setText(storeInfo.getStoreAddress());
				storePhone.setText(getString(R.string.store_phone, storeInfo.getStoreTelephone()));
				openHour.setText(getString(R.string.opening_hours, storeInfo.getOpenTime()));
			} else {
				storelayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void onResult(ReverseDetailContract.ReverseDetailPresenter presenter) {
		// Also assigns presenter; initLayout calls this with the presenter it has just built.
		this.presenter = presenter;
	}

	@Override
	public final void showError(Status status) {
		// Hides the phone button and the content, then shows the status; the retry action hides
		// the error view and asks the presenter to load again.
		phoneButton.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		errorHelper.showStatus(status, new EmptyView.ActionListener() {
			@Override
			public final void onAction() {
				errorHelper.hide();
				presenter.loadDetail();
			}
		});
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
	protected final void releaseResources() {
		// The null check covers a release before initLayout has built the presenter.
		if (presenter != null) {
			presenter.destroy();
		}
	}
}
