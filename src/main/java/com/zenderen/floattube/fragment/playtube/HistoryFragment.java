/*
 * Shows the play history in a RecyclerView, with a banner for non-premium users. setupViews gets
 * the VideoItemDao from DatabaseHelper, sets up the adapter and calls loadHistory. loadHistory
 * runs queryRecentHistory when its Observable is subscribed. The query reads every stored item,
 * trims the store through deleteOldHistory and emits at most 200 items to showHistory. A local
 * receiver, active only between onResume and onPause, reloads the list on ACTION_RELOAD_HISTORY,
 * and tapping a row plays the shown list from that row.
 */
package com.zenderen.floattube.fragment.playtube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.observers.DisposableObserver;

import com.common.lib.adapter.OnItemClickListener;
import com.common.library.adapter.ItemDivider;
import com.base.common.billing.premium.PremiumStatus;
import com.common.lib.utils.Prefs;
import com.zenderen.floattube.adapter.HistoryAdapter;
import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.entity.VideoItemDao;
import com.zenderen.floattube.player.PlayerStarter;
import com.zenderen.floattube.utils.AdController;
import com.zenderen.floattube.utils.ThreadUtils;
import com.zenderen.playtube.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class HistoryFragment extends SupportFragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    /**
     * Set in setupViews; both the query and the deletes use it.
     */
    private VideoItemDao videoItemDao;
    private HistoryAdapter adapter;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        unbinder = ButterKnife.bind(this, view);

        setupViews();
        return view;
    }

    public void setupViews() {
        if (!PremiumStatus.isPremium()) AdController.getInstance(_mActivity).loadBanner(bannerView);
        title.setText(R.string.history);

        videoItemDao = DatabaseHelper.getInstance(getActivity()).getSession().getVideoItemDao();
        adapter = new HistoryAdapter(getActivity(), new ArrayList<VideoItem>(), new OnItemClickListener<VideoItem>() {
            @Override
            public void onItemClick(int clickedPosition, VideoItem data) {
                // The adapter's own list goes to the player, and clickedPosition picks the first
                // video.
                PlayingVideoList playingList = new PlayingVideoList(adapter.getItems(), clickedPosition);
                PlayerStarter.startPlayer(getActivity(), playingList);
            }
        });
        recyclerView.addItemDecoration(new ItemDivider(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        loadHistory();
    }

    private void loadHistory() {
        // The query goes through ThreadUtils.io(). Errors reach the empty error callback, so
        // the shown list stays as it was.
        Observable.defer(this::queryRecentHistory)
                .compose(ThreadUtils.<List<VideoItem>>io())
                .subscribeWith(new DisposableObserver<List<VideoItem>>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(List<VideoItem> items) {
                        showHistory(items);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    // loads the history, trims old entries and emits at most the first 200 items
    private ObservableSource<List<VideoItem>> queryRecentHistory() throws Exception {
        // Highest view count first, so the 200 rows that are kept and shown are the most-viewed
        // ones.
        List<VideoItem>  list = videoItemDao.queryBuilder()
                .orderDesc(VideoItemDao.Properties.ViewCount)
                .list();

        // Trimming works on the full list before the cut; every deleted row has index 200 or more,
        // so the emitted sublist never contains one.
        deleteOldHistory(list);

        // Example: 350 rows give subList(0, 200); 120 rows give subList(0, 120), the whole list.
        return Observable.just(list.subList(0, list.size() < 200 ? list.size() : 200));
    }

    private void showHistory(List<VideoItem> list) {
        adapter.setItems(list);
    }

    // at most once a day, deletes every stored item past the first 200
    private void deleteOldHistory(List<VideoItem> list) {
        // The row count of the queried list, which holds every stored item.
        int total = list.size();
        long lastDelete = Prefs.getInstance().getLong("delete_history");
        // 24 * 3600 * 1000 is 86,400,000 ms, one day. Example: 250 rows with the last trim 30
        // hours ago delete indices 249 down to 200 (50 rows) and store the current time; with 200
        // rows or fewer, nothing is deleted and the time is left as it is.
        if (total > 200 && System.currentTimeMillis() - lastDelete > 24 * 3600 * 1000) {
            for (int i = total - 1; i >= 200; i--) {
                videoItemDao.delete(list.get(i));
            }
            Prefs.getInstance().putLong("delete_history", System.currentTimeMillis());
        }
    }

    public static HistoryFragment newInstance() {
        Bundle args = new Bundle();
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads through the same query, so a reload can also trim the store.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_RELOAD_HISTORY":
                    loadHistory();
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and unregistered on each pause, so reload broadcasts sent
        // while paused are not received.
        registerReceiver();
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RELOAD_HISTORY");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver was already unregistered in onPause, so only the view bindings are released
        // here.
        unbinder.unbind();
    }
}
