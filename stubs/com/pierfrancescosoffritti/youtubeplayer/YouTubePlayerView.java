// Stand-in for YouTubePlayerView of the YouTube player view fork (com.pierfrancescosoffritti.youtubeplayer,
// a modified fork that is not served; the real view plays videos from a server that can't be had).
// It keeps the loaded id, playing / paused, the position and full screen. A video's length comes from
// the stand-in server (Java system property "playtube.api.root"); without it the video never ends.
// The playing time runs on the main looper's clock (SystemClock.uptimeMillis).
package com.pierfrancescosoffritti.youtubeplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private PlayerStateListener stateListener;
    private PlayerControlListener controlListener;

    private final TextView backButton;
    private final TextView fastBackwardButton;
    private final TextView fastForwardButton;
    private final TextView nextButton;
    private final TextView fullScreenButton;

    private String videoId;
    private long durationMs = -1;   // -1: length unknown, the video never ends
    private long positionMs;        // position at playStartUptime
    private long playStartUptime;
    private boolean playing;
    private boolean ended;
    private boolean fullScreen;
    private int loadCount;          // an answer about an older load is dropped

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playing = false;
            ended = true;
            if (stateListener != null) {
                stateListener.onPlayerStopped();
            }
        }
    };

    private final OnClickListener buttonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == fullScreenButton) {
                if (fullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
            } else if (controlListener == null) {
                return;
            } else if (v == backButton) {
                controlListener.onBackVideo();
            } else if (v == fastBackwardButton) {
                controlListener.onFastBackward();
            } else if (v == fastForwardButton) {
                controlListener.onFastForward();
            } else if (v == nextButton) {
                controlListener.onNextVideo();
            }
        }
    };

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        backButton = addButton(bar, "Back");
        fastBackwardButton = addButton(bar, "-10s");
        fastForwardButton = addButton(bar, "+10s");
        nextButton = addButton(bar, "Next");
        fullScreenButton = addButton(bar, "Full screen");
    }

    private TextView addButton(LinearLayout bar, String label) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(buttonClick);
        bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * handleNetworkEvents is ignored and onReady comes on the next main-looper turn, while the
     * library's view first loads its web player and can watch network changes.
     */
    public void initialize(final AbstractYouTubeListener listener, boolean handleNetworkEvents) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    public void setPlayerStateListener(PlayerStateListener listener) {
        stateListener = listener;
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    public void setPlayerControlListener(PlayerControlListener listener) {
        controlListener = listener;
    }

    public void showHideForwardBackwardBtn(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        fastBackwardButton.setVisibility(visibility);
        fastForwardButton.setVisibility(visibility);
    }

    public void loadVideo(String id, float startSeconds) {
        videoId = id;
        durationMs = -1;
        final int load = ++loadCount;
        moveTo((long) (startSeconds * 1000), true);
        fetchLength(id, load);
    }

    public void seekTo(int seconds) {
        moveTo(seconds * 1000L, playing || ended);
    }

    public void setFastForward(int seconds) {
        moveTo(currentMs() + seconds * 1000L, playing);
    }

    public void setBackForward(int seconds) {
        moveTo(currentMs() - seconds * 1000L, playing);
    }

    public void pauseVideo() {
        moveTo(currentMs(), false);
    }

    public void playVideo() {
        moveTo(ended ? 0 : currentMs(), true);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void exitFullScreen() {
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(fullScreenListeners)) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }

    private void enterFullScreen() {
        // Only the flag changes and the listeners are told, while the library's view also
        // stretches to fill its parent.
        fullScreen = true;
        for (YouTubePlayerFullScreenListener listener : new ArrayList<>(fullScreenListeners)) {
            listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void release() {
        moveTo(currentMs(), false);
        loadCount++;
        handler.removeCallbacksAndMessages(null);
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getCurrentSecond() {
        return currentMs() / 1000f;
    }

    private long currentMs() {
        long ms = playing ? positionMs + SystemClock.uptimeMillis() - playStartUptime : positionMs;
        return durationMs >= 0 ? Math.min(ms, durationMs) : ms;
    }

    /** Sets the position (kept within the video) and playing state, and schedules the end. */
    private void moveTo(long ms, boolean play) {
        positionMs = Math.max(0, durationMs >= 0 ? Math.min(ms, durationMs) : ms);
        playStartUptime = SystemClock.uptimeMillis();
        playing = play && videoId != null;
        ended = false;
        handler.removeCallbacks(endRunnable);
        if (playing && durationMs >= 0) {
            handler.postDelayed(endRunnable, durationMs - positionMs);
        }
    }

    private void fetchLength(final String id, final int load) {
        final String root = System.getProperty("playtube.api.root");
        if (root == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long length = readLengthMs(root + "youtube/v3/videos?part=contentDetails&id=" + id);
                if (length < 0) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loadCount) {
                            long now = currentMs();
                            durationMs = length;
                            moveTo(now, playing);
                        }
                    }
                });
            }
        }).start();
    }

    /** The video's contentDetails.duration (ISO 8601) in ms, or -1 on any failure. */
    private static long readLengthMs(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                JsonObject video = JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonArray("items").get(0).getAsJsonObject();
                String duration = video.getAsJsonObject("contentDetails").get("duration").getAsString();
                return java.time.Duration.parse(duration).toMillis();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
