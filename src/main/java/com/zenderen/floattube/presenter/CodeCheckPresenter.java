/*
 * Runs a CodeChecker check in the background and hands its boolean result to CodeCheckView. The
 * check gets the activity, an encoded string and the disallow_code array resource. The
 * subscription goes into the base disposables, so detach cancels it. An error is reported to the
 * view as false.
 */
package com.zenderen.floattube.presenter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.observers.DisposableObserver;

import com.base.lib.remote.check.CodeChecker;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.utils.ThreadUtils;
import com.zenderen.playtube.R;

import java.util.concurrent.Callable;

public class CodeCheckPresenter extends BasePresenter<CodeCheckView> {
    /**
     * Passed to CodeChecker as its context.
     */
    private MainActivity activity;

    public CodeCheckPresenter(MainActivity context, CodeCheckView v) {
        super(v);
        activity = context;
    }

    public void checkCode() {
        getDisposables().add(Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() throws Exception {
                return query();
            }
            public ObservableSource<Boolean> query() throws Exception{
                // Sits inside defer, so the check runs when the Observable is subscribed on the
                // ThreadUtils.io() schedule, not when checkCode is called.
                boolean b = CodeChecker.check(activity, "XvOLlZBiHvHh1VQrT9K6CMcWGe+lmwza5LIZS9MwCS8qRM0mkrbXiHuYKqUtXR8Pdn8YPPCfYJ3XjmINz9wJqgEOKjudZ3L/", R.array.disallow_code);
                return Observable.just(Boolean.valueOf(b));
            }
        }).compose(ThreadUtils.<Boolean>io()).subscribeWith(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean remoteData) {
                deliver(remoteData);
            }

            @Override
            public void onComplete() {

            }

            public void deliver(Boolean data) {
                getView().showCodeCheck(data);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failure reaches the view exactly like a false result.
                getView().showCodeCheck(false);
            }
        }));
    }
}
