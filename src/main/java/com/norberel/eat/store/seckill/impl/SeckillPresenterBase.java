package com.norberel.eat.store.seckill.impl;

import com.norberel.eat.store.seckill.contract.SeckillContract;

public abstract class SeckillPresenterBase implements SeckillContract.SeckillView {

    protected SeckillContract.SeckillTabView view;

    /**
     * Unchecked cast: a view that is not a SeckillTabView throws ClassCastException here.
     */
    @Override
    final public void attachView(Object view) {
        this.view = (SeckillContract.SeckillTabView) view;
    }

}
