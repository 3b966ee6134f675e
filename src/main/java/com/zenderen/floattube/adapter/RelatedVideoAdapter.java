/*
 * Shows related videos as a list that grows as the user scrolls, and asks for the next page when
 * the user nears the end. A null entry in the item list stands for a loading row. getItemViewType
 * maps it to VIEW_TYPE_LOADING, onCreateViewHolder inflates the loading layout for it, and
 * onBindViewHolder leaves it unbound. A scroll listener added in the constructor calls the
 * load-more listener once per cycle, and the caller must call resetLoading() after a page arrives
 * so the next one can be requested. Video rows report taps to the listener set through
 * setItemListener.
 */
package com.zenderen.floattube.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.common.lib.adapter.BaseViewHolder;
import com.common.lib.adapter.OnItemClickListener;
import com.common.library.adapter.LoadMoreAdapter;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.utils.FormatUtils;
import com.zenderen.floattube.utils.ImageLoader;
import com.zenderen.playtube.R;

import java.util.List;

public class RelatedVideoAdapter extends RecyclerView.Adapter {
    /**
     * View type codes: any non-null item is a video row and a null item is the loading row.
     */
    private final int VIEW_TYPE_VIDEO = 1;
    private final int VIEW_TYPE_LOADING = 0;

    private List<VideoItem> items;
    private Context context;
    private LoadMoreAdapter.OnLoadMoreListener loadMoreListener;

    /**
     * Both values are refreshed on every scroll event and are read only by the check in that
     * listener.
     */
    private int totalItemCount;
    private int lastVisiblePosition;
    /**
     * How close to the end, in rows, the last visible row must be before a load starts.
     */
    private int loadMoreThreshold = 5;
    /**
     * Set when a load starts and cleared only by resetLoading(), so a second load cannot start
     * before the first is acknowledged.
     */
    private boolean loadingMore;

    private OnItemClickListener<VideoItem> itemListener;

    public RelatedVideoAdapter(Context context, List<VideoItem> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;

        // Scroll-triggered loading works only with a LinearLayoutManager or a subclass of it. With
        // any other layout manager no listener is added, and this adapter never calls onLoadMore.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // Requests more items once the list is scrolled close to its end
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // With 20 rows and the last visible row at position 15, 20 <= 15 + 5 holds and
                    // a load starts. At position 14, 20 <= 19 fails and nothing happens.
                    if (!loadingMore && totalItemCount <= lastVisiblePosition + loadMoreThreshold) {

                        // An empty list never asks for more, so the first page has to be supplied
                        // some other way.
                        if (loadMoreListener != null && getItemCount() > 0) {
                            loadMoreListener.onLoadMore();
                        }
                        // The flag is set even when there is no listener or the list is empty, so
                        // no later request happens until resetLoading() is called.
                        loadingMore = true;
                    }

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Appending null to the list shows the loading row at that position.
        return items.get(position) != null ? VIEW_TYPE_VIDEO : VIEW_TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_TYPE_VIDEO) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playing_video, parent, false);
            viewHolder = new ViewHolder(view);
        } else {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_related_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind, so only video holders are filled.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindItem(getItems().get(position));
        }
    }

    public List<VideoItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void resetLoading() {
        loadingMore = false;
    }


    public void setLoadMoreListener(LoadMoreAdapter.OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.imageView)
        ImageView imageView;
        @BindView(R.id.publisher)
        TextView publisher;
        @BindView(R.id.video_duration_text)
        TextView durationTextView;
        @BindView(R.id.rootView)
        View rootView;
        @BindView(R.id.viewCount)
        TextView viewCount;

        @Override
        protected void onBind(Object item) {
            bindItem((VideoItem) item);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isPositionValid()) {
                        // Reads from the list at the current adapter position. The loading row
                        // never reaches this handler because LoadingViewHolder sets no click
                        // listener.
                        itemListener.onItemClick(getAdapterPosition(), getItems().get(getAdapterPosition()));
                    }
                }
            });
        }

        protected void bindItem(VideoItem item) {
            if (item != null) {
                title.setText(item.getTitle());
                ImageLoader.load(context, item.getThumbnailUrl(), imageView);
                publisher.setText(item.getUploadDate());
                durationTextView.setText(item.getChannelUrl());
                viewCount.setText(FormatUtils.formatCount(item.getDuration()) + " " + context.getString(R.string.views));
            }
        }
    }


    /**
     * Holds only the loading layout; it has no fields and no click handling.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
        }
    }


    public void setItemListener(OnItemClickListener<VideoItem> itemListener) {
        this.itemListener = itemListener;
    }

}
