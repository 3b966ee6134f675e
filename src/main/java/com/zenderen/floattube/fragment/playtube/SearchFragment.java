package com.zenderen.floattube.fragment.playtube;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenderen.floattube.adapter.SearchAdapter;
import com.zenderen.floattube.adapter.SuggestionAdapter;
import com.zenderen.floattube.customview.searchview.SearchView;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.player.PlayerStarter;
import com.zenderen.floattube.presenter.SearchPresenter;
import com.zenderen.floattube.presenter.SearchView2;
import com.zenderen.playtube.R;
import com.common.library.adapter.ItemDivider;
import com.common.library.adapter.LoadMoreAdapter;
import com.common.lib.adapter.OnItemClickListener;
import com.common.library.utils.KeyboardUtils;
import com.common.library.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Search screen: typing fetches suggestions, and submitting loads results in pages of 20 through
 * SearchPresenter.
 */
public class SearchFragment extends SupportFragment implements SearchView2 {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.searchView)
    SearchView searchView;

    @BindView(R.id.mProgressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.no_result_text)
    TextView noResultText;

    private SuggestionAdapter suggestionAdapter;
    private SearchAdapter searchAdapter;
    /**
     * Wraps searchAdapter and adds the loading row and scroll-triggered paging.
     */
    private LoadMoreAdapter loadingAdapter;

    private SearchPresenter presenter;
    Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        unbinder = ButterKnife.bind(this, rootView);
        setupViews();

        return rootView;
    }

    public void setupViews() {
        setupSearchView();

        // Starts empty; showResults appends results to it.
        searchAdapter = new SearchAdapter(_mActivity, new ArrayList<VideoItem>());
        searchAdapter.setListener(new OnItemClickListener<VideoItem>() {
            @Override
            public void onItemClick(int position, VideoItem videoItem) {
                // Hands the player the whole current result list, so playback can continue past
                // the tapped item.
                PlayerStarter.startPlayer(_mActivity, new PlayingVideoList(searchAdapter.getItems(), position));
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemDivider(_mActivity));

        // The listener reads presenter only when a load is triggered, so creating presenter after
        // this is fine.
        loadingAdapter = new LoadMoreAdapter(recyclerView, searchAdapter, R.layout.item_loading, new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadResults();
            }
        });

        recyclerView.setAdapter(loadingAdapter);
        // Paging stays off until a first full page arrives in showResults.
        loadingAdapter.disableLoadMore();

        presenter = new SearchPresenter(this);
    }

    public void setupSearchView() {
        suggestionAdapter = new SuggestionAdapter(_mActivity, new ArrayList<String>(), new SuggestionAdapter.SuggestionClickListener() {
            @Override
            public void onSuggestionFill(String keyword) {
                searchView.setTextInput(keyword);
            }

            @Override
            public void onItemClick(int position, String keyword) {
                searchView.setQuery(keyword);
            }
        });

        searchView.setHint(getString(R.string.search));

        searchView.setAdapter(suggestionAdapter);
        searchView.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.toolbar_color));
        searchView.setSuggestionBackground(ContextCompat.getColor(_mActivity, R.color.grey_800));
        searchView.setTextColor(ContextCompat.getColor(_mActivity, R.color.white));

        searchView.setOnMenuClickListener(new SearchView.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
                pop();
                KeyboardUtils.hideKeyboard(_mActivity);
            }
        });

        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up because the search box opens right away below.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        searchView.open();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                performSearch();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text drops old suggestions and stops any pending suggestion
                // request.
                if (TextUtils.isEmpty(newText)) {
                    suggestionAdapter.clear();
                    presenter.stopSuggest();
                } else {
                    presenter.suggest(_mActivity, newText);
                }
                return true;
            }
        });

        searchView.setOnClearClickListener(new SearchView.OnClearClickListener() {
            @Override
            public void onClearClick() {
                suggestionAdapter.clear();
            }
        });
    }

    /**
     * Needs a non-empty query and a network connection; otherwise nothing is fetched, but the box
     * still closes.
     */
    private void performSearch() {
        if (!TextUtils.isEmpty(searchView.getQuery()) && NetworkUtils.isConnected(_mActivity)) {
            noResultText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            // Resets paging so the new query starts from its first page.
            loadingAdapter.reset();
            presenter.search(searchView.getQuery().toString());
        }
        searchView.close();
    }

    public static SearchFragment newInstance() {
        Bundle args = new Bundle();

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // Bound views are null after unbind, so the presenter is detached in the same step.
        presenter.detach();
        KeyboardUtils.hideKeyboard(_mActivity);
    }

    @Override
    public void showResults(List<VideoItem> results) {
        // Clears the loading state before new items are appended.
        loadingAdapter.setLoaded();
        searchAdapter.addItems(results);
        mProgressBar.setVisibility(View.GONE);

        // A full page of 20 means more may follow; a shorter page is the last one.
        if (results.size() == 20) {
            loadingAdapter.enableLoadMore();
        } else {
            loadingAdapter.disableLoadMore();
            // The no-result text shows only when the whole list is empty, not when a later page is
            // short.
            if (searchAdapter.getItemCount() == 0) {
                noResultText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showSearchError() {
        mProgressBar.setVisibility(View.GONE);
        noResultText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSuggestions(List<String> suggestions) {
        suggestionAdapter.setItems(suggestions);
    }

    // Back press closes an open search box first, otherwise leaves the screen
    @Override
    public boolean onBackPressedSupport() {
        if (searchView.isSearchOpen()) {
            searchView.close();
            return true;
        } else {
            pop();
            return true;
        }
    }
}
