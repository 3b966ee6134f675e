/*
 * Lists the videos of a local folder in a RecyclerView and handles actions on each row. A row tap
 * goes to the listener's onItemClick, and the menu button opens a popup for deletion or details.
 * Deletion is confirmed in a dialog; the file and its media store entry are then removed on a
 * worker thread, and the listener's onItemDeleted is called. The listener passed to the
 * constructor receives both clicks and deletions.
 */
package com.zenderen.floattube.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.lib.adapter.BaseRecyclerAdapter;
import com.common.lib.adapter.BaseViewHolder;
import com.common.lib.adapter.OnItemClickListener;
import com.common.lib.utils.Logger;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.utils.FileUtils;
import com.zenderen.floattube.utils.ImageLoader;
import com.zenderen.playtube.R;

import java.io.File;
import java.util.List;

public class DetailFolderVideoAdapter extends BaseRecyclerAdapter<VideoItem> {
    /**
     * Receives row clicks and deletions; it is used without null checks, so it has to be non-null.
     */
    private OnItemActionListener itemActionListener;
    public DetailFolderVideoAdapter(Activity activity, List<VideoItem> items, OnItemActionListener itemActionListener) {
        super(activity, items);

        this.itemActionListener = itemActionListener;
    }

    @Override
    public BaseViewHolder<VideoItem> createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_local_video;
    }

    /**
     * Extends the raw BaseViewHolder, so onBind takes Object and casts it to VideoItem.
     */
    public class ViewHolder extends BaseViewHolder{
        @BindView(R.id.imageView)
        ImageView imageView;

        @BindView(R.id.video_duration)
        TextView videoDuration;

        @BindView(R.id.textView)
        TextView title;

        @Override
        protected void onBind(Object item){
            bind((VideoItem) item);
        }

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click is ignored unless isPositionValid holds.
                    if(isPositionValid()){
                        itemActionListener.onItemClick(getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
        }

        /**
         * Shows the video URL field as the title and the channel URL field in the duration slot;
         * showDetails reads the same fields.
         */
        protected void bind(VideoItem item) {
            ImageLoader.load(activity, item.getThumbnailUrl(), imageView);
            title.setText(item.getVideoUrl());
            videoDuration.setText(item.getChannelUrl());
        }

        @OnClick(R.id.menuBtn)
        public void onClick(View view) {
            // Skips the menu when isPositionValid fails, so getItem is never called with a bad
            // position.
            if (!isPositionValid()) {
                return;
            }

            PopupMenu popupMenu = new PopupMenu(activity, view);
            popupMenu.inflate(R.menu.item_local_video_option);
            // Captured before the popup opens, so the chosen action works on this row's item even
            // if the list changes while the menu is open.
            final VideoItem videoItem = getItem(getAdapterPosition());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.item_delete:
                            confirmDelete(activity, videoItem);
                            break;
                        case R.id.item_detail:
                            showDetails(activity, videoItem);
                            break;
                        default:
                            // Unknown menu ids return false, so the popup does not treat the click
                            // as handled.
                            return false;
                    }

                    return true;
                }
            });

            popupMenu.show();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showDetails(Activity activity, VideoItem videoItem) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.details)
                .customView(R.layout.dialog_video_detail, true)
                .positiveText(R.string.ok)
                .build();
        TextView title = dialog.getCustomView().findViewById(R.id.title);
        TextView size = dialog.getCustomView().findViewById(R.id.size);
        TextView resolution = dialog.getCustomView().findViewById(R.id.resolution);
        TextView duration = dialog.getCustomView().findViewById(R.id.duration);
        TextView filePath = dialog.getCustomView().findViewById(R.id.filePath);

        title.setText(videoItem.getVideoUrl());
        resolution.setText(videoItem.getAudioUrl());
        duration.setText(videoItem.getChannelUrl());
        filePath.setText(videoItem.getPlaybackUrl());

        // File.length gives 0 for a missing file, and integer division rounds down: 5,000,000
        // bytes show as 4 MB, and anything under 1,048,576 bytes shows as 0 MB.
        long fileBytes = new File(videoItem.getPlaybackUrl()).length();
        size.setText(fileBytes / (1024 * 1024) + " MB");

        dialog.show();
    }

    private void confirmDelete(final Context context, final VideoItem item) {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.delete_video))
                .cancelable(true)
                .content(item.getTitle()).positiveText(context.getString(R.string.yes))
                .negativeText(context.getString(R.string.no)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // File and media store deletion run off the main thread, so onItemDeleted is
                // called on this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing happens, and no callback is made, when the playback path is
                        // empty or the file is already gone.
                        if (!TextUtils.isEmpty(item.getPlaybackUrl())) {
                            File file = new File(item.getPlaybackUrl());
                            if (file.exists()) {
                                // The media store entry is removed and the listener is told
                                // whatever delete returns.
                                file.delete();
                                Logger.debug("delete video in sdcard: " + item.getTitle());
                                FileUtils.deleteFromMediaStore(context, item.getPlaybackUrl());

                                itemActionListener.onItemDeleted(item);
                            }
                        }
                    }
                }).start();
            }
        }).show();
    }

    /**
     * Adds deletion to the click callback, so one listener covers both row actions.
     */
    public interface OnItemActionListener extends OnItemClickListener<VideoItem>{
        void onItemDeleted(VideoItem item);
    }
}
