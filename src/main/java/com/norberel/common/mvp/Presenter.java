/*
 * Lifecycle contract for presenters: create, attach a view, destroy. ModelBinding adds setModel
 * for a model.
 */
package com.norberel.common.mvp;

/**
 * 呈现者
 */
public interface Presenter<V> {
    void create();

    void attachView(V view);

    void destroy();

    interface ModelBinding<V, M> {
        void create();
        void attachView(V view);
        void setModel(M model);
        void destroy();
    }
}
