package com.zenderen.floattube.presenter;

import android.text.TextUtils;

import com.base.lib.network.HttpHelper;
import com.base.lib.utils.LogUtils;
import com.base.lib.utils.PrefsHelper;
import com.base.lib.utils.codec.Decoder;
import com.zenderen.floattube.entity.ApiKey;
import com.zenderen.floattube.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Supplies the API key used by YouTubeConnector. A key fetched from the server is saved with a
 * timestamp and reused for one day. Otherwise the saved key or a random built-in key is used.
 */
public class ApiKeyManager {
    private ApiKey apiKey;

    public void start(KeyReadyListener listener){
        this.listener = listener;
        loadDefaultKeys();
        // "time_stamp" is written only after a successful remote fetch, so on first run it is 0
        // and a fetch always happens.
        long l = PrefsHelper.getInstance().getLong("time_stamp", 0L);
        long currentTime = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
        if (currentTime - l > 1000 * 60 * 60 * 24) {
            fetchRemoteKey();
        } else {
            apiKey = loadSavedKey();
            if (this.listener != null) this.listener.onKeysReady();
        }
    }

    private static ApiKeyManager instance = null;

    public static ApiKeyManager getInstance() {
        if (instance == null) instance = new ApiKeyManager();
        return instance;
    }

    private List<ApiKey> keys;

    /**
     * Rebuilt on every start(). pickRandomKey needs at least one entry, because nextInt(0) throws.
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

    private void fetchRemoteKey() {
        c.a.a_2.a((Callable<c.a.c_2>) new Callable<c.a.c_2>() {
            @Override
            public c.a.c_2 call() throws Exception {
                return load();
            }

            public c.a.c_2 load() throws Exception {
                try {
                    String url = Decoder.decode("XvOLlZBiHvHh1VQrT9K6CMcWGe+lmwza0KNqD3G/qUY3PkLsmjeHFg==");
                    LogUtils.debug("url: " + url);
                    String s = HttpHelper.get(url);
                    apiKey = new com.google.b.e_2().a(s, ApiKey.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (apiKey == null) {
                    // Else load local key
                    apiKey = loadSavedKey();
                } else {
                    // If from server, save it
                    PrefsHelper.getInstance().put("time_stamp", System.currentTimeMillis());
                    PrefsHelper.getInstance().put("KEY_APP_API_KEY", apiKey.getKey());
                }
                return c.a.a_2.a();
            }
        }).a(ThreadUtils.computation()).c(new c.a.f.a_2() {
            @Override
            public void h_() {
                if (listener != null) listener.onKeysReady();
            }

            @Override
            public void a(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Prefers the key saved by the last remote fetch and falls back to a random built-in key when
     * none is saved.
     */
    private ApiKey loadSavedKey() {
        String s = PrefsHelper.getInstance().getString("KEY_APP_API_KEY");
        if (!TextUtils.isEmpty(s)) {
            return new ApiKey(s);
        }
        return pickRandomKey();
    }

    private ApiKey pickRandomKey() {
        Random r = new Random();
        int index = r.nextInt(keys.size());
        return keys.get(index);
    }

    /**
     * apiKey is null until start() sets it or the first remote fetch completes. Call this only
     * after onKeysReady.
     */
    public String getApiKey() {
        String key = apiKey.getKey();
        return key;
    }

    /**
     * Fetches regardless of the one-day timestamp. The listener fires again when done, unless
     * clearListener was called.
     */
    public void refreshKey() {
        fetchRemoteKey();
    }

    public void clearListener() {
        listener = null;
    }

    public interface KeyReadyListener {
        void onKeysReady();
    }
}
