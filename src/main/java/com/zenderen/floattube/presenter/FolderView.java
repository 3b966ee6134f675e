package com.zenderen.floattube.presenter;

import com.zenderen.floattube.entity.VideoFolder;

import java.util.List;

public interface FolderView extends BaseView {
    /**
     * Receives null when the scan fails.
     */
    void showFolders(List<VideoFolder> datas);
}
