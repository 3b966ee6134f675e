// Stand-in for the maker's common library load-more adapter: wraps a BaseRecyclerAdapter, adds a
// loading row while a load runs and asks for more when the list is scrolled near its end.
package com.common.library.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.adapter.BaseRecyclerAdapter;
import com.common.lib.adapter.BaseViewHolder;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_LOADING = -1;
    private static final int THRESHOLD = 5;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private final BaseRecyclerAdapter<?> inner;
    private final int loadingLayoutId;
    private final OnLoadMoreListener listener;
    private boolean enabled = true;
    /** A load was asked for and setLoaded() has not come yet. */
    private boolean loading;
    /** The loading row is in the list. */
    private boolean showLoading;

    public LoadMoreAdapter(RecyclerView recyclerView, BaseRecyclerAdapter<?> inner, int loadingLayoutId,
                           OnLoadMoreListener listener) {
        this.recyclerView = recyclerView;
        this.inner = inner;
        this.loadingLayoutId = loadingLayoutId;
        this.listener = listener;

        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    private void checkLoadMore() {
        int count = inner.getItemCount();
        if (!enabled || loading || count == 0) {
            return;
        }
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (last + THRESHOLD >= count) {
            loading = true;
            // Posted: the list must not change inside a scroll callback.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (!loading) {
                        return;
                    }
                    showLoading = true;
                    notifyItemInserted(inner.getItemCount());
                    listener.onLoadMore();
                }
            });
        }
    }

    public void enableLoadMore() {
        enabled = true;
    }

    public void disableLoadMore() {
        enabled = false;
    }

    public void setLoaded() {
        loading = false;
        if (showLoading) {
            showLoading = false;
            notifyItemRemoved(inner.getItemCount());
        }
    }

    /** Clears the loading state and empties the wrapped list. */
    public void reset() {
        loading = false;
        showLoading = false;
        inner.clear();
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (showLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < inner.getItemCount() ? inner.getItemViewType(position) : VIEW_TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(loadingLayoutId, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseViewHolder) {
            inner.onBindViewHolder((BaseViewHolder) holder, position);
        }
    }
}
