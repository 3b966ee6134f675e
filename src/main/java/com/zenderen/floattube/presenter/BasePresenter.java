package com.zenderen.floattube.presenter;

public class BasePresenter<T extends BaseView> {
    private T view;
    private c.a.b.a_2 disposables;

    public BasePresenter(T v) {
        view = v;
    }

    /**
     * Callbacks that run after this see a null view.
     */
    public void detach() {
        view = null;
        if (disposables != null) disposables.c();
    }

    public T getView() {
        return view;
    }

    /**
     * Created on first use.
     */
    public c.a.b.a_2 getDisposables() {
        if (disposables == null) {
            disposables = new c.a.b.a_2();
        }
        return disposables;
    }
}
