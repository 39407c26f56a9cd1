/*
 * Shows one list of reverse records inside a pull-to-refresh layout and acts as the view for a
 * ReverseRecordListPresenter. onViewCreated reads the list type and order id and wraps the adapter
 * in a WrapperAdapter, adding a header for list type 2. It then creates the presenter, attaches
 * itself, passes the parameters and calls create. Row and button clicks come back through onClick,
 * which asks for confirmation before cancel and delete. The presenter answers through showRecords,
 * showEmpty, showError and the success callbacks. Load-more never fetches data; it only closes the
 * footer after one second through RefreshHandler.
 */
package com.norberel.eat.personal.reverse.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norberel.base.BaseFragment;
import com.norberel.common.network.Status;
import com.norberel.common.widget.recycler.WrapperAdapter;
import com.norberel.eat.R;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.personal.domain.OutReverseRecordList;
import com.norberel.eat.widget.dialog.TwoButtonDialog;
import com.norberel.eat.widget.smartrefresh.RecySmartRefreshLayout;

import java.lang.ref.WeakReference;

public class ReverseListFragment extends BaseFragment implements View.OnClickListener,
                                                                 com.scwang.smartrefresh.layout.listener.OnLoadmoreListener,
													             com.scwang.smartrefresh.layout.listener.OnRefreshListener,
														         ReverseListContract.ReverseListView {

	/**
	 * Stays 1 if the fragment has no arguments; with arguments but no k_reverse_list_type key it
	 * becomes 2.
	 */
	private int listType=1;
    private RecyclerView recyclerView;
	private View errorLayoutParent;
	private View errorLayout;
	
	private EmptyView statusLayout;
	private RecySmartRefreshLayout refreshLayout;
    private WrapperAdapter wrapperAdapter;
	
	protected ReverseListAdapter listAdapter;
	
	private TwoButtonDialog cancelDialog;
    TwoButtonDialog deleteDialog;

    private RefreshHandler refreshHandler;
	
    public ReverseListContract.ReverseListPresenter presenter;

	@Override
	public void onResult(ReverseListContract.ReverseListPresenter object) {
		presenter=object;
	}

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_reverse_list,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Intent intent=getActivity().getIntent();
		// Is -1 when the hosting activity's intent has no order id extra.
		long orderId=intent.getLongExtra("k_reverse_service_entry",-1L);

		Bundle arguments=getArguments();
		if(arguments!=null){
			listType=arguments.getInt("k_reverse_list_type",2);
		}
		
		logInfo(" onCreateImpl orderId = "+orderId+", type = "+listType);
		
        errorLayoutParent = view.findViewById(R.id.service_errorlayout_parent);
        errorLayout = view.findViewById(R.id.service_errorlayout);
		refreshLayout = (RecySmartRefreshLayout)(view.findViewById(R.id.service_swiperefresh));
        
		recyclerView = refreshLayout.getRecyclerView();
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// This class implements both listener interfaces and is registered for each.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadmoreListener(this);
		refreshLayout.setEnableLoadmore(true);
		refreshLayout.setBottomTip(getString(R.string.nomore_reverse_orders));

		listAdapter=new ReverseListAdapter();
        listAdapter.itemClickListener=this;
        listAdapter.listType = listType;
        // Retry is switched on for every list this fragment shows; the adapter still shows the
        // button only for audit-rejected records.
        listAdapter.retryEnabled = true;
        
        // 包装下
        wrapperAdapter = new WrapperAdapter(listAdapter);

        // header
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Only list type 2 gets the header view; the activity creates type 1, so that page has
        // none.
        if(listType == 2) {
            View headerView = inflater.inflate(R.layout.layout_reverse_service_toplayout, null);
            wrapperAdapter.setHeaderView(headerView);
        }
		
		// 绑定Adapter
		recyclerView.setAdapter(wrapperAdapter);
		
		statusLayout = new EmptyView(getContext(), errorLayout);

        /*
        * create presenter
        * */
		ReverseListContract.ReverseListPresenter presenter=new ReverseRecordListPresenter(getActivity());
		// The local presenter shadows the field. onResult is what stores it into the field that
		// onClick and the callbacks use, so it must run before any of them.
		onResult(presenter);
		presenter.attachView(this);

		// Parameters are set before create so that they are in place when create runs.
		presenter.setParams(listType,orderId);
		presenter.create();
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();

        // Every view routed here must carry an Integer tag under its own id, as ReverseListAdapter
        // sets.
        final int position=(Integer)v.getTag(id);
		logInfo(" onClick position = "+position);
		
		if (id == R.id.service_item_layout) {
			presenter.openItemDetail(position);
		} else if(id == R.id.servie_item_cancel_apply) {
            if(cancelDialog == null){
                cancelDialog = new TwoButtonDialog(getActivity());
            }
            // The dialog is reused; setting the content and the listener on each click binds it to
            // the current position.
            cancelDialog.setContent(getString(R.string.reverse_cancel_tips));
            cancelDialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel dialog is not dismissed here; onCancelSuccess dismisses it.
                    presenter.cancelReturnApply(position);
                }
            });
            cancelDialog.show();
            trackEvent("ClickCancelReturnApply");
        } else if(id == R.id.servie_item_delete_apply) {
		    if(deleteDialog == null) {
		        deleteDialog = new TwoButtonDialog(getActivity());
            }
            deleteDialog.setContent(getString(R.string.reverse_delete_tips));
		    deleteDialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike cancel, the delete dialog closes before the delete request is made.
                    deleteDialog.dismiss();
                    presenter.deleteReturnApply(position);
                }
            });
		    deleteDialog.show();
            trackEvent("ClickDelReturnApply");
        } else if(id == R.id.servie_item_retry_apply) {
            presenter.retryApply(position);
        } else if(id == R.id.servie_item_confirm) {
		    presenter.confirmReceipt(position);
        }
	}

    @Override
    public void onRefresh(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
		presenter.refresh();
    }

	@Override
	public void onLoadmore(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Load-more fetches nothing. It turns on the open tip, and one second later RefreshHandler
        // finishes the load-more; each pull queues its own message.
        this.refreshLayout.setOpenTip(true);
        if(refreshHandler == null) {
            refreshHandler = new RefreshHandler(this);
        }
        // handled by RefreshHandler after 1s
        refreshHandler.sendEmptyMessageDelayed(1, 1000);
	}
	
	@Override
	public void showLoading() {
		showLoadingDialog();
	}

	@Override
	public void hideLoading() {
		hideLoadingDialog();
	}

	@Override
	public void showRecords(OutReverseRecordList records) {

		refreshLayout.finishRefresh();
		statusLayout.hide();
		
		errorLayoutParent.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		
		// Null or empty results clear the adapter, which then reports zero rows.
		if(records == null || records.hasEmpty()){
			listAdapter.setRecords(null);
		}else{
			listAdapter.setRecords(records.reverseList);
		}
	}

	@Override
	public void showError(Status error) {

		refreshLayout.setVisibility(View.GONE);
		errorLayoutParent.setVisibility(View.VISIBLE);
		// Retry reloads through the presenter; the list reappears only when showRecords runs.
		statusLayout.showStatus(error, new EmptyView.ActionListener() {
			@Override
			public void onAction() {
				statusLayout.hide();
				presenter.refresh();
			}
		});
	}

	@Override
	public void showEmpty() {
		refreshLayout.setVisibility(View.GONE);
		errorLayoutParent.setVisibility(View.VISIBLE);
        statusLayout.setImageRes(R.drawable.empty_orderlist);
        statusLayout.setSubImageRes(R.drawable.reverse_no_list_tips);
		statusLayout.setBackgroundColor(R.color.color_f4f4f4);
		statusLayout.show();
	}
	
	@Override
	public void onDeleteSuccess(){
	    if(deleteDialog != null){
            deleteDialog.dismiss();
        }

		trackEvent("DelReturnApplySuccess");
	}

    @Override
    public void onCancelSuccess(){
        if(cancelDialog != null){
            cancelDialog.dismiss();
        }

		trackEvent("CancelReturnApplySuccess");
    }
	
	@Override
	protected void releaseViews() {
		// Removes any pending load-more message so the handler does not touch refreshLayout after
		// the views are released.
		presenter.destroy();
		if(refreshHandler != null){
			refreshHandler.removeCallbacksAndMessages(null);
		}
	}

    /**
     * Static, with a weak reference, so a delayed message does not hold the fragment. If the
     * fragment has been collected, the message is dropped.
     */
    public static final class RefreshHandler extends Handler {

        private WeakReference<ReverseListFragment> fragmentRef;

        public RefreshHandler(ReverseListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            ReverseListFragment fragment = fragmentRef.get();

            if(fragment != null){
                switch (msg.what){
                    // What 1 is the only message, posted by onLoadmore with a 1000 ms delay.
                    case 1:{
                        fragment.refreshLayout.finishLoadmore();
                        break;
                    }
                }
            }
        }
    }
	
}
