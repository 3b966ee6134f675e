/*
 * Custom player view built from an inflated layout. It forwards its buttons to two optional
 * listeners: previous and next go to PlayerControlListener2, and the full-screen button to
 * FullScreenListener. It keeps the full-screen state itself. The button enters full screen, and
 * exitFullScreen, from the button or from outside, leaves it. The title starts hidden, and
 * setExpanded controls it.
 */
package com.zenderen.floattube.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zenderen.playtube.R;

/**
 * The local players' view: a video area, the title (shown only when expanded) and previous / next /
 * full-screen controls. The full-screen control enters full screen, or leaves it when in it.
 */
public class MyExoPlayerView extends FrameLayout implements View.OnClickListener {

    private final TextView titleView;
    /**
     * Only stored for getPlayer; nothing in this view reads it.
     */
    private SimpleExoPlayer player;
    private PlayerControlListener2 controlListener;
    private FullScreenListener fullScreenListener;
    /**
     * The view's own record of full screen. It is set only by the button and cleared only by
     * exitFullScreen.
     */
    private boolean fullScreen;

    public MyExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.my_exo_player_view, this, true);
        titleView = findViewById(R.id.myExoTitle);
        findViewById(R.id.myExoPreviousBtn).setOnClickListener(this);
        findViewById(R.id.myExoNextBtn).setOnClickListener(this);
        findViewById(R.id.myExoFullScreenBtn).setOnClickListener(this);
        // Starts collapsed, so the title stays hidden until a caller expands the view.
        setExpanded(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myExoPreviousBtn:
                // Taps are ignored while no control listener is set.
                if (controlListener != null) {
                    controlListener.onPrevious();
                }
                break;
            case R.id.myExoNextBtn:
                if (controlListener != null) {
                    controlListener.onNext();
                }
                break;
            case R.id.myExoFullScreenBtn:
                // The same button toggles. When already full screen, it takes the same path as an
                // external exitFullScreen call.
                if (fullScreen) {
                    exitFullScreen();
                } else {
                    // The flag is set before the listener runs, so isFullScreen already returns
                    // true inside onEnterFullScreen. The state changes even when no listener is
                    // set.
                    fullScreen = true;
                    if (fullScreenListener != null) {
                        fullScreenListener.onEnterFullScreen();
                    }
                }
                break;
        }
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayerControlListener(PlayerControlListener2 listener) {
        controlListener = listener;
    }

    public void setOnFullScreenListener(FullScreenListener listener) {
        fullScreenListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setExpanded(boolean expanded) {
        titleView.setVisibility(expanded ? VISIBLE : GONE);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Leaves full screen, if in it, and tells the listener. */
    public void exitFullScreen() {
        // The guard makes repeated calls harmless, so onExitFullScreen fires at most once per
        // entry into full screen.
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        if (fullScreenListener != null) {
            fullScreenListener.onExitFullScreen();
        }
    }
}
