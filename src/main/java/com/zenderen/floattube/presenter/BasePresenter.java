/*
 * Base for presenters: holds one view and a lazily made CompositeDisposable that subclasses add
 * their subscriptions to. detach drops the view and clears those subscriptions, so no pending
 * result reaches a discarded view.
 */
package com.zenderen.floattube.presenter;

import io.reactivex.disposables.CompositeDisposable;

public class BasePresenter<T extends BaseView> {
    private T view;
    private CompositeDisposable disposables;

    public BasePresenter(T v) {
        view = v;
    }

    public void detach() {
        view = null;
        if (disposables != null) disposables.clear();
    }

    public T getView() {
        return view;
    }

    /**
     * Made on first use; after a clear the same container still accepts new subscriptions.
     */
    public CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }
}
