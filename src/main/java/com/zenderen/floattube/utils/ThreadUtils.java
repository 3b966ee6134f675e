/*
 * Supplies RxJava transformers, applied with compose, that run a chain's work off the main thread
 * and deliver its results back to it. io serves Observable chains on the io scheduler, for
 * blocking work such as network or disk access. computation serves Completable chains on the
 * computation scheduler.
 */
package com.zenderen.floattube.utils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ThreadUtils {

    /**
     * Runs the work on the io scheduler and delivers the results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> io() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn sets where the upstream runs, wherever it sits in the chain, while
                // observeOn moves only the downstream callbacks, so subscribers can touch views.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Runs the work on the computation scheduler and completes on the main thread.
     */
    public static CompletableTransformer computation() {
        return new CompletableTransformer() {
            @Override
            public CompletableSource apply(Completable upstream) {
                return upstream.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
