/*
 * Builds the form for one order's reverse request. initLayout reads the order id from the intent,
 * inflates and finds views, and attaches click listeners. It then wires a ReverseFillPresenter to
 * a ReverseFillModelImpl and calls create. After that, control mostly comes back from the
 * presenter through the view methods: they show the fetched OutReverseFill data, the order items,
 * computed amounts and photo results. User clicks go out to the presenter or open popups. The
 * refund, price and star views are recomputed from the shared ReverseFillState whenever the
 * reverse type or refund type changes. The orderItems and photos lists are handed to the presenter
 * and the adapters.
 */
package com.norberel.eat.personal.reverse.fill;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.recycler.DividerDecoration;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.location.photo.CameraUris;
import com.norberel.eat.location.photo.Photo;
import com.norberel.eat.personal.domain.OutRFUpload;
import com.norberel.eat.personal.domain.OutReverseAmount;
import com.norberel.eat.personal.domain.OutReverseFill;
import com.norberel.eat.personal.domain.ReverseOrderItem;
import com.norberel.eat.personal.reverse.fill.dialog.RefundTypePopup;
import com.norberel.eat.personal.reverse.fill.dialog.ReversePhotoSelectPopup;
import com.norberel.eat.personal.reverse.fill.dialog.ReverseServicePopup;
import com.norberel.eat.personal.reverse.fill.dialog.ReverseTotalPricePopup;
import com.norberel.eat.personal.reverse.fill.dialog.ReverseTypePopup;
import com.norberel.eat.personal.reverse.fill.state.ReasonType;
import com.norberel.eat.personal.reverse.fill.state.ReverseFillState;
import com.norberel.eat.personal.reverse.fill.state.ReverseType;
import com.norberel.eat.widget.ScrollEditText;
import com.norberel.eat.widget.dialog.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for filling in a reverse request for one order. It implements
 * ReverseFillContract.ReverseFillView and receives calls from the object held in presenter,
 * which is bound to it in initLayout.
 */
public class ReverseFillActivity
  extends BaseActivity
  implements ReverseFillContract.ReverseFillView
{
  private TextView applyButton;
  CheckBox checkAll;
  TextView reasonWordCount;
  NestedScrollView scrollView;
  private RecyclerView imgRecycler;
  /**
   * Set through setFillState. The click listeners read it, so it must be set before any of
   * them fire.
   */
  ReverseFillState state;
  ReverseFillContract.ReverseFillPresenter presenter;
  String wordCountFormat;
  String reasonText;
  TextView reverseSelect;
  TextView reverseServiceText;
  private EmptyView errorView;
  private View orderCheckLayout;
  private RecyclerView orderRecycler;
  private View refundLayout;
  private View refundSelectLayout;
  private TextView refundSelect;
  private View refundExpressLayout;
  private View refundExpressTypeLayout;
  private TextView refundExpressType;
  private TextView refundExpressTypeTitle;
  private View refundExpressAddrLayout;
  private TextView refundExpressAddr;
  private TextView refundExpressAddrTitle;
  private View refundExpressTimeLayout;
  private TextView refundExpressTime;
  private TextView refundExpressTimeTitle;
  private TextView refundExpressMobile;
  private TextView refundExpressName;
  private TextView refundExpressTip;
  private View refundStoreLayout;
  private TextView refundStoreName;
  private TextView refundStoreAddr;
  private TextView refundStoreTelephone;
  private TextView refundStoreOpenTime;
  private View reasonImgLayout;
  private View reasonTextLayout;
  private View reasonImgStar;
  private View reasonTextStar;
  ScrollEditText reasonEdit;

  /**
   * Read from the "revers_fill_orderId" extra. The extra's default of -1 makes initLayout show the
   * error view and stop.
   */
  private long orderId;

  private View priceLayout;

  private View priceTotalLayout;
  private TextView priceTotal;
  private TextView priceTotalTitle;

  private View priceExpressFeeLayout;
  private TextView priceExpressFee;
  private View priceReserveLayout;
  private TextView priceReverse;

  private String rePriceFormat;
  private String expressFeeFormat;
  private String priceFormat;

  /**
   * Selected order items. This same list is given to the order adapter as selectedItems and to
   * state.serviceOrders, and is sent to the presenter for amount loading and submission.
   */
  List<ReverseOrderItem> orderItems = new ArrayList<>();
  /**
   * Photos shown in the image grid. Uploaded photos are inserted at index 0, so the add
   * placeholder appended in initLayout stays last.
   */
  List<Photo> photos = new ArrayList<>();
  private ReverseFillContract.ReverseFillModel model;
  private OrderItemAdapter orderAdapter;
  private PhotoAdapter imgAdapter;
  private ReversePhotoSelectPopup photoSelectDialog;
  private ReverseTypePopup reasonDialog;
  ReverseServicePopup serviceDialog;
  private RefundTypePopup refundTypeDialog;
  ReverseTotalPricePopup calcDialog;
  /**
   * Index into reverseFill's service list chosen in the service popup. It stays -1 until a service
   * is picked, and showReasonPopup uses it to choose the reason list.
   */
  int selectedServiceIndex = -1;
  /**
   * Starts as an empty object so the popups can read it before showFill replaces it with the
   * fetched data.
   */
  OutReverseFill reverseFill = new OutReverseFill();
  /**
   * Set by every showAmount call, even a failed one. The apply button and the total-price popup
   * only act when it is non-null.
   */
  OutReverseAmount reverseAmount;
  /**
   * Target URI handed to the camera. The camera result is read from this field rather than from
   * the returned intent.
   */
  private Uri photoUri;

  @Override
  protected final void initLayout()
  {
    setContentView(R.layout.activity_reverse_fill);
    setTitle(R.string.reverse_fill_title);
    Intent intent = getIntent();
    if (intent != null) {
      // If there is no intent, orderId keeps its field default of 0, so only an extra that is
      // missing or negative reaches the error branch below.
      this.orderId = intent.getLongExtra("revers_fill_orderId", -1L);
    }
    // Returns before any listener or presenter is set up, so in this case the screen shows only
    // the error view.
    if (this.orderId < 0L)
    {
      showError(null);
      return;
    }


    // Format strings are loaded once here and reused by the word counter, showAmount and
    // updatePriceLayout.
    this.priceFormat = getString(R.string.rf_price_ft);
    this.rePriceFormat = getString(R.string.rf_re_price_ft);
    this.wordCountFormat = getString(R.string.rf_wordcount);
    this.expressFeeFormat = getString(R.string.rf_expressfee_ft);


    this.orderRecycler = ((RecyclerView)findViewById(R.id.rf_order_recy));
    this.reverseSelect = ((TextView)findViewById(R.id.rf_reverse_select));
    this.reverseServiceText = ((TextView)findViewById(R.id.rf_reverse_service));
    this.checkAll = ((CheckBox)findViewById(R.id.rf_order_check_all));
    this.orderCheckLayout = findViewById(R.id.rf_order_check_ll);
    this.scrollView = ((NestedScrollView)findViewById(R.id.rf_scroll_sv));
    this.applyButton = ((TextView)findViewById(R.id.rf_apply));

    // Posting queues the scroll until after the current layout pass, so the page opens at the top
    // even if child views would otherwise leave it scrolled.
    this.scrollView.post(new Runnable()
    {
      public final void run()
      {
        ReverseFillActivity.this.scrollView.scrollTo(0, 0);
      }
    });

    this.imgRecycler = ((RecyclerView)findViewById(R.id.rf_img_recy));

    this.reasonTextLayout = findViewById(R.id.rf_reason_text_ll);
    this.reasonImgLayout = findViewById(R.id.rf_reason_img_ll);
    this.reasonImgStar = findViewById(R.id.rf_reason_img_star);
    this.reasonTextStar = findViewById(R.id.rf_reason_text_star);

    this.reasonEdit = ((ScrollEditText)findViewById(R.id.rf_reason_et));
    this.reasonWordCount = ((TextView)findViewById(R.id.rf_reason_wordcount));
    this.reasonWordCount.setText(String.format(this.wordCountFormat, new Object[] { Integer.valueOf(0) }));


    // Each stub can be inflated only once. The null check keeps a second pass from inflating
    // again. The price section stays GONE until updatePriceLayout decides to show it.
    if (this.priceLayout == null)
    {
      this.priceLayout = ((ViewStub)findViewById(R.id.rf_price_stub)).inflate();
      this.priceTotalLayout = this.priceLayout.findViewById(R.id.rf_price_total_ll);
      this.priceTotal = ((TextView)this.priceLayout.findViewById(R.id.rf_price_total));
      this.priceTotalTitle = ((TextView)this.priceLayout.findViewById(R.id.rf_price_total_title));

      this.priceExpressFeeLayout = this.priceLayout.findViewById(R.id.rf_price_expressfee_ll);
      this.priceExpressFee = ((TextView)this.priceLayout.findViewById(R.id.rf_price_expressfee));

      this.priceReserveLayout = this.priceLayout.findViewById(R.id.rf_price_reserve_ll);
      this.priceReverse = ((TextView)this.priceLayout.findViewById(R.id.rf_price_reverse));

      this.priceLayout.setVisibility(View.GONE);
    }


    // Inflates the refund section once and caches every child view. onReverseTypeChanged and
    // onRefundTypeChanged toggle these views later without searching for them again.
    if (this.refundLayout == null)
    {
      this.refundLayout = ((ViewStub)findViewById(R.id.rf_refund_stub)).inflate();
      this.refundSelectLayout = this.refundLayout.findViewById(R.id.rf_refund_select_ll);
      this.refundSelect = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_select));

      this.refundExpressTip = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_express_tip));
      this.refundExpressLayout = this.refundLayout.findViewById(R.id.rf_refund_express_ll);
      this.refundExpressName = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_express_name));
      this.refundExpressAddr = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_express_addr));
      this.refundExpressMobile = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_express_mobile));
      this.refundExpressTime = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_express_time));
      this.refundExpressTypeLayout = this.refundLayout.findViewById(R.id.rf_refund_express_type_ll);
      this.refundExpressTypeTitle = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_express_type_title));
      this.refundExpressType = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_express_type));
      this.refundExpressTimeLayout = this.refundLayout.findViewById(R.id.rf_refund_express_time_ll);
      this.refundExpressTimeTitle = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_express_time_title));
      this.refundExpressAddrLayout = this.refundLayout.findViewById(R.id.rf_refund_express_addr_ll);
      this.refundExpressAddrTitle = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_express_addr_title));

      this.refundStoreLayout = this.refundLayout.findViewById(R.id.rf_refund_store_ll);
      this.refundStoreName = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_store_name));
      this.refundStoreAddr = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_store_addr));
      this.refundStoreOpenTime = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_store_opentime));
      this.refundStoreTelephone = ((TextView)this.refundLayout.findViewById(R.id.rf_refund_store_telephone));
    }

    // The refund section starts visible with its store, express and tip parts hidden.
    // onReverseTypeChanged decides what to show later.
    this.refundLayout.setVisibility(View.VISIBLE);
    this.refundStoreLayout.setVisibility(View.GONE);
    this.refundExpressLayout.setVisibility(View.GONE);
    this.refundExpressTip.setVisibility(View.GONE);


    // The CheckBox has already flipped its checked state when onClick runs, so isChecked gives the
    // new value.
    this.checkAll.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        // A true result from validateStep blocks the action. If step 3 is blocked and the box was
        // just checked, it is reverted without telling the presenter. Unchecking is always passed
        // on.
        if ((ReverseFillActivity.this.state.validateStep(3, ReverseFillActivity.this.photos, ReverseFillActivity.this.orderItems)) && (ReverseFillActivity.this.checkAll.isChecked())) {
          ReverseFillActivity.this.checkAll.setChecked(false);
        } else {
          ReverseFillActivity.this.presenter.setAllChecked(ReverseFillActivity.this.checkAll.isChecked());
        }
      }
    });

    this.reverseSelect.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        ReverseFillActivity.this.presenter.chooseReason();
      }
    });

    // Hides the keyboard first so it does not cover the popup. The popup and its listener are
    // built on the first click only and reused afterwards.
    this.reverseServiceText.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        UiUtils.hideKeyboard(ReverseFillActivity.this);
        if (ReverseFillActivity.this.serviceDialog == null)
        {
          ReverseFillActivity.this.serviceDialog = new ReverseServicePopup(ReverseFillActivity.this);
          ReverseFillActivity.this.serviceDialog.listener = new ReverseServicePopup.OnReverseServiceSelectedListener()
          {
            // A new service makes the earlier reason, reverse type, status and refund type
            // invalid, so all are reset to -1. The index is kept so showReasonPopup can pick
            // this service's reason list.
            public final void onReverseServiceSelected(OutReverseFill.ReverseServiceModel model, int position)
            {
              ReverseFillActivity.this.reverseSelect.setText("");
              ReverseFillActivity.this.state.setReverseType(-1);
              ReverseFillActivity.this.state.status = -1;
              ReverseFillActivity.this.state.setRefundType(-1);
              ReverseFillActivity.this.selectedServiceIndex = position;
              ReverseFillActivity.this.state.serviceType = model.getType();
              ReverseFillActivity.this.reverseServiceText.setText(model.getDesc());
            }
          };

          // The service list is read from reverseFill only when the popup is first built. Services
          // fetched after that first click are not loaded into it.
          ReverseFillActivity.this.serviceDialog.setReverseServices(ReverseFillActivity.this.reverseFill.getReverseServiceList());
        }
        ReverseFillActivity.this.serviceDialog.show();
      }
    });

    this.applyButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        // Step 5 is the full check before submitting. If it fails, nothing below runs, including
        // the tracking event.
        if (ReverseFillActivity.this.state.validateStep(5, ReverseFillActivity.this.photos, ReverseFillActivity.this.orderItems)) {
          return;
        }
        Editable editable = ReverseFillActivity.this.reasonEdit.getText();
        if (editable != null) {
          ReverseFillActivity.this.reasonText = editable.toString();
        }
        // Submission needs a computed amount. The final refund amount string is parsed as a
        // double. A negative total only shows a toast, and a missing presenter skips the submit.
        if (ReverseFillActivity.this.reverseAmount != null)
        {
          double amount = Double.parseDouble(ReverseFillActivity.this.reverseAmount.getTotalFinalRefundAmount());
          if (amount < 0.0D)
          {
            ToastUtils.showToast(ReverseFillActivity.this, R.string.rf_price_lt_0);
          }
          else if (ReverseFillActivity.this.presenter != null) {
            ReverseFillActivity.this.presenter.submitApply(ReverseFillActivity.this.orderItems, ReverseFillActivity.this.reasonText, amount);
          }
        }
        // Fires on every click that passes validation, whether or not submitApply was reached.
        ReverseFillActivity.this.trackEvent("ClickNewReturnApply");
      }
    });

    this.reasonEdit.addTextChangedListener(new TextWatcher()
    {
      public final void beforeTextChanged(CharSequence text, int start, int removed, int added) {}

      // Counts characters, not words. For example, typing "abc" sets the counter to the format
      // filled with 3. Empty or null text gives 0.
      public final void onTextChanged(CharSequence text, int start, int before, int added)
      {
        int count = 0;
        if ((text != null) && (text.length() != 0)) {
          count = text.length();
        }
        ReverseFillActivity.this.reasonWordCount.setText(String.format(ReverseFillActivity.this.wordCountFormat, new Object[] { Integer.valueOf(count) }));
      }

      public final void afterTextChanged(Editable editable) {}
    });

    // Opens the breakdown popup for the total price. The popup is built once and shares this
    // activity's state object. It is only filled and shown when an amount has been loaded.
    this.priceTotalTitle.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        if (ReverseFillActivity.this.calcDialog == null)
        {
          ReverseFillActivity.this.calcDialog = new ReverseTotalPricePopup(ReverseFillActivity.this);
          ReverseFillActivity.this.calcDialog.state = ReverseFillActivity.this.state;
        }
        if (ReverseFillActivity.this.reverseAmount != null)
        {
          ReverseTotalPricePopup popup = ReverseFillActivity.this.calcDialog;
          OutReverseAmount amount = ReverseFillActivity.this.reverseAmount;
          OutReverseAmount.RefundCalcResultModel refundCalcResult = amount.getRefundCalcResult();
          // The popup's payment adapter is created the first time it is needed and attached to its
          // list once.
          if (popup.paymentAdapter == null)
          {
            popup.paymentAdapter = popup.new PaymentAdapter();
            popup.paymentList.setAdapter(popup.paymentAdapter);
          }
          List<OutReverseAmount.RefundCalcPayModel> payModels = null;
          if (refundCalcResult != null) {
            payModels = refundCalcResult.getRefundCalcPayList();
          }
          // The old payment rows are cleared every time. When the result has no pay list, both the
          // list and its divider are set to GONE (8) rather than left showing stale rows.
          popup.refundPayModels.clear();
          if ((payModels != null) && (!payModels.isEmpty()))
          {
            popup.refundPayModels.addAll(payModels);
            popup.paymentAdapter.notifyDataSetChanged();
            popup.paymentList.setVisibility(0);
            popup.paymentLine.setVisibility(0);
          }
          else
          {
            popup.paymentList.setVisibility(8);
            popup.paymentLine.setVisibility(8);
          }
          // The leading minus is moved outside the format. For "-12.50", "12.50" is formatted and
          // "-" is put in front, so the sign appears before any currency text in priceFormat.
          String productPrice = amount.getTotalProductRefundAmount();
          String price = productPrice;
          if ((!TextUtils.isEmpty(productPrice)) && (productPrice.startsWith("-"))) {
            price = productPrice.substring(1);
          }
          String price1 = String.format(popup.priceFormat, price);
          if ((!TextUtils.isEmpty(productPrice)) && (productPrice.startsWith("-"))) {
            price1 = "-" + price1;
          }
          popup.productPriceView.setText(price1);
          price = amount.getRefundExpressFee();
          // The fee row starts hidden (GONE) and is shown only when every condition below holds.
          popup.feeLayout.setVisibility(8);
          int serviceType = popup.state.serviceType;
          int status = popup.state.status;
          // The fee can show in two cases: a RETURN_GOODS service with any status other than
          // NO_REASON, or a RECOST service with status NO_RCV_GOODS. No other service type sets
          // it.
          boolean shouldShow = false;
          if (serviceType == ReverseType.RETURN_GOODS.type)
          {
            if (status != Integer.valueOf(ReasonType.NO_REASON.type)) {
              shouldShow = true;
            }
          }
          else if (serviceType == ReverseType.RECOST.type)
          {
            if (status == Integer.valueOf(ReasonType.NO_RCV_GOODS.type)) {
              shouldShow = true;
            }
          }
          // refundOrders holds every listed item and serviceOrders holds the selected ones, so
          // equal sizes mean the whole order is chosen. For example, with 3 items listed, all 3
          // selected and a fee of "6.00", the row shows. With only 2 selected, or a fee of "0", it
          // stays hidden.
          if ((shouldShow) && (popup.state.refundOrders.size() == popup.state.serviceOrders.size()) && (!TextUtils.isEmpty(price)) && (Double.parseDouble(price) > 0.0D))
          {
            popup.feeLayout.setVisibility(0);
            popup.feeView.setText(popup.formatAmount(price));
          }

          price = amount.getTotalFinalRefundAmount();
          popup.realPriceView.setText(popup.formatAmount(price));
          ReverseFillActivity.this.calcDialog.show();
        }
      }
    });

    // Opening the refund type popup goes through the presenter, which calls back into
    // showRefundTypePopup.
    this.refundSelect.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        ReverseFillActivity.this.presenter.chooseRefundType();
      }
    });

    // Wiring order: the view is attached and the model set before model.accept links it back. The
    // order id and photos list are given to the presenter before create starts it.
    this.presenter = new ReverseFillPresenter(this);
    this.model = new ReverseFillModelImpl();
    this.presenter.attachView(this);
    this.presenter.setModel(this.model);
    this.model.accept(this.presenter);
    this.presenter.setOrderId(this.orderId);
    this.presenter.setPhotos(this.photos);
    this.presenter.create();

    // The photo grid has four columns. Nested scrolling is turned off so the grid scrolls with the
    // outer NestedScrollView instead of by itself.
    GridLayoutManager manager = new GridLayoutManager(this, 4);
    this.imgRecycler.setLayoutManager(manager);
    // The placeholder is appended after presenter.create runs on this same list. Later uploads go
    // in front of it.
    this.photos.add(Photo.newAddPlaceholder());
    this.imgAdapter = new PhotoAdapter(this, this.photos);
    this.imgAdapter.presenter = this.presenter;
    this.imgAdapter.view = this;
    this.imgRecycler.setNestedScrollingEnabled(false);
    this.imgRecycler.setAdapter(this.imgAdapter);
  }

  /**
   * Fills the store and consignee fields of the refund section, which are hidden or shown later by
   * onReverseTypeChanged and onRefundTypeChanged. reverseFill also feeds the service, reason and
   * refund type popups that are opened after this.
   */
  @Override
  public final void showFill(OutReverseFill outReverseFill)
  {
    this.reverseFill = outReverseFill;
    Logger.verbose("ReverseFillActivity", "reverseId : " + this.reverseFill.getReverseId());
    Logger.verbose("ReverseFillActivity", "orderId : " + this.reverseFill.getOrderId());

    this.refundStoreName.setText(this.reverseFill.getStoreName());
    this.refundStoreAddr.setText(this.reverseFill.getStoreAddress());
    this.refundStoreTelephone.setText(this.reverseFill.getStoreTelephone());
    this.refundStoreOpenTime.setText(this.reverseFill.getOpenTime());

    this.refundExpressName.setText(this.reverseFill.getConsigneeName());
    this.refundExpressMobile.setText(this.reverseFill.getConsigneeMobile());
    this.refundExpressTime.setText(this.reverseFill.getTakeGoodsTime());
    this.refundExpressAddr.setText(this.reverseFill.getAddress());
    this.refundExpressTip.setText(this.reverseFill.getTakeGoodsHomeDesc());
  }

  @Override
  public final void setFillState(ReverseFillState state)
  {
    this.state = state;
  }

  /**
   * Needs state to be set already, because it writes into state at the end. setOrientation(1)
   * makes the list vertical.
   */
  @Override
  public final void showOrderItems(List<ReverseOrderItem> items)
  {
    LinearLayoutManager manager = new LinearLayoutManager(this);
    DividerDecoration decoration = new DividerDecoration(this);
    decoration.useOrderDivider();
    manager.setOrientation(1);
    this.orderRecycler.setNestedScrollingEnabled(false);
    this.orderRecycler.addItemDecoration(decoration);
    this.orderRecycler.setLayoutManager(manager);
    this.orderAdapter = new OrderItemAdapter(this, items);
    this.orderAdapter.photos = this.photos;
    this.orderAdapter.presenter = this.presenter;
    this.orderAdapter.fillState = this.state;
    // The adapter is given the activity's own selection list, so items it checks or unchecks are
    // what apply and loadReverseAmount later read.
    this.orderAdapter.selectedItems = this.orderItems;
    this.orderRecycler.setAdapter(this.orderAdapter);
    // state.serviceOrders gets the selected-items list and state.refundOrders gets the full item
    // list. The price popup compares these two sizes.
    this.state.serviceOrders = this.orderItems;
    this.state.refundOrders = items;
  }

  @Override
  public final void showToast(int resId)
  {
    ToastUtils.showToast(this, resId);
  }

  @Override
  public final void showToast(String message)
  {
    ToastUtils.showToast(this, message);
  }

  /**
   * Leaves this screen, then starts the reverse list screen with the no-result request code.
   */
  @Override
  public final void back()
  {
    popBackStackOrFinish();
    StartModules.startReverseList(this, StartModules.REQUESTCODE_NORESULT, 1);
  }

  /**
   * Type 0 opens the gallery with request code 1. Type 1 opens the camera with request code 2. Any
   * other type does nothing. onActivityResult tells the two results apart by these request codes.
   */
  @Override
  public final void openGalleryOrCamera(int type)
  {
    if (type == 0)
    {String mediaState = Environment.getExternalStorageState();
      // The gallery is opened only when external storage is MEDIA_MOUNTED. Otherwise a toast
      // explains it could not open.
      if ("mounted".equals(mediaState))
      {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
      }
      else
      {
        ToastUtils.showToast(this, R.string.rf_open_photo_error_tip);
      }
    }
    else if (type == 1)
    {Intent intent = new Intent();
      intent.setAction("android.media.action.IMAGE_CAPTURE");
      // The URI is created before the camera starts and kept in photoUri. It is passed as the
      // "output" extra so the camera writes the picture there.
      this.photoUri = CameraUris.insertImageUri(this);
      intent.putExtra("output", this.photoUri);
      startActivityForResult(intent, 2);
    }
  }

  @Override
  public final void showPhotoSelectPopup()
  {
    // Skipped while the activity is finishing, so a dialog is not shown on a window that is
    // closing. The popup is built once with the presenter and reused.
    if (isFinishing()) {
      return;
    }
    if (this.photoSelectDialog == null) {
      this.photoSelectDialog = new ReversePhotoSelectPopup(this, this.presenter);
    }
    this.photoSelectDialog.show();
  }

  /**
   * Lets the presenter trigger the same validation and submit path as a tap on the apply button.
   */
  @Override
  public final void clickApply()
  {
    if (this.applyButton != null) {
      this.applyButton.performClick();
    }
  }

  @Override
  public final void showReasonPopup()
  {
    UiUtils.hideKeyboard(this);
    // Step 1 is checked before anything is shown. A true result means a reason cannot be chosen
    // yet.
    if (this.state.validateStep(1, this.photos, this.orderItems)) {
      return;
    }
    if (this.reasonDialog == null)
    {
      this.reasonDialog = new ReverseTypePopup(this);
      this.reasonDialog.listener = new ReverseTypePopup.ReverseTypeListener()
      {
        public final void onTypeSelected(OutReverseFill.ReverseTypeModel model)
        {
          // Derive the reverse type from the selected service and reason
          int reverseType = -1;
          int service = ReverseFillActivity.this.state.serviceType;
          int reason = model.getType();
          // Example mapping: RETURN_GOODS with NO_REASON gives 0, and RETURN_GOODS with
          // QUALITY_GOODS gives 1. EXCHANGE_GOODS with any of the four listed reasons gives 2.
          // RECOST with NO_RCV_GOODS gives 4. RESEND_GOODS with NO_RCV_GOODS gives 5. Any other
          // pair leaves -1.
          if (service == ReverseType.RETURN_GOODS.type)
          {
            if (reason == Integer.valueOf(ReasonType.NO_REASON.type)) {
              reverseType = 0;
            } else if ((reason == Integer.valueOf(ReasonType.PACKAGE_DAMAGE.type)) || (reason == Integer.valueOf(ReasonType.SEND_WRONG_GOODS.type)) || (reason == Integer.valueOf(ReasonType.NO_REAL_DESC.type)) || (reason == Integer.valueOf(ReasonType.QUALITY_GOODS.type))) {
              reverseType = 1;
            }
          }
          if (service == ReverseType.EXCHANGE_GOODS.type)
          {
            if (reason == Integer.valueOf(ReasonType.PACKAGE_DAMAGE.type)) {
              reverseType = 2;
            } else if (reason == Integer.valueOf(ReasonType.SEND_WRONG_GOODS.type)) {
              reverseType = 2;
            } else if (reason == Integer.valueOf(ReasonType.NO_REAL_DESC.type)) {
              reverseType = 2;
            } else if (reason == Integer.valueOf(ReasonType.QUALITY_GOODS.type)) {
              reverseType = 2;
            }
          }
          if ((service == ReverseType.RECOST.type) && (reason == Integer.valueOf(ReasonType.NO_RCV_GOODS.type))) {
            reverseType = 4;
          }
          if ((service == ReverseType.RESEND_GOODS.type) && (reason == Integer.valueOf(ReasonType.NO_RCV_GOODS.type))) {
            reverseType = 5;
          }
          // The reverse type is set before status, and status keeps the raw reason type that the
          // price popup later compares against.
          ReverseFillActivity.this.state.setReverseType(reverseType);
          ReverseFillActivity.this.state.status = model.getType();
          ReverseFillActivity.this.reverseSelect.setText(model.getDesc());
        }
      };

    }
    // Returns without showing anything when the service list is missing, empty or shorter than
    // selectedServiceIndex + 1.
    List<OutReverseFill.ReverseServiceModel> list = this.reverseFill.getReverseServiceList();
    if ((list == null) || (list.isEmpty()) || (list.size() <= this.selectedServiceIndex)) {
      return;
    }
    OutReverseFill.ReverseServiceModel service = list.get(this.selectedServiceIndex);
    this.reasonDialog.setReverseTypes(service.getReasonList());
    // The wheel is reset to the first reason on every open, so an earlier position from another
    // service's list is not kept.
    this.reasonDialog.wheelView.setCurrentItem(0);
    this.reasonDialog.show();
  }

  @Override
  public final void showRefundTypePopup()
  {
    // Step 4 must pass before refund types can be chosen.
    if (this.state.validateStep(4, this.photos, this.orderItems)) {
      return;
    }
    UiUtils.hideKeyboard(this);
    // Refund types are read from reverseFill only when the popup is first built. The chosen type's
    // mode is written into state.
    if (this.refundTypeDialog == null)
    {
      this.refundTypeDialog = new RefundTypePopup(this);
      this.refundTypeDialog.setRefundTypes(this.reverseFill.getRefundTypeList());
      this.refundTypeDialog.listener = new RefundTypePopup.OnRefundTypeSelectedListener()
      {
        public final void onRefundTypeSelected(OutReverseFill.RefundTypeModel model)
        {
          ReverseFillActivity.this.state.setRefundType(model.getMode());
          ReverseFillActivity.this.refundSelect.setText(model.getDesc());
        }
      };

    }
    this.refundTypeDialog.show();
  }

  @Override
  public final void setAllItemsChecked(boolean checked)
  {
    // Does nothing until showOrderItems has built the adapter. After checking or unchecking,
    // notifyChanged redraws the list.
    if (this.orderAdapter != null)
    {
      if (checked) {
        this.orderAdapter.checkItem(null);
      } else {
        this.orderAdapter.uncheckItem(null);
      }
      this.orderAdapter.notifyChanged();
    }
  }

  @Override
  public final void showConfirmReceiptDialog(View.OnClickListener listener) {
    TwoButtonDialog confirmDialog = new TwoButtonDialog(this);
    confirmDialog.setRightText(R.string.rf_recv_la);
    confirmDialog.setLeftText(R.string.rf_unrecv_la);
    confirmDialog.setContentResource(R.string.rf_apply_tips);
    // The right button dismisses the dialog and then runs the given listener with a null view. No
    // left listener is set here.
    confirmDialog.setRightClickListener(new View.OnClickListener()
    {
      public final void onClick(View view)
      {
        confirmDialog.dismiss();
        if (listener != null) {
          listener.onClick(null);
        }
      }
    });
    // The dialog is built first, but shown only when the activity is not finishing.
    if (isFinishing()) {
      return;
    }
    confirmDialog.show();
  }

  @Override
  public final void onReverseTypeChanged()
  {
    if (this.orderAdapter != null)
    {
      // In return-shipping mode every item is checked. In any other mode every item is unchecked,
      // so a change of reverse type always resets the selection.
      this.orderAdapter.refundMode = this.state.isReturnShipping();
      if (this.orderAdapter.refundMode) {
        this.orderAdapter.checkItem(null);
      } else {
        this.orderAdapter.uncheckItem(null);
      }
      this.orderAdapter.notifyChanged();
    }

    // Select-all is enabled only when a reverse type exists and it is not return shipping. In
    // return shipping all items are already forced on.
    this.checkAll.setEnabled((this.state.hasReverseType()) && (!this.state.isReturnShipping()));
    this.refundSelect.setText("");
    // INVISIBLE (4) hides the star but keeps its space so the row does not shift. The image star
    // becomes VISIBLE (0) only when images are required.
    this.reasonTextStar.setVisibility(4);
    if (this.state.requiresImages()) {
      this.reasonImgStar.setVisibility(0);
    } else {
      this.reasonImgStar.setVisibility(4);
    }



    // Every refund subsection is hidden first, then the needed ones are turned back on, so a view
    // shown for an earlier type never stays.
    if (this.state.allowsRefund())
    {
      this.refundLayout.setVisibility(0);



      this.refundStoreLayout.setVisibility(8);
      this.refundExpressLayout.setVisibility(8);
      this.refundSelectLayout.setVisibility(8);
      this.refundExpressTip.setVisibility(8);

      // Reverse types 0, 1 and -1 need the user to pick a refund type, so it is reset to -1 and
      // the selector is shown. For example, type 2 skips the selector and gets refund type 0
      // directly.
      boolean needsRefundSelect = (this.state.reverseType == 0) || (this.state.reverseType == 1) || (this.state.reverseType == -1);
      if (needsRefundSelect)
      {
        this.state.setRefundType(-1);
        this.refundSelectLayout.setVisibility(0);
      }
      else
      {
        this.state.setRefundType(0);
      }

      // The store block and the express block are exclusive. Within express, refund-only shows the
      // receive address title and the type row. Otherwise the returns address title is used and
      // the type row is hidden.
      if (this.state.isRefundGoods())
      {

        this.refundStoreLayout.setVisibility(0);
      }
      else if (this.state.isRefundMoney())
      {

        this.refundExpressLayout.setVisibility(0);
        if (this.state.isRefundOnly())
        {
          this.refundExpressAddrTitle.setText(getString(R.string.rf_recv_addr));

          this.refundExpressTimeLayout.setVisibility(0);
          this.refundExpressTypeLayout.setVisibility(0);
        }
        else
        {

          this.refundExpressTimeLayout.setVisibility(0);
          this.refundExpressTypeLayout.setVisibility(8);
          this.refundExpressAddrTitle.setText(getString(R.string.rf_returns_addr));
        }
      }



      if (this.state.isInitialState()) {
        this.refundExpressTip.setVisibility(0);
      }
    }
    else if (this.refundLayout != null)
    {
      this.refundLayout.setVisibility(8);
    }

    // Price visibility depends on the reverse type and refund type just set above, so it is
    // recomputed last.
    updatePriceLayout();
  }

  private void updatePriceLayout() {
    // Shown only with a reverse type, and with a refund type or a reverse type of 3 or 4, and
    // never for 2, 5 or 6. For example, type 4 with refund type -1 shows the price. Type 1 with
    // refund type -1 hides it.
    boolean showPrice = (this.state.hasReverseType()) && ((this.state.hasRefundType()) || (this.state.reverseType == 3) || (this.state.reverseType == 4)) && (this.state.reverseType != 2) && (this.state.reverseType != 5) && (this.state.reverseType != 6);
    if (showPrice)
    {
      this.priceLayout.setVisibility(0);
      this.priceTotalLayout.setVisibility(0);
      // The express fee and reserve rows show together, only in the initial state. The total row
      // shows whenever the section does.
      if (this.state.isInitialState()) {
        this.priceExpressFeeLayout.setVisibility(0);
      } else {
        this.priceExpressFeeLayout.setVisibility(8);
      }
      if (this.state.isInitialState()) {
        this.priceReserveLayout.setVisibility(0);
      } else {
        this.priceReserveLayout.setVisibility(8);
      }
    }
    else if (this.priceLayout != null)
    {
      this.priceLayout.setVisibility(8);
    }
  }

  /**
   * Repeats the store and express subsection logic from onReverseTypeChanged. It leaves the refund
   * selector row and the refund type value unchanged.
   */
  @Override
  public final void onRefundTypeChanged()
  {
    this.refundStoreLayout.setVisibility(8);
    this.refundExpressLayout.setVisibility(8);
    this.refundExpressTip.setVisibility(8);

    if (this.state.isRefundGoods())
    {

      this.refundStoreLayout.setVisibility(0);
    }
    else if (this.state.isRefundMoney())
    {

      this.refundExpressLayout.setVisibility(0);
      if (this.state.isRefundOnly())
      {
        this.refundExpressAddrTitle.setText(getString(R.string.rf_recv_addr));

        this.refundExpressTimeLayout.setVisibility(0);
        this.refundExpressTypeLayout.setVisibility(0);
      }
      else
      {

        this.refundExpressTimeLayout.setVisibility(0);
        this.refundExpressTypeLayout.setVisibility(8);
        this.refundExpressAddrTitle.setText(getString(R.string.rf_returns_addr));
      }
    }


    if (this.state.isInitialState()) {
      this.refundExpressTip.setVisibility(0);
    }

    updatePriceLayout();

    // Once a refund type is set, loadReverseAmount runs with the selected items, and the amount
    // arrives later through showAmount.
    if (this.state.hasRefundType()) {
      this.presenter.loadReverseAmount(this.orderItems);
    }
  }

  /**
   * Gets the result of loadReverseAmount. Success fills the price texts and each item's refund
   * price. Failure with an amount shows zero totals. A null amount opens a retry dialog.
   */
  @Override
  public final void showAmount(OutReverseAmount amount, boolean success)
  {
    this.reverseAmount = amount;
    if (success)
    {
      if (this.priceLayout != null)
      {
        if (this.priceTotal != null)
        {
          String price = amount.getTotalRefundAmount();
          this.priceTotal.setText(String.format(this.priceFormat, price));
        }

        if (this.priceExpressFee != null)
        {
          String price = amount.getTakeGoodsHomeExpressFee();
          this.priceExpressFee.setText(String.format(this.expressFeeFormat, price));
        }

        // A negative final amount such as "-3.00" is formatted with rePriceFormat as "3.00", so
        // the sign comes from that format rather than from the number.
        if (this.priceReverse != null)
        {
          String price = amount.getTotalFinalRefundAmount();
          String str = this.priceFormat;
          if ((!TextUtils.isEmpty(price)) && (price.startsWith("-")))
          {
            str = this.rePriceFormat;
            price = price.substring(1);
          }
          this.priceReverse.setText(String.format(str, price));
        }
      }
      // Refund prices are matched to selected items by item id. Every selected item with a
      // matching id is updated, then the adapter redraws. An empty product list leaves the items
      // unchanged.
      List<OutReverseAmount.OutProductList> list = amount.getProductList();
      if ((list != null) && (!list.isEmpty()))
      {

        for (OutReverseAmount.OutProductList productList : list)
        {

          for (ReverseOrderItem item : this.orderItems)
          {
            if (item.getItemId() == productList.getItemId()) {
              item.setRefundPrice(productList.getAmount());
            }
          }
        }
        if (this.orderAdapter != null) {
          this.orderAdapter.notifyDataSetChanged();
        }
      }
    }
    else if (amount != null)
    {
      this.priceTotal.setText(String.format(this.priceFormat, Double.valueOf(0.0D)));
      this.priceReverse.setText(String.format(this.priceFormat, Double.valueOf(0.0D)));
    }
    else
    {
      // A null amount on failure offers retry or leaving the page. Retry runs loadReverseAmount
      // again with the current selection.
      View.OnClickListener cancelListener = new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          ReverseFillActivity.this.popBackStackOrFinish();
        }
      };
      View.OnClickListener retryListener = new View.OnClickListener()
      {
        public final void onClick(View view)
        {
        ReverseFillActivity.this.presenter.loadReverseAmount(ReverseFillActivity.this.orderItems);
        }
      };


      // The right button dismisses and retries, and the left button dismisses and leaves the page.
      // The dialog is not shown if the activity is already finishing.
      TwoButtonDialog errorDialog = new TwoButtonDialog(this);
      errorDialog.setRightText(R.string.retry);
      errorDialog.setLeftText(R.string.cancel);
      errorDialog.setContentResource(R.string.rf_calc_price_fail);
      errorDialog.setRightClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          errorDialog.dismiss();
          if (retryListener != null) {
            retryListener.onClick(null);
          }
        }
      });
      errorDialog.leftClickListener = new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          errorDialog.dismiss();
          if (cancelListener != null) {
            cancelListener.onClick(null);
          }
        }
      };
      if (isFinishing()) {
        return;
      }
      errorDialog.show();
    }
  }

  /**
   * Syncs the checkbox with the presenter's view of the selection. setChecked does not fire the
   * onClick listener above.
   */
  @Override
  public final void showAllChecked(boolean allChecked)
  {
    this.checkAll.setChecked(allChecked);
  }

  @Override
  public final void showLoading()
  {
    showLoadingDialog();
  }

  @Override
  public final void hideLoading()
  {
    hideLoadingDialog();
  }

  /**
   * showContent and hideContent toggle the apply button and the scroll view together.
   */
  @Override
  public final void showContent()
  {
    this.applyButton.setVisibility(0);
    this.scrollView.setVisibility(View.VISIBLE);
  }

  @Override
  public final void hideContent()
  {
    this.applyButton.setVisibility(8);
    this.scrollView.setVisibility(View.GONE);
  }

  /**
   * The error stub is inflated once and wrapped in an EmptyView. Later calls reuse it. The action
   * reloads the fill data, but only when a presenter exists.
   */
  @Override
  public final void showError(Status status) {
    if (this.errorView == null) {
      ViewStub stub = findViewById(R.id.rf_error_stub);
      this.errorView = new EmptyView(this, stub.inflate());
    }
    this.errorView.showStatus(status, new EmptyView.ActionListener()
    {
      public final void onAction()
      {
        if (ReverseFillActivity.this.presenter != null) {
          ReverseFillActivity.this.presenter.loadReverseFill();
        }
      }
    });
  }

  @Override
  public final void hideError()
  {
    if (this.errorView != null) {
      this.errorView.hide();
    }
  }

  /**
   * Unregisters the error view's receivers and destroys the presenter. Both are null-checked
   * because initLayout can return before they are created.
   */
  @Override
  protected final void releaseResources()
  {
    if (this.errorView != null) {
      this.errorView.unregisterReceivers();
    }
    if (this.presenter != null) {
      this.presenter.destroy();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Camera results (code 2) need RESULT_OK (-1) and use the stored photoUri. Gallery results
    // (code 1) are taken whenever the returned intent carries a data URI.
    if (requestCode == 2)
    {
      if (resultCode == -1) {
        this.presenter.onPhotoPicked(this.photoUri);
      }
    }
    else if ((requestCode == 1) &&
      (data != null) && (data.getData() != null)) {
      Uri uri = data.getData();
      this.presenter.onPhotoPicked(uri);
    }
  }

  /**
   * On success the photo is removed at the given position and the grid is told one item left
   * there. On failure the list stays unchanged and a toast is shown.
   */
  @Override
  public final void onPhotoRemoved(int position, boolean success)
  {
    if (success)
    {
      this.photos.remove(position);
      this.imgAdapter.notifyItemRangeRemoved(position, 1);
    }
    else
    {
      ToastUtils.showToast(this, R.string.rf_rm_photo_error_tip);
    }
  }

  /**
   * A successful upload becomes a new Photo with the local path and the number from the server as
   * its id. It is inserted at index 0, so the newest photo comes first and the add placeholder
   * stays last.
   */
  @Override
  public final void onPhotoUploaded(String path, OutRFUpload upload, boolean success)
  {
    if ((success) && (upload != null))
    {
      Photo photo = Photo.newPhoto();
      photo.path = path;
      photo.photoId = upload.getNumber();
      this.photos.add(0, photo);
      this.imgAdapter.notifyItemRangeInserted(0, 1);
    }
    else
    {
      ToastUtils.showToast(this, R.string.rf_photo_error_tip);
    }
  }

  /**
   * Empty: this view needs no action when the result callback fires.
   */
  @Override
  public final void onResult(ReverseFillContract.ReverseFillPresenter obj) {}
}
