/*
 * Service-screen presenter that only stores the attached view. Its create and destroy methods do
 * nothing.
 */
package com.norberel.eat.personal.reverse.service;

public final class ReverseServicePresenter implements ReverseServiceContract.Presenter {
    private ReverseServiceContract.ReverseServiceView view;

    @Override
    public void attachView(ReverseServiceContract.ReverseServiceView view) {
        this.view = view;
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }
}
