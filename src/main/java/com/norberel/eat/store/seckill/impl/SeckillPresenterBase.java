/*
 * Keeps the tab view given to attachView in the protected view field, which SeckillPresenter uses
 * for every view call.
 */
package com.norberel.eat.store.seckill.impl;

import com.norberel.eat.store.seckill.contract.SeckillContract;

public abstract class SeckillPresenterBase implements SeckillContract.SeckillPresenterContract {

    protected SeckillContract.SeckillTabView view;

    @Override
    final public void attachView(SeckillContract.SeckillTabView view) {
        this.view = view;
    }

}
