package com.norberel.eat.personal.reverse.service;

/**
 * Holds only the attached view. create and destroy do nothing.
 */
public final class ReverseServicePresenter implements ReverseServiceContract.Presenter {
    private ReverseServiceContract.View2 view;

    @Override
    public void attachView(ReverseServiceContract.View2 view) {
        this.view = view;
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }
}
