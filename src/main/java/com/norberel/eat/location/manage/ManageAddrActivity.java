/*
 * Hosts the address list screen as the view side of the presenter contract. initLayout reads the
 * entry mode and selected id from the launching intent, sets up the RecyclerView and hands control
 * to ManageAddrPresenter, which answers with showAddrs, showEmpty or showError. The activity owns
 * addrList and shares it by reference with ManageAddrAdapter, so the adapter's deletions change
 * the same list. Adding or editing an address opens EditAddrActivity for a result, and a
 * successful edit reloads everything through presenter.create.
 */
package com.norberel.eat.location.manage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.norberel.base.BaseActivity;
import com.norberel.common.network.Status;
import com.norberel.common.util.ToastUtils;
import com.norberel.common.widget.recycler.DividerDecoration;
import com.norberel.eat.R;
import com.norberel.eat.global.status.EmptyView;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.edit.EditAddrActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理 Activity
 */
public class ManageAddrActivity extends BaseActivity implements View.OnClickListener, ManageAddrContract.ManageAddrView
{
    /**
     * The adapter's edit button uses this same request code, so both add and edit results arrive
     * in onActivityResult.
     */
    static final int ADDR_EDIT_REQ = 1;

    private RecyclerView recyclerView;
    /**
     * Created once in showAddrs and afterwards only cleared and refilled, so the adapter built on
     * it keeps seeing the current contents; package-private so the adapter can check it after a
     * delete.
     */
    List<UserAddr> addrList;
    private DividerDecoration dividerDecoration;
    private View addButton;
    private View tipView;
    ManageAddrAdapter adapter;

    private EmptyView emptyView;

    private ManageAddrContract.Presenter presenter;

    private int addrCount;
    private long selectAddrId;
    /**
     * 1 means picking an address (tip and select title shown, tapping a row returns it); 2, the
     * default when the intent has no extra, means plain management.
     */
    private int enterMode;
    private long storeId;

    @Override
    protected final void initLayout()
    {
        setContentView(R.layout.activity_manage_address);

        enterMode = getIntent().getIntExtra("ManagerEnter", 2);
        selectAddrId = getIntent().getLongExtra("selectAddrId", -1);
        storeId = getIntent().getIntExtra("storeId", -1);

        recyclerView = findViewById(R.id.ma_recy);
        tipView = findViewById(R.id.ma_tip);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        dividerDecoration = new DividerDecoration(this);
        dividerDecoration.useOrderDivider();
        recyclerView.addItemDecoration(dividerDecoration);
        addButton = findViewById(R.id.ma_add);
        addButton.setOnClickListener(this);

        // attachView has to come before create, because create calls showTip, showTitle and
        // loadAddrs on the attached view.
        presenter = new ManageAddrPresenter(this, enterMode);
        presenter.attachView(this);
        presenter.create();
    }

    @Override
    public final void showTip(boolean show)
    {
        if (tipView != null)
        {
            tipView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void showTitle(int resId) {
        setTitle(resId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ma_add:
                // Adding is refused at ten addresses, the same count the adapter caps its rows at.
                if (addrList != null && addrList.size() >= 10) {
                    ToastUtils.showToast(this, R.string.addr_over_ten_tip);
                }else {
                    Intent intent = new Intent(this, EditAddrActivity.class);
                    intent.putExtra("EditEnter", 1);
                    startActivityForResult(intent, ADDR_EDIT_REQ);
                    // Reports the address count recorded by the last showAddrs call.
                    trackEventWithAttrs("MyAddressAddNew",
                            null, "Credits", String.valueOf(addrCount));
                }
                break;
        }
    }

    @Override
    public final void showLoading() {
        showLoadingDialog();
    }

    @Override
    public final void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public final void showAddrs(List<UserAddr> addrlist)
    {
        // The list is reused rather than replaced because the adapter keeps a reference to it; a
        // new list here would leave the adapter drawing the old rows.
        if (null == this.addrList)
        {
            this.addrList = new ArrayList<>();
        }

        if (!this.addrList.isEmpty())
        {
            this.addrList.clear();
        }

        this.addrList.addAll(addrlist);

        addButton.setVisibility(View.VISIBLE);
        addrCount = this.addrList.size();

        if (adapter == null)
        {
            // The adapter is built on the first non-empty load only; later loads reuse it, and
            // refreshData recomputes the first-invalid flags before redrawing.
            adapter = new ManageAddrAdapter(this, addrList, enterMode, selectAddrId);
            recyclerView.setAdapter(adapter);
        }
        adapter.refreshData();
    }

    @Override
    public final void showEmpty()
    {
        // A ViewStub can be inflated only once, so the resulting EmptyView is cached and shared by
        // showEmpty and showError.
        if (emptyView == null)
        {
            ViewStub stub = findViewById(R.id.ma_empty_stub);
            emptyView = new EmptyView(this, stub.inflate());
        }
        // reset clears whatever a previous showError put on the shared empty view before the
        // empty-list content is applied.
        emptyView.reset();

        emptyView.setImageRes(R.drawable.empty_addr);
        emptyView.setSubTipTopMargin(37);
        emptyView.setSubImageRes(R.drawable.empty_addr_sub);
        emptyView.setSubImageTopMargin(19);
        emptyView.setSubTipText(R.string.addr_add_sub_tip_1);
        emptyView.setActionText(R.string.addr_add_action_tip);
        emptyView.setActionListener(new EmptyView.ActionListener() {
            @Override
            public void onAction() {
                Intent intent = new Intent(ManageAddrActivity.this, EditAddrActivity.class);
                intent.putExtra("EditEnter", 1);
                startActivityForResult(intent, ADDR_EDIT_REQ);
            }
        });

        emptyView.show();

        addButton.setVisibility(View.GONE);
    }

    @Override
    public final void showError(Status status)
    {
        if (emptyView == null)
        {
            ViewStub stub = findViewById(R.id.ma_empty_stub);
            emptyView = new EmptyView(this, stub.inflate());
        }

        // Retry calls loadAddrs rather than create, so the title and tip are left as they are.
        emptyView.showStatus(status, new EmptyView.ActionListener() {
            @Override
            public void onAction() {
                if (presenter != null) {
                    presenter.loadAddrs();
                }
            }
        });

        addButton.setVisibility(View.GONE);
    }

    @Override
    public final void hideEmpty()
    {
        if (emptyView != null) {
            emptyView.hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result carrying editSucc true triggers a reload; a cancelled edit with no data
        // leaves the list alone.
        if (requestCode == ADDR_EDIT_REQ && data != null) {
            boolean succ = data.getBooleanExtra("editSucc", false);
            if (succ) {
                // create reapplies the title and tip and then reloads the whole list from the
                // server.
                presenter.create();
            }
        }
    }

    @Override
    protected final void releaseResources()
    {
        if (presenter != null) {
            presenter.destroy();
        }

        if (emptyView != null) {
            emptyView.unregisterReceivers();
        }
    }

    @Override
    public final void onResult(ManageAddrContract.Presenter o) { }

    /**
     * Set by the adapter after a successful delete; together with an empty list it makes closing
     * the screen report emptyAddr to the caller.
     */
    boolean addrDeleted = false;
    @Override
    public final void popBackStackOrFinish()
    {
        // The emptyAddr result is set only when at least one delete happened and no addresses
        // remain; otherwise any result already set stands.
        if (addrDeleted && (addrList == null || addrList.isEmpty())) {
            Intent intent = new Intent();
            intent.putExtra("emptyAddr", addrDeleted);
            setResult(Activity.RESULT_OK, intent);
        }

        super.popBackStackOrFinish();
    }

    /**
     * Closes without the emptyAddr check, so a result the adapter has just set for a picked
     * address is not replaced.
     */
    public final void finishKeepingResult() {
        super.popBackStackOrFinish();
    }
}
