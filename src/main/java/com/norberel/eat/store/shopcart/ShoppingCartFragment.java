/*
 * Shows the shopping cart and turns taps on it into cart operations run by a CartContract
 * presenter. onViewCreated builds the views, wires a CartPresenter and CartModelImpl to each other
 * and registers with EventBus. The presenter then calls back into showCart, showEmptyCart or
 * showError to choose which layout is shown. The editMode flag splits every count, check and
 * select-all action two ways: in edit mode changes are kept in the CartAdapter and sent as one
 * batch on Finish, otherwise each change goes to the presenter at once. EventBus events and
 * activity results trigger reloads through loadCart.
 */
package com.norberel.eat.store.shopcart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.norberel.base.BaseFragment;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Message;
import com.norberel.common.network.Status;
import com.norberel.common.util.NetworkUtils;
import com.norberel.common.util.ToastUtils;
import com.norberel.common.widget.recycler.WrapperAdapter;
import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.event.AgainSelectEvent;
import com.norberel.eat.global.event.GoShoppingEvent;
import com.norberel.eat.global.event.OrderSubmittedEvent;
import com.norberel.eat.global.event.StoreChangedEvent;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.global.image.DebouncedClickListener;
import com.norberel.eat.global.net.MessageHelper;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.location.locate.LocationEntryBar;
import com.norberel.eat.location.manager.BDLocationManager;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.store.cart.OrderStatusUtil;
import com.norberel.eat.store.domain.InUpdateCartNum;
import com.norberel.eat.store.domain.SCartListData;
import com.norberel.eat.store.params.ProductDetailParams;
import com.norberel.eat.store.params.StoreNavigator;
import com.norberel.eat.widget.dialog.SingleButtonDialog;
import com.norberel.eat.widget.dialog.TwoButtonDialog;
import com.norberel.eat.widget.smartrefresh.EatHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener, BDLocationManager.LocationCallback, CartContract.CartView, CartAdapter.OnCheckedListener, CartAdapter.OnItemActionListener {
    private View rootView;
    private View topLayout;
    private TextView topCheckText;
    private TextView addrInfoText;
    private TextView addrGotoText;

    /**
     * Wraps cartAdapter so that showCart can add a header row when every item is an exception and
     * remove it when that state ends.
     */
    private WrapperAdapter wrapperAdapter;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private View bottomLayout;
    private TextView totalMoneyText;
    private TextView expressTipsText;
    private TextView calcTipText;
    private TextView payButton;
    private CheckBox checkAllBox;
    private TextView deleteText;

    private View expLayout;
    private View emptyLayout;
    private View expToShoppingView;
    private View expToLoginView;

    private TextView editButton;
    
    private EmptyView errorView;
    private View locationView;
    private LocationEntryBar locationDialog;
    
    /**
     * Both flags come from the fragment arguments and stay false when no arguments are given;
     * fullscreen changes how the go-shopping actions leave the cart.
     */
    private boolean showBack = false;
    private boolean fullscreen = false;
    
    /**
     * The dialogs are created lazily on first use and then reused, so their click listeners are
     * set again on each use to capture the current item.
     */
    EditNumDialog countDialog;
    SingleButtonDialog countTipDialog;

    CartAdapter cartAdapter;
    TwoButtonDialog noLocationDialog;
    TwoButtonDialog deleteDialog;
    
    /**
     * Set through onResult during onViewCreated; every handler below assumes it is non-null, so
     * they must not run before the view is created.
     */
    CartContract.ShoppingCartPresenter presenter;
    
    /**
     * Read by click handlers, dialogs and showCart to choose between local edits and immediate
     * presenter calls. It is reset in showEmptyCart, showError, onCountsUpdated,
     * eventAgainSelect and the Finish-with-no-changes path.
     */
    boolean editMode = false;
    
    /**
     * Only stores the presenter; onViewCreated calls it before attachView so the field is set
     * before the presenter can call back.
     */
    @Override
    public final void onResult(CartContract.ShoppingCartPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_shopcart, parent, false);
    }

    /**
     * Builds and binds all views, then wires the presenter; the views must exist before
     * cartPresenter.create(), because the presenter may call showCart and friends, which touch
     * them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        
        //获取入参
        Bundle bundle = getArguments();
        // Missing arguments leave showBack and fullscreen at false, so the back arrow is hidden
        // and go-shopping posts a GoShoppingEvent.
        if (bundle != null) {
            showBack = bundle.getBoolean("isShowback");
            fullscreen = bundle.getBoolean("isFullscreen");
        }
        
        //初始化Header
        final View headerRoot = rootView;
        TextView headerTitle = headerRoot.findViewById(R.id.header_title);
        headerTitle.setText(R.string.shoppingcart);
        View headerBack = headerRoot.findViewById(R.id.header_back);
        editButton = headerRoot.findViewById(R.id.header_right_action);
        // The back arrow shows only when the caller asked for it. The edit button stays hidden
        // until cart data arrives in showCart.
        headerBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        editButton.setVisibility(View.GONE);
        editButton.setText(R.string.edit);
        editButton.setOnClickListener(this);
        
        //初始化Views
        recyclerView = (RecyclerView) rootView.findViewById(R.id.scart_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cartAdapter = new CartAdapter(getContext());
        wrapperAdapter = new WrapperAdapter(cartAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        // The adapter reports checkbox changes and item taps back to this fragment through
        // onCheckedChanged, onItemClick and onItemLongClick.
        cartAdapter.checkListener = this;
        cartAdapter.itemActionListener = this;

        topLayout = rootView.findViewById(R.id.scart_top_layout);
        topCheckText = rootView.findViewById(R.id.scart_top_checkbox);
        
        addrInfoText = rootView.findViewById(R.id.scart_addr_info);
        addrGotoText = rootView.findViewById(R.id.scart_addr_goto);
        
        refreshLayout = rootView.findViewById(R.id.scart_refreshlayout);
        EatHeader eatHeader = new EatHeader(getContext());
        eatHeader.setAnimResId(R.drawable.refresh_anim);
        eatHeader.setDelayTime(0);
        refreshLayout.setRefreshHeader(eatHeader);
        // Load-more is off because the cart is loaded in one request, and content is disabled
        // while refreshing so list taps cannot reach the adapter mid-reload.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setDisableContentWhenRefresh(true);
        
        bottomLayout = rootView.findViewById(R.id.scart_bottom_layout);
        totalMoneyText = rootView.findViewById(R.id.scart_totalmoney);
        expressTipsText = rootView.findViewById(R.id.scart_expresscharge_tips);
        calcTipText = rootView.findViewById(R.id.scart_calc_tipinfo);
        payButton = rootView.findViewById(R.id.scart_paybill);
        checkAllBox = rootView.findViewById(R.id.scart_bottom_checkall);
        deleteText = rootView.findViewById(R.id.scart_edit_delete);
        
        expLayout = rootView.findViewById(R.id.scart_explayout);
        emptyLayout = rootView.findViewById(R.id.scart_empty_layout);
        expToShoppingView = rootView.findViewById(R.id.scart_exp_toshopping);
        expToLoginView = rootView.findViewById(R.id.scart_exp_tologin);
        
        View mErrorView = rootView.findViewById(R.id.scart_error_layout);
        errorView = new EmptyView(getContext(), mErrorView);

        locationView = rootView.findViewById(R.id.scart_location);
        
        //Set Listeners
        expToShoppingView.setOnClickListener(this);
        expToLoginView.setOnClickListener(this);
        addrGotoText.setOnClickListener(this);
        checkAllBox.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Debounced so rapid taps on the pay button call presenter.startCheckout only once.
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick() {
                presenter.startCheckout();
            }
        });
        
        //Present
        CartContract.ShoppingCartPresenter cartPresenter = new CartPresenter(getActivity());
        // The presenter and model reference each other: attachView gives the presenter this view,
        // setModel gives it the model, accept hands the presenter back to the model, and create()
        // starts it last, once all links exist; EventBus registration follows, and releaseViews
        // undoes it.
        CartContract.CartModel cartModel = new CartModelImpl();
        onResult(cartPresenter);
        cartPresenter.attachView(this);
        cartPresenter.setModel(cartModel);
        cartModel.accept(cartPresenter);
        cartPresenter.create();

        //Register EventBuses
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        logInfo(" onResume ");
        
        // Inside MainActivity the cart is resumed only when isVisible() is true; under any other
        // host activity it always resumes.
        FragmentActivity activity = getActivity();
        boolean isVisible = true;
        if (activity != null && activity.getClass() == MainActivity.class) {
            isVisible = isVisible();
        }
        if (isVisible && presenter != null) {
            presenter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Routes all plain clicks set with setOnClickListener(this), including the two buttons in
        // the all-exception header that showCart inflates.
        switch (v.getId()) {
        case R.id.scart_bottom_checkall:
            // The box has already toggled itself when onClick fires, so isChecked gives the new
            // state.
            CheckBox box = (CheckBox)v;
            boolean checked = box.isChecked();
            logInfo(" onClick isChecked " + checked);
            // In edit mode select-all only changes the adapter's local selection and the delete
            // button; outside it, the checked state goes to presenter.setAllItemsChecked.
            if (editMode) {
                checkAllBox.setChecked(checked);
                cartAdapter.selectAll(checked);
                updateDeleteState(cartAdapter.selectedItems);
            } else {
                presenter.setAllItemsChecked(checked);
            }
            break;
        case R.id.scart_addr_goto:
            trackEvent("CartClickAddress");
            // With an address already chosen the selection screen opens at once; otherwise a
            // dialog asks first, and its right button opens the same screen.
            if (StoreSelection.getInstance().hasAddress()) {
                StartModules.startSelectAddr(getActivity(), 9, 7);
            } else {
                // The dialog text and listener are set on each click, not only at creation, so the
                // reused instance always shows this prompt.
                if (noLocationDialog == null) {
                    noLocationDialog = new TwoButtonDialog(getActivity());
                }
                noLocationDialog.setContentResource(R.string.location_noloc_tips);
                noLocationDialog.setLeftText(R.string.temp_noselect);
                noLocationDialog.setRightText(R.string.select_location);
                noLocationDialog.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noLocationDialog.dismiss();
                        StartModules.startSelectAddr(getActivity(), 9, 7);
                    }
                });
                noLocationDialog.show();
            }
            break;
        //To go to the Shopping page
        case R.id.scart_exp_toshopping:
        case R.id.scart_toptips_action:
            // In fullscreen the cart is closed and the main screen started; otherwise a
            // GoShoppingEvent is posted for whatever subscribes to it.
            if (fullscreen) {
                popBackStackOrFinish();
                StartModules.startMain(getActivity());
            } else {
                EventBus.getDefault().post(new GoShoppingEvent());
            }
            break;
        //Delete the selected cart-items!
        case R.id.scart_edit_delete:
            List<SCartListData.SCartItem> selectedItems = cartAdapter.selectedItems;
            // A null or empty selection shows a toast and opens no dialog.
            if (selectedItems == null || selectedItems.isEmpty()) {
                ToastUtils.showToast(getContext(), R.string.noselect_product);
            } else {
                // Content and button text are set only at creation, because they never change;
                // onItemLongClick shares this same dialog.
                if (deleteDialog == null) {
                    deleteDialog = new TwoButtonDialog(getContext());
                    deleteDialog.setRightText(R.string.ok);
                    deleteDialog.setContent(getString(R.string.delete_product_tips));
                }
                // The listener is replaced on each click so it captures the current selectedItems
                // list; debouncing keeps a double tap from sending two delete requests.
                deleteDialog.setRightClickListener(new DebouncedClickListener() {
                    @Override
                    public final void onDebouncedClick() {
                        deleteDialog.dismiss();
                        // The selection is copied to an array because presenter.deleteItems takes
                        // the items as varargs.
                        SCartListData.SCartItem[] items = new SCartListData.SCartItem[selectedItems.size()];
                        selectedItems.toArray(items);
                        presenter.deleteItems(items);
                    }
                });
                deleteDialog.show();
            }
            break;
        case R.id.scart_toptips_tologin:
        case R.id.scart_exp_tologin:
            // The request code 1 passed here is the value onActivityResult checks to reload the
            // cart after login.
            StartModules.startLogin(getActivity(), 1, -1, getClass().getSimpleName());
            break;
        //Enter/Exit Edit Mode
        case R.id.header_right_action:
            // Finish with no pending count changes leaves edit mode at once. With pending changes
            // they are sent as one batch and editMode stays true here. It is cleared when the
            // presenter calls onCountsUpdated or showError.
            if (editMode) {
                Map<Long, InUpdateCartNum.UpdateCartNumItem> updatedCounts = cartAdapter.updatedCounts;
                if (updatedCounts == null || updatedCounts.isEmpty()) {
                    logInfo(" clickEditOrFinishBtn editItems.isEmpty ");
                    editMode = false;
                    exitEditMode();
                } else {
                    // Every pending count change is sent in one presenter call, in the order of
                    // the map's values.
                    InUpdateCartNum.UpdateCartNumItem[] countItems = new InUpdateCartNum.UpdateCartNumItem[updatedCounts.size()];
                    updatedCounts.values().toArray(countItems);
                    presenter.updateItemCounts(countItems);
                }
            } else {
                editMode = true;
                enterEditMode();
            }
            break;
        }
    }

    /**
     * Pull-to-refresh passes true to loadCart; every other reload goes through the private
     * loadCart, which passes false.
     */
    @Override
    public final void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout arg0) {
        presenter.loadCart(true);
    }

    /**
     * Clears the check-all box and hides the pay and price views, leaving delete as the only
     * bottom action; delete starts disabled unless the adapter already holds a selection.
     */
    private void enterEditMode() {
        checkAllBox.setChecked(false);
        checkAllBox.setEnabled(true);
        cartAdapter.setEditMode(true);
        editButton.setText(R.string.finish);
        deleteText.setVisibility(View.VISIBLE);
        updateDeleteState(cartAdapter.selectedItems);
        payButton.setVisibility(View.GONE);
        totalMoneyText.setVisibility(View.GONE);
        expressTipsText.setVisibility(View.GONE);
        calcTipText.setVisibility(View.GONE);
    }
    
    /**
     * Restores the normal bottom bar from cartAdapter.cartData, so cartData must already be set;
     * showCart sets it before calling here, and the edit button that leads here is shown only by
     * showCart.
     */
    private void exitEditMode() {
        editButton.setText(R.string.edit);
        deleteText.setVisibility(View.GONE);
        payButton.setVisibility(View.VISIBLE);
        totalMoneyText.setVisibility(View.VISIBLE);
        calcTipText.setVisibility(View.VISIBLE);
        cartAdapter.setEditMode(false);
        SCartListData listData = cartAdapter.cartData;
        
        updateExpressTips(listData.isFreePostage());
        
        // When every item is an exception, check-all and pay are disabled and check-all is
        // cleared; otherwise check-all follows isCheckedAll, and pay also needs hasBuyProduct.
        boolean isAllExcption = listData.isAllExcption;
        checkAllBox.setEnabled(!isAllExcption);
        checkAllBox.setChecked(!isAllExcption && listData.isCheckedAll);
        payButton.setEnabled(!isAllExcption && listData.hasBuyProduct());
    }

    /**
     * In edit mode a tick only updates the adapter's local selection list; outside it, each change
     * goes to the presenter by itemId.
     */
    @Override
    public final void onCheckedChanged(int position, SCartListData.SCartItem item, boolean checked) {
        logInfo(" onItemCheckedChanged "+position+","+checked);
        if (editMode) {
            // The list is created lazily on the first tick, since the adapter may hold null until
            // then.
            if (cartAdapter.selectedItems == null) {
                cartAdapter.selectedItems = new ArrayList<>();
            }
            if (checked) {
                cartAdapter.selectedItems.add(item);
            } else {
                cartAdapter.selectedItems.remove(item);
            }
            cartAdapter.notifyDataSetChanged();
            List<SCartListData.SCartItem> checkedItems = cartAdapter.selectedItems;
            // The box is ticked only when the selection size equals the adapter's item count; for
            // example 3 selected out of 4 clears it and 4 of 4 sets it.
            if (checkedItems == null || checkedItems.size() != cartAdapter.getItemCount()) {
                checkAllBox.setChecked(false);
            } else if (checkedItems.size() == cartAdapter.getItemCount()) {
                checkAllBox.setChecked(true);
            }
            updateDeleteState(checkedItems);
        } else {
            presenter.setItemChecked(item.itemId, checked);
        }
    }

    /**
     * Enables delete only when at least one item is selected; null and empty both disable it.
     */
    private void updateDeleteState(List<SCartListData.SCartItem> checkedItems) {
        if (checkedItems == null || checkedItems.isEmpty()) {
            deleteText.setEnabled(false);
        } else {
            deleteText.setEnabled(true);
        }
    }
    
    /**
     * Dispatches taps on promo header rows and on cart rows; for cart rows the tapped child view's
     * id decides the action.
     */
    @Override
    public final void onItemClick(final int position, SCartListData.BaseSCartItem item, View itemView0) {
        if (item == null) {
            logError(" onItemClick tItem == null ");
            return;
        }
        // A promo tap either opens the promo product list directly or first shows a dialog listing
        // the promo's steps.
        if (item.isPromoItem()) {
            SCartListData.PromoInfo promoInfo = (SCartListData.PromoInfo)item;
            int toPath = promoInfo.promoType;
            // Promo types for which OrderStatusUtil.isStatus7To9 holds do nothing on tap.
            if (OrderStatusUtil.isStatus7To9(toPath)) {
                return;
            }
            trackEventWithAttrs("CartPromo", "Click",
                    "Promo", promoInfo.getPromoStepText());
            
            List<SCartListData.PromoStep> stepList = promoInfo.multiStepTagList;
            // With no step list, or with the last step already chosen, there is no detail to show,
            // so the promo product list opens straight away.
            if (stepList == null || stepList.isEmpty() || stepList.get(stepList.size()-1).isChosen) {
                startPromoList(promoInfo);
                return;
            }
            
            //显示多等级促销活动的详情对话框
            FragmentActivity activity = getActivity();
            // A new detail dialog is built on each tap, not reused, and all step rows are inflated
            // with its context.
            final PromoDetailDialog detailDialog = new PromoDetailDialog(activity);
            final Context context = detailDialog.getContext();
            
            String totalPriceTips = context.getString(R.string.promos_product_totalprice_tips, promoInfo.getPromoAmount());
            SpannableString spannableString = new SpannableString(totalPriceTips);
            // The first 11 characters are drawn at 13sp and the rest at 16sp; for a 20-character
            // tip, indices 0 to 10 are small and 11 to 19 are large.
            spannableString.setSpan(new AbsoluteSizeSpan(13, true), 0, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), 11, totalPriceTips.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            detailDialog.totalPriceTips.setText(spannableString);
            
            //构造促销等级列表
            detailDialog.detailLayout.removeAllViewsInLayout();
            // The layout is cleared just before this so that rows are built fresh; a null or empty
            // detail list leaves the dialog with no rows.
            List<SCartListData.PromoDiffValueStep> detailList = promoInfo.multiStepDetail;
            if (detailList != null && !detailList.isEmpty()) {
                final int promoType = promoInfo.promoType;
                final int itemCount = detailList.size();
                for (int i = 0; i < itemCount; i++) {
                    final SCartListData.PromoDiffValueStep diffStep = detailList.get(i);
                    
                    View rootView = View.inflate(context, R.layout.dialog_scart_promo_item, null);
                    TextView itemText = rootView.findViewById(R.id.scart_promo_item_tips);
                    View line = rootView.findViewById(R.id.scart_promo_item_line);
                    
                    String needPrice = diffStep.getNeedPrice();
                    String canBenefit = diffStep.getCanBenefit();
                    // The row text depends on the promo type group and on whether the step needs
                    // another purchase; types outside both groups keep the inflated row's default
                    // text.
                    if (OrderStatusUtil.isStatus3Or4(promoType)) {
                        if (!diffStep.isNeedBuyAgain()) {
                            String hlTips0 = context.getString(R.string.add_item_tip_11, needPrice, canBenefit);
                            CharSequence hlContent0 = PromoDetailDialog.buildHighlightText(context, hlTips0, needPrice, canBenefit, 2);
                            itemText.setText(hlContent0);
                        } else {
                            String hlTips0 = context.getString(R.string.add_item_tip_21, needPrice, canBenefit);
                            CharSequence hlContent0 = PromoDetailDialog.buildHighlightText(context, hlTips0, needPrice, canBenefit, 3);
                            itemText.setText(hlContent0);
                        }
                    } else if (OrderStatusUtil.isStatus5Or6(promoType)) {
                        if (!diffStep.isNeedBuyAgain()) {
                            String hlTips1 = context.getString(R.string.add_item_tip_12, needPrice, canBenefit);
                            CharSequence hlContent1 = PromoDetailDialog.buildHighlightText(context, hlTips1, needPrice, canBenefit, 2);
                            itemText.setText(hlContent1);
                        } else {
                            String hlTips0 = context.getString(R.string.add_item_tip_22, needPrice, canBenefit);
                            CharSequence hlContent0 = PromoDetailDialog.buildHighlightText(context, hlTips0, needPrice, canBenefit, 3);
                            itemText.setText(hlContent0);
                        }
                    }
                    
                    // A row is marked selected when its step needs no further purchase, so the
                    // layout can style reached steps differently.
                    rootView.setSelected(!diffStep.isNeedBuyAgain());
                    
                    // The divider is hidden under the last row only; with three steps, rows 0 and
                    // 1 show it and row 2 does not.
                    if (i == itemCount-1)
                        line.setVisibility(View.GONE);
                    else
                        line.setVisibility(View.VISIBLE);
                    
                    detailDialog.detailLayout.addView(rootView);
                }
            }
            
            //为对话框中的按钮添加点击响应事件
            View.OnClickListener confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.dismiss();
                    startPromoList(promoInfo);
                }
            };
            
            // The dialog's add button closes it and opens the same promo product list as the
            // direct path.
            detailDialog.addItemButton.setOnClickListener(confirmListener);
            detailDialog.show();
        } else if(item.isCartItem()) {
            // For cart rows the id of the tapped child view picks the action: count editing,
            // product detail, or the minus and plus buttons.
            final SCartListData.SCartItem cartItem = (SCartListData.SCartItem)item;
            
            final int itemId = itemView0.getId();
            if (itemId == R.id.scart_item_count) {//修改数量
                logInfo(" onItemClick count, "+position);
                // The count dialog is reused, so the right-button listener is set again below to
                // bind this tap's cartItem.
                if (countDialog == null) {
                    FragmentActivity activity = getActivity();
                    countDialog = new EditNumDialog(activity);
                }
                countDialog.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int viewId = view.getId();
                        if (viewId == R.id.dialog_rightbtn) {
                            //Update the item count!
                            int editNum = 0;
                            // Text that cannot be parsed falls back to the current count, which
                            // the check below then treats as no change.
                            try {
                                editNum = countDialog.getCount(); //It maybe invalid string!
                            } catch (Exception e){
                                e.printStackTrace();
                                editNum = cartItem.count;
                            }
                            logInfo(" clickItemUpdateNum , editNum = "+editNum+", salesInventory = "+cartItem.salesInventory);
                            // A count of zero or less, or one equal to the current count, closes
                            // the dialog without any request; for example count 3 and input 3 just
                            // dismisses.
                            if (editNum <= 0 || editNum == cartItem.count) {
                                countDialog.hideKeyboardAndDismiss();
                                return;
                            }
                            
                            // The upper limit is stock capped at 99: stock 150 gives 99, so input
                            // 120 toasts 99; stock 5 with input 7 toasts 5 and keeps the dialog
                            // open.
                            int salesInventory = Math.min((int)cartItem.salesInventory, 99);
                            if (editNum > salesInventory) {
                                ToastUtils.showToast(getContext(), getString(R.string.cart_maxupdatenum_tips, String.valueOf(salesInventory)));
                                return;
                            }
                            
                            // In edit mode the new count is recorded locally and the dialog closes
                            // at once; otherwise the dialog stays until onCountsUpdated or
                            // showError dismisses it.
                            if (editMode) {
                                cartAdapter.updateItemCount(cartItem.itemId, editNum);
                                countDialog.hideKeyboardAndDismiss();
                            } else {
                                presenter.updateItemCounts(new InUpdateCartNum.UpdateCartNumItem(cartItem.itemId, editNum));
                            }
                        }
                    }
                });
                
                // Asks for the soft keyboard to show at once so the count can be typed.
                Window window = countDialog.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                countDialog.show();
                
                //To bind and update data based on the latest states!
                int itemCount = cartItem.count;
                int salesInventory = (int)cartItem.salesInventory;
                // The dialog is filled after show() so the field takes focus and its whole text is
                // selected; minus is enabled only above 1 and plus only while stock exceeds the
                // count, so count 5 with stock 5 disables plus.
                countDialog.countEdit.setFocusable(true);
                countDialog.countEdit.setFocusableInTouchMode(true);
                countDialog.countEdit.requestFocus();
                countDialog.countEdit.setText(String.valueOf(itemCount));
                countDialog.countEdit.setSelectAllOnFocus(true);
                Selection.selectAll(countDialog.countEdit.getText());
                countDialog.subButton.setEnabled(itemCount > 1);
                countDialog.addButton.setEnabled(salesInventory > itemCount);
                countDialog.addButton.setSelected(salesInventory > itemCount);
            } else if(itemId == R.id.scart_item_image || itemId == R.id.scart_item_name
                    || itemId == R.id.scart_item_spec || itemId == R.id.scart_item_price_layout) {   
                //go to product detail!
                logInfo(" onItemClick "+cartItem.productId);
                // A CART path node is added only when the tracker holds no paths, so an existing
                // path is not overwritten before the product detail opens.
                PathTracker tracker = PathTracker.getInstance();
                if (tracker.paths == null || tracker.paths.isEmpty()) {
                    tracker.addPath(new PathNode(getClass(), "CART", new Object[0]));
                }
                ProductDetailParams params = new ProductDetailParams(HostConfig.getCurrentStoreId(), cartItem.productId);
                StoreNavigator.openProductDetail(getActivity(), params, StartModules.REQUESTCODE_NORESULT);
            } else {
                // In edit mode the count starts from the adapter's displayed value, which includes
                // unsent local changes, not from the server count.
                int currentCount = cartItem.count;
                if (editMode) {
                    currentCount = cartAdapter.getDisplayCount(cartItem);
                }
                
                // The minus step is checked against stock: count 8 with stock 5 gives 7, which is
                // still above 5, so a dialog explains the limit and its button sets the count to
                // 5.
                if (itemId == R.id.scart_item_sub) { //count--
                    logInfo(" onItemClick sub, "+position);
                    currentCount --;
                    final int salesInventory = (int)cartItem.salesInventory;
                    if (currentCount > salesInventory) {
                        if (countTipDialog == null) {
                            FragmentActivity activity = getActivity();
                            countTipDialog = new SingleButtonDialog(activity);
                        }
                        countTipDialog.setContent(getString(R.string.updatecount_tips, String.valueOf(salesInventory)));
                        countTipDialog.setButtonText(R.string.ok);
                        // In edit mode the listener closes the dialog itself; otherwise it stays
                        // open until onCountsUpdated or showError dismisses it after the request.
                        countTipDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (editMode) {
                                    countTipDialog.dismiss();
                                }
                                updateItemCount(cartItem, itemView0, salesInventory);
                            }
                        });
                        countTipDialog.show();
                    } else {
                        updateItemCount(cartItem, itemView0, currentCount);
                    }
                    
                } else if(itemId == R.id.scart_item_add) { //count++
                    logInfo(" onItemClick add, "+position);
                    currentCount ++;
                    // Stock below 99 and stock of 99 or more each have their own limit toast; the
                    // capped check that follows then decides whether the new count is applied.
                    if (cartItem.salesInventory < 99) {
                        if (currentCount > cartItem.salesInventory) {
                            ToastUtils.showToast(getContext(), R.string.scart_mostbuy_tips);
                        }
                    } else {
                        if (currentCount > 99) {
                            ToastUtils.showToast(getContext(), getString(R.string.cart_maxupdatenum_tips, "99"));
                        }
                    }
                    
                    // The plus step is refused above min(stock, 99): stock 3 with count 3 gives 4
                    // and only toasts, while stock 200 allows up to 99.
                    int salesInventory = Math.min((int)cartItem.salesInventory, 99);
                    if (currentCount > salesInventory) {
                        ToastUtils.showToast(getContext(), getString(R.string.cart_maxupdatenum_tips, String.valueOf(salesInventory)));
                    } else {
                        // In edit mode the count TextView is found through the tapped button's
                        // parent and updated at once along with the adapter's pending map;
                        // otherwise the change is sent straight away.
                        if (editMode) {
                            View parentView = (View)itemView0.getParent();
                            TextView countView = parentView.findViewById(R.id.scart_item_count);
                            countView.setText(String.valueOf(currentCount));
                            cartAdapter.updateItemCount(cartItem.itemId, currentCount);
                        } else {
                            presenter.updateItemCounts(new InUpdateCartNum.UpdateCartNumItem(cartItem.itemId, currentCount));
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the promo product list for promoId with the no-result request code, so nothing comes
     * back through onActivityResult.
     */
    private void startPromoList(SCartListData.PromoInfo promoInfo) {
        StartModules.startPromoProductList(getActivity(), promoInfo.promoId,
                StartModules.REQUESTCODE_NORESULT);
    }

    /**
     * Applies a count chosen by the minus path: edit mode updates the row view and the pending
     * map, while normal mode sends the count only if it is within stock; for example stock 5 sends
     * 5 but not 6.
     */
    private void updateItemCount(SCartListData.SCartItem cartItem, View itemView0, int editNum) {
        if (editMode) {
            View parentView = (View)itemView0.getParent();
            TextView countView = parentView.findViewById(R.id.scart_item_count);
            countView.setText(String.valueOf(editNum));
            cartAdapter.updateItemCount(cartItem.itemId, editNum);
        } else if (!(editNum > cartItem.salesInventory)) {
            presenter.updateItemCounts(new InUpdateCartNum.UpdateCartNumItem(cartItem.itemId, editNum));
        }
    }
    
    /**
     * Long-pressing a cart row offers to delete that single item through the shared delete dialog;
     * promo rows are ignored.
     */
    @Override
    public final void onItemLongClick(SCartListData.BaseSCartItem item) {
        if (item.isCartItem()) {
            final SCartListData.SCartItem tItem = (SCartListData.SCartItem)item;
            if (deleteDialog == null) {
                deleteDialog = new TwoButtonDialog(getActivity());
                deleteDialog.setRightText(R.string.ok);
                deleteDialog.setContent(getString(R.string.delete_product_tips));
            }
            // The listener is set after show() and replaces any left by a multi-item delete, so
            // the confirm button deletes only tItem.
            deleteDialog.show();
            deleteDialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    presenter.deleteItems(tItem);
                }
            });
        }
    }

    /**
     * Main presenter callback for loaded data: it swaps in the new data, refreshes the header,
     * store and address text, re-applies the current edit mode and rebuilds the price and pay
     * texts.
     */
    @Override
    public final void showCart(SCartListData bData) {
        // Results that arrive while the fragment has no activity are dropped.
        if (getActivity() != null) {
            if (refreshLayout.isRefreshing())
                refreshLayout.finishRefresh();

            // rootView is normally set in onViewCreated; getView() is a fallback if it is still
            // null.
            if (rootView == null)
                rootView = getView();
            
            rootView.findViewById(R.id.scart_line1).setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            expLayout.setVisibility(View.GONE);
            errorView.hide();
            
            // cartData must be set before exitEditMode or enterEditMode runs below, since
            // exitEditMode reads it.
            cartAdapter.cartData = bData;
            cartAdapter.notifyDataSetChanged();

            //Update store and address info!
            topCheckText.setText(StoreSelection.getInstance().storeName);
            addrInfoText.setText(bData.deliveryTimeStr);
            String address = StoreSelection.getInstance().address;
            // Without an address the goto text is emptied and shows only a trailing icon; with one
            // it shows the address after a leading location icon.
            if (!StoreSelection.getInstance().hasAddress()) {
                addrGotoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cart_what, 0);
                addrGotoText.setText("");
            } else {
                addrGotoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.location_blue, 0, 0, 0);
                addrGotoText.setText(address);
            }
            
            int checkoutCount = bData.checkoutCount;
            // When every item is an exception the top bar, bottom bar and edit button are hidden,
            // and a header row offers shopping and, for guests only, login; its clicks go to
            // onClick.
            if (bData.isAllExcption) {
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                
                // A new header is inflated on each such load and handed to setHeaderView.
                View headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_shopcart_header_emptylayout, null);
                View toShoppingView = headerView.findViewById(R.id.scart_toptips_action);
                View toLoginView = headerView.findViewById(R.id.scart_toptips_tologin);
                if (User.getInstance().isLogin()) {
                    toLoginView.setVisibility(View.GONE);
                } else {
                    toLoginView.setVisibility(View.VISIBLE);
                }
                toShoppingView.setOnClickListener(this);
                toLoginView.setOnClickListener(this);
                
                wrapperAdapter.setHeaderView(headerView);
            } else {
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);

                // Any header left from an earlier all-exception load is removed once valid items
                // return.
                if (wrapperAdapter.hasHeader()) {
                    wrapperAdapter.removeHeaderView();
                }
            }
            // Edit mode survives a reload, so the bottom bar is rebuilt to match the current flag.
            if (editMode) {
                enterEditMode();
            } else {
                exitEditMode();
            }

            String totalPrice = bData.totalPrice;
            String realDiscPrice = bData.benefitPrice;
            float benefitPrice = bData.getFloatBenefitPrice();
            String postageCharge = bData.getRemainPriceForPostage(); 
            boolean freePostage = bData.isFreePostage();
            
            // The first three characters of the total text are gray at 13sp and the rest red at
            // 18sp, which sets the amount apart from its prefix.
            SpannableString mStr = new SpannableString(getString(R.string.scart_totalmoney, totalPrice));
            mStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStr.setSpan(new AbsoluteSizeSpan(13,true), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_d42a1d)), 3, mStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStr.setSpan(new AbsoluteSizeSpan(18,true), 3, mStr.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            totalMoneyText.setText(mStr);

            updateExpressTips(freePostage);
            
            // Four tip texts: with a benefit above zero it shows the discount, plus the amount
            // still needed for free postage unless postage is already free; with no benefit it
            // shows only the postage state.
            if (benefitPrice > 0) {
                if (freePostage) {
                    calcTipText.setText(getString(R.string.scart_calc_tipinfo_fp, realDiscPrice));
                } else {
                    calcTipText.setText(getString(R.string.scart_calc_tipinfo, realDiscPrice, postageCharge));
                }
            } else {
                if (freePostage) {
                    calcTipText.setText(getString(R.string.free_postage));
                } else {
                    calcTipText.setText(getString(R.string.insufficient_postage, postageCharge));
                }
            }

            // The pay button count is capped for display: 120 shows 99+, while 99 shows 99.
            String checkoutInfo = String.valueOf(checkoutCount);
            if (checkoutCount > 99) {
                checkoutInfo = "99+";
            }
            payButton.setText(getString(R.string.paybill_num, checkoutInfo));
        }
    }

    /**
     * The express-charge tip is hidden when postage is free and shown with its fixed text
     * otherwise.
     */
    private void updateExpressTips(boolean freePostage) {
        if(freePostage) {
            expressTipsText.setVisibility(View.GONE);
        } else {
            expressTipsText.setVisibility(View.VISIBLE);
            expressTipsText.setText(getString(R.string.scart_express_tips));
        }
    }

    /**
     * Leaves edit mode and swaps the list and bars for the empty layout; the login button shows
     * only to users who are not logged in.
     */
    @Override
    public final void showEmptyCart() {
        editMode = false;
        if (refreshLayout.isRefreshing())
            refreshLayout.finishRefresh();

        if (rootView == null)
            rootView = getView();

        editButton.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.scart_line1).setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        expLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        errorView.hide();
        
        // Login state is read at each call, so the button matches the state after a login.
        boolean isLogin = User.getInstance().isLogin();
        if (!isLogin) {
            expToLoginView.setVisibility(View.VISIBLE);
        } else {
            expToLoginView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves edit mode, hides the cart content, shows the status in the error view and closes any
     * open count, count-tip or delete dialog, since their pending actions no longer apply.
     */
    @Override
    public final void showError(Status status) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        
        editMode = false;
        
        if (refreshLayout.isRefreshing())
            refreshLayout.finishRefresh();
        
        String errorInfo;
        if (status.isNoNet()) {
            errorInfo = getString(R.string.nonet_tip);
        } else if (status.isResponseFailed()) {
            errorInfo = getString(R.string.clickrefresh_tips);
        } else {
            errorInfo = status.getFirstMsg();
            if (TextUtils.isEmpty(errorInfo)) {
                errorInfo = getString(R.string.get_scart_failed);
            }
            errorInfo += " [" + status.code + "]";
        }

        if (rootView == null)
            rootView = getView();
        
        editButton.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.scart_line1).setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        expLayout.setVisibility(View.VISIBLE);
        errorView.reset();
        errorView.setImageTopMargin(0);
        // The retry action reloads in both branches; with no store selected it first shows the
        // location bar if one was created.
        errorView.showStatus(status, new EmptyView.ActionListener() {
            @Override
            public void onAction() {
                //Reload depending on the current status!
                if (StoreSelection.getInstance().isStoreSelected()) {
                    reloadAfterAddress();
                } else {
                    if (locationDialog != null)
                        locationDialog.show();
                    reloadAfterAddress();
                }
            }
        });
        
        if (countDialog != null)
            countDialog.hideKeyboardAndDismiss();
        
        if (deleteDialog != null)
            deleteDialog.dismiss();
        
        if (countTipDialog != null)
            countTipDialog.dismiss();
    }
    
    /**
     * Hides the error and empty layouts before the reload, and the presenter's next callback
     * chooses what to show.
     */
    private void reloadAfterAddress() {
        errorView.hide();
        emptyLayout.setVisibility(View.GONE);
        loadCart();
    }

    /**
     * Called after counts were saved: a batch sent by Finish leaves edit mode here, and any count
     * dialog kept open during the request is closed.
     */
    @Override
    public final void onCountsUpdated() {
        if (editMode) {
            editMode = false;
            exitEditMode();
        }
        if (countDialog != null)
            countDialog.hideKeyboardAndDismiss();
        if (countTipDialog != null)
            countTipDialog.dismiss();
    }

    /**
     * Uses the status's first message, converted by MessageHelper, as the toast, and falls back to
     * a generic failure text when there is none or it converts to empty.
     */
    @Override
    public final void showCountUpdateFailed(Status status) {
        String errorInfo = "";
        Message retMsg = status.getFirstMessage();
        if (retMsg != null) {
            errorInfo = MessageHelper.convertMessage(retMsg);
        }
        if (TextUtils.isEmpty(errorInfo)) {
            errorInfo = getString(R.string.updatecartcount_failed);
        }
        ToastUtils.showToast(getContext(), errorInfo);
    }

    @Override
    public final void showCheckUpdateFailed() {
        ToastUtils.showToast(getContext(), R.string.updatecartchecked_failed);
    }

    /**
     * Empties the adapter's selection list in place; a null list is left as it is.
     */
    @Override
    public final void clearSelection() {
        if (cartAdapter.selectedItems != null) {
            cartAdapter.selectedItems.clear();
        }
    }

    @Override
    public final void showDeleteFailed() {
        ToastUtils.showToast(getContext(), R.string.deleteproduct_failed);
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
     * Only RESULT_OK results are handled: after login with request 1 the cart reloads, and after
     * request 3 the presenter resumes checkout if the user is now logged in.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        logInfo(" onActivityResult reqCode = " + reqCode + ", resultCode = " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == 1) {
                if (User.getInstance().isLogin())
                    loadCart();
            } else if (reqCode == 3) {
                if (User.getInstance().isLogin()) {
                    presenter.autoToPaybill();
                }
            } else if (reqCode == 10001) {
                // The returning screen reports through this extra whether the promo state changed,
                // and the cart reloads only then; a missing extra counts as false.
                boolean hasPromoDiffChanged = data.getBooleanExtra("k_scart_has_refresh", false);
                if (hasPromoDiffChanged) {
                    loadCart();
                }
            }
        }
    }

    /**
     * Non-pull reload; the false argument separates it from the pull-to-refresh call in onRefresh.
     */
    private void loadCart() {
        presenter.loadCart(false);
    }

    /**
     * Reloads the cart after an order is submitted, since the items it contained may have changed.
     */
    @Subscribe
    public void eventSubmitOrderSucc(OrderSubmittedEvent event) {
        loadCart();
    }
    
    /**
     * Drops any unsent edit-mode changes and reloads the cart from scratch.
     */
    @Subscribe
    public void eventAgainSelect(AgainSelectEvent event) {
        logInfo(" eventAgainSelect ");
        editMode = false;
        reloadAfterAddress();
    }

    @Subscribe
    public void updateLocationTitle(StoreChangedEvent event) {
        // Reloads only when the selected store id actually differs from the previous one, so a
        // repeated event for the same store does not reload.
        if (StoreSelection.getInstance().previousStoreId != StoreSelection.getInstance().storeId) {
            trackEvent("CartChangeAddress");
            loadCart();
        }
        Logger.verbose("LocationStoreEvent", "update : shoppingFragment");
    }

    /**
     * Shows the location bar when locating fails; when the network is also down, the bar is hidden
     * again and an error state is shown instead.
     */
    @Override
    public final void onLocateFailed() {
        if (getActivity() == null)
            return;
        if (locationDialog == null) {
            locationDialog = new LocationEntryBar(getActivity(), locationView);
        }
        locationDialog.show();
        //检查网络连接情况
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            // A bare Status is built here and given a fixed code so that showError can render the
            // failure.
            Status status = new Status();
            status.code = 999999999;
            if (locationDialog != null) {
                locationDialog.hide();
            }
            showError(status);
        }
    }

    /**
     * Hides the location bar, if one was ever created, once a location is found.
     */
    @Override
    public final void onLocated() {
        if (locationDialog != null) {
            locationDialog.hide();
        }
    }

    /**
     * Undoes onViewCreated: unregisters from EventBus, destroys the presenter and releases the
     * error view's receivers.
     */
    @Override
    protected final void releaseViews() {
        EventBus.getDefault().unregister(this);
        
        presenter.destroy();
        if (errorView != null)
            errorView.unregisterReceivers();
    }
}
