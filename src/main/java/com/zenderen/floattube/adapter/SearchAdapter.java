/*
 * Shows search results as VideoItem rows built from the item_search layout. createHolder makes a
 * ViewHolder for each row, and bind fills the row's image and texts from one item. A tap on the
 * row goes to the listener given to setListener; a tap on the menu button hands the row's item to
 * DownloadHelper. Whether that button shows is read from PlaybackSettings once, when the adapter
 * is built.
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

public class SearchAdapter extends BaseRecyclerAdapter<VideoItem> {
    private OnItemClickListener<VideoItem> listener;
    /**
     * This is fixed at construction, so a later change to the setting does not reach this
     * adapter's rows.
     */
    private boolean showMenu;

    public SearchAdapter(Activity activity, List<VideoItem> list) {
        super(activity, list);
        showMenu = PlaybackSettings.isPlayTubeMode();
    }

    @Override
    public BaseViewHolder<VideoItem> createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_search;
    }

    /**
     * Must be set before any row can be tapped, since the row click handler calls it directly.
     */
    public void setListener(OnItemClickListener<VideoItem> listener) {
        this.listener = listener;
    }

    /**
     * The annotated fields are filled by SearchAdapter$ViewHolder_ViewBinding.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.channelName) TextView channelName;
        @BindView(R.id.imageView) ImageView imageView;
        @BindView(R.id.menuBtn) View menuBtn;
        @BindView(R.id.video_duration_text) TextView durationTextView;
        @BindView(R.id.publishDate) TextView publishDate;
        @BindView(R.id.textView) TextView title;
        @BindView(R.id.viewCount) TextView viewCount;

        @Override
        protected void onBind(Object obj) {
            bind((VideoItem) obj);
        }

        public ViewHolder(View view) {
            super(view);
            // The whole row is the tap target. The position is read at tap time, not at bind time,
            // so a recycled holder reports the item it now shows, and nothing is sent unless
            // isPositionValid() passes.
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
            ImageLoader.load(activity, item.getThumbnailUrl(), imageView);
            title.setText(item.getTitle());
            channelName.setText(item.getUploadDate());
            viewCount.setText(FormatUtils.formatCount(item.getDuration()) + " " + activity.getString(R.string.views));
            publishDate.setText(item.getCategory());
            durationTextView.setText(item.getChannelUrl());
            // GONE rather than INVISIBLE, so the hidden button takes no room in the row.
            menuBtn.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        }

        /**
         * Called through the binding's debounced listener; the item is looked up by its current
         * position, as for a row tap.
         */
        @OnClick(R.id.menuBtn) public void onClick(View view) {
            if (isPositionValid()) {
                DownloadHelper.download(activity, getItem(getAdapterPosition()));
            }
        }
    }
}
