/*
 * Supplies the API key for YouTube requests, taken from a server fetch, from a key saved in Prefs,
 * or from a random pick of a built-in list. start must run first: it fills the built-in list, then
 * either fetches from the server when more than a day has passed since the last successful fetch,
 * or loads the saved key at once. Both paths end by calling the listener's onKeysReady. A
 * successful fetch saves the key and the fetch time, so a later start within a day reuses that
 * key. refreshKey reruns the fetch, and getApiKey returns whichever key is current.
 */
package com.zenderen.floattube.presenter;

import android.text.TextUtils;

import com.base.lib.network.HttpHelper;
import com.common.lib.utils.Logger;
import com.common.lib.utils.Prefs;
import com.common.lib.utils.crypto.StringCipher;
import com.google.gson.Gson;
import com.zenderen.floattube.entity.ApiKey;
import com.zenderen.floattube.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.observers.DisposableCompletableObserver;

public class ApiKeyManager {
    /**
     * Current key, null until start or a finished fetch sets it, so getApiKey must not be called
     * before then.
     */
    private ApiKey apiKey;

    public void start(KeyReadyListener listener){
        this.listener = listener;
        loadDefaultKeys();
        long lastFetchTime = Prefs.getInstance().getLong("time_stamp");
        long currentTime = System.currentTimeMillis();
        // The limit is 1000*60*60*24 = 86,400,000 ms, one day; a last fetch 25 hours ago gives
        // 90,000,000 ms, which is over the limit, so a fetch runs.
        if (currentTime - lastFetchTime > 1000 * 60 * 60 * 24) {
            fetchRemoteKey();
        } else {
            apiKey = loadSavedKey();
            if (this.listener != null) this.listener.onKeysReady();
        }
    }

    private static ApiKeyManager instance = null;

    /**
     * Created on first call, so every caller shares one key, one key list and one listener.
     */
    public static ApiKeyManager getInstance() {
        if (instance == null) instance = new ApiKeyManager();
        return instance;
    }

    private List<ApiKey> keys;

    /**
     * Rebuilt on each start; pickRandomKey draws from this list, so start must have run before any
     * fallback pick.
     */
    private void loadDefaultKeys() {
        keys = new ArrayList<>();
        keys.add(new ApiKey("YOUR_YOUTUBE_API_KEY_1"));
        keys.add(new ApiKey("YOUR_YOUTUBE_API_KEY_2"));
        keys.add(new ApiKey("YOUR_YOUTUBE_API_KEY_3"));
        keys.add(new ApiKey("YOUR_YOUTUBE_API_KEY_4"));
        keys.add(new ApiKey("YOUR_YOUTUBE_API_KEY_5"));
        keys.add(new ApiKey("YOUR_YOUTUBE_API_KEY_6"));
        keys.add(new ApiKey("YOUR_YOUTUBE_API_KEY_7"));
        keys.add(new ApiKey("YOUR_YOUTUBE_API_KEY_8"));
    }

    private KeyReadyListener listener;

    /**
     * The work runs inside defer composed with ThreadUtils.computation(), so it starts only on
     * subscribe. Any exception from decryption, the HTTP get or JSON parsing is caught and leaves
     * fetched null, so the Completable always completes and onComplete always notifies the
     * listener.
     */
    private void fetchRemoteKey() {
        Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return load();
            }

            public CompletableSource load() throws Exception {
                ApiKey fetched = null;
                try {
                    String url = StringCipher.decrypt("XvOLlZBiHvHh1VQrT9K6CMcWGe+lmwza0KNqD3G/qUY3PkLsmjeHFg==");
                    Logger.debug("url: " + url);
                    String json = HttpHelper.get(url);
                    fetched = new Gson().fromJson(json, ApiKey.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (fetched == null) {
                    // Else load local key
                    apiKey = loadSavedKey();
                } else {
                    // If from server, save it
                    apiKey = fetched;
                    // The time stamp is written only on success, so a failed fetch is retried on
                    // the next start.
                    Prefs.getInstance().putLong("time_stamp", System.currentTimeMillis());
                    Prefs.getInstance().putString("KEY_APP_API_KEY", apiKey.getKey());
                }
                return Completable.complete();
            }
        }).compose(ThreadUtils.computation()).subscribeWith(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                if (listener != null) listener.onKeysReady();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * A non-empty saved key wins; a missing or empty one falls back to a random built-in key.
     */
    private ApiKey loadSavedKey() {
        String savedKey = Prefs.getInstance().getString("KEY_APP_API_KEY");
        if (!TextUtils.isEmpty(savedKey)) {
            return new ApiKey(savedKey);
        }
        return pickRandomKey();
    }

    /**
     * nextInt(8) gives an index from 0 to 7, so each of the eight built-in keys is equally likely.
     */
    private ApiKey pickRandomKey() {
        Random r = new Random();
        int index = r.nextInt(keys.size());
        return keys.get(index);
    }

    public String getApiKey() {
        return apiKey.getKey();
    }

    /**
     * Called by YouTubeConnector after a failed request, to get a new key from the server.
     */
    public void refreshKey() {
        fetchRemoteKey();
    }

    /**
     * With the listener cleared, a fetch still running finishes without calling back.
     */
    public void clearListener() {
        listener = null;
    }

    public interface KeyReadyListener {
        void onKeysReady();
    }
}
