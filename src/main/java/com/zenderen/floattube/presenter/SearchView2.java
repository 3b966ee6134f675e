/*
 * Receives search pages, a search error signal and up to six suggested keywords from
 * SearchPresenter.
 */
package com.zenderen.floattube.presenter;

import com.zenderen.floattube.entity.VideoItem;

import java.util.List;

public interface SearchView2 extends BaseView {
    void showResults(List<VideoItem> videoList);
    void showSearchError();
    void showSuggestions(List<String> keywords);
}
