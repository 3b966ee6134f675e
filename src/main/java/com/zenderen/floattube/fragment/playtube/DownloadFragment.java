/*
 * Shows the download list in a RecyclerView with a banner above it and keeps it in step with
 * download progress. setupViews builds the adapter and asks DownloadPresenter to load the stored
 * downloads, which return through showDownloads. It also registers a local receiver. Status
 * broadcasts add, replace or remove single rows by id, and a reload broadcast has the presenter
 * load the whole list again. Tapping a row with a file path plays the whole list from that row.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.common.lib.adapter.OnItemClickListener;
import com.common.library.adapter.ItemDivider;
import com.base.common.utils.CollectionUtils;
import com.common.lib.utils.Logger;
import com.zenderen.floattube.adapter.DownloadAdapter;
import com.zenderen.floattube.entity.DownloadItem;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.exoplayer.ExoPlayerStarter;
import com.zenderen.floattube.presenter.DownloadPresenter;
import com.zenderen.floattube.presenter.DownloadsView;
import com.zenderen.floattube.utils.AdController;
import com.zenderen.playtube.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class DownloadFragment extends SupportFragment implements DownloadsView {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    Unbinder unbinder;
    /**
     * Its item list is edited in place by the receiver and read by the click handler, so row
     * positions and list indices must stay the same.
     */
    private DownloadAdapter adapter;
    private DownloadPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        unbinder = ButterKnife.bind(this, view);

        Logger.debug("onCreateView");
        setupViews();
        return view;
    }

    public void setupViews() {
        title.setText(getString(R.string.download));
        AdController.getInstance(_mActivity).loadBanner(bannerView);

        adapter = new DownloadAdapter(_mActivity, new ArrayList<DownloadItem>(), new OnItemClickListener<DownloadItem>() {
            @Override
            public void onItemClick(int clickedPosition, DownloadItem data) {
                // Every adapter item is wrapped, not just the tapped one, so the player gets the
                // full list and clickedPosition picks the start; tapping row 2 of 5 starts at the
                // third of five videos. A row whose path is null or empty only gets a toast.
                if (!TextUtils.isEmpty(data.getFilePath())) {
                    List<VideoItem> list = new ArrayList<>();
                    for (DownloadItem item : adapter.getItems()) {
                        list.add(new VideoItem(item));
                    }
                    PlayingVideoList videoList = new PlayingVideoList(list, clickedPosition);
                    ExoPlayerStarter.startPlayer(_mActivity, videoList);
                } else {
                    Toast.makeText(_mActivity, _mActivity.getString(R.string.cannot_play_this_video), Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.addItemDecoration(new ItemDivider(_mActivity));
        // Status broadcasts call notifyItemChanged often; a zero change duration keeps each update
        // from running a change animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.setAdapter(adapter);

        // The presenter answers through showDownloads, which replaces the adapter's items.
        presenter = new DownloadPresenter(getActivity(), this);
        presenter.loadDownloads();
        registerReceiver();

    }

    public static DownloadFragment newInstance() {
        Bundle args = new Bundle();
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPDATE_DOWNLOAD_STATUS":
                    // Broadcasts without this extra are ignored.
                    DownloadItem downloadItem = (DownloadItem) intent.getSerializableExtra("KEY_DOWNLOAD_VIDEO");
                    if (downloadItem != null) {
                        int position = findPosition(downloadItem.getId());
                        /* If the item is a new download, add to the list and update the adapter */
                        if (position == -1) {
                            // Downloads not yet in the list are placed at the top; a deleted one (status 6)
                            // that a reload has already dropped is not brought back.
                            if (downloadItem.getStatus() == 6) return;
                            adapter.getItems().add(0, downloadItem);
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        /* Otherwise replace it; an item with status 6 is removed from the list. */
                        adapter.getItems().set(position, downloadItem);
                        if (downloadItem.getStatus() == 6) {
                            adapter.getItems().remove(downloadItem);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemChanged(position);
                        }
                    }
                    break;

                case "ACTION_RELOAD_DOWNLOAD_VIDEO":
                    // Full reload; the result replaces the list through showDownloads.
                    presenter.loadDownloads();
                    break;
            }

        }
    };


    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_DOWNLOAD_STATUS");
        filter.addAction("ACTION_RELOAD_DOWNLOAD_VIDEO");
        LocalBroadcastManager.getInstance(_mActivity).registerReceiver(receiver, filter);
    }

    /**
     * Linear scan by id that returns the index of the matching row through indexOf, or -1 when the
     * list is empty or has no such id.
     */
    private int findPosition(String id) {
        if (CollectionUtils.isNotEmpty(adapter.getItems())) {
            for (DownloadItem item : adapter.getItems()) {
                if (item.getId().equals(id)) return adapter.getItems().indexOf(item);
            }
        }
        return -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The receiver and presenter are both set up in setupViews, which runs from onCreateView,
        // so they are released here together with the views.
        presenter.detach();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(_mActivity).unregisterReceiver(receiver);
        }
    }

    @Override
    public void showDownloads(List<DownloadItem> items) {
        adapter.setItems(items);
    }
}
