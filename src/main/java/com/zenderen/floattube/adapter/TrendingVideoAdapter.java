/*
 * Shows trending videos as VideoItem rows built from the item_trending_video layout. Each
 * ViewHolder fills its row from one item. A row tap goes to the OnItemClickListener given to the
 * constructor, and a menu button tap passes the item to DownloadHelper. The menu button's
 * visibility comes from PlaybackSettings, read once when the adapter is built.
 */
package com.zenderen.floattube.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.helper.DownloadHelper;
import com.zenderen.floattube.utils.FormatUtils;
import com.zenderen.floattube.utils.ImageLoader;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.playtube.R;
import com.common.lib.adapter.BaseRecyclerAdapter;
import com.common.lib.adapter.BaseViewHolder;
import com.common.lib.adapter.OnItemClickListener;

import java.util.List;

public class TrendingVideoAdapter extends BaseRecyclerAdapter<VideoItem> {
    private OnItemClickListener<VideoItem> listener;
    /**
     * Taken from the setting in the constructor and never refreshed, so existing rows keep the
     * value from that moment.
     */
    private boolean showMenu;

    /**
     * SuggestionAdapter's sibling binding class, TrendingVideoAdapter$ViewHolder_ViewBinding,
     * fills the annotated fields of this holder.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.channelName) TextView channelName;
        @BindView(R.id.imageView) ImageView imageView;
        @BindView(R.id.menuBtn) View menuBtn;
        @BindView(R.id.video_duration) TextView durationTextView;
        @BindView(R.id.publishDate) TextView publishDate;
        @BindView(R.id.textView) TextView title;
        @BindView(R.id.viewCount) TextView viewCount;

        @Override
        protected void onBind(Object obj) {
            bind((VideoItem) obj);
        }

        public ViewHolder(View view) {
            super(view);
            // The row looks up its position when tapped, not when bound, so after recycling it
            // reports the current item; the call is skipped unless isPositionValid() passes.
            view.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if (isPositionValid()) {
                         listener.onItemClick(getAdapterPosition(), getItem(getAdapterPosition()));
                     }
                }
             });
        }

        protected void bind(VideoItem item) {
            ImageLoader.load(activity, item.getDescription(), imageView);
            title.setText(item.getTitle());
            channelName.setText(item.getUploadDate());
            viewCount.setText(FormatUtils.formatCount(item.getDuration()) + " " + activity.getString(R.string.views));
            publishDate.setText(item.getCategory());
            durationTextView.setText(item.getChannelUrl());
            // GONE lets the hidden button take no room.
            menuBtn.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        }

        /**
         * Called by the binding's debounced listener; it downloads the item at the row's current
         * position.
         */
        @OnClick(R.id.menuBtn) public void onClick(View view) {
            if (isPositionValid()) {
                DownloadHelper.download(activity, getItem(getAdapterPosition()));
            }
        }
    }

    /**
     * The listener is passed in here, so rows can report taps as soon as they exist.
     */
    public TrendingVideoAdapter(Activity activity, List<VideoItem> list, OnItemClickListener<VideoItem> listener) {
        super(activity, list);
        this.listener = listener;
        this.showMenu = PlaybackSettings.isPlayTubeMode();
    }

    @Override
    public BaseViewHolder<VideoItem> createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_trending_video;
    }
}
