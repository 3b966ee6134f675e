/*
 * Loads saved download records, drops finished ones whose file is gone, and hands the rest to
 * DownloadsView. The query, the file checks and the delete all run in one deferred Observable on
 * the ThreadUtils.io() schedule. Records removed from the list are also deleted from the database
 * in one transaction, so they do not come back on the next load. Errors are only logged and the
 * view gets nothing.
 */
package com.zenderen.floattube.presenter;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.observers.DisposableObserver;

import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.DownloadItem;
import com.zenderen.floattube.entity.DownloadVideoDao;
import com.zenderen.floattube.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DownloadPresenter extends BasePresenter<DownloadsView>{
    private DownloadVideoDao downloadDao;

    public DownloadPresenter(Context context, DownloadsView v) {
        super(v);
        // The DAO is taken once per presenter from the DatabaseHelper session.
        downloadDao = DatabaseHelper.getInstance(context).getSession().getDownloadVideoDao();
    }

    public void loadDownloads() {
        getDisposables().add(Observable.defer(new Callable<ObservableSource<List<DownloadItem>>>() {
            @Override
            public ObservableSource<List<DownloadItem>> call() throws Exception {
                return query();
            }
            public ObservableSource<List<DownloadItem>> query() throws Exception{
                // Records come back with the highest SortKey first.
                List<DownloadItem> items = downloadDao.queryBuilder().orderDesc(DownloadVideoDao.Properties.SortKey).list();
                List<DownloadItem> missingItems = new ArrayList<>();
                // check if video is exists
                for (DownloadItem item : items) {
                    // A record with an empty file path is always kept.
                    if (!TextUtils.isEmpty(item.getFilePath())) {
                        // File not exists
                        if (!new File(item.getFilePath()).exists() && item.getStatus() == 3) {
                            missingItems.add(item);
                        }
                    }
                }

                if (!missingItems.isEmpty()) {
                    // Removing from the list and deleting in one transaction keep the view and the
                    // database in step; with two missing records, both leave the list and both
                    // rows go in a single deleteInTx.
                    items.removeAll(missingItems);
                    downloadDao.deleteInTx(missingItems);
                }

                return Observable.just(items);
            }
        }).compose(ThreadUtils.<List<DownloadItem>>io()).subscribeWith(new DisposableObserver<List<DownloadItem>>() {
            @Override
            public void onNext(List<DownloadItem> remoteData) {
                deliver(remoteData);
            }

            @Override
            public void onComplete() {

            }

            public void deliver(List<DownloadItem> data) {
                getView().showDownloads(data);
            }

            @Override
            public void onError(Throwable e) {
                // The view is not told of a failure and keeps whatever it showed.
                e.printStackTrace();
            }
        }));
    }
}
