/*
 * Lists previously watched videos and lets the user open one, delete one, or clear the whole
 * history. The base adapter inflates R.layout.item_history and builds a MyViewHolder for each row;
 * onBind casts the item and bindItem fills the views. A deletion first updates the on-screen list
 * and then removes the rows from the database on a new background thread. That database work goes
 * through a VideoItemDao taken from DatabaseHelper when the adapter is built.
 */
package com.zenderen.floattube.adapter;

import android.app.Activity;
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
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.entity.VideoItemDao;
import com.zenderen.floattube.utils.ImageLoader;
import com.zenderen.playtube.R;

import java.util.List;

public class HistoryAdapter extends BaseRecyclerAdapter<VideoItem> {


    /**
     * Shared by every holder's delete actions; in this class it is called only from the threads
     * started in deleteItem and clearHistory.
     */
    private VideoItemDao dao;
    private OnItemClickListener<VideoItem> itemListener;

    public HistoryAdapter(Activity activity, List<VideoItem> items, OnItemClickListener<VideoItem> listener) {
        super(activity, items);
        this.dao = DatabaseHelper.getInstance(activity).getSession().getVideoItemDao();
        this.itemListener = listener;
    }

    @Override
    public BaseViewHolder<VideoItem> createHolder(View view) {
        return new MyViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_history;
    }


    protected class MyViewHolder extends BaseViewHolder {
        @BindView(R.id.imageView)
        ImageView imageView;
        @BindView(R.id.textView)
        TextView title;
        @BindView(R.id.channelName)
        TextView channelName;
        @BindView(R.id.video_duration_text)
        TextView durationTextView;
        @BindView(R.id.video_duration)
        View durationLayout;
        @BindView(R.id.publishDate)
        TextView publishDate;

        @Override
        protected void onBind(Object item) {
            bindItem((VideoItem) item);
        }

        public MyViewHolder(View itemView) {
            super(itemView);

            // Row taps go to the listener passed to the constructor, which must not be null. A
            // row being removed has no position, and its tap is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isPositionValid()) {
                        itemListener.onItemClick(getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
        }

        protected void bindItem(VideoItem item) {
            ImageLoader.load(context, item.getThumbnailUrl(), imageView);
            title.setText(item.getTitle());
            channelName.setText(item.getUploadDate());
            publishDate.setText(item.getCategory());

            // The badge text comes from getChannelUrl(). TextUtils.isEmpty treats both null and ""
            // as empty, and that hides the badge. The VISIBLE branch is needed because a recycled
            // row may have hidden the badge for an earlier item.
            String duration = item.getChannelUrl();
            if (TextUtils.isEmpty(duration)) {
                durationLayout.setVisibility(View.GONE);
            } else {
                durationLayout.setVisibility(View.VISIBLE);
                durationTextView.setText(duration);
            }
        }


        @OnClick(R.id.menuBtn)
        protected void showPopupMenu(View view) {
            final PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.menu_history_item);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // A single delete happens at once, while clearing everything asks for
                    // confirmation first. Returning false for any other id reports that item as
                    // not handled here.
                    switch (menuItem.getItemId()) {
                        case R.id.item_delete:
                            deleteItem(getItem(getAdapterPosition()));
                            break;
                        case R.id.item_delete_all:
                            // Only the positive button runs clearHistory(); the negative button
                            // has no callback and changes nothing.
                            new MaterialDialog.Builder(context)
                                    .title(context.getString(R.string.clear_all_history))
                                    .content(context.getString(R.string.delete_playlist))
                                    .positiveText(context.getString(R.string.yes))
                                    .negativeText(context.getString(R.string.no))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                            clearHistory();
                                        }
                                    })
                                    .show();
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
            popupMenu.show();
        }


        private void deleteItem(final VideoItem item) {
            // The row leaves the visible list before the database delete runs, so the screen
            // updates at once. The item is final, so the thread deletes that same entity.
            removeItem(item);

            // The DAO call runs on a new thread so the database work stays off the main thread,
            // and nothing waits for it to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dao.delete(item);
                }
            }).start();
        }


        private void clearHistory() {
            // Same order as deleteItem: the in-memory list is cleared first, then deleteAll()
            // removes every stored history row on a background thread.
            clear();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    dao.deleteAll();
                }
            }).start();
        }

    }

}
