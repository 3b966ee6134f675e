/*
 * Shows the queue of videos being played and highlights the entry at selectedPosition. It extends
 * RecyclerView.Adapter directly, inflates R.layout.item_playing_video itself, and binds through
 * bindHolder, which hands the item at a position to ViewHolder.bindItem. The adapter keeps the
 * list passed to its constructor and replaceItems changes it in place, so the caller and the
 * adapter share that list. A click listener must be set through setItemListener before any row is
 * tapped.
 */
package com.zenderen.floattube.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.common.lib.adapter.BaseViewHolder;
import com.common.lib.adapter.OnItemClickListener;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.utils.FormatUtils;
import com.zenderen.floattube.utils.ImageLoader;
import com.zenderen.playtube.R;

import java.util.List;

public class PlayingListAdapter extends RecyclerView.Adapter {

    private List<VideoItem> items;
    private Context context;
    private OnItemClickListener<VideoItem> itemListener;
    /**
     * Adapter position of the playing entry; -1 means no entry is highlighted.
     */
    private int selectedPosition = -1;

    public PlayingListAdapter(Context context, List<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    /**
     * The view type is ignored because every row uses the same layout. Inflating with attachToRoot
     * set to false lets the RecyclerView attach the row itself.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_playing_video, parent, false);
        return new ViewHolder(view);
    }

    public void bindHolder(ViewHolder holder, int position) {
        holder.bindItem(getItems().get(position));
    }

    public List<VideoItem> getItems() {
        return items;
    }

    public void replaceItems(List<VideoItem> items) {
        // The held list is emptied and refilled rather than swapped, so anyone holding the same
        // list sees the new contents. Null entries are skipped, so 4 items with one null leave 3
        // rows.
        this.items.clear();

        for (VideoItem item : items) {
            if (item != null) {
                this.items.add(item);
            }
        }

        // One full refresh runs after the copy, since any position may have changed.
        notifyDataSetChanged();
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
                        // The item is looked up by its adapter position at tap time, not by the
                        // position it had when it was bound.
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

                // The currently playing entry is highlighted
                if (selectedPosition != -1 && selectedPosition == getAdapterPosition()) {
                    rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_700));
                } else {
                    // The selector drawable has to be restored here, because a recycled row may
                    // still carry the highlight from an earlier position. With selectedPosition 2,
                    // only the row at adapter position 2 gets grey_700.
                    rootView.setBackgroundResource(R.drawable.item_selector);
                }

                // Visibility is set on every bind because holders are reused. A value of 0 or less
                // hides the view-count line, and a null or empty upload date hides the publisher
                // line.
                viewCount.setVisibility(item.getDuration() > 0 ? View.VISIBLE : View.GONE);
                publisher.setVisibility(TextUtils.isEmpty(item.getUploadDate()) ? View.GONE : View.VISIBLE);
            }
        }
    }


    public void setItemListener(OnItemClickListener<VideoItem> itemListener) {
        this.itemListener = itemListener;
    }


    /**
     * Only stores the position and does not refresh anything, so the highlight moves only when the
     * rows are bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

}
