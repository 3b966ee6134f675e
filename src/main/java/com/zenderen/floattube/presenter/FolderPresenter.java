/*
 * Lists video folders through VideoScanner and deletes folder trees from storage. Scanning runs as
 * a deferred Observable on the ThreadUtils.io() schedule and gives the view the folder list, or
 * null on error. Deletion runs on a plain thread outside the disposables, so detach does not stop
 * it and the view hears nothing back. Each file whose delete succeeds also has its path removed
 * from MediaStore through FileUtils.
 */
package com.zenderen.floattube.presenter;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.observers.DisposableObserver;

import com.zenderen.floattube.entity.VideoFolder;
import com.zenderen.floattube.utils.FileUtils;
import com.zenderen.floattube.utils.ThreadUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class FolderPresenter extends BasePresenter<FolderView> {
    private VideoScanner scanner;
    private Context context;

    public FolderPresenter(Context context, FolderView v) {
        super(v);
        this.context = context;
        // The scanner shares this context for its MediaStore query.
        scanner = new VideoScanner(context);
    }

    public void loadFolders() {
        getDisposables().add(Observable.defer(new Callable<ObservableSource<List<VideoFolder>>>() {
            @Override
            public ObservableSource<List<VideoFolder>> call() throws Exception {
                return query();
            }

            public ObservableSource<List<VideoFolder>> query() throws Exception{
                List<VideoFolder> videoFolders = scanner.scanVideos();
                return Observable.just(videoFolders);
            }
        }).compose(ThreadUtils.<List<VideoFolder>>io()).subscribeWith(new DisposableObserver<List<VideoFolder>>() {
            @Override
            public void onNext(List<VideoFolder> remoteData) {
                deliver(remoteData);
            }

            @Override
            public void onComplete() {

            }

            public void deliver(List<VideoFolder> data) {
                getView().showFolders(data);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A null list signals failure, so showFolders must accept null.
                getView().showFolders(null);
            }
        }));
    }

    public void deleteFolder(VideoFolder folder) {
        // Exceptions during deletion are caught and logged; the files already deleted stay
        // deleted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(folder.getPath());
                    deleteRecursively(dir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Depth first: a directory's children go before the directory itself, because File.delete
     * removes a directory only when it is empty. MediaStore cleanup happens only for entries whose
     * delete returned true.
     */
    private void deleteRecursively(File f) {
        if (f.isDirectory()){
            for (String child:f.list())
                deleteRecursively(new File(f, child));
        }
        // delete file
        if (f.delete()) FileUtils.deleteFromMediaStore(context, f.getAbsolutePath());
    }
}
