/*
 * Receives a page of related videos or an error signal from RelatedPresenter.
 */
package com.zenderen.floattube.presenter;

import com.zenderen.floattube.entity.VideoItem;

import java.util.List;

public interface RelatedView extends BaseView{
    void showRelated(List<VideoItem> videoList);
    void showRelatedError();
}
