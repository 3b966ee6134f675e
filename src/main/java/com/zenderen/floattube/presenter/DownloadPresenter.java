package com.zenderen.floattube.presenter;

import android.content.Context;
import android.text.TextUtils;

import c.a.g_2;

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
        downloadDao = DatabaseHelper.getInstance(context).getSession().getDownloadVideoDao();
    }

    /**
     * The query runs on ThreadUtils.io(). Errors are only logged and the view is not told.
     */
    public void loadDownloads() {
        getDisposables().a(c.a.f_2.a((Callable<g_2<List<DownloadItem>>>) new Callable<g_2<List<DownloadItem>>>() {
            @Override
            public g_2<List<DownloadItem>> call() throws Exception {
                return query();
            }
            public g_2<List<DownloadItem>> query() throws Exception{
                // Missing files are checked before showing, so the view never lists a finished
                // download it cannot play.
                List<DownloadItem> items = downloadDao.f().a(DownloadVideoDao.Properties.SortKey).b();
                List<DownloadItem> fakeItems = new ArrayList<>();
                // check if video is exists
                for (DownloadItem item : items) {
                    // Items without a path are always kept.
                    if (!TextUtils.isEmpty(item.getPath())) {
                        // File not exists
                        if (!new File(item.getPath()).exists() && item.getStatus() == 3) {
                            fakeItems.add(item);
                        }
                    }
                }

                if (!fakeItems.isEmpty()) {
                    items.removeAll(fakeItems);
                    // Removing the stale rows from the database too stops them from coming back on
                    // the next load.
                    downloadDao.a(fakeItems);
                }

                return c.a.f_2.a(items);
            }
        }).a(ThreadUtils.io()).c(new c.a.f.b_2<List<DownloadItem>>() {
            @Override
            public void a_(List<DownloadItem> remoteData) {
                deliver(remoteData);
            }

            @Override
            public void f_() {

            }

            public void deliver(List<DownloadItem> data) {
                getView().showDownloads(data);
            }

            @Override
            public void a(Throwable e) {
                e.printStackTrace();
            }
        }));
    }
}
