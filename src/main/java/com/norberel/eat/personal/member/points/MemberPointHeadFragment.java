/*
 * Shows the member's total points as a header, kept hidden until the first total arrives.
 * onViewCreated creates a presenter with parameters (0, -1) and starts it. The presenter then
 * calls back showLoading, showError or showTotalPoints. showError swaps the amount for a refresh
 * control that asks the same presenter for the total again. onResult can replace the presenter
 * reference, and releaseViews destroys whichever presenter is current.
 */
package com.norberel.eat.personal.member.points;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.base.BaseFragment;
import com.norberel.common.network.Status;
import com.norberel.eat.R;

public class MemberPointHeadFragment extends BaseFragment implements MemberPointsContract.MemberPointHeadView{

    private TextView accountView;

    private View refreshView;

    private View iconView;

    private View labelView;

    MemberPointsContract.MemberPointsPresenter presenter;

    @Override
    protected final View createContentView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.fragment_mmb_points_head_md, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View rootView = getView();
        accountView = rootView.findViewById(R.id.mmb_points_account);
        refreshView = rootView.findViewById(R.id.mmb_points_refresh);
        iconView = rootView.findViewById(R.id.mmb_points_img);
        labelView = rootView.findViewById(R.id.mmb_points_txt);


        // Only showTotalPoints makes the root visible again; the loading and error calls change
        // child views inside it.
        rootView.setVisibility(View.GONE);//先隐藏

        //开启总积分的请求
        MemberPointsContract.MemberPointsPresenter headPresenter = new MemberPointsPresenterImpl();
        headPresenter.attachView(this);
        // The list fragment passes 1 and its list type here; this header passes 0 and -1.
        headPresenter.setParams(0, -1);
        headPresenter.create();
        presenter = headPresenter;
    }

    @Override
    public final void clearError() {
        // Clearing an error shows the blocking loading dialog, which hideLoading dismisses.
        showLoadingDialog();
    }

    @Override
    public final void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public final void showTotalPoints(final double points) {
        View rootView = getView();
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        if (accountView != null) {
            // Formats with the default locale to two decimals: 12.5 becomes "12.50", and the
            // decimal separator follows the device locale.
            final String pointsStr = String.format("%.2f", points);
            accountView.setText(pointsStr);
        }

    }

    @Override
    public final void showError(final Status status) {
        // Hides the amount, icon and label and shows the refresh control; showLoading reverses
        // each of these four changes.
        accountView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
        labelView.setVisibility(View.GONE);
        // A new listener replaces the previous one on each error, and it uses whatever presenter
        // is current when tapped.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (null != presenter) {
                    presenter.loadTotalPoints();
                }
            }
        });
    }

    @Override
    public final void showLoading() {
        accountView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        labelView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResult(final MemberPointsContract.MemberPointsPresenter obj) {
        // Later retries and the destroy call in releaseViews go to this replacement presenter.
        presenter = obj;
    }

    @Override
    protected final void releaseViews() {
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
