/*
 * Drives the category screen. loadCategories asks the model for categories only when a store is
 * selected and that store differs from the one last loaded. It toggles the view's loading state,
 * and on success it keeps the list and remembers the store. A category click opens the product
 * list, logs an analytics event and records a path node. The node's positions are found by
 * searching the kept category tree. attachView and setModel must run before create or
 * loadCategories, because both fields are used there without checks.
 */
package com.norberel.eat.store.category;

import android.app.Activity;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.network.Status;
import com.norberel.eat.global.HostConfig;
import com.norberel.eat.global.appstate.path.PathNode;
import com.norberel.eat.global.appstate.path.PathTracker;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.store.category.CategoryContract.CategoryModel;
import com.norberel.eat.store.category.CategoryContract.CategoryPresenter;
import com.norberel.eat.store.category.CategoryContract.CategoryView;
import com.norberel.eat.store.domain.OutCategoryData;

import java.util.List;

/**
 * 分类页面处理
 */
public final class CategoryPresenterImpl implements CategoryPresenter {
    CategoryView view;
    private CategoryModel model;

    List<OutCategoryData> categories;
    /**
     * Holds the store whose categories were last shown successfully; -1 means none, so the next
     * load goes ahead for any selected store.
     */
    long storeId = -1;
    private Activity activity;
    @Override
    public final void attachView(CategoryView view){this.view = view;}
    @Override
    public final void setModel(CategoryModel model){this.model = model;}

    public CategoryPresenterImpl(Activity activity) {
        this.activity = activity;
    }

    public final void create(){
        loadCategories();
    }

    public final void loadCategories(){
        // Loads only for a selected store that differs from storeId; with storeId 5 and selected
        // store 5 it returns early, so the same store is not fetched twice.
        if(StoreSelection.getInstance().isStoreSelected()
                && (storeId != StoreSelection.getInstance().storeId)) {
        } else {
            return;
        }
        view.showLoading();
        model.requestCategories(new CategoryModel.CategoriesLoadCallback() {
            @Override
            public void onCategoriesLoaded(List<OutCategoryData> data, Status status) {
                view.hideLoading();
                // The list is replaced even on failure, so later click tracking searches whatever
                // the last response held, possibly null.
                categories = data;
                if(status.isSuccess() && data != null && !data.isEmpty()) {
                    storeId = StoreSelection.getInstance().storeId;
                    view.showContent();
                    view.showCategories(data);
                } else {
                    // Resetting to -1 lets the next loadCategories retry the same store.
                    storeId = -1;
                    view.showError(status);
                }
            }
        });
    }

    public final void onCategoryClick(OutCategoryData outCategoryData) {
        if(null != outCategoryData) {
            StartModules.startProductList(activity, outCategoryData.getCategoryId(),
                    outCategoryData.getName(), StartModules.REQUESTCODE_NORESULT);
            Analytics.onEventWithKeyValue(activity, "ClickClass3", HostConfig.getCurrentStoreId()+"",
                    "Class", outCategoryData.getName());

            trackCategoryClick(outCategoryData);
        }
    }

    private void trackCategoryClick(OutCategoryData data) {
        //将分类id寻亲到在一级分类中的位置
        int categoryPosition = -1;
        // All three positions are 1-based and stay -1 when no match is found.
        int tag1Position = -1;
        int tag2Position = -1;
        long parentId = data.getParentId();
        // Searches the children of each top-level category for the one whose id equals the clicked
        // item's parent id. For example, a match at i=0, j=2, with the item third in that child's
        // list, records C1-3-3.
        try {
            for (int i = 0; i < categories.size(); i++) {
                OutCategoryData tag1 = categories.get(i);
                List<OutCategoryData> tag2s = tag1.getList();
                if(null == tag2s || tag2s.isEmpty()) {
                    continue;
                }
                for (int j = 0; j < tag2s.size(); j++) {
                    OutCategoryData tag2 = tag2s.get(j);
                    if(tag2.getCategoryId() == parentId){
                        // indexOf relies on equals; if the item is not in that list this position
                        // becomes 0 while the other two are set.
                        tag2Position = tag2.getList().indexOf(data) + 1;
                        tag1Position = j + 1;
                        categoryPosition = i +1;
                        break;
                    }
                }
                if(categoryPosition != -1) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        PathTracker.getInstance().addPath(new PathNode(CategoryFrament.class, "C%1$s-%2$s-%3$s", categoryPosition+"",
                        tag1Position + "", tag2Position + "" ));
    }

    public final void destroy(){
        // The null check lets destroy run more than once.
        if(model != null) {
            model.destroy();
            model = null;
        }
    }

}
