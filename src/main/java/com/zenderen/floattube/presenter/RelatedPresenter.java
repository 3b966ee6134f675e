package com.zenderen.floattube.presenter;

import android.app.Activity;

import c.a.g_2;

import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.Callable;

public class RelatedPresenter extends BasePresenter<RelatedView> {
    private Activity activity;
    private YouTubeConnector connector;

    public RelatedPresenter(Activity a, RelatedView v) {
        super(v);
        activity = a;
        connector = new YouTubeConnector();
    }

    /**
     * Each call continues from the connector's stored page token, so repeated calls page through
     * the playlist.
     */
    public void loadRelated() {
        getDisposables().a(c.a.f_2.a((Callable<g_2<List<VideoItem>>>) new Callable<g_2<List<VideoItem>>>() {
            @Override
            public g_2<List<VideoItem>> call() throws Exception {
                return query();
            }

            public g_2<List<VideoItem>> query() throws Exception{
                List<VideoItem> details = connector.fetchPlaylistVideos();
                return c.a.f_2.a(details);
            }
        }).a(ThreadUtils.io()).c(new c.a.f.b_2<List<VideoItem>>() {
            @Override
            public void a_(List<VideoItem> remoteData) {
                deliver(remoteData);
            }

            @Override
            public void f_() {

            }

            public void deliver(List<VideoItem> data) {
                getView().showRelated(data);
            }

            @Override
            public void a(Throwable e) {
                getView().showRelatedError();
                e.printStackTrace();
            }
        }));
    }

    /**
     * Clearing the token first makes loadRelated start at the first page.
     */
    public void refresh() {
        connector.resetPageToken();
        loadRelated();
    }
}
