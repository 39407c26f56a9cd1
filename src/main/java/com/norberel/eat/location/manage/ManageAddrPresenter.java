/*
 * Loads the user's addresses from the server and moves the attached view through loading, list,
 * empty or error states. attachView must run before create, which sets the title and tip from the
 * entry mode and then calls loadAddrs. Requests are queued under TAG so destroy can cancel any
 * still pending when the screen closes.
 */
package com.norberel.eat.location.manage;

import android.content.Context;

import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.R;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.global.net.StatusCode;
import com.norberel.eat.location.domain.UserAddr;

import java.util.List;

import retrofit2.Call;

/**
 * 地址管理
 */
public final class ManageAddrPresenter implements ManageAddrContract.Presenter
{
    private Context mContext;
    ManageAddrContract.ManageAddrView view;
    private int enterMode;

    @Override
    public final void loadAddrs()
    {
        view.showLoading();
        // The empty or error view is hidden before each request, so a retry clears it while
        // loading.
        view.hideEmpty();

        Call<RequestResult<List<UserAddr>>> call = SRequestFactory.createPersonal().getAllUserAddr();

        final IRequestListener listener = new IRequestListener<List<UserAddr>>()
        {
            @Override
            public void onSuccess(Call<RequestResult<List<UserAddr>>> call, List<UserAddr> result, Status status)
            {
                view.hideLoading();
                // A successful status with a null or empty list is shown as the empty state, not
                // as an error.
                if (status.isSuccess() && result != null) // result 可能为 null
                {
                    if (!result.isEmpty())
                    {
                        view.showAddrs(result);
                    }
                    else
                    {
                        view.showEmpty();
                    }
                }
                else
                {
                    view.showEmpty();
                }
            }

            @Override
            public void onFailed(Call<RequestResult<List<UserAddr>>> call, Status status, Throwable t)
            {
                view.hideLoading();
                // 10114: 地址列表为空
                if (status.code == StatusCode.CODE_NO_USERADDRS)
                {
                    view.showEmpty();
                }
                else
                {
                    view.showError(status);
                }
            }
        };

        SRetrofit.get().enqueue(TAG, call, listener);
    }

    @Override
    public final void attachView(ManageAddrContract.ManageAddrView view)
    {
        this.view = view;
    }

    @Override
    public final void create()
    {
        // Mode 1 is select mode; any other value, including the default 2, gets the management
        // title and no tip.
        if (enterMode == 1)
        {
            view.showTip(true);
            view.showTitle(R.string.select_address_title);
        }
        else
        {
            view.showTip(false);
            view.showTitle(R.string.manager_address_title);
        }

        loadAddrs();
    }

    @Override
    public final void destroy()
    {
        SRetrofit.get().cancelCalls(TAG);
    }

    /**
     * Calls are queued under this tag and cancelled together in destroy.
     */
    private static final String TAG = "ManageAddrPresenterImpl";

    public ManageAddrPresenter(Context context, int enterMode)
    {
        this.mContext = context;
        this.enterMode = enterMode;
    }
}
