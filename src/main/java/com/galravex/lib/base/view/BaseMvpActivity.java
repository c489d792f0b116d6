package com.galravex.lib.base.view;

import android.os.Bundle;

import com.galravex.lib.base.presenter.BaseMvpPresenter;

/**
 * A screen with a presenter: creates it, attaches itself as its view, then runs
 * initBeforeView, setView, init and initAfterView (once the screen has bound its views) in that order.
 */
public abstract class BaseMvpActivity<P> extends BaseActivity {
    public P mPresenter;

    protected abstract void setView();

    protected abstract P createPresenter();

    protected abstract void init();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        BaseMvpPresenter<Object> presenter = mPresenter instanceof BaseMvpPresenter ? (BaseMvpPresenter<Object>) mPresenter : null;
        if (presenter != null) {
            presenter.attachView(this);
            presenter.initBeforeView();
        }
        setView();
        init();
        if (presenter != null) {
            presenter.initAfterView();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter instanceof BaseMvpPresenter) {
            ((BaseMvpPresenter<?>) mPresenter).detachView();
        }
        super.onDestroy();
    }
}
