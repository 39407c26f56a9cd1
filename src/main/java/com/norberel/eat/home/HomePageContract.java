/*
 * Declares the three MVP roles of the home label bar. The model fetches labels, the share activity
 * and the unread count. The view shows loading, the badge and the labels. The presenter binds view
 * and model. The view extends ResultCallback of the presenter, so it can receive the presenter as
 * a result.
 */
package com.norberel.eat.home;

import com.norberel.common.mvp.Consumer;
import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.eat.home.domain.HomePageLabel;
import com.norberel.eat.home.domain.OutShareActivityInfo;

import java.util.List;

/**
 * 首页标签栏契约(MVP)
 */
public interface HomePageContract {

    /**
     * Loads the home header data. A failed request reaches the callback with null.
     */
    interface LabelModel extends Consumer<HomePresenter> {
        void requestLabels(ResultCallback<List<HomePageLabel>> callback);

        void requestShareActivity(long storeId, ResultCallback<OutShareActivityInfo> callback);

        void requestUnreadCount(ResultCallback<Integer> callback);

        /**
         * Implementations stop the requests they started. HomeLabelModel does this by cancelling
         * everything queued under its tag.
         */
        void destroy();
    }

    interface HomeView extends ResultCallback<HomePresenter> {
        void showLoading();

        void hideLoading();

        void showUnreadBadge(boolean show);

        void showLabels(List<HomePageLabel> labels);
    }

    interface HomePresenter extends Presenter.ModelBinding<HomeView, LabelModel> {
        //加载首页标签
        void loadHomeLabels();

        //保存分享活动id
        void saveShareActivity();

        //检查未读消息
        void checkUnreadMessages();
    }
}
