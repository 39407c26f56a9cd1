/*
 * Drives the home view from the label model. attachView and setModel must both run before any
 * load, because every method uses view and model without a null check. create only checks unread
 * messages; labels and the share activity load when they are asked for. Model results return
 * through anonymous ResultCallbacks that update the view or the preferences.
 */
package com.norberel.eat.home;

import android.content.Context;

import com.norberel.common.mvp.ResultCallback;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.home.domain.HomePageLabel;
import com.norberel.eat.home.domain.OutShareActivityInfo;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;

import java.util.List;

/**
 * 首页标签栏处理
 */
public final class HomePagePresenter implements HomePageContract.HomePresenter {
    private Context mContext;
    HomePageContract.HomeView view;
    private HomePageContract.LabelModel model;

    public HomePagePresenter(Context context) {
        mContext = context;
    }

    @Override
    public void attachView(HomePageContract.HomeView view) {
        this.view = view;
    }

    @Override
    public void setModel(HomePageContract.LabelModel model) {
        this.model = model;
    }

    @Override
    public void create() {
        checkUnreadMessages();
    }

    /**
     * A failed request shows no server labels, so only the home label is left.
     */
    @Override
    public void loadHomeLabels() {
        view.showLoading();
        model.requestLabels(new ResultCallback<List<HomePageLabel>>() {
            @Override
            public void onResult(List<HomePageLabel> labels) {
                // hideLoading runs before showLabels on both success and failure, since a failed
                // request also arrives here, with null.
                view.hideLoading();
                view.showLabels(labels);
            }
        });
    }

    /**
     * The share activity id of the current store is stored for the invite pages. Without one the
     * stored id stays as it is.
     */
    @Override
    public void saveShareActivity() {
        // The store id is read when the request starts, so a store switch during the request still
        // stores the id for the earlier store.
        model.requestShareActivity(HostConfig.getCurrentStoreId(), new ResultCallback<OutShareActivityInfo>() {
            @Override
            public void onResult(OutShareActivityInfo info) {
                if (info != null) {
                    // Written under the key activityId in the share_activity preferences. A later
                    // successful call overwrites it.
                    PrefsUtils.putValue(PrefsUtils.getPreferences(mContext, "share_activity"), "activityId", info.getActivityId());
                }
            }
        });
    }

    /**
     * Messages belong to a user, so without login the badge is hidden and nothing is asked.
     */
    @Override
    public void checkUnreadMessages() {
        if (!User.getInstance().isLogin()) {
            view.showUnreadBadge(false);
            return;
        }
        model.requestUnreadCount(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer count) {
                // A null count from a failed request hides the badge, and so does 0; a count of 3
                // shows it.
                view.showUnreadBadge(count != null && count > 0);
            }
        });
    }

    @Override
    public void destroy() {
        // The null check makes a second destroy, or a destroy before setModel, do nothing.
        if (model != null) {
            model.destroy();
            model = null;
        }
    }
}
