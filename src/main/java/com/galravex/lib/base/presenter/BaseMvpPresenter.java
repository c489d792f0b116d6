package com.galravex.lib.base.presenter;

/**
 * A presenter and the view it drives while that view is attached.
 */
public abstract class BaseMvpPresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    /** Runs before the view sets its layout. */
    public void initBeforeView() {
    }

    /** Runs once the view has set its layout. */
    public void initAfterView() {
    }
}
