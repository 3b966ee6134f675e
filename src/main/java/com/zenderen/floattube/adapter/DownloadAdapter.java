/*
 * Lists download entries in a RecyclerView, showing each item's progress state and offering delete
 * and download actions. A row tap goes to the listener passed in. The menu's delete action asks
 * for confirmation, then on a worker thread removes the database row, broadcasts
 * ACTION_RELOAD_DOWNLOAD_VIDEO and cleans up either the finished file or the unfinished task. The
 * menu's download action hands the item to DownloadHelper.
 */
package com.zenderen.floattube.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.lib.adapter.BaseRecyclerAdapter;
import com.common.lib.adapter.BaseViewHolder;
import com.common.lib.adapter.OnItemClickListener;
import com.common.lib.utils.Logger;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.helper.DownloadHelper;
import com.zenderen.floattube.entity.DownloadItem;
import com.zenderen.floattube.utils.FileUtils;
import com.zenderen.floattube.utils.ImageLoader;
import com.zenderen.playtube.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.List;

public class DownloadAdapter extends BaseRecyclerAdapter<DownloadItem> {
    /**
     * Called for row taps with the position and the item; no null check is made, so it has to be
     * set.
     */
    private OnItemClickListener<DownloadItem> itemActionListener;
    public DownloadAdapter(Activity activity, List<DownloadItem> items, OnItemClickListener<DownloadItem> listener) {
        super(activity, items);

        this.itemActionListener = listener;
    }

    @Override
    public BaseViewHolder<DownloadItem> createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_download;
    }

    /**
     * Extends the raw BaseViewHolder, so onBind casts the item to DownloadItem.
     */
    public class ViewHolder extends BaseViewHolder{
        @BindView(R.id.imageView)
        ImageView imageView;

        @BindView(R.id.video_duration)
        TextView videoDuration;

        @BindView(R.id.textView)
        TextView title;

        @BindView(R.id.channelName)
        TextView channelName;

        @BindView(R.id.percentText)
        TextView percentText;

        @BindView(R.id.percentProgressBar)
        ProgressBar percentProgressBar;

        @Override
        protected void onBind(Object item){
            bind((DownloadItem) item);
        }

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row taps are ignored when isPositionValid fails, so getItem is not called
                    // with a stale position.
                    if(isPositionValid()){
                        itemActionListener.onItemClick(getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
        }

        protected void bind(DownloadItem item) {
            ImageLoader.load(activity, item.getThumbnailUrl(), imageView);
            title.setText(item.getTitle());
            channelName.setText(item.getUploader());

            videoDuration.setText(item.getDurationText());

            // The status decides what the progress row shows. 0 and 3 hide both views; 1 shows an
            // empty bar with the loading text; 2 shows the bar and a percent such as 42%; 4 and 5
            // show failed in red with no bar. Other values, such as the 6 that deleteDownload
            // writes, change nothing here, so the views keep what a recycled row last showed.
            switch (item.getStatus()){
                case 0:
                    percentProgressBar.setVisibility(View.GONE);
                    percentText.setVisibility(View.GONE);
                    break;
                case 1:
                    percentProgressBar.setProgress(0);
                    percentProgressBar.setVisibility(View.VISIBLE);
                    percentText.setText(activity.getString(R.string.loading));
                    // The colour is reset to black here because cases 4 and 5 turn it red and
                    // holders are reused.
                    percentText.setTextColor(Color.BLACK);
                    percentText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    percentProgressBar.setProgress(item.getProgress());
                    percentProgressBar.setVisibility(View.VISIBLE);
                    percentText.setText(item.getProgress() + "%");
                    percentText.setTextColor(Color.BLACK);
                    percentText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    percentProgressBar.setVisibility(View.GONE);
                    percentText.setVisibility(View.GONE);
                    break;
                case 4:
                case 5:
                    percentProgressBar.setProgress(0);
                    percentProgressBar.setVisibility(View.GONE);
                    percentText.setTextColor(Color.RED);
                    percentText.setText(activity.getString(R.string.failed));
                    percentText.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @OnClick(R.id.menuBtn)
        public void onClick(View view) {
            if (!isPositionValid()) {
                return;
            }

            PopupMenu popupMenu = new PopupMenu(activity, view);
            popupMenu.inflate(R.menu.item_download_option);
            // Captured before the popup opens, so a later change to the list does not change which
            // item the action uses.
            final DownloadItem downloadItem = getItem(getAdapterPosition());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.item_delete:
                            // Deletion goes through the confirmation dialog in deleteDownload
                            // before anything is removed.
                            deleteDownload(activity, downloadItem);
                            break;
                        case R.id.item_download:
                            DownloadHelper.download(activity, downloadItem);
                            break;
                        default:
                            return false;
                    }

                    return true;
                }
            });

            popupMenu.show();
        }
    }

    /**
     * Only the confirm button starts the work; cancelling or dismissing the dialog leaves the item
     * untouched.
     */
    public void deleteDownload(final Context context, final DownloadItem item) {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.delete_video))
                .cancelable(true)
                .content(item.getTitle()).positiveText(context.getString(R.string.yes))
                .negativeText(context.getString(R.string.no)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The database row is removed and the reload broadcast is sent before any
                        // file work, so the list may refresh while files are still being removed.
                        DatabaseHelper.getInstance(context).getSession().getDownloadVideoDao().delete(item);

                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_RELOAD_DOWNLOAD_VIDEO"));

                        // A non-empty path marks a finished download; its file and media store
                        // entry are removed only if the file still exists.
                        if(!TextUtils.isEmpty(item.getFilePath())){ // Downloaded item
                            File file = new File(item.getFilePath());
                            if (file.exists()) {
                                file.delete();
                                Logger.debug("delete video in sdcard: " + item.getTitle());
                                FileUtils.deleteFromMediaStore(context, item.getFilePath());
                            }
                        }
                        else {
                            // For an unfinished download, the task is paused by id,
                            // FileDownloader's temporary file for the target path in the download
                            // folder is deleted, and the status is set to 6.
                            FileDownloader.getImpl().pause(item.getTaskId());
                            String filePath = FileDownloadUtils.getTempPath(FileUtils.getDownloadFolder()+File.separator+item.getFileName());
                            File desFile = new File(filePath);
                            desFile.delete();

                            DownloadHelper.updateStatus(context, item, 6);
                        }

                    }
                }).start();
            }
        }).show();
    }
}
