/*
 * Loads pages of a fixed playlist through its own YouTubeConnector and hands them to RelatedView.
 * Each loadRelated continues from the connector's page token, and refresh resets the token to load
 * the first page again. Any failure reaches the view as showRelatedError.
 */
package com.zenderen.floattube.presenter;

import android.app.Activity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.observers.DisposableObserver;

import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.Callable;

public class RelatedPresenter extends BasePresenter<RelatedView> {
    private Activity activity;
    /**
     * A connector per presenter keeps this presenter's page token apart from others.
     */
    private YouTubeConnector connector;

    public RelatedPresenter(Activity a, RelatedView v) {
        super(v);
        activity = a;
        connector = new YouTubeConnector();
    }

    public void loadRelated() {
        getDisposables().add(Observable.defer(new Callable<ObservableSource<List<VideoItem>>>() {
            @Override
            public ObservableSource<List<VideoItem>> call() throws Exception {
                return query();
            }

            public ObservableSource<List<VideoItem>> query() throws Exception{
                // fetchPlaylistVideos returns null on failure; RxJava 2 rejects a null in
                // Observable.just, and defer routes that NullPointerException to onError, so the
                // view gets showRelatedError.
                List<VideoItem> details = connector.fetchPlaylistVideos();
                return Observable.just(details);
            }
        }).compose(ThreadUtils.<List<VideoItem>>io()).subscribeWith(new DisposableObserver<List<VideoItem>>() {
            @Override
            public void onNext(List<VideoItem> remoteData) {
                deliver(remoteData);
            }

            @Override
            public void onComplete() {

            }

            public void deliver(List<VideoItem> data) {
                getView().showRelated(data);
            }

            @Override
            public void onError(Throwable e) {
                getView().showRelatedError();
                e.printStackTrace();
            }
        }));
    }

    /**
     * Clearing the token first makes the following load fetch the first page.
     */
    public void refresh() {
        connector.resetPageToken();
        loadRelated();
    }
}
