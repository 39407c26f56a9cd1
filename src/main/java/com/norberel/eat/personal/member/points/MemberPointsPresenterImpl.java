/*
 * Loads either a member's total points or pages of point records through SRetrofit, and reports
 * results to whichever view is attached, checking the view's type in each callback. Callers attach
 * a view and call setParams before create; create starts a list refresh for type 1 and loads the
 * total otherwise. Paging state lives in pageIndex and loadingMore: refreshList restarts at page 1
 * and loadMore advances the page. Results of the total load are also posted as ErrorEvents so the
 * hosting activity can show or hide its shared error view.
 */
package com.norberel.eat.personal.member.points;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutMmbPointListData;
import com.norberel.eat.personal.member.points.MemberPointsContract.MemberPointHeadView;
import com.norberel.eat.personal.member.points.MemberPointsContract.MemberPointListView;
import com.norberel.eat.personal.member.points.MemberPointsContract.MemberPointsPresenter;
import com.norberel.eat.personal.member.points.MemberPointsContract.MemberPointsView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.Call;

public final class MemberPointsPresenterImpl implements MemberPointsPresenter {

    /**
     * Set by attachView. Every load and callback dereferences it, so a view must be attached
     * before any request.
     */
    MemberPointsView view;

    @Override
    public void attachView(MemberPointsView view) {
        this.view = view;
    }

    private int refreshType;
    private int userId;
    int pageIndex = 1;
    boolean loadingMore = false;
    /**
     * Turns true after the first successful total load. Until then, every failed total load also
     * posts an ErrorEvent with isError true.
     */
    boolean pointsLoaded = false;

    @Override
    public void create() {
        if (refreshType == 1) refreshList();
        else loadTotalPoints();
    }

    @Override
    public void setParams(int type, int id) {
        refreshType = type;
        this.userId = id;
    }

    @Override
    public void destroy() {
        // Cancels the calls that request enqueued, all of which are tagged with the static TAG.
        SRetrofit.get().cancelCalls(TAG);
    }

    @Override
    public void loadTotalPoints() {
        view.clearError();
        view.showLoading();
        Call<RequestResult<Double>> call = SRequestFactory.createPersonal().getUserAllPoints();
        MemberPointsPresenterImpl.request(call, new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object result, Status status) {
                Double totalPoints = (Double) result;
                view.hideLoading();
                if (view instanceof MemberPointHeadView && status.isSuccess() && totalPoints != null) {
                    ((MemberPointHeadView) view).showTotalPoints(totalPoints);
                    if (!pointsLoaded) {
                        pointsLoaded = true;
                    }
                    // An event left with isError false tells the activity to hide its error view.
                    ErrorEvent errorEvent = new ErrorEvent();
                    EventBus.getDefault().post(errorEvent);
                } else {
                    view.showError(status);
                    // Only failures before any success post the screen-wide error. After one
                    // success, the head view's own showError is the only report.
                    if (!pointsLoaded) {
                        Status status1 = new Status();
                        status1.code = 999999998;
                        ErrorEvent errorEvent = new ErrorEvent();
                        errorEvent.status = status1;
                        errorEvent.isError = true;
                        EventBus.getDefault().post(errorEvent);
                    }
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable error) {
                view.hideLoading();
                view.showError(status);
                if (!pointsLoaded) {
                    Status status1 = new Status();
                    status1.code = 999999998;
                    ErrorEvent errorEvent = new ErrorEvent();
                    errorEvent.status = status1;
                    errorEvent.isError = true;
                    EventBus.getDefault().post(errorEvent);
                }
            }
        });
    }

    @Override
    public void refreshList() {
        // Clearing loadingMore makes the next response replace the shown rows instead of appending
        // to them.
        loadingMore = false;
        pageIndex = 1;
        loadPoints(1);
    }

    @Override
    public void loadMore() {
        loadingMore = true;
        // pageIndex advances before the request. onFailed steps it back, for example from 3 to 2,
        // so the next loadMore asks for page 3 again.
        pageIndex++;
        loadPoints(pageIndex);
    }

    private void loadPoints(int page) {
        view.clearError();
        view.showLoading();
        // Pages hold 20 rows. The earn list (type 0) asks for the positive entries (positive=1).
        Call<RequestResult<OutMmbPointListData>> call = SRequestFactory.createPersonal().getPointsByIndex(page, 20, userId == 0 ? 1 : 0);
        IRequestListener listener = new IRequestListener() {
            @Override
            public void onSuccess(Call call, Object result, Status status) {
                OutMmbPointListData data = (OutMmbPointListData) result;
                view.hideLoading();
                // finishLoadMore runs for every load-more response, whether it is empty, failed or
                // full, so the view leaves its load-more state.
                if (loadingMore && view instanceof MemberPointListView) {
                    ((MemberPointListView) view).finishLoadMore();
                }
                if (view instanceof MemberPointListView) {
                    MemberPointListView listView = (MemberPointListView) view;

                    boolean success = status.isSuccess() && data != null;
                    if (success) {
                        List<OutMmbPointListData.OutPointModel> list = data.getPageList();
                        // A first page with no rows shows the empty state through showError; an
                        // empty later page only ends the load-more.
                        if (list == null || list.isEmpty()) {
                            success = false;
                        }
                    }
                    if (success) {
                        // A refresh passes true and replaces the shown rows; a later page passes
                        // false and is appended.
                        listView.showPoints(data, !loadingMore);
                    } else if (!loadingMore || !status.isSuccess()) {
                        listView.showError(status);
                    }
                }
            }

            @Override
            public void onFailed(Call call, Status status, Throwable error) {
                view.hideLoading();
                // showError runs for any view type, before the list-only rollback of the page
                // below.
                view.showError(status);
                if (view instanceof MemberPointListView) {
                    MemberPointListView listView = (MemberPointListView) view;
                    if (loadingMore) {
                        listView.finishLoadMore();
                        pageIndex--;
                        // The clamp keeps pageIndex at 1 or more.
                        if (pageIndex <= 0) pageIndex = 1;
                    }
                }
            }
        };
        MemberPointsPresenterImpl.request(call, listener);
    }

    /**
     * Every request goes through here, so all calls share TAG and destroy cancels them together.
     */
    private static <T> void request(Call<RequestResult<T>> call, IRequestListener listener) {
        SRetrofit.get().enqueue(TAG, call, listener);
    }

    private static final String TAG = "MemberPointsPresenterIm";
}
