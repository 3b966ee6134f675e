/*
 * Shows a list of video folders, one row per folder with its thumbnail, name and video count, and
 * lets the user open or delete a folder. The base adapter inflates R.layout.item_folder_video
 * through getLayoutId() and wraps each row in the ViewHolder from createHolder(). Binding arrives
 * through onBind, which casts the item and fills the views. Row taps and confirmed deletions both
 * go to the single OnFolderDeleteListener, so setDeleteListener must be called before any row can
 * be tapped. The deletion itself is left to that listener; this adapter never removes the folder
 * from its own list.
 */
package com.zenderen.floattube.adapter;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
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
import com.zenderen.floattube.entity.VideoFolder;
import com.zenderen.floattube.utils.ImageLoader;
import com.zenderen.playtube.R;

import java.util.List;

public class FolderVideoAdapter extends BaseRecyclerAdapter<VideoFolder> {


    /**
     * Receives both row taps, through the inherited onItemClick, and delete confirmations; it
     * stays null until setDeleteListener is called.
     */
    private OnFolderDeleteListener deleteListener;

    public FolderVideoAdapter(Activity activity, List<VideoFolder> items) {
        super(activity, items);
    }

    @Override
    public BaseViewHolder<VideoFolder> createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_folder_video;
    }


    public void setDeleteListener(OnFolderDeleteListener listener) {
        this.deleteListener = listener;
    }


    /**
     * Extends the plain item-click listener so that one object handles both opening a folder and
     * deleting it.
     */
    public interface OnFolderDeleteListener extends OnItemClickListener<VideoFolder> {
        void onFolderDelete(VideoFolder folder);
    }


    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.imageView)
        ImageView imageView;
        @BindView(R.id.folderName)
        TextView folderName;
        @BindView(R.id.videoNumber)
        TextView videoNumber;

        @Override
        protected void onBind(Object item) {
            bindFolder((VideoFolder) item);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // Taps on a row that has no valid position are dropped; otherwise the folder at the
            // current adapter position goes to deleteListener.onItemClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isPositionValid()) {
                        deleteListener.onItemClick(getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
        }

        protected void bindFolder(VideoFolder folder) {
            folderName.setText(folder.getName());
            // The count is the size of the folder's video list, so a folder with 3 videos shows
            // "3". String.valueOf is needed because passing the int straight to setText would
            // treat it as a string resource id.
            videoNumber.setText(String.valueOf(folder.getVideos().size()));
            ImageLoader.load(context, folder.getThumbnailUrl(), imageView);
        }

        @OnClick(R.id.menuBtn)
        public void onClick(View view) {
            // No menu is shown for a row without a valid position, because the delete action looks
            // up its item by that position.
            if (!isPositionValid()) return;
            final PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(R.menu.item_folder_video_option);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.item_delete:
                            // The folder is read when the menu entry is picked and captured as
                            // final, so the dialog's confirm action deletes this folder even if
                            // rows shift while the dialog is open.
                            final VideoFolder folder = getItem(getAdapterPosition());

                            // Deleting asks for confirmation first. The message is the delete
                            // prompt, then the folder name and a question mark on a new line, and
                            // only the positive button reaches the listener.
                            new MaterialDialog.Builder(context)
                                    .cancelable(true)
                                    .content(context.getString(R.string.delete_folder) + "\n" + folder.getName() + "?")
                                    .positiveText(context.getString(R.string.yes))
                                    .negativeText(context.getString(R.string.no))
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                            deleteListener.onFolderDelete(folder);
                                        }
                                    }).show();
                            break;
                    }
                    // Every menu click is reported as handled, including ids other than
                    // item_delete.
                    return true;
                }
            });

            popupMenu.show();
        }
    }

}
