/*
 * Shows one order's details and the actions allowed on it. onViewCreated reads the order id from
 * the host activity's intent, binds every view and click listener, then builds an
 * OrderDetailPresenter with that id, attaches this fragment as its view and calls create. Data
 * comes back through the view methods implemented here: showOrderDetail keeps the detail in
 * orderDetail and fills the status, address, product rows, price breakdown, credits, payment,
 * invoice and bottom buttons, while showLoadError swaps the content for an EmptyView whose retry
 * calls loadOrderDetail again. onClick routes each tap by view id to a screen, a dialog, the cart
 * or a presenter call. Cancelling can pass through a refund summary dialog and then a wheel popup
 * whose chosen index goes to presenter.cancelOrder.
 */
package com.norberel.eat.personal.order.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.base.BaseFragment;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Message;
import com.norberel.common.network.Status;
import com.norberel.common.util.DateUtils;
import com.norberel.common.util.ToastUtils;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.config.ConfigProcessor;
import com.norberel.eat.global.gotoo.InOrderTrackParams;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.image.ProductImageHelper;
import com.norberel.eat.global.net.MessageHelper;
import com.norberel.eat.global.request.CartProcessor;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.personal.domain.InvoiceFillParams;
import com.norberel.eat.personal.domain.OutOrderDetail;
import com.norberel.eat.personal.domain.OutOrderDetail.CouponItem;
import com.norberel.eat.personal.domain.OutOrderDetail.CreditsInfo;
import com.norberel.eat.personal.domain.OutOrderDetail.InvoiceInfo;
import com.norberel.eat.personal.domain.OutOrderDetail.OrderItem;
import com.norberel.eat.personal.domain.OutOrderDetail.PaymentInfo;
import com.norberel.eat.personal.domain.OutOrderDetail.PromoItem;
import com.norberel.eat.personal.order.OrderPermissions;
import com.norberel.eat.personal.order.OrderServiceOptions;
import com.norberel.eat.personal.order.OrderStatus;
import com.norberel.eat.personal.order.OrderTypeCheck;
import com.norberel.eat.personal.order.detail.OrderDetailContract.OrderDetailView;
import com.norberel.eat.personal.order.detail.OrderDetailContract.Presenter;
import com.norberel.eat.personal.order.dialog.PaymentListDialog;
import com.norberel.eat.personal.order.dialog.PointDialog;
import com.norberel.eat.personal.order.dialog.RefundListDialog;
import com.norberel.eat.store.cart.OrderStatusUtil;
import com.norberel.eat.store.domain.InAddCart;
import com.norberel.eat.store.domain.OutAddCartData;
import com.norberel.eat.store.params.PayCenterParams;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.store.domain.ExpressChargeDeduct;
import com.norberel.eat.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view side of OrderDetailContract. It is also the single click listener for the
 * header, the bottom bar, the product rows, the credits help icon and the multi-payment title, and
 * the retry listener for the error view.
 */
public class OrderDetailFragment
    extends BaseFragment
    implements View.OnClickListener, EmptyView.ActionListener, OrderDetailView
{
    /**
     * Read from the "k_orderdetail_params_id" intent extra, which gives -1 when the extra is
     * absent. It stays 0 if the activity has no intent. The same value goes to the presenter and
     * to every screen opened from here.
     */
    private long        orderId;
    /**
     * True while every product row is shown rather than the first five. showOrderDetail sets it
     * back to false because it rebuilds the list collapsed.
     */
    private boolean     productsExpanded = false;
    /**
     * This holds the last detail passed to showOrderDetail and is null until the first load
     * arrives. The cancel, service, expand, buy-again and product-row branches of onClick
     * dereference it directly, so those views must only become clickable after a detail has been
     * shown.
     */
    private OutOrderDetail            orderDetail;
    /**
     * Built on the first showCancelReasons call and reused after that. Its popup window and reason
     * adapter are built once, from the reasons present at that time. onCancelSuccess hides it.
     */
    CancelReasonPopup   cancelReasonPicker;
    /**
     * Set through onResult in onViewCreated. releaseViews destroys it.
     */
    private Presenter   presenter;
    
    /**
     * The shared header's right button, used here as the contact button. It stays hidden until a
     * loaded detail has at least one of the two phone numbers.
     */
    private ImageView   phoneButton;
    private View        scrollView;
    private TextView    statusText;
    private TextView    statusTips;
    private TextView    predictDeliveryText;
    private ViewGroup   productsList;
    private TextView    expandButton;
    private View        productsLine;

    private View        gopayButton;
    private View        cancelButton;
    private View        serviceButton;
    private View        confirmTakeButton;
    private View        againBuyButton;
    private View        reorderButton;

    private View        bottomLine;
    private ViewGroup   bottomLayout;

    private View        errorLayout;
    private EmptyView   statusView;

    /**
     * Created on the first phone-button tap and reused. Its two phone numbers are copied from the
     * current detail before every showOptions call.
     */
    private OrderServiceOptions contactDialog;

    /**
     * Only stores the presenter. onViewCreated calls it with the presenter it builds.
     */
    @Override
    public final void onResult(Presenter presenter)
    {
        this.presenter = presenter;
    }
    
    @Override
    protected final View createContentView(LayoutInflater inflate, ViewGroup parent)
    {
        // Inflated with attachToRoot false, so the returned view is not yet added to the parent.
        return inflate.inflate(R.layout.fragment_order_detail, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // All views are looked up and all listeners are set before the presenter is created.
        // showOrderDetail and showLoadError use these fields and would throw if called before they
        // are assigned.
        setTitle(R.string.order_detail);

        Intent intent = getActivity().getIntent();
        if(intent != null)
        {
            // A missing extra gives -1. That value is still passed to the presenter and to the
            // screens opened later.
            orderId= intent.getLongExtra("k_orderdetail_params_id", -1L);
        }
        logInfo(" onViewCreated orderId =  " + orderId);
        
        phoneButton= view.findViewById(R.id.header_right_btn);
        phoneButton.setImageResource(R.drawable.order_phonebtn);
        // Kept hidden until showOrderDetail finds a phone number to offer.
        phoneButton.setVisibility(View.GONE);

        scrollView= view.findViewById(R.id.orderdetail_scroll);
        predictDeliveryText= view.findViewById(R.id.orderdetail_predict_deliverytime);
        statusText= view.findViewById(R.id.orderdetail_status_text);
        statusTips= view.findViewById(R.id.orderdetail_status_tips);
        productsList= view.findViewById(R.id.orderdetail_products_list);
        expandButton= view.findViewById(R.id.orderdetail_products_expandbtn);
        productsLine= view.findViewById(R.id.orderdetail_products_line);

        gopayButton= view.findViewById(R.id.orderdetail_bottom_gopay);
        cancelButton= view.findViewById(R.id.orderdetail_bottom_cancel);
        serviceButton= view.findViewById(R.id.orderdetail_bottom_service);
        confirmTakeButton= view.findViewById(R.id.orderdetail_bottom_confirmtake);
        againBuyButton= view.findViewById(R.id.orderdetail_bottom_againbuy);
        reorderButton= view.findViewById(R.id.orderdetail_bottom_reorder);
        bottomLine= view.findViewById(R.id.orderdetail_bottom_line);
        bottomLayout= view.findViewById(R.id.orderdetail_bottom_layout);

        errorLayout= view.findViewById(R.id.orderdetail_errorlayout);

        View exitButton= view.findViewById(R.id.header_back);

        statusText.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        
        gopayButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        confirmTakeButton.setOnClickListener(this);
        againBuyButton.setOnClickListener(this);
        reorderButton.setOnClickListener(this);
        // The invoice button is not kept in a field; showOrderDetail finds it again by id to set
        // its visibility.
        view.findViewById(R.id.orderdetail_bottom_invoice).setOnClickListener(this);

        exitButton.setOnClickListener(this);

        // The error view draws into errorLayout. Its action button calls onAction, which reloads
        // the detail.
        statusView= new EmptyView(getContext(), errorLayout);
        statusView.setActionListener(this);

        // This local shadows the field; onResult copies it into the field before attachView and
        // create run.
        Presenter presenter= new OrderDetailPresenter(getActivity(), orderId);
        onResult(presenter);
        presenter.attachView(this);
        presenter.create();
    }

    @Override
    public void onClick(View v)
    {
        int id= v.getId();
        // Opens the pay center with payType 2 and request code 10002. onActivityResult reloads
        // only for request code 10, so coming back from payment does not reload this screen here.
        if(id == R.id.orderdetail_bottom_gopay)
        {
            PayCenterParams params= new PayCenterParams();
            params.orderId= orderId;
            params.payType= 2;
            StoreNavigator.openPayCenter(getActivity(), params, 10002);
            return;
        }
        
        if(id == R.id.orderdetail_bottom_cancel)
        {
            // When type is 0 the reason popup opens at once. Any other type first shows a refund
            // summary dialog, and its confirm button opens the same popup.
            trackEvent("ClickCancelOrder");
            boolean noRefundList = orderDetail.type == 0;
            if (noRefundList)
                showCancelReasons();
            else {
                final RefundListDialog refundDialog = new RefundListDialog(getActivity());
                TextView creditsPayView = refundDialog.findViewById(R.id.dialog_order_refundlist_creditspay);
                TextView payTypeView = refundDialog.findViewById(R.id.dialog_order_refundlist_paytype);
                TextView realPayView = refundDialog.findViewById(R.id.dialog_order_refundlist_realpayprice);
                TextView creditsBackView = refundDialog.findViewById(R.id.dialog_order_refundlist_credits_reverse);
                TextView realRefundView = refundDialog.findViewById(R.id.dialog_order_refundlist_realreverse);
                CreditsInfo creditsInfo = orderDetail.creditsInfo;
                // Without creditsInfo the credits paid shows "0" and the credits returned is
                // blank.
                String creditsPay = "0";
                String creditsBack = "";
                String payedAmount = orderDetail.getPayedAmount();
                String refundAmount = orderDetail.getActualRefundAmount();
                if (creditsInfo != null) {
                    creditsPay = creditsInfo.creditsDeductPrice;
                    creditsBack = creditsInfo.creditsPriceBack;
                }
                creditsPayView.setText(String.valueOf(creditsPay));
                List<PaymentInfo> paymentList = orderDetail.paymentList;
                // The payment label comes from the first payment entry only. With no entries the
                // generic paid label is used.
                if (paymentList != null && !paymentList.isEmpty()) {
                    payTypeView.setText(paymentList.get(0).getPaymentTypeStr());
                } else {
                    payTypeView.setText(R.string.real_pay);
                }
                realPayView.setText(refundDialog.getContext().getString(R.string.yuan_symbol, payedAmount));
                creditsBackView.setText(creditsBack);
                realRefundView.setText(refundDialog.getContext().getString(R.string.yuan_symbol, refundAmount));
                // The summary dialog is dismissed before the reason popup is shown, so the two
                // never overlap.
                refundDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refundDialog.dismiss();
                        showCancelReasons();
                    }
                });
                refundDialog.show();
            }
            return;
        }

        if(id == R.id.orderdetail_bottom_confirmtake)
        {
            // The presenter does the request. onConfirmSuccess then disables this button so it
            // cannot be sent twice.
            presenter.confirmReceipt();
            return;
        }
        
        if(id == R.id.orderdetail_bottom_againbuy || id == R.id.orderdetail_bottom_reorder)
        {
            // The order's products go into the cart with their counts, then the cart opens. A
            // refusal shows the server's message, as the product lists show it.
            InAddCart.AddCartItem[] items= new InAddCart.AddCartItem[orderDetail.getOrderItemCount()];
            // The array is sized by getOrderItemCount but filled from orderItems, so the two must
            // agree. Each count is parsed with Integer.parseInt, and a non-numeric value throws
            // NumberFormatException; for example "3" becomes a count of 3.
            for(int i= 0; i < items.length; i++)
            {
                items[i]= new InAddCart.AddCartItem();
                items[i].productId= orderDetail.orderItems.get(i).productId;
                items[i].count= Integer.parseInt(orderDetail.orderItems.get(i).getOrderCount());
            }
            new CartProcessor().addCartItems(new CartProcessor.CartAddCallback() {
                @Override
                public void onResult(OutAddCartData result, Status status) {
                    // Success needs three things: a successful status, a non-null result and no
                    // message. A successful status that carries a message still shows that message
                    // as a toast instead of opening the cart.
                    Message message= status.getFirstMessage();
                    if(status.isSuccess() && result != null && message == null)
                    {
                        StoreNavigator.openShoppingCart(getActivity());
                    }
                    else
                    {
                        ToastUtils.showToast(getActivity(), message != null ? MessageHelper.convertMessage(message) : getString(R.string.addscart_failed));
                    }
                }
            }, items);
            return;
        }
        
        if(id == R.id.header_right_btn)
        {
            // Taps before the first detail arrives do nothing, although the button is hidden until
            // then anyway.
            if(orderDetail != null)
            {
                if(contactDialog == null)
                {
                    View root= getView();
                    contactDialog= new OrderServiceOptions(root);
                }
                
                contactDialog.firstPhone= orderDetail.customServicePhone;
                contactDialog.secondPhone= orderDetail.courierPhone;
                contactDialog.showOptions();
            }
            return;
        }
        
        if (id == R.id.orderdetail_products_expandbtn)
        {
            // Collapsing rebuilds the first five rows and expanding rebuilds all of them. For
            // example, with 8 items the list toggles between 5 rows and 8 rows, and the label
            // switches between load-more and close.
            if(productsExpanded)
            {
                productsExpanded= false;
                expandButton.setText(R.string.click_loadmore);
                showProducts(productsList, orderDetail, 5);
                
            }
            else
            {
                productsExpanded= true;
                expandButton.setText(R.string.click_close);
                showProducts(productsList, orderDetail, orderDetail.getOrderItemCount());
            }
            
            return;
        }
        
        if(id == R.id.orderdetail_status_text)
        {
            // Tracking opens even before a detail has loaded. The phone numbers are added only
            // when a detail is present.
            InOrderTrackParams args= new InOrderTrackParams();
            args.orderId= orderId;
            
            if(orderDetail != null)
            {
                args.courierPhone= orderDetail.courierPhone;
                args.customServicePhone= orderDetail.customServicePhone;
            }
            
            // trackEventWithLabel runs after the navigation call and records the tap either way.
            // showOrderDetail and showStatusOnly disable the status text for some orders, and a
            // disabled view does not deliver clicks, so this branch does not run for those orders.
            StartModules.startOrderTrack(getActivity(), args, StartModules.REQUESTCODE_NORESULT);
            trackEventWithLabel("OrderStatus", "Click");
            return;
        }
        
        if(id == R.id.orderdetail_bottom_service)
        {
            // An order that already has a reverse order opens the reverse-service screen;
            // otherwise the reverse-fill form opens. Both use the no-result request code, so
            // nothing is reloaded on return.
            if(orderDetail.hasReverseOrder)
            {
                StartModules.startReverseService(getActivity(), orderId, StartModules.REQUESTCODE_NORESULT);
            }
            else
            {
                StartModules.startReverseFill(getActivity(), orderId, StartModules.REQUESTCODE_NORESULT);
            }
            
            return;
        }
        
        if(id == R.id.order_product_item_layout)
        {
            // Rows of orderType 0 orders do not open a product page.
            boolean yes= (orderDetail.orderType == 0) ? true: false;
            if(yes)
            {
                return;
            }
            
            // The row's position in orderItems is stored by showProducts under this same id as the
            // tag key. The branch is only reached when v.getId() equals that key.
            int index= (Integer) v.getTag(v.getId());
            List<OrderItem> list= orderDetail.orderItems;
            if((list != null) && (!list.isEmpty()))
            {
                OrderItem item= list.get(index);
                ProductDetailParams params= new ProductDetailParams(HostConfig.getCurrentStoreId(), item.productId);
                StoreNavigator.openProductDetail(getActivity(), params,StartModules.REQUESTCODE_NORESULT);
                // A path node tagged "OD" is recorded for this fragment after the product page is
                // requested.
                PathTracker.getInstance().addPath(new PathNode(getClass(), "OD", new Object[0]));
            }

            return;
        }

        // showOrderDetail sets this listener on the help icon each time it fills the credits
        // section.
        if(id == R.id.orderdetail_credits_reward_help)
        {
            Context context= getContext();
            PointDialog dialog= new PointDialog(context);
            dialog.show();
            return;
        }

        if(id == R.id.orderdetail_bottom_invoice)
        {
            if(orderDetail != null)
            {
                // The invoice form gets the order id, orderType, paid amount and true. Request
                // code 10 makes onActivityResult reload the detail after a successful return.
                InvoiceFillParams params= new InvoiceFillParams
                        (
                            orderId, orderDetail.orderType, orderDetail.payedAmount, true
                        );
                
                StartModules.startInvoiceFill(getActivity(), params, 10);
            }

            return;
        }
        
        if(id == R.id.orderdetail_creditsinfo_realpay_title)
        {
            // showOrderDetail sets a listener on this title only when there is more than one
            // payment. The guard also covers a null detail and an empty list.
            boolean yes= (orderDetail == null) || (!orderDetail.hasPaymentList());
            if(yes)
            {
                return;
            }
            
            Context context= getContext();
            PaymentListDialog dialog= new PaymentListDialog(context);
            List<PaymentInfo> list= orderDetail.paymentList;
            // A new dialog is built on every tap. Both branches fill its list with the order's
            // payments, either by creating the list and adapter or by refilling and notifying the
            // existing ones.
            if(dialog.paymentList == null)
            {
                dialog.paymentList= new ArrayList<>();
            }
            else
            {
                dialog.paymentList.clear();
            }
            dialog.paymentList.addAll(list);
            if(dialog.adapter == null)
            {
                dialog.adapter= new PaymentListDialog.PaymentListAdapter(dialog.paymentList);
                dialog.listView.setAdapter(dialog.adapter);
            }
            else
            {
                dialog.adapter.notifyDataSetChanged();
            }
            dialog.show();
            return;
        }
        
        if(id == R.id.header_back)
        {
            ((BaseActivity) getActivity()).popBackStackOrFinish();
            return;
        }
    }

    final void showCancelReasons()
    {
        // With no reasons the popup is not shown; only a log line is written.
        List cancelReasons= orderDetail.cancelReasons;
        boolean yes= (cancelReasons == null) || (cancelReasons.isEmpty());
        if(yes)
        {
            logInfo(" clickForCancel cancelReasons = " + cancelReasons);
            return;
        }
        
        // The submit listener passes the wheel's current index, not the reason itself. That index
        // counts into the reason list the adapter was first built with.
        if(cancelReasonPicker == null)
        {
            cancelReasonPicker= new CancelReasonPopup();
            cancelReasonPicker.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.cancelOrder(cancelReasonPicker.wheelView.getCurrentItem());
                }
            };
        }
        
        // A final copy is taken so the anonymous and helper listeners can use it.
        final CancelReasonPopup picker= cancelReasonPicker;
        Context context= getContext();
        // The wheel, its adapter, the close and submit listeners and the PopupWindow are built
        // only on first use. Later calls only show the window again.
        if(picker.popupWindow == null)
        {
            View content= View.inflate(context, R.layout.window_choose_single, null);
            View closeView= content.findViewById(R.id.choose_single_close);
            View submitView= content.findViewById(R.id.choose_single_submit);

            picker.wheelView= (WheelView) content.findViewById(R.id.choose_single_wheel);
            picker.wheelView.setDrawShadows(false);
            picker.wheelView.setWheelBackground(R.color.color_fefefe);
            picker.wheelView.addChangingListener(new ReasonWheelListener(picker));
            closeView.setOnClickListener(new CloseClickListener(picker));

            picker.reasonAdapter= new CancelReasonPopup.CancelReasonAdapter(context, cancelReasons);
            picker.wheelView.setViewAdapter(picker.reasonAdapter);
            submitView.setOnClickListener(picker.clickListener);

            picker.popupWindow= new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An empty background drawable is set along with outside-touchable, so touches outside
            // the window can dismiss it.
            picker.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            picker.popupWindow.setOutsideTouchable(true);
        }

        picker.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The window is anchored to the scroll view's window at the bottom, full width, with its
        // height wrapping the content. Five wheel rows are visible.
        picker.popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
        picker.wheelView.setVisibleItems(5);
        // reset the wheel position once it is laid out
        picker.wheelView.getViewTreeObserver().addOnPreDrawListener(new InitialReasonSelector(picker, cancelReasons));
    }
    
    @Override
    public final void onAction()
    {
        // This is the retry from the error view: it hides the error view and asks the presenter to
        // load the detail again.
        statusView.hide();
        this.presenter.loadOrderDetail();
    }
    
    @Override
    public final void showOrderDetail(OutOrderDetail detail)
    {
        // The detail is stored before the root check. The click handlers can therefore use it even
        // when the view is gone and nothing below runs.
        this.orderDetail= detail;
        productsExpanded= false;
        boolean yes;
        View root= getView();
        if(root == null)
        {
            return;
        }
        
        // The contact button is shown when at least one of the customer-service phone or the
        // courier phone is not empty.
        yes= (TextUtils.isEmpty(detail.customServicePhone)) && (TextUtils.isEmpty(detail.courierPhone));
        if(yes)
        {
            phoneButton.setVisibility(View.GONE);
        }
        else
        {
            phoneButton.setVisibility(View.VISIBLE);
        }
        
        scrollView.setVisibility(View.VISIBLE);
        statusView.hide();

        // status only, without address, for these order types; otherwise display address
        yes= (detail.orderType == 0) ? true: false;
        if(yes)
        {
            showStatusOnly(detail, root);
            root.findViewById(R.id.orderdetail_addr_layout).setVisibility(View.GONE);
        }
        else if(OrderStatus.isPosTypeTwo(detail.orderType) || OrderStatus.isType4(detail.orderType))
        {
            showStatusOnly(detail, root);
            root.findViewById(R.id.orderdetail_addr_layout).setVisibility(View.GONE);
        }
        else
        {
            // predicted delivery time
            yes= (detail.type == 0) ? true: false;
            // INVISIBLE keeps the line's space while hiding it. Types 0 and 3, and those accepted
            // by isType4, have no predicted delivery time.
            if(yes || OrderTypeCheck.isType4(detail.type) || (detail.type == 3))
            {
                predictDeliveryText.setVisibility(View.INVISIBLE);
            }
            else
            {
                predictDeliveryText.setVisibility(View.VISIBLE);
                // The time is formatted as HH:mm, and deliveryTimeType picks one of three wording
                // templates. Any other deliveryTimeType leaves the line blank.
                String strTime= DateUtils.formatDate(detail.deliveryTime, "HH:mm");

                if(OrderStatus.isType2(detail.deliveryTimeType))
                {
                    predictDeliveryText.setText(getString(R.string.deliverytime_tip_1, strTime));
                }
                else if(OrderStatus.isType3(detail.deliveryTimeType))
                {
                    predictDeliveryText.setText(getString(R.string.deliverytime_tip_2, strTime));
                }
                else if(OrderStatus.isType1(detail.deliveryTimeType))
                {
                    predictDeliveryText.setText(getString(R.string.deliverytime_tip_3, strTime));
                }
                else
                {
                    predictDeliveryText.setText("");
                }
            }

            // status and prompt
            if(!TextUtils.isEmpty(detail.statusValue))
            {
                statusText.setText(detail.statusValue);
            }
            else
            {
                statusText.setText("");
            }
            
            // For type 0 the status text is disabled and loses its arrow, so it does not open
            // tracking; other types enable it with the arrow.
            yes= (detail.type == 0) ? true: false;
            if(yes)
            {
                statusText.setEnabled(false);
                statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else
            {
                statusText.setEnabled(true);
                statusText.setCompoundDrawablesWithIntrinsicBounds
                (0, 0, R.drawable.order_arrow_right, 0);
            }
            
            statusTips.setText(detail.prompt);
            
            // delivery address
            View addressLayout= root.findViewById(R.id.orderdetail_addr_layout);
            TextView nameView= root.findViewById(R.id.orderdetail_personame);
            TextView phoneView= root.findViewById(R.id.orderdetail_phone);
            TextView addrTagView= root.findViewById(R.id.orderdetail_addr_label);
            TextView addrTextView= root.findViewById(R.id.orderdetail_addr_detailtext);
            
            addressLayout.setVisibility(View.VISIBLE);
            nameView.setText(detail.consigneeName);
            phoneView.setText(detail.consigneeMobile);
            addrTagView.setText(detail.addressLabel);
            addrTextView.setText(detail.address);

            // expected to reach
            View timeTitleView= root.findViewById(R.id.orderdetail_delivery_timetitle);
            TextView expressView= root.findViewById(R.id.orderdetail_delivery_text);
            TextView expressTimeView= root.findViewById(R.id.orderdetail_delivery_timetext);
            
            expressView.setText(detail.deliveryValue);
            expressTimeView.setText(detail.expectedToReach);
            
            // hide expected to reach for these types or when it is empty
            yes= (detail.type == 0) ? true: false;
            // The expected-arrival title and value are hidden together for type 0, for types
            // accepted by isType4, or when there is no text.
            if(yes || OrderTypeCheck.isType4(detail.type) || (TextUtils.isEmpty(detail.expectedToReach)))
            {
                timeTitleView.setVisibility(View.GONE);
                expressTimeView.setVisibility(View.GONE);
            }
            else
            {
                timeTitleView.setVisibility(View.VISIBLE);
                expressTimeView.setVisibility(View.VISIBLE);
            }
        }
        
        // storename and product count
        TextView storeNameView= root.findViewById(R.id.orderdetail_storename);
        TextView productCountView= root.findViewById(R.id.orderdetail_count);
        
        storeNameView.setText(detail.storeName);
        productCountView.setText(getString(R.string.total_num_product, detail.getProductCount()));
        
        // display product list
        int length= detail.getOrderItemCount();
        // Shows at most five rows at first. For example, 3 items give 3 rows with the expand
        // button hidden, and 7 items give 5 rows with the expand button and its divider shown.
        int defaultCount= 5;
        int expectCount= Math.min(defaultCount, length);
        showProducts(productsList, detail, expectCount);
        
        if(detail.getOrderItemCount() > defaultCount)
        {
            expandButton.setText(R.string.click_loadmore);
            expandButton.setVisibility(View.VISIBLE);
            productsLine.setVisibility(View.VISIBLE);
        }
        else
        {
            expandButton.setVisibility(View.GONE);
            productsLine.setVisibility(View.GONE);
        }
        
        // total pay info
        TextView productPayView= root.findViewById(R.id.orderdetail_product_totalmoney);
        TextView orderPayView= root.findViewById(R.id.orderdetail_order_totalmoney);
        ViewGroup promoCouponGroup= root.findViewById(R.id.orderdetail_promo_coupon_layout);
        View promoCouponLine= root.findViewById(R.id.orderdetail_promo_coupon_line);
        
        productPayView.setText(getString(R.string.yuan_symbol, String.valueOf(detail.getProductTotalPrice())));
        orderPayView.setText(getString(R.string.yuan_symbol, detail.getTotalPrice()));
        
        // add promo text
        promoCouponGroup.removeAllViewsInLayout();
        // Each flag becomes false once its section has content. noDeduct is cleared whenever the
        // express charge row is shown, even when there is no deduction.
        boolean noPromo = true, noCoupon = true, noDeduct = true;
        if(!(detail.isPromosEmpty()))
        {
            noPromo= false;
            List<PromoItem> promoList= detail.enjoyPromos;
            for(int i= 0; i < promoList.size(); i++)
            {
                PromoItem item= promoList.get(i);
                if(item != null)
                {
                    View promoView= createPromoItemView(item.name, item.value);
                    promoCouponGroup.addView(promoView);
                }
            }
        }
        
        // add coupon text
        if(!(detail.isCouponsEmpty()))
        {
            noCoupon= false;
            List<CouponItem> couponList= detail.usedCoupons;
            for(int i= 0; i < couponList.size(); i++)
            {
                CouponItem item= couponList.get(i);
                if(item != null)
                {
                    View couponView= createPromoItemView(item.name, item.value);
                    promoCouponGroup.addView(couponView);
                }
            }
        }
        
        // express charge
        boolean posType = (detail.orderType == 0) || OrderStatus.isPosTypeTwo(detail.orderType);
        if(posType)
        {
            root.findViewById(R.id.orderdetail_expresslayout).setVisibility(View.GONE);
            root.findViewById(R.id.orderdetail_expressdeduct_layout).setVisibility(View.GONE);
        }
        else
        {
            TextView expressChargeView= root.findViewById(R.id.orderdetail_expresscharge);
            expressChargeView.setText(getString(R.string.yuan_symbol, detail.getExpressCharge()));
            noDeduct= false;

            if(TextUtils.isEmpty(detail.getExpressChargeDeduct()))
            {
                root.findViewById(R.id.orderdetail_expressdeduct_layout).setVisibility(View.GONE);
            }
            else
            {
                root.findViewById(R.id.orderdetail_expressdeduct_layout).setVisibility(View.VISIBLE);
                TextView expressDeductView= root.findViewById(R.id.orderdetail_expresscharge_deduct);
                TextView expressDeductTypeView= root.findViewById(R.id.orderdetail_expressdeduct_type);
                
                // The deduction is shown as a negative amount. A free-delivery deduction also
                // shows its threshold, freeDeliveryPrice; a freight coupon shows a fixed label;
                // any other deduction type hides the label.
                expressDeductView.setText("-" + getString(R.string.yuan_symbol, detail.getExpressChargeDeduct()));
                
                // free type deduction
                if(ExpressChargeDeduct.isFreeExpress(detail.expressChargeDeductType))
                {
                    expressDeductTypeView.setVisibility(View.VISIBLE);
                    String needPrice= String.valueOf(detail.freeDeliveryPrice);
                    expressDeductTypeView.setText(getString(R.string.free_express_condition, needPrice));
                }
                // freight coupon deduction
                else if(ExpressChargeDeduct.isFreeCoupon(detail.expressChargeDeductType))
                {
                    expressDeductTypeView.setVisibility(View.VISIBLE);
                    expressDeductTypeView.setText(getString(R.string.freight_coupon));
                }
                else
                {
                    expressDeductTypeView.setVisibility(View.GONE);
                }
            }
        }
        
        // hide promo coupon line if no promo texts, no coupon texts and no express charge
        if(noPromo && noCoupon && noDeduct)
        {
            promoCouponLine.setVisibility(View.GONE);
        }
        else
        {
            promoCouponLine.setVisibility(View.VISIBLE);
        }
        
        CreditsInfo creditsInfo= detail.creditsInfo;
        
        // add the order reward point text
        View creditsLayout= root.findViewById(R.id.orderdetail_creditsinfo_layout);
        View creditsPriceLayout= root.findViewById(R.id.orderdetail_credits_rewardprice_layout);
        TextView creditsTipsView= root.findViewById(R.id.orderdetail_credits_reward_tips);
        View helpView= root.findViewById(R.id.orderdetail_credits_reward_help);
        TextView creditsCountView= root.findViewById(R.id.orderdetail_creditsinfo_rewardcount);
        TextView creditsPriceView= root.findViewById(R.id.orderdetail_creditsinfo_deduct_price);
        boolean showPriceLayout= false;
        
        // Set on every call so the help icon always leads to the point dialog.
        helpView.setOnClickListener(this);
        
        String creditsCount= "";
        String creditsPrice= null;
        
        // reward tips by order type
        yes= (detail.type == 0);
        if(yes)
        {
            creditsTipsView.setText(R.string.orderdetail_credits_reward_tips);
        }
        else if(OrderTypeCheck.isType4(detail.type))
        {
            creditsTipsView.setText(R.string.orderdetail_credits_reward_tips3);
        }
        else
        {
            creditsTipsView.setText(R.string.orderdetail_credits_reward_tips2);
        }
        
        // Without creditsInfo the reward count is blank and the deduct-price row is hidden.
        // creditsLayout is only ever made visible here, never hidden, so it keeps its earlier
        // state when the count is empty.
        if(creditsInfo != null)
        {
            creditsCount= creditsInfo.getRewardCredits();
            creditsPrice= creditsInfo.creditsDeductPrice;
            showPriceLayout= creditsInfo.hasCreditsDeductPrice();
        }
        
        if(TextUtils.isEmpty(creditsCount))
        {
            creditsCountView.setText("");
        }
        else
        {
            creditsLayout.setVisibility(View.VISIBLE);
            creditsCountView.setText(creditsCount);
        }
        
        if(showPriceLayout)
        {
            creditsPriceLayout.setVisibility(View.VISIBLE);
            creditsPriceView.setText(getString(R.string.yuan_symbol, creditsPrice));
        }
        else
        {
            creditsPriceLayout.setVisibility(View.GONE);
        }

        // real pay
        TextView realPayTitleView= root.findViewById(R.id.orderdetail_creditsinfo_realpay_title);
        TextView realPayView= root.findViewById(R.id.orderdetail_creditsinfo_realpay);
        
        List<PaymentInfo> paymentList= null;
        boolean colorful= false;
        
        // Types 0 and those accepted by isType4 show the amount still to pay. All others show the
        // paid amount, labelled with the payment type, or the generic label when there are no
        // payments.
        yes= (detail.type == 0) || OrderTypeCheck.isType4(detail.type);
        if(yes)
        {
            realPayTitleView.setText(R.string.need_pay_s);
            realPayView.setText(getString(R.string.yuan_symbol, detail.getNeedPay()));
        }
        else
        {
            paymentList= detail.paymentList;
            yes= (paymentList != null) && (!paymentList.isEmpty());
            if(yes)
            {
                // With more than one payment the title becomes the generic label with an icon, is
                // drawn in red below, and opens the payment list dialog through onClick.
                boolean shouldDisplayListDialog= paymentList.size() > 1;
                if(shouldDisplayListDialog)
                {
                    colorful= true;
                    realPayTitleView.setText(R.string.real_pay);
                    realPayTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.reverse_refund_icon, 0);
                    realPayTitleView.setOnClickListener(this);
                }
                else
                {
                    realPayTitleView.setText(paymentList.get(0).getPaymentTypeStr());
                }
            }
            else
            {
                realPayTitleView.setText(R.string.real_pay);
            }
            
            realPayView.setText(getString(R.string.yuan_symbol, detail.getPayedAmount()));
        }
        
        if(colorful)
        {
            realPayTitleView.setTextColor(getResources().getColor(R.color.color_d42a1d));
        }
        else
        {
            realPayTitleView.setTextColor(getResources().getColor(R.color.color_333333));
        }
        
        // invoice info
        root.findViewById(R.id.orderdetail_invoice_layout).setVisibility(View.VISIBLE);
        TextView invoiceStatusView= root.findViewById(R.id.orderdetail_invoiceinfo_value);
        TextView invoiceTypeTagView= root.findViewById(R.id.orderdetail_invoicetype_title);
        TextView invoiceTypeValueView= root.findViewById(R.id.orderdetail_invoicetype_value);
        TextView invoiceTitleTagView= root.findViewById(R.id.orderdetail_invoicetitle_title);
        TextView invoiceTitleValueView= root.findViewById(R.id.orderdetail_invoicetitle_value);
        TextView invoiceCodeTagView= root.findViewById(R.id.orderdetail_invoicecode_title);
        TextView invoiceCodeValueView= root.findViewById(R.id.orderdetail_invoicecode_value);
        TextView invoiceContentTagView= root.findViewById(R.id.orderdetail_invoicecontent_title);
        TextView invoiceContentValueView= root.findViewById(R.id.orderdetail_invoicecontent_value);
        TextView invoiceMailTagView= root.findViewById(R.id.orderdetail_invoicemail_title);
        TextView invoiceMailValueView= root.findViewById(R.id.orderdetail_invoicemail_value);
        
        InvoiceInfo invoiceInfo= detail.invoiceInfo;
        // Without invoice data the status reads not-invoiced and every detail row is hidden. With
        // data, the type, title, content and email rows are shown, the tax-code row appears only
        // for a non-empty code, and the content value is a fixed string.
        if(invoiceInfo == null)
        {
            invoiceStatusView.setText(R.string.invoice_not);
            invoiceTypeTagView.setVisibility(View.GONE);
            invoiceTypeValueView.setVisibility(View.GONE);
            invoiceTitleTagView.setVisibility(View.GONE);
            invoiceTitleValueView.setVisibility(View.GONE);
            invoiceCodeTagView.setVisibility(View.GONE);
            invoiceCodeValueView.setVisibility(View.GONE);
            invoiceContentTagView.setVisibility(View.GONE);
            invoiceContentValueView.setVisibility(View.GONE);
            invoiceMailTagView.setVisibility(View.GONE);
            invoiceMailValueView.setVisibility(View.GONE);
        }
        else
        {
            invoiceStatusView.setText(invoiceInfo.getStatus());
            
            invoiceTypeTagView.setVisibility(View.VISIBLE);
            invoiceTypeValueView.setVisibility(View.VISIBLE);
            invoiceTitleTagView.setVisibility(View.VISIBLE);
            invoiceTitleValueView.setVisibility(View.VISIBLE);
            invoiceTypeValueView.setText(invoiceInfo.getType());
            invoiceTitleValueView.setText(invoiceInfo.getTitle());
            if(TextUtils.isEmpty(invoiceInfo.getTaxCode()))
            {
                invoiceCodeTagView.setVisibility(View.GONE);
                invoiceCodeValueView.setVisibility(View.GONE);
            }
            else
            {
                invoiceCodeTagView.setVisibility(View.VISIBLE);
                invoiceCodeValueView.setVisibility(View.VISIBLE);
                invoiceCodeValueView.setText(invoiceInfo.getTaxCode());
            }

            invoiceContentTagView.setVisibility(View.VISIBLE);
            invoiceContentValueView.setVisibility(View.VISIBLE);
            invoiceMailTagView.setVisibility(View.VISIBLE);
            invoiceMailValueView.setVisibility(View.VISIBLE);
            invoiceContentValueView.setText(R.string.invoice_content_value);
            invoiceMailValueView.setText(invoiceInfo.getEmail());
        }

        // number and note
        TextView numValueView= root.findViewById(R.id.orderdetail_numvalue);
        TextView timeValueView= root.findViewById(R.id.orderdetail_timevalue);
        TextView noteTagView= root.findViewById(R.id.orderdetail_delivery_ordermark);
        TextView noteMarkView= root.findViewById(R.id.orderdetail_delivery_ordermarktext);
        
        numValueView.setText(detail.getFormatOrderId());
        timeValueView.setText(detail.strOrderCreateTime);
        
        // orderType 0 hides the delivery time rows and relabels the time title as paid time. The
        // isPosTypeTwo and isType4 orderTypes also hide the note rows, and all other orderTypes
        // fill in the note.
        yes= (detail.orderType == 0) ? true: false;
        if(yes)
        {
            root.findViewById(R.id.orderdetail_delivery_timetitle).setVisibility(View.GONE);
            root.findViewById(R.id.orderdetail_delivery_timetext).setVisibility(View.GONE);
            TextView timeTitleView= root.findViewById(R.id.orderdetail_timetitle);
            timeTitleView.setText(R.string.paid_time);
        }
        else if (OrderStatus.isPosTypeTwo(detail.orderType) || OrderStatus.isType4(detail.orderType))
        {
            root.findViewById(R.id.orderdetail_delivery_timetitle).setVisibility(View.GONE);
            root.findViewById(R.id.orderdetail_delivery_timetext).setVisibility(View.GONE);
            noteTagView.setVisibility(View.GONE);
            noteMarkView.setVisibility(View.GONE);
        }
        else
        {
            noteMarkView.setText(detail.getNote());
        }

        // display bottom button
        View payInfoLayout= root.findViewById(R.id.orderdetail_bottom_payinfo);
        TextView paymoneyView= root.findViewById(R.id.orderdetail_bottom_paymoney);
        // The amount to pay is set here, whether or not the pay section is shown below.
        paymoneyView.setText(getString(R.string.yuan_symbol, detail.getNeedPay()));

        // Each button's rule comes from the can methods, which receive the detail's flags, its
        // type and the order-detail config group from ConfigProcessor.
        OrderPermissions permissions= new OrderPermissions();
        permissions.paymentEnabled= detail.payment;
        permissions.cancelEnabled= detail.cancel;
        permissions.confirmReceiptEnabled= detail.confirmReceipt;
        permissions.refundEnabled= detail.refund;
        permissions.evaluateEnabled= detail.evaluate;
        permissions.oneMoreNoteEnabled= detail.oneMoreNote;
        permissions.reOrderEnabled= detail.reOrder;
        permissions.invoiceApplyEnabled= detail.isSupplymentInvoice;

        permissions.mType= detail.type;
        permissions.configGroup= ConfigProcessor.getInstance().getOrderDetailConfig();

        boolean showPayment= permissions.canPay();
        boolean showCancel= permissions.canCancel();
        boolean showConfirmReceipt= permissions.canConfirmReceipt();
        boolean showRefund= permissions.canRefund();
        boolean showEvaluate= permissions.canEvaluate();
        boolean showOneMoreNote= permissions.canOneMoreNote();
        boolean showReOrder= permissions.canReOrder();
        // The invoice button follows the invoiceApplyEnabled flag directly. It is not counted in
        // the any-action check below.
        root.findViewById(R.id.orderdetail_bottom_invoice).setVisibility(permissions.invoiceApplyEnabled ? View.VISIBLE : View.GONE);

        Logger.i(permissions.getClass().getSimpleName(), " ordertag btn state " + " showPayment = " + showPayment
                        + ", showCancel = " + showCancel + ", showConfirmReceipt = " + showConfirmReceipt
                        + ", showRefund = " + showRefund + ",showEvaluate = " + showEvaluate 
                        + ", showOneMoreNote = " + showOneMoreNote + ", showReOrder = " + showReOrder);

        // When no action is allowed the whole bottom bar and its divider are hidden. Otherwise the
        // blocks below run in order, and later ones hide buttons that earlier ones showed.
        yes= showPayment || showCancel || showConfirmReceipt || showRefund || showEvaluate || showOneMoreNote || showReOrder;
        if(yes)
        {
            bottomLine.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            
            // display money to be paid and payment button
            if(permissions.canPay())
            {
                payInfoLayout.setVisibility(View.VISIBLE);
                paymoneyView.setVisibility(View.VISIBLE);
                gopayButton.setVisibility(View.VISIBLE);
                confirmTakeButton.setVisibility(View.GONE);
            }
            else
            {
                payInfoLayout.setVisibility(View.GONE);
                paymoneyView.setVisibility(View.GONE);
                gopayButton.setVisibility(View.GONE);
            }

            // display cancellation button
            if(permissions.canCancel())
            {
                // For example, when only cancel is allowed, the cancel button gets new
                // RelativeLayout params of fixed width and height aligned to the parent's right.
                // When pay is allowed too, its params are left as they are.
                cancelButton.setVisibility(View.VISIBLE);
                // align cancellation button right if it is the only button
                boolean noClearBtn= permissions.canPay() || permissions.canConfirmReceipt() || permissions.canRefund() || permissions.canEvaluate() || permissions.canOneMoreNote() || permissions.canReOrder();
                if(!(noClearBtn))
                {
                    noClearBtn= permissions.canCancel();
                    if(noClearBtn)
                    {
                        int width= (int) getResources().getDimension(R.dimen.order_detailbtn_width);
                        int height= (int) getResources().getDimension(R.dimen.order_detailbtn_height);

                        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(width, height);
                        
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        cancelButton.setLayoutParams(params);
                    }
                }
                confirmTakeButton.setVisibility(View.GONE);
            }
            else
            {
                cancelButton.setVisibility(View.GONE);
            }

            // display confirmation of receipt button
            if(permissions.canConfirmReceipt())
            {
                // Confirming receipt replaces the pay section and the cancel button, even though
                // the blocks above may have shown them.
                confirmTakeButton.setVisibility(View.VISIBLE);
                payInfoLayout.setVisibility(View.GONE);
                paymoneyView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                gopayButton.setVisibility(View.GONE);
            }
            else
            {
                confirmTakeButton.setVisibility(View.GONE);
            }

            permissions.canEvaluate();

            // order-one-more hides the other buttons
            if(permissions.canOneMoreNote())
            {
                // The again-buy button is only ever hidden in this method. When one-more-note is
                // allowed it keeps whatever visibility it had, while the pay, cancel and confirm
                // controls are hidden.
                confirmTakeButton.setVisibility(View.GONE);
                payInfoLayout.setVisibility(View.GONE);
                paymoneyView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                gopayButton.setVisibility(View.GONE);
            }
            else
            {
                againBuyButton.setVisibility(View.GONE);
            }

            // display refund button
            if(permissions.canRefund())
            {
                serviceButton.setVisibility(View.VISIBLE);
            }
            else
            {
                serviceButton.setVisibility(View.GONE);
            }

            // Reorder hides every other bottom button, including again-buy. reorderButton is only
            // ever hidden in this method, so when reorder is allowed it keeps its current
            // visibility.
            if(permissions.canReOrder())
            {
                confirmTakeButton.setVisibility(View.GONE);
                payInfoLayout.setVisibility(View.GONE);
                paymoneyView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                gopayButton.setVisibility(View.GONE);
                againBuyButton.setVisibility(View.GONE);
            }
            else
            {
                reorderButton.setVisibility(View.GONE);
            }
        }
        else
        {
            bottomLine.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Used for the orderTypes without a delivery section. It hides the predicted time, disables
     * the status text so it does not open tracking, and swaps the top background image.
     */
    private void showStatusOnly(OutOrderDetail detail, View root)
    {
        predictDeliveryText.setVisibility(View.INVISIBLE);

        if(!TextUtils.isEmpty(detail.statusValue))
        {
            statusText.setText(detail.statusValue);
        }
        else
        {
            statusText.setText("");
        }
        
        statusText.setEnabled(false);
        statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        statusTips.setText(detail.prompt);
        ((ImageView) root.findViewById(R.id.orderdetail_status_topbg)).setImageResource(R.drawable.orderdetail_orderfood_topbg);
    }
    
    /**
     * Builds one promo or coupon row; the caller adds it to the group. The value is shown as a
     * negative yuan amount, for example "-" followed by the formatted value.
     */
    private View createPromoItemView(String name, String value)
    {
        Context context= getContext();
        LayoutInflater inflater= LayoutInflater.from(context);
        View view= inflater.inflate(R.layout.layout_order_detail_promo_coupon_item, null);
        TextView nameView= view.findViewById(R.id.orderdetail_promoitem_name);
        TextView valueView= view.findViewById(R.id.orderdetail_promoitem_value);
        
        nameView.setText(name);
        valueView.setText("-" + getString(R.string.yuan_symbol, value));
        
        return view;
    }
    
    private void showProducts(ViewGroup parent, OutOrderDetail detail, int count)
    {
        // Existing rows are removed first, since both showOrderDetail and the expand toggle
        // rebuild the list. An empty item list leaves it blank.
        parent.removeAllViewsInLayout();
        if(detail.isOrderItemsEmpty())
        {
            return;
        }
        
        List<OrderItem> items= detail.orderItems;
        // The count asked for is capped by the list size. For example, count 5 with 3 items draws
        // 3 rows and hides the third row's divider.
        int expectCount= Math.min(items.size(), count);

        for(int i= 0; i < expectCount; i++)
        {
            OrderItem item= items.get(i);
            View view= View.inflate(getContext(), R.layout.layout_order_productitem, null);

            EatImageView iconView= view.findViewById(R.id.order_product_icon);
            // Each row loads the product icon by product id and uses the same default drawable
            // while loading and on error.
            String iconUrl= ProductImageHelper.getOrderDetailProductIconUrl(item.productId);
            iconView.displayImageWithPlaceholderAndError
            (
                iconUrl, 
                R.drawable.icon_default_order,
                R.drawable.icon_default_order
            );

            TextView nameView= view.findViewById(R.id.order_product_name);
            TextView specView= view.findViewById(R.id.order_product_spec);
            TextView priceView= view.findViewById(R.id.order_product_price);
            TextView countView= view.findViewById(R.id.order_product_num);
            View seckillTagView = view.findViewById(R.id.order_product_seckilltag);
            
            nameView.setText(item.productTitle);
            specView.setText(item.productSaleAttribute);
            priceView.setText(getString(R.string.yuan_symbol, item.getPrice()));
            countView.setText("x " + item.getOrderCount());

            // promoType is checked for null before it is passed to isStatus10.
            if (item.promoType!= null && OrderStatusUtil.isStatus10(item.promoType))
                seckillTagView.setVisibility(View.VISIBLE);
            else seckillTagView.setVisibility(View.GONE);
            
            view.setOnClickListener(this);
            // The position is stored under the row-layout id, which is the key onClick reads back
            // to find the item.
            view.setTag(R.id.order_product_item_layout, i);
            
            parent.addView(view);
 
            // Only the last drawn row loses its bottom divider, so the list ends without a
            // trailing line.
            if(i == (expectCount - 1))
            {
                view.findViewById(R.id.order_product_line).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void showLoadError(Status status)
    {
        // Hides the content, the contact button and the bottom bar. The error view is then given
        // this fragment as its listener, so its action retries through onAction.
        phoneButton.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        bottomLine.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        
        statusView.showStatus(status, this);
    }
    
    @Override
    public final void onCancelSuccess()
    {
        // Pay and cancel are disabled instead of hidden, and the reason popup is closed if it was
        // ever created. The detail is not reloaded here.
        gopayButton.setEnabled(false);
        cancelButton.setEnabled(false);

        if(cancelReasonPicker != null)
        {
            cancelReasonPicker.hide();
        }
    }

    @Override
    public final void onConfirmSuccess()
    {
        // Prevents a second confirm request. The detail is not reloaded here.
        confirmTakeButton.setEnabled(false);
    }
    
    @Override
    public final void showLoading()
    {
        this.showLoadingDialog();
    }
    
    @Override
    public final void hideLoading()
    {
        this.hideLoadingDialog();
    }

    @Override
    protected final void releaseViews()
    {
        // Ends the presenter when the base fragment releases its views.
        presenter.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        logInfo(" onActivityResult " + requestCode + "," + resultCode + "," + data);
        // Only request code 10, used for the invoice form, reloads the detail, and only when the
        // result is RESULT_OK. Other request codes, such as the pay center's 10002, are only
        // logged.
        if((resultCode == Activity.RESULT_OK) && (10 == requestCode))
        {
            if(presenter != null)
            {
                presenter.loadOrderDetail();
            }
        }
    }
}
