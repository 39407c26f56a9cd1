/*
 * Declares the MVP roles for the category screen. The model fetches categories and reports them
 * with a status through a callback. The view switches between loading, content and error and shows
 * the list. The presenter binds both and handles loading and category clicks.
 */
package com.norberel.eat.store.category;

import com.norberel.common.mvp.Consumer;
import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.common.network.Status;
import com.norberel.eat.store.domain.OutCategoryData;

import java.util.List;

/**
 * 分类页面契约(MVP)
 */
public interface CategoryContract {

    interface CategoryModel extends Consumer<CategoryPresenter> {
        void requestCategories(CategoryContract.CategoryModel.CategoriesLoadCallback callback);
        void destroy();

        interface CategoriesLoadCallback {
            /**
             * Data and status arrive together, so a receiver checks the status and also whether
             * the list is null or empty.
             */
            void onCategoriesLoaded(List<OutCategoryData> data, Status status);
        }
    }

    interface CategoryView extends ResultCallback<CategoryPresenter> {
        void showCategories(List<OutCategoryData> outCategoryData);
        void showError(Status status);
        void showLoading();
        void hideLoading();
        void showContent();
    }


    interface CategoryPresenter extends Presenter.ModelBinding<CategoryView, CategoryModel> {
        //选中分类
        void onCategoryClick(OutCategoryData outCategoryData);
        //数据加载
        void loadCategories();
    }

}
