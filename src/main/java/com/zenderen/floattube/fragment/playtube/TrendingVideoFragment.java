package com.zenderen.floattube.fragment.playtube;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.activity.OnlineSettingActivity;
import com.zenderen.floattube.adapter.TrendingVideoAdapter;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.player.PlayerStarter;
import com.zenderen.floattube.presenter.RelatedPresenter;
import com.zenderen.floattube.presenter.RelatedView;
import com.zenderen.playtube.R;
import com.common.library.adapter.ItemDivider;
import com.common.library.adapter.LoadMoreAdapter;
import com.base.common.utils.CollectionUtils;
import com.common.lib.adapter.OnItemClickListener;
import com.common.lib.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Trending list with pull-to-refresh and paging, loaded through RelatedPresenter and capped at 200
 * items.
 */
public class TrendingVideoFragment extends SupportFragment implements
        SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener, RelatedView {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.no_result_text)
    TextView noResultText;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private TrendingVideoAdapter adapter;
    private RelatedPresenter presenter;
    private LoadMoreAdapter loadingAdapter;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trending_video, container, false);

        unbinder = ButterKnife.bind(this, rootView);
        setupViews();

        return rootView;
    }

    public void setupViews() {
        title.setText(getString(R.string.trending_video));

        toolbar.inflateMenu(R.menu.menu_trending);
        boolean isPlayTubeMode = ((MainActivity) getActivity()).isPlayTubeMode();
        // The settings item is shown only outside PlayTube mode.
        toolbar.getMenu().findItem(R.id.action_setting).setVisible(!isPlayTubeMode);
        toolbar.setOnMenuItemClickListener(this);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.red_600, R.color.green_600, R.color.blue_600);

        adapter = new TrendingVideoAdapter(getActivity(), new ArrayList<VideoItem>(), new OnItemClickListener<VideoItem>() {
            @Override
            public void onItemClick(int position, VideoItem videoItem) {
                // Passes the whole loaded list, so playback can continue past the tapped item.
                PlayerStarter.startPlayer(getActivity(), new PlayingVideoList(adapter.getItems(), position));
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ItemDivider(getActivity()));

        loadingAdapter = new LoadMoreAdapter(recyclerView, adapter, R.layout.item_loading, new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadVideos();
            }
        });

        recyclerView.setAdapter(loadingAdapter);

        presenter = new RelatedPresenter(getActivity(), this);
        // The first load starts as soon as the views are set up; the progress bar covers it until
        // showRelated or showRelatedError.
        loadVideos();

        progressBar.setVisibility(View.VISIBLE);
    }

    private void loadVideos() {
        presenter.loadRelated();
    }

    public static TrendingVideoFragment newInstance() {
        Bundle args = new Bundle();

        TrendingVideoFragment fragment = new TrendingVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        noResultText.setVisibility(View.GONE);

        // Resets paging before the refresh so the reloaded list starts from its first page.
        loadingAdapter.reset();

        presenter.refresh();
    }

    @Override
    public void showRelatedError() {
        progressBar.setVisibility(View.GONE);

        // Stops the pull-to-refresh spinner on failure too.
        swipeLayout.setRefreshing(false);
        noResultText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRelated(List<VideoItem> data) {
        progressBar.setVisibility(View.GONE);

        // Clears the loading state so the next scroll can ask for another page.
        loadingAdapter.setLoaded();
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }

        if (CollectionUtils.isNotEmpty(data)) {
            adapter.addItems(data);
            Logger.debug("Size " + data.size());
            // A page shorter than 20 is the playlist's last; at 200 or more items no further page is requested.
            if (data.size() < 20 || adapter.getItemCount() >= 200) {
                loadingAdapter.disableLoadMore();
            } else {
                // More items may follow until 200 are shown
                loadingAdapter.enableLoadMore();
            }
        } else {
            // An empty page ends paging; the no-result text shows only when the list is empty.
            loadingAdapter.disableLoadMore();
            if (adapter.getItemCount() == 0) {
                noResultText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The presenter is detached after unbind, since the bound views are now null.
        presenter.detach();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                start(SearchFragment.newInstance());
                break;

            case R.id.action_local_video:
                start(LocalVideoFragment.newInstance());
                break;

            case R.id.action_setting:
                startActivity(new Intent(getActivity(), OnlineSettingActivity.class));
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }
}
