/*
 * Shows videos related to the playing one and fetches them one page at a time as the user scrolls.
 * setPlayingVideoId resets all state and calls loadPage. loadPage appends a null loading row and
 * runs fetchRelated in the background. showPage, reached from the observer's callbacks, swaps the
 * loading row for the new videos and decides whether another page may follow. The loading and
 * lastPageLoaded flags, the items list and the connector's paging state are shared by these steps,
 * and scroll-triggered loads are posted to the main-looper handler before they touch them.
 */
package com.zenderen.floattube.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.common.lib.adapter.OnItemClickListener;
import com.common.library.adapter.LoadMoreAdapter;
import com.zenderen.floattube.adapter.RelatedVideoAdapter;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.player.PlayerStarter;
import com.zenderen.floattube.presenter.YouTubeConnector;
import com.zenderen.floattube.utils.ThreadUtils;
import com.zenderen.playtube.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * "Related" page of the player pager: videos related to the playing one, loaded page by page
 * while scrolling. A tap plays the related list from the tapped row.
 */
public class PageTwoView extends FrameLayout {
    /**
     * searchRelated asks for 10 ids; a shorter (or failed) page is the last one.
     */
    private static final int PAGE_SIZE = 10;

    // A null entry is drawn by RelatedVideoAdapter as the loading row; it is only ever the last one.
    private final List<VideoItem> items = new ArrayList<VideoItem>();
    /**
     * One connector for the view's lifetime, so its paging state carries from one searchRelated
     * call to the next until resetPageToken.
     */
    private final YouTubeConnector connector = new YouTubeConnector();
    /**
     * Holds the page request in flight, so a change of video can drop it with clear().
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Moves loadPage out of the scroll callback by posting it onto the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RelatedVideoAdapter adapter;
    private String videoId;
    /**
     * True from the loading row's insertion until showPage, so repeated load-more calls during a
     * fetch start nothing new.
     */
    private boolean loading;
    /**
     * After the last page the connector's token is gone and a further call would start over.
     */
    private boolean lastPageLoaded;

    public PageTwoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.page_two_view, this, true);

        RecyclerView recyclerView = findViewById(R.id.pageTwoRecyclerView);
        // The adapter's constructor reads the layout manager to watch the scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RelatedVideoAdapter(context, items, recyclerView);

        adapter.setItemListener(new OnItemClickListener<VideoItem>() {
            @Override
            public void onItemClick(int position, VideoItem item) {
                // Leaves out the loading row. It is only ever last, so each real row keeps its
                // index and position still picks the tapped video.
                List<VideoItem> videos = new ArrayList<VideoItem>();
                for (VideoItem video : items) {
                    if (video != null) videos.add(video);
                }
                PlayerStarter.startPlayer(getContext(), new PlayingVideoList(videos, position));
            }
        });
        adapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Called from a scroll callback, where the list must not change yet.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadPage();
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setPlayingVideoId(String id) {
        // A repeat of the same id keeps the loaded pages and the scroll; a null id is ignored.
        if (id == null || id.equals(videoId)) return;
        videoId = id;

        // Drops a page still loading for the previous video.
        disposables.clear();
        // Reset here because clear() disposes the observer, so the dropped request never reaches
        // showPage to reset it.
        loading = false;
        lastPageLoaded = false;
        items.clear();
        // Empties the whole list at once, including any loading row.
        adapter.notifyDataSetChanged();

        connector.resetPageToken();
        // Does the same adapter reset that showPage does after each page, because the dropped
        // request will never get there.
        adapter.resetLoading();
        loadPage();
    }

    private void loadPage() {
        if (loading || lastPageLoaded || videoId == null) return;
        loading = true;
        // The id is fixed for this request; a later setPlayingVideoId changes videoId, but this
        // fetch keeps asking for the old one until it is disposed.
        final String id = videoId;

        // The loading row goes in before the request starts, and showPage takes it out.
        items.add(null);
        adapter.notifyItemInserted(items.size() - 1);

        // defer postpones fetchRelated until subscription, so the network calls run where
        // ThreadUtils.io schedules them and not in loadPage's caller.
        disposables.add(Observable.defer(new Callable<ObservableSource<List<VideoItem>>>() {
            @Override
            public ObservableSource<List<VideoItem>> call() {
                return Observable.just(fetchRelated(id));
            }
        }).compose(ThreadUtils.<List<VideoItem>>io()).subscribeWith(new DisposableObserver<List<VideoItem>>() {
            @Override
            public void onNext(List<VideoItem> videos) {
                showPage(videos);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed request ends like an empty page: the loading row is removed and, since
                // 0 is below PAGE_SIZE, no further page is tried.
                showPage(new ArrayList<VideoItem>());
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Runs off the main thread. The connector answers null on failure: an empty page then.
     */
    private List<VideoItem> fetchRelated(String id) {
        List<String> ids = connector.searchRelated(id);
        List<VideoItem> videos = null;
        if (ids != null && !ids.isEmpty()) {
            videos = connector.fetchVideoDetails(ids);
        }
        // A null from either connector call, or no ids at all, becomes an empty list, so showPage
        // never receives null.
        return videos != null ? videos : new ArrayList<VideoItem>();
    }

    private void showPage(List<VideoItem> videos) {
        loading = false;
        adapter.resetLoading();
        // For example, 7 videos gives 7 < 10, which ends paging, while exactly 10 lets the next
        // scroll ask for another page.
        lastPageLoaded = videos.size() < PAGE_SIZE;

        int last = items.size() - 1;
        // Checks that the last row really is the loading row before removing it, so a real video
        // is never dropped.
        if (last >= 0 && items.get(last) == null) {
            items.remove(last);
            adapter.notifyItemRemoved(last);
        }

        // With no new videos, only the loading row's removal is shown.
        if (videos.isEmpty()) return;
        int start = items.size();
        items.addAll(videos);
        adapter.notifyItemRangeInserted(start, videos.size());
    }
}
