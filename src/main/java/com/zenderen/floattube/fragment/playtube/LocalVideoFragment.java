/*
 * Shows local video folders and, inside one RecyclerView, switches between the folder adapter and
 * a per-folder video adapter. FolderPresenter loads folders asynchronously and hands them back
 * through showFolders. openFolder records which list is on screen. Back and folder taps swap the
 * adapter, title and empty text together. Deleting a video updates the folder's own list, the
 * folder adapter and, if that folder is still open, the video adapter, all on the main thread. A
 * video tap hands the open folder's current items to ExoPlayerStarter.
 */
package com.zenderen.floattube.fragment.playtube;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.library.adapter.ItemDivider;
import com.zenderen.floattube.adapter.DetailFolderVideoAdapter;
import com.zenderen.floattube.adapter.FolderVideoAdapter;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoFolder;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.exoplayer.ExoPlayerStarter;
import com.zenderen.floattube.presenter.FolderPresenter;
import com.zenderen.floattube.presenter.FolderView;
import com.zenderen.playtube.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Local videos: the device's video folders; a folder tap shows its videos in the same list, and a
 * video tap plays the folder's videos in the local player. Back returns from a folder to the list.
 */
public class LocalVideoFragment extends SupportFragment implements FolderView {

    private TextView title;
    private RecyclerView recyclerView;
    /**
     * Set to null in onDestroyView. updateNoVideoText checks it, so presenter or delete callbacks
     * that arrive after the view is gone do nothing.
     */
    private TextView noVideoText;

    private FolderPresenter presenter;
    private FolderVideoAdapter folderAdapter;
    /**
     * Replaced each time a folder opens. Only the adapter of the currently open folder is ever
     * attached.
     */
    private DetailFolderVideoAdapter videoAdapter;
    /**
     * The folder whose videos are shown, null while the folders are.
     */
    private VideoFolder openFolder;

    public static LocalVideoFragment newInstance() {
        Bundle args = new Bundle();

        LocalVideoFragment fragment = new LocalVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_local_video, container, false);
        title = rootView.findViewById(R.id.localVideoTitle);
        recyclerView = rootView.findViewById(R.id.localVideoRecyclerView);
        noVideoText = rootView.findViewById(R.id.localVideoEmptyText);

        setupViews();
        return rootView;
    }

    private void setupViews() {
        title.setText(R.string.local_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.addItemDecoration(new ItemDivider(_mActivity));

        // Starts empty. The list fills when the presenter calls showFolders.
        folderAdapter = new FolderVideoAdapter(_mActivity, new ArrayList<VideoFolder>());
        folderAdapter.setDeleteListener(new FolderVideoAdapter.OnFolderDeleteListener() {
            @Override
            public void onItemClick(int position, VideoFolder folder) {
                showFolder(folder);
            }

            @Override
            public void onFolderDelete(VideoFolder folder) {
                // The presenter deletes the folder, and the row is removed locally right away
                // without waiting for a reload.
                presenter.deleteFolder(folder);
                folderAdapter.removeItem(folder);
                updateNoVideoText();
            }
        });
        recyclerView.setAdapter(folderAdapter);

        // Created after the adapter is attached, so a showFolders call from loadFolders always
        // finds folderAdapter set.
        presenter = new FolderPresenter(_mActivity, this);
        presenter.loadFolders();
    }

    @Override
    public void showFolders(List<VideoFolder> folders) {
        // A null result is shown as an empty list, which turns on the empty text.
        folderAdapter.setItems(folders != null ? folders : new ArrayList<VideoFolder>());
        updateNoVideoText();
    }

    private void showFolder(final VideoFolder folder) {
        openFolder = folder;
        title.setText(folder.getName());

        // The adapter gets a copy. Deletions are therefore applied twice, once to
        // folder.getVideos() and once to the adapter.
        videoAdapter = new DetailFolderVideoAdapter(_mActivity, new ArrayList<VideoItem>(folder.getVideos()),
                new DetailFolderVideoAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, VideoItem item) {
                // The queue is the adapter's current items, so deleted videos are left out. The
                // position is the tapped row: in a 5-video folder, tapping the third row starts at
                // index 2.
                ExoPlayerStarter.startPlayer(_mActivity, new PlayingVideoList(new ArrayList<VideoItem>(videoAdapter.getItems()), position));
            }

            @Override
            public void onItemDeleted(final VideoItem item) {
                // Arrives on the thread that deleted the file.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        folder.getVideos().remove(item);
                        folderAdapter.notifyDataSetChanged();
                        // This is a reference comparison. If the user went back or opened another
                        // folder meanwhile, only the folder data and counts change, and the
                        // on-screen list stays as it is.
                        if (folder == openFolder) {
                            videoAdapter.removeItem(item);
                            updateNoVideoText();
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(videoAdapter);
        updateNoVideoText();
    }

    private void updateNoVideoText() {
        if (noVideoText == null) return;
        // Whichever adapter is attached decides. An empty folder list and an empty folder both
        // show the text.
        boolean empty = recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0;
        noVideoText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops the presenter from reporting to this fragment after its views are gone.
        presenter.detach();
        noVideoText = null;
    }

    // Back from a folder's videos returns to the folders, otherwise leaves the screen
    @Override
    public boolean onBackPressedSupport() {
        // Inside a folder, Back only returns to the folder list, which reuses the kept
        // folderAdapter and needs no reload.
        if (openFolder != null) {
            openFolder = null;
            title.setText(R.string.local_videos);
            recyclerView.setAdapter(folderAdapter);
            updateNoVideoText();
        } else {
            pop();
        }
        // Back is always consumed, since the else branch already pops the fragment itself.
        return true;
    }
}
