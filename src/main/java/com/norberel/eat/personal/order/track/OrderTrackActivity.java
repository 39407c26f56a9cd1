/*
 * Shows one order's tracking timeline, filled by a presenter that this screen creates itself.
 * initLayout reads InOrderTrackParams from the launching intent, builds the views, then wires up a
 * new OrderTrackPresenter and calls create, which starts the first load. The presenter answers
 * through showLoading, hideLoading, showTrack and showError. showTrack fills the header texts and
 * hands the flow list to OrderTrackAdapter, while showError hides the body and shows an EmptyView
 * whose action retries the load. The header's right button opens a phone-options popup built from
 * the same params.
 */
package com.norberel.eat.personal.order.track;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.common.network.Status;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.InOrderTrackParams;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.personal.domain.OutOrderTrack;
import com.norberel.eat.personal.order.OrderServiceOptions;

/**
 * Screen that shows one order's tracking timeline. The presenter loads the data and calls back
 * through OrderTrackView.
 */
public class OrderTrackActivity extends BaseActivity implements View.OnClickListener,
        OrderTrackContract.OrderTrackView {

    private View rootLayout;
    private View bodyLayout;
    private EmptyView errorView;//错误视图

    private ImageView rightButton;
    private TextView numText;
    private TextView stateText;
    private TextView timeText;
    private RecyclerView recyclerView;

    private OrderServiceOptions customServiceDialog;

    /**
     * Read once in initLayout; initViews and onClick both dereference it, so the intent must carry
     * the "k_ordertrack_entry" extra.
     */
    protected InOrderTrackParams params;
    private OrderTrackAdapter adapter;
    private OrderTrackContract.Presenter presenter;

    @Override
    public final void onResult(OrderTrackContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_order_track);
        setTitle(R.string.order_track);

        // This has to run before initViews, because initViews reads the phone fields from params
        // to decide whether the call button is visible.
        params = (InOrderTrackParams)getIntent().getSerializableExtra(
                "k_ordertrack_entry");

        initViews();

        // The order matters: onResult stores the presenter, attachView must come before create
        // because create calls loadTrack, which reports back to the view, and setParams must come
        // before create because loadTrack reads params.orderId.
        onResult(new OrderTrackPresenter());
        this.presenter.attachView(this);
        this.presenter.setParams(params);
        this.presenter.create();
    }

    protected final void initViews() {
        rootLayout = findViewById(R.id.order_track_rootlayout);
        bodyLayout = findViewById(R.id.order_track_bodylayout);

        rightButton = findViewById(R.id.header_right_btn);
        rightButton.setImageResource(R.drawable.order_phonebtn);
        // The button is hidden only when both numbers are empty; a single non-empty number is
        // enough to show it.
        if (TextUtils.isEmpty(params.courierPhone)
                && TextUtils.isEmpty(params.customServicePhone)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        rightButton.setOnClickListener(this);

        numText = findViewById(R.id.order_track_num);
        stateText = findViewById(R.id.order_track_state);
        timeText = findViewById(R.id.order_track_time);

        recyclerView = findViewById(R.id.order_track_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
        adapter = new OrderTrackAdapter();
        recyclerView.setAdapter(adapter);
    }

    //点击客服
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_right_btn) {
            // The popup is built on the first click and reused; its two numbers are reassigned on
            // every click, so it shows whatever params holds at that moment.
            if (customServiceDialog == null) {
                customServiceDialog = new OrderServiceOptions(rootLayout);
            }
            customServiceDialog.firstPhone = params.customServicePhone;
            customServiceDialog.secondPhone = params.courierPhone;
            customServiceDialog.showOptions();
        }
    }

    //显示订单追踪们
    @Override
    public final void showTrack(OutOrderTrack track) {
        // errorView is still null unless showError has run, so a first load that succeeds has
        // nothing to hide.
        if (errorView != null) {
            errorView.hide();
        }
        bodyLayout.setVisibility(View.VISIBLE);

        numText.setText(getString(R.string.order_serial_num_s, track.getFormatId()));
        String state = getString(R.string.orderdetail_status, track.getStatus());
        SpannableString ss = new SpannableString(state);
        int grayColor = getResources().getColor(R.color.color_666666);
        int orangeColor = getResources().getColor(R.color.color_f65f23);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(grayColor);
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(orangeColor);
        // Characters at indexes 0 to 4 of the formatted status are drawn gray and everything from
        // index 5 to the end orange, whatever getStatus returned.
        ss.setSpan(graySpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(orangeSpan, 5, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stateText.setText(ss);
        String dtime = track.getDeliveryTime();
        // A null or empty delivery time hides the row instead of showing the template with a blank
        // value.
        if (TextUtils.isEmpty(dtime)) {
            timeText.setVisibility(View.GONE);
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(getString(R.string.delivery_time_s, dtime));
        }
        // The adapter's list is replaced in place, then the whole list is redrawn.
        adapter.trackItems = track.getFlowInfoList();
        adapter.notifyDataSetChanged();
    }

    //显示错误的视图
    @Override
    public final void showError(Status status) {
        // The error layout is wrapped only on the first error; later errors reuse the same
        // EmptyView.
        if (errorView == null) {
            View vstub = findViewById(R.id.order_track_errorlayout);
            errorView = new EmptyView(this, vstub);
        }
        bodyLayout.setVisibility(View.GONE);
        errorView.showStatus(status, new EmptyView.ActionListener() {
            @Override
            public final void onAction() {
                // A retry hides the error view and reloads; if that load succeeds, showTrack makes
                // the body visible again.
                errorView.hide();
                presenter.loadTrack();
            }
        });
    }

    @Override
    public final void showLoading() {
        this.showLoadingDialog();
    }

    @Override
    public final void hideLoading() {
        this.hideLoadingDialog();
    }

    @Override
    protected void releaseResources() {
        // The presenter releases its resources here; OrderTrackPresenter's destroy does nothing.
        presenter.destroy();
    }
}
