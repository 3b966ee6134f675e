// Stand-in for the ExoPlayer 2.4 API (com.google.android.exoplayer2; the served 2.19 has another API):
// a plain engine. prepare reads the source's length on a background thread, then reports
// STATE_BUFFERING and STATE_READY (or onPlayerError); while ready and playWhenReady the position runs
// on the main looper's clock (SystemClock.uptimeMillis) and at the length it reports STATE_ENDED.
// Listener calls are posted to the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private static final long TIME_UNSET = Long.MIN_VALUE + 1; // the length is not known

    /**
     * Events always go to the main looper, while ExoPlayer posts them to the looper of the thread
     * that built the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = TIME_UNSET;
    private long positionMs;        // position at positionUptime
    private long positionUptime;
    private int prepareCount;       // the result of an older prepare is dropped

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    /**
     * Listeners hear only onPlayerStateChanged and onPlayerError, while ExoPlayer also reports
     * timeline, tracks, loading and position discontinuity changes.
     */
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Only the length is loaded and nothing is decoded or rendered, unlike ExoPlayer.
     */
    public void prepare(final MediaSource source) {
        final int prepare = ++prepareCount;
        durationMs = TIME_UNSET;
        moveTo(0);
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length = TIME_UNSET;
                Exception error = null;
                try {
                    length = source.loadDurationMs();
                } catch (Exception e) {
                    error = e;
                }
                final long result = length;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepare != prepareCount) {
                            return;
                        }
                        if (failure != null) {
                            setState(STATE_IDLE);
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(failure));
                            }
                        } else {
                            durationMs = result;
                            moveTo(positionMs);
                            setState(STATE_READY);
                        }
                    }
                });
            }
        }).start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        long now = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        moveTo(now);
        report();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        moveTo(positionMs);
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        }
    }

    public void stop() {
        prepareCount++;
        durationMs = TIME_UNSET;
        moveTo(0);
        setState(STATE_IDLE);
    }

    public void release() {
        prepareCount++;
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    public int getPlaybackState() {
        return state;
    }

    public long getCurrentPosition() {
        long ms = positionMs;
        if (state == STATE_READY && playWhenReady) {
            ms += SystemClock.uptimeMillis() - positionUptime;
        }
        return durationMs != TIME_UNSET ? Math.min(ms, durationMs) : ms;
    }

    /** The length in ms, or Long.MIN_VALUE + 1 while it is not known. */
    public long getDuration() {
        return durationMs;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        long now = getCurrentPosition();
        state = newState;
        moveTo(now);
        report();
    }

    /** Sets the position (kept within the media) and schedules the end while playing. */
    private void moveTo(long ms) {
        positionMs = Math.max(0, durationMs != TIME_UNSET ? Math.min(ms, durationMs) : ms);
        positionUptime = SystemClock.uptimeMillis();
        handler.removeCallbacks(endRunnable);
        if (state == STATE_READY && playWhenReady && durationMs != TIME_UNSET) {
            handler.postDelayed(endRunnable, durationMs - positionMs);
        }
    }

    private void report() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
                }
            }
        });
    }
}
