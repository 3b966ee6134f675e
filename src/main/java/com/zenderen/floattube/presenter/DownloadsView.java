package com.zenderen.floattube.presenter;

import com.zenderen.floattube.entity.DownloadItem;

import java.util.List;

public interface DownloadsView extends BaseView {
    /**
     * Downloads arrive ordered by SortKey, without finished items whose file is gone.
     */
    void showDownloads(List<DownloadItem> datas);
}
