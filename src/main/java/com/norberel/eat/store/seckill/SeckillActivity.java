/*
 * Runs a tabbed screen with a horizontal strip of time tabs, a banner, a countdown panel, and a
 * SeckillFragment that lists the items of the selected tab. initLayout builds a SeckillPresenter
 * with a SeckillModel, attaches this activity as its tab view and gives the same presenter to the
 * fragment. The presenter then calls back into showTabs, onTabChanged and the error methods, while
 * the list callbacks are passed on to the fragment. The tab click handler, the share button,
 * getSelectTabId and the countdown all read the shared tabs list through selectedIndex. A
 * CountDown timer fills the time texts and asks for fresh tabs when it ends.
 */
package com.norberel.eat.store.seckill;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norberel.base.BaseActivity;
import com.norberel.common.SecondsCountDownTimer;
import com.norberel.common.log.Logger;
import com.norberel.common.network.Status;
import com.norberel.common.util.DateUtils;
import com.norberel.common.util.UiUtils;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.imagemgr.CacheUtils;
import com.norberel.eat.global.net.PubParams;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.store.domain.OutSeckillData;
import com.norberel.eat.store.seckill.adapter.SeckillTabAdapter;
import com.norberel.eat.store.seckill.contract.SeckillContract;
import com.norberel.eat.store.seckill.impl.SeckillModel;
import com.norberel.eat.store.seckill.impl.SeckillPresenter;
import com.norberel.eat.store.seckill.services.LinearLayoutHalfTopManager;
import com.norberel.eat.widget.tab.TabRecyclerView;
import com.norberel.share.ShareContent;
import com.norberel.share.SharePanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SeckillActivity extends BaseActivity implements SeckillContract.SeckillTabView {
    /**
     * Created at the end of initLayout and shared with the fragment; releaseResources destroys it
     * and sets it to null, which is why the callbacks check for null.
     */
    SeckillContract.SeckillPresenterContract presenter;
    SeckillFragment fragment;
    /**
     * Filled in place by showTabs; the tab adapter is built on this same instance, so it must not
     * be replaced once the adapter exists.
     */
    List<OutSeckillData.TabModel> tabs = new ArrayList<>();
    private TabRecyclerView tabList;
    EatImageView bannerImage;
    private TextView statusDescText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;
    private TextView dateText;
    private TextView hoursTextSub;
    private TextView minutesTextSub;
    private View timePanel;
    private ImageView shareButton;
    private SeckillTabAdapter tabAdapter;
    private EmptyView statusView;
    private View timerPanel;
    /**
     * -1 means no tab has been chosen yet, so onTabChanged always treats the first id it receives
     * as a change.
     */
    private long selectedId = -1L;
    /**
     * Index into tabs for the current tab. It is used without its own bounds check by
     * updateCountdown and onTabChanged.
     */
    int selectedIndex = 0;

    @Override
    public void onResult(SeckillContract.SeckillPresenterContract presenter) {
    }

    @Override
    public boolean isSlidingEnabled() {
        return false;
    }

    @Override
    public boolean isGestureEnabled() {
        return true;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_seckill);
        tabList = findViewById(R.id.sk_tabs);
        bannerImage = findViewById(R.id.sk_banner);
        tabList.setOrientation(LinearLayoutManager.HORIZONTAL);
        statusDescText = findViewById(R.id.sk_status_desc);
        hoursText = findViewById(R.id.sk_hours);
        hoursTextSub = findViewById(R.id.sk_hours_s);
        minutesText = findViewById(R.id.sk_minutes);
        minutesTextSub = findViewById(R.id.sk_minutes_s);
        secondsText = findViewById(R.id.sk_sec);
        timePanel = findViewById(R.id.sk_time_panel);
        dateText = findViewById(R.id.sk_date);
        timerPanel = findViewById(R.id.sk_timer_panel);
        // Kept hidden until the first showTabs call makes it visible.
        timerPanel.setVisibility(View.GONE);


        //header
        shareButton = findViewById(R.id.header_right_btn);
        shareButton.setImageResource(R.drawable.share_white);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setPadding(UiUtils.dpToPx(this, 5), 0, UiUtils.dpToPx(this, 5), 0);
        // Sharing stays off until tabs arrive. showTabs and hideTabError turn it on, and
        // showTabError turns it off again.
        shareButton.setEnabled(false);


        tabList.setLayoutManager(new LinearLayoutHalfTopManager(this, LinearLayoutManager.HORIZONTAL, false));
        fragment = new SeckillFragment();
        // The fragment is added before the presenter exists; it only receives the presenter at the
        // end of initLayout.
        addFragment(fragment, R.id.sk_fl);

        tabList.setOnItemClickListener(new TabRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selection, reload and tracking run only when a real view was clicked, but the
                // banner update below runs either way.
                if (view != null) {
                    selectedIndex = position;
                    // Passes the id of the tab now at selectedIndex (from getSelectTabId) together
                    // with the index, then asks for the tab list again.
                    presenter.selectTab(getSelectTabId(), selectedIndex);
                    presenter.loadTabs();

                    //滑动到顶部, 并可见优惠列表
                    if (fragment.recyclerView != null) {
                        fragment.recyclerView.smoothScrollToPosition(0);
                    }
                    OutSeckillData.TabModel tab = tabs.get(selectedIndex);
                    // The tab start time as hours and minutes is sent with the tracking event; the
                    // event label depends on whether the tab has not started yet.
                    String time = DateUtils.formatDate(tab.getStartTime(), "HH:mm");

                    if (tab.isWill()) {
                        trackEventWithAttrs("MiaoClickTimeTab", getString(R.string.sk_will), "Time", time);
                    } else {
                        trackEventWithAttrs("MiaoClickTimeTab", getString(R.string.sk_will_alias), "Time", time);
                    }
                }

                // If the index is out of range, the banner is set with this initial value instead
                // of a tab image.
                String url = "";
                if (tabs != null && selectedIndex < tabs.size()) {
                    OutSeckillData.TabModel tab = tabs.get(position);
                    url = tab.getImageUrl();

                    //切换分享图
                    Glide.with(SeckillActivity.this)
                            .load(tab.getShareImageUrl())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new SimpleTarget() {
                                @Override
                                public void onResourceReady(Object resource, GlideAnimation animation) {
                                    Logger.verbose("SeckillActivity", "download load ready");
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    Logger.verbose("SeckillActivity", "download load failed");
                                }
                            });
                }
                bannerImage.setImageUrl(url);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabs != null && selectedIndex < tabs.size()) {
                    OutSeckillData.TabModel tab = tabs.get(selectedIndex);
                    // The image defaults to the share logo path and is replaced by the cached
                    // share image file when CacheUtils reports one for the tab's share URL.
                    String imagePath = StoragePaths.getShareLogoPath();
                    if (!TextUtils.isEmpty(tab.getShareImageUrl()) && CacheUtils.isCached(tab.getShareImageUrl())) {
                        File file = CacheUtils.getCachedFile(tab.getShareImageUrl());
                        if (file != null) {
                            imagePath = file.getAbsolutePath();
                        }
                    }
                    SharePanel sharePanel = new SharePanel(SeckillActivity.this);
                    ShareContent content = new ShareContent();
                    content.iconRes = R.drawable.eat_no_pic_120_120;
                    StringBuilder builder = new StringBuilder();
                    Map<String, String> params = new PubParams().build(SeckillActivity.this, StoreSelection.getInstance().storeId);
                    // The share link is the tab's H5 page text followed directly by each public
                    // parameter as key=value&, then sourceType=0. For example, params {a=1, b=2}
                    // give the page text plus a=1&b=2&sourceType=0. The pair order follows the
                    // map's iteration order.
                    builder.append(tab.getH5SeckillPage());
                    if (params != null) {
                        for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, String> entry = iterator.next();
                            // Null entries are skipped so they add no empty key=value pair.
                            if (entry != null) {
                                builder.append(entry.getKey()).append("=")
                                        .append(entry.getValue()).append("&");
                            }
                        }
                    }
                    builder.append("sourceType=0");
                    content.actionUrl = builder.toString();
                    content.title = tab.getTitle();
                    content.desc = tab.getDescription();
                    content.imgUrl = imagePath;
                    sharePanel.content = content;
                    sharePanel.show();
                }

            }
        });

        // Order matters: the model is set and the view attached before selectTab and create.
        // Initial selection is (-1, 0), and the fragment gets the presenter only after create.
        presenter = new SeckillPresenter(this);
        SeckillModel model = new SeckillModel();
        presenter.setModel(model);
        presenter.attachView(this);

        presenter.selectTab(selectedId, selectedIndex);
        presenter.create();
        fragment.presenter = presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // Tabs are reloaded on each resume. onPause drops the countdown, and this reload leads
            // to a new one through onTabChanged.
            presenter.loadTabs();
        }
    }

    @Override
    public void showItems(List<OutSeckillData.ItemModel> items) {
        if (fragment != null) {
            fragment.showItems(items);
        }
    }

    @Override
    public void hideListError() {
        if (fragment != null) {
            fragment.hideListError();
        }
    }

    @Override
    public void showListError(Status status, List<OutSeckillData.ItemModel> items) {
        if (fragment != null) {
            fragment.showListError(status, items);
        }

    }

    @Override
    public void setPageTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    public void showTabError(Status status, List<OutSeckillData.TabModel> tabs) {


        // The ViewStub is inflated once and the resulting EmptyView is kept. After inflate the
        // stub is gone from the layout, so a second lookup would find nothing.
        if (statusView == null) {
            ViewStub stub = findViewById(R.id.sk_tab_error);
            if (stub != null) {
                statusView = new EmptyView(this, stub.inflate());
            }
        }
        if (statusView != null) {
            // A failure, or a success that still carries tabs, shows the status with a retry that
            // calls reloadTabs. A success with null or empty tabs shows the fixed tip text 200
            // down from the top instead.
            if (!status.isSuccess() || (tabs != null && !tabs.isEmpty())) {
                statusView.showStatus(status, new EmptyView.ActionListener() {
                    @Override
                    public void onAction() {
                        if (presenter != null) {
                            presenter.reloadTabs();
                        }
                    }
                });
            } else {
                statusView.reset();
                statusView.setTipTopMargin(200);
                statusView.setTipText(R.string.sk_tab_error_tip);
                statusView.show();
            }
        }
        shareButton.setEnabled(false);
    }

    @Override
    public void hideTabError() {
        if (statusView != null) {
            statusView.hide();
        }
        shareButton.setEnabled(true);
    }

    @Override
    public void finishRefresh() {
        if (fragment != null) {
            fragment.finishRefresh();
        }
    }

    @Override
    public void finishLoad() {
        if (fragment != null) {
            fragment.finishLoad();
        }
    }

    @Override
    public void showTabs(List<OutSeckillData.TabModel> tabModels) {

        // The list is cleared in place, so an adapter built on it sees the new tabs after
        // notifyDataSetChanged.
        if (tabs != null) {
            // Clearing and refilling the same list, rather than assigning tabModels, keeps the
            // adapter's reference valid. A null tabModels leaves the strip empty.
            tabs.clear();
        } else {
            tabs = new ArrayList<>();
        }
        if (tabModels != null) {
            tabs.addAll(tabModels);
        }
        // The adapter is created on the first call only; later calls just notify it of the new
        // contents.
        if (tabAdapter == null) {
            tabAdapter = new SeckillTabAdapter(this, tabs, tabList);
            tabList.setAdapter(tabAdapter);
        }
        tabAdapter.notifyDataSetChanged();
        if (timerPanel.getVisibility() == View.GONE) {
            timerPanel.setVisibility(View.VISIBLE);
        }
        shareButton.setEnabled(true);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    private long getSelectTabId() {
        // Returns skId of the tab at selectedIndex, or -1 when tabs is null or empty, the index is
        // past the end, or the entry is null.
        long skId = -1L;
        if (tabs != null && !tabs.isEmpty() && selectedIndex < tabs.size()) {
            OutSeckillData.TabModel model = tabs.get(selectedIndex);
            if (model != null) {
                skId = model.skId;
            }
        }
        return skId;
    }

    @Override
    protected void releaseResources() {
        if (statusView != null) {
            statusView.unregisterReceivers();
            statusView = null;
        }
        if (presenter != null) {
            // The presenter is destroyed and dropped here; the status view also unregisters its
            // receivers before being dropped.
            presenter.destroy();
            presenter = null;
        }
        if (countDown != null) {
            countDown = null;
        }
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void onTabChanged(long newId, int newIndex) {
        // The strip moves when this is the first selection or the id differs. It also moves when
        // only the index changed, which keeps selectedIndex in step with the presenter.
        if (selectedId == -1L || selectedId != newId) {
            selectedId = newId;
            tabList.setCurrentItem(newIndex);
        }
        if (newIndex != selectedIndex) {
            selectedIndex = newIndex;
            tabList.setCurrentItem(newIndex);
        }
        if (presenter != null) {
            // The presenter reloads on every tab change, even when neither the id nor the index
            // changed.
            presenter.reload();
        }

        OutSeckillData.TabModel tab = tabs.get(selectedIndex);
        // Any running timer is cancelled first so two timers never write to the same texts.
        if (countDown != null) {
            countDown.cancel();
        }
        if (tab.isCanDownTimer()) {
            // The timer runs for the tab's remaining countdown plus one extra second. Tabs without
            // a countdown get their status text and 00:00:00 right away.
            countDown = new CountDown(tab.getTimeCountDownPos() + 1000);
            countDown.start();

        } else {
            updateStatusText(tab);
            updateCountdown(0);

        }
    }

    @Override
    public void setSelectedTab(OutSeckillData.TabModel tab) {
        if (fragment != null) {
            fragment.selectedTab = tab;
        }
    }

    /**
     * Replaced on each tab change, cancelled and dropped in onPause.
     */
    private SecondsCountDownTimer countDown;

    @Override
    protected void onPause() {
        super.onPause();
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    /**
     * Each tick redraws the time for the current tab. When the timer finishes, it shows zero and
     * reloads the tabs so their states can move on.
     */
    final class CountDown extends SecondsCountDownTimer {

        public CountDown(long millisInFuture) {
            super(millisInFuture);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdown(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            updateCountdown(0);
            if (presenter != null) {
                presenter.loadTabs();
            }
        }
    }

    private void updateCountdown(long remainTime) {
        // Reads the tab at selectedIndex, so tabs must not be empty when a tick or tab change
        // arrives.
        OutSeckillData.TabModel tab = tabs.get(selectedIndex);
        if (tab != null) {

            updateStatusText(tab);

            // The remaining time is added to today's midnight and formatted as HH:mm:ss, which
            // splits it into hours, minutes and seconds. For example, 3,725,000 ms becomes
            // 01:02:05.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long startTime = calendar.getTimeInMillis();
            long endTime = startTime + remainTime;
            String text = DateUtils.formatDate(endTime, "HH:mm:ss");
            String[] times = text.split(":");


            // The formatted hours wrap every 24, so whole days are added back. For example,
            // 90,000,000 ms formats as 01:00:00 with day 1, which gives 25 hours. Five days or
            // more is capped at 99.
            long day = remainTime / 86400000L;
            //超过一天时把天数折算进小时, 最多显示99
            int h = Integer.parseInt(times[0]);
            String hourText = times[0];
            if (day > 0) {
                h += (int) day * 24;
                h = h > 99 ? 99 : h;
                hourText = String.valueOf(h);
            }
            hoursText.setText(hourText);
            minutesText.setText(times[1]);
            secondsText.setText(times[2]);

            Logger.verbose("Data", text);
            dateText.setVisibility(View.GONE);
            timePanel.setVisibility(View.VISIBLE);
        }
    }

    private void updateStatusText(OutSeckillData.TabModel tab) {
        // A started tab gets the "until end" text and a not-started tab gets the "until start"
        // text. Any other state clears the label.
        String status = "";
        if (tab.isStart()) {
            status = getString(R.string.sk_end_util);
        } else if (tab.isWill()) {
            status = getString(R.string.sk_start_util);
        }
        statusDescText.setText(status);
    }
}
