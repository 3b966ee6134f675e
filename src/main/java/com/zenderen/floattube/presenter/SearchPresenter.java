/*
 * Handles paged video search and keyword suggestions for SearchView2. search stores the query and
 * resets the connector's token, and loadResults fetches the next page by asking for video ids,
 * then their details. Suggestions run on a plain thread per request, and starting a new one marks
 * the previous one cancelled, so only the latest one posts to the UI. An empty or failed search
 * reaches the view as showSearchError.
 */
package com.zenderen.floattube.presenter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.observers.DisposableObserver;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.base.common.utils.CollectionUtils;
import com.common.lib.utils.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchPresenter extends BasePresenter<SearchView2>{

    private YouTubeConnector connector;
    /**
     * Query from the last search call; loadResults reuses it for later pages, so search must come
     * before the first loadResults.
     */
    private String query;
    /**
     * Latest suggestion thread, kept so the next request or stopSuggest can cancel it.
     */
    private SuggestThread suggestThread;

    public SearchPresenter(SearchView2 v) {
        super(v);
        connector = new YouTubeConnector();
    }

    /**
     * Resetting the token makes this load return the first page for the new query.
     */
    public void search(String query){
        this.query = query;
        connector.resetPageToken();
        loadResults();
    }

    public void loadResults() {
        getDisposables().add(Observable.defer(new Callable<ObservableSource<List<VideoItem>>>() {
            @Override
            public ObservableSource<List<VideoItem>> call() throws Exception {
                return query();
            }

            public ObservableSource<List<VideoItem>> query() throws Exception{
                // Two requests: the search gives up to 20 ids and moves the page token on, then
                // one details request covers them all.
                List<String> search = connector.searchVideos(query);
                List<VideoItem> details = connector.fetchVideoDetails(search);
                // A null from either connector call makes Observable.just throw, which defer sends
                // to onError.
                return Observable.just(details);
            }
        }).compose(ThreadUtils.<List<VideoItem>>io()).subscribeWith(new DisposableObserver<List<VideoItem>>() {
            @Override
            public void onNext(List<VideoItem> remoteData) {
                deliver(remoteData);
            }

            @Override
            public void onComplete() {

            }

            public void deliver(List<VideoItem> data) {
                // An empty page is treated as an error too, so the view never gets an empty result
                // list.
                if (CollectionUtils.isNotEmpty(data)) {
                    getView().showResults(data);
                } else {
                    getView().showSearchError();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("onError");
                getView().showSearchError();
                e.printStackTrace();
            }
        }));
    }

    /**
     * Cancelling only stops delivery; the earlier thread's HTTP call still runs to the end.
     */
    public void suggest(Activity activity, String query) {
        if (suggestThread != null) suggestThread.setCancelled(true);
        suggestThread = new SuggestThread(activity, query);
        suggestThread.start();
    }

    public void stopSuggest() {
        if (suggestThread != null) suggestThread.setCancelled(true);
    }

    /**
     * Method to get result suggestion from a query. This method send a query at
     * http://suggestqueries.google.com/complete/search?client=youtube&ds=yt&q= and
     * parse data to array list string
     * @param query - Query user input
     * @return - The list of keywords suggested
     */
    public List<String> fetchSuggestions(String query){
        // Stays empty if anything in the try fails, so the caller then gets an empty list.
        List<String> result = new ArrayList<>();
        // 1. Init URL
        String url = Uri.parse(System.getProperty("playtube.suggest.url", "http://suggestqueries.google.com/complete/search")).buildUpon()
                .appendQueryParameter("client", "youtube")
                .appendQueryParameter("ds", "yt")
                .appendQueryParameter("q", query)
                .build().toString();
        // The suggest URL can be overridden through the playtube.suggest.url system property; the
        // call runs synchronously on the calling thread.
        try {
            // 2. Make a http call and read response
            String responseString = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();

            // 3. Parse response to return object
            responseString = responseString.substring(19, responseString.length()-1);
            Logger.info(responseString);
            JsonParser parser = new JsonParser();
            // After the wrapper is cut away, index 1 of the top array holds the entries, and each
            // entry's first element is the keyword.
            JsonArray resultArray = parser.parse(responseString).getAsJsonArray().get(1).getAsJsonArray();
            for (int i=0; i< resultArray.size(); i++){
                String res = resultArray.get(i).getAsJsonArray().get(0).getAsString();
                result.add(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Capped at six: ten suggestions give subList(0, 6), three give all three.
        return  result.subList(0, result.size()<6? result.size():6);
    }

    private class SuggestThread extends Thread{
        private Activity activity;
        private String query = "";
        /**
         * Volatile so a cancel set from the UI thread is seen by this worker thread.
         */
        private volatile boolean cancelled =  false;

        public SuggestThread(Activity activity, String query) {
            this.activity = activity;
            this.query = query;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            super.run();
            // An empty query fetches nothing and leaves earlier suggestions on screen. The
            // cancelled flag is checked after the fetch, so a thread cancelled while fetching
            // posts nothing.
            if (!TextUtils.isEmpty(query)) {
                // 1. Run search analyst

                final List<String> suggestions = fetchSuggestions(query);

                // 2.Show result

                if (!cancelled) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().showSuggestions(suggestions);
                    }
                });
            }
        }
    }
}
