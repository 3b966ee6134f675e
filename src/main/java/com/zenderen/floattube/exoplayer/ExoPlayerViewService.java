/*
 * Shows a floating video player in a window added through WindowManager, plays the items of a
 * PlayingVideoList with ExoPlayer, and switches between collapsed, expanded and full-screen
 * layouts. onCreate inflates and attaches the window. An ACTION_PLAY_VIDEO_LIST start stores the
 * list and plays its current item, and the first play lazily creates the player. Playlist taps,
 * next/previous controls and the end of a track all route through playItem. The fields collapsed
 * and layoutParams carry window state across drag, collapse, expand and full-screen exit, while
 * EventBus events and a screen-state monitor drive resizing, pausing and stopping.
 */
package com.zenderen.floattube.exoplayer;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.percent.PercentFrameLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenderen.floattube.activity.FullScreenPlayerActivity;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.adapter.PlayingListAdapter;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.event.ExitFullScreenEvent;
import com.zenderen.floattube.event.FinishFullScreenEvent;
import com.zenderen.floattube.event.PlayerResetEvent;
import com.zenderen.floattube.event.WindowSizeChangedEvent;
import com.zenderen.floattube.player.OverlayLayouts;
import com.zenderen.floattube.helper.ScreenStateMonitor;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.floattube.utils.ScreenUtils;
import com.zenderen.playtube.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.common.lib.adapter.OnItemClickListener;
import com.common.lib.utils.Logger;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * Acts as the single click handler for every button in the floating window, dispatching on the
 * view id.
 */
public class ExoPlayerViewService extends Service implements View.OnClickListener {

    /**
     * Stays null until the first playVideo call, which is why the screen-off handlers and
     * onDestroy test it first.
     */
    private SimpleExoPlayer player;
    /**
     * Parameters of the collapsed floating window. The drag listener moves it by editing x and y,
     * and collapse and resize events rebuild from it, so it keeps the last dragged position.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private View rootView;
    private MyExoPlayerView playerView;
    private IconicsImageView repeatButton;
    private View toolbar;
    private View topLayout;
    private TextView titleView;
    private ScreenStateMonitor screenMonitor;
    /**
     * Starts true. It decides whether dragging is allowed and which layout to restore when full
     * screen ends; entering full screen leaves it unchanged.
     */
    private boolean collapsed = true;
    /**
     * Null until an ACTION_PLAY_VIDEO_LIST start delivers a list, yet showVideoInfo and the
     * next/previous handlers dereference it directly.
     */
    private PlayingVideoList playlist;
    private RecyclerView playlistView;
    private PlayingListAdapter playlistAdapter;

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // The theme has to be set before the layout is inflated so the layout's themed attributes
        // resolve against it.
        setTheme(R.style.ServiceTheme);
        setUpViews();
    }

    private void setUpViews() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // No parent is given because the view is attached to WindowManager as its own window, not
        // to a view hierarchy.
        rootView = inflater.inflate(R.layout.exo_float_view_player, null, false);

        // find and setup views
        rootView.findViewById(R.id.closeBtn).setOnClickListener(this);
        rootView.findViewById(R.id.expandWindow).setOnClickListener(this);
        rootView.findViewById(R.id.backBtn).setOnClickListener(this);
        rootView.findViewById(R.id.openAppBtn).setOnClickListener(this);

        repeatButton = rootView.findViewById(R.id.repeatBtn);
        repeatButton.setOnClickListener(this);
        // This can only run after repeatButton is assigned, because it reads the button's current
        // icon.
        updateRepeatIcon();

        rootView.findViewById(R.id.closeToolBarBtn).setOnClickListener(this);

        topLayout = rootView.findViewById(R.id.topLayout);
        toolbar = rootView.findViewById(R.id.toolbar);

        playerView = rootView.findViewById(R.id.simpleExoPlayerView);
        titleView = rootView.findViewById(R.id.videoTitle);

        playlistView = rootView.findViewById(R.id.playlistRecyclerView);
        playlistView.setLayoutManager(new LinearLayoutManager(this));
        playlistAdapter = new PlayingListAdapter(this, new ArrayList<VideoItem>());
        playlistAdapter.setItemListener(new OnItemClickListener<VideoItem>() {
            @Override
            public void onItemClick(int position, VideoItem item) {
                // The current position is stored before playing so that showVideoInfo highlights
                // the tapped row.
                playlist.setCurrentPosition(position);
                playItem(item);
            }
        });
        playlistView.setAdapter(playlistAdapter);

        // This must follow the toolbar lookup above, because it installs a listener on that view.
        setUpTouchBlocking();

        registerScreenMonitor();

        // On this first call the field is still null; the result becomes the starting position and
        // size of the floating window.
        layoutParams = OverlayLayouts.createFloatParams(this, layoutParams);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The offsets come from raw screen coordinates, which are relative to the screen
                // rather than the moving view. For example, a window at x=100 touched at rawX=300
                // and dragged to rawX=350 moves to x=150.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // The down event is consumed so that the later move events of the same
                        // gesture reach this listener.
                        return true;

                    case MotionEvent.ACTION_UP:
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Only the collapsed window is dragged, not the expanded or full screen one.
                        if (!collapsed || playerView.isFullScreen()) {
                            return false;
                        }
                        layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        // windowManager is only assigned further down, but touches can only arrive
                        // after addView, by which time it is set.
                        windowManager.updateViewLayout(rootView, layoutParams);
                        return true;
                }
                return false;
            }
        });


        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The window is added last, once its parameters and all listeners are in place.
        windowManager.addView(rootView, layoutParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an empty action does nothing, and unknown actions fall through the
        // switch.
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return START_NOT_STICKY;
            }

            switch (action) {
                case "ACTION_PLAY_VIDEO_LIST":
                    playlist = (PlayingVideoList) intent.getSerializableExtra("KEY_PLAYING_VIDEO_LIST");
                    playItem(playlist.getCurrentVideo());
                    break;
                case "ACTION_MINIMUM_WINDOW":
                    collapseWindow();
                    break;
            }

        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The window and the screen monitor are both set up in setUpViews, so they are torn down
        // together.
        if (rootView != null) {
            windowManager.removeView(rootView);
            screenMonitor.unregister();
        }
        // Releasing the player frees its decoders; it exists only if something was played.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.expandWindow:
                expandWindow();
                break;

            case R.id.closeBtn:
                stopSelf();
                break;

            case R.id.backBtn:
                collapseWindow();
                break;

            case R.id.openAppBtn:
                // The window shrinks first so that it does not cover the app being opened.
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service
                // context, and CLEAR_TOP reuses an existing MainActivity.
                collapseWindow();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.repeatBtn:
                // The setting is global and is read when a track ends, so the toggle affects the
                // current video's next ending.
                PlaybackSettings.setRepeatOne(!PlaybackSettings.isRepeatOne());
                updateRepeatIcon();
                break;

            case R.id.closeToolBarBtn:
                stopSelf();
                break;
        }
    }

    /**
     * The first call builds the player, attaches its listeners, prepares the source and sets
     * play-when-ready. Later calls only stop and prepare the new source, leaving the play/pause
     * flag as it was.
     */
    private void playVideo(String videoUrl) {
        if (player == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Track selection adapts to the throughput measured by the bandwidth meter.
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onPositionDiscontinuity() {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters parameters) {

                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        // In repeat-one mode, seeking to the start replays the video because
                        // play-when-ready is still set. Otherwise, if getNextVideo yields null,
                        // playItem returns early and playback simply stays ended.
                        case SimpleExoPlayer.STATE_ENDED:
                            if (PlaybackSettings.isRepeatOne()) {
                                player.seekTo(0);
                            } else {
                                playItem(playlist.getNextVideo());
                            }
                            break;
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }
            });
            playerView.setPlayer(player);
            // The view's next and previous controls move through the playlist via the same
            // playItem path as track endings.
            playerView.setPlayerControlListener(new PlayerControlListener2() {
                @Override
                public void onNext() {
                    playItem(playlist.getNextVideo());
                }

                @Override
                public void onPrevious() {
                    playItem(playlist.getPreviousVideo());
                }
            });
            playerView.setOnFullScreenListener(new FullScreenListener() {
                @Override
                public void onEnterFullScreen() {
                    Logger.debug("onExoPlayerEnterFullScreen");
                    enterFullScreen();
                }

                @Override
                public void onExitFullScreen() {
                    // enterFullScreen never changes collapsed, so this restores whichever mode was
                    // active before full screen.
                    if (collapsed) {
                        collapseWindow();
                    } else {
                        expandWindow();
                    }
                    // Other EventBus subscribers are told that full screen has ended.
                    EventBus.getDefault().post(new ExitFullScreenEvent());
                }
            });
            MediaSource videoSource = buildMediaSource(videoUrl);
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
        } else {
            player.stop();
            MediaSource videoSource = buildMediaSource(videoUrl);
            player.prepare(videoSource);
        }

    }

    /**
     * A fresh progressive source with the default extractors is built for each URL. The null
     * handler and listener mean no load events are reported.
     */
    private MediaSource buildMediaSource(String videoUrl) {
        DefaultDataSourceFactory mediaDataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        Uri uri = Uri.parse(videoUrl);
        return new ExtractorMediaSource(uri, mediaDataSourceFactory, extractorsFactory, null, null);
    }

    private void setUpTouchBlocking() {
        // Returning true consumes every touch on the toolbar, so none reaches the views behind it
        // or the root drag listener.
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    private void playItem(VideoItem item) {
        // Items with no playback URL are ignored silently, leaving the current video playing.
        if (item == null || TextUtils.isEmpty(item.getPlaybackUrl())) {
            return;
        }
        showVideoInfo(item);
        playVideo(item.getPlaybackUrl());
    }

    private void collapseWindow() {
        collapsed = true;
        // The window shows the top layout and hides the toolbar, and then the player height is
        // recomputed for a 16:9 frame at the floating width.
        updatePanelState(PanelState.COLLAPSE);

        PercentFrameLayout.LayoutParams lp = (PercentFrameLayout.LayoutParams) playerView.getLayoutParams();
        lp.height = OverlayLayouts.getHeightFor16x9((int) OverlayLayouts.getPlayerWidth());

        // The new height is written into the child's layout params before the window relayout, so
        // both changes apply together.
        windowManager.updateViewLayout(rootView, OverlayLayouts.createFloatParams(this, layoutParams));
        playerView.setExpanded(false);
    }

    private void expandWindow() {
        collapsed = false;
        // The player is sized for a 16:9 frame at the full screen width, and the window switches
        // to the expanded parameters.
        updatePanelState(PanelState.EXPAND);

        PercentFrameLayout.LayoutParams lp = (PercentFrameLayout.LayoutParams) playerView.getLayoutParams();
        lp.height = OverlayLayouts.getHeightFor16x9(ScreenUtils.getScreenWidth());

        windowManager.updateViewLayout(rootView, OverlayLayouts.createExpandedParams());
        playerView.setExpanded(true);
    }

    private void enterFullScreen() {
        // Both bars are hidden and the window is switched to full-screen parameters. A separate
        // activity is started in a new task, as a service context requires.
        updatePanelState(PanelState.FULLSCREEN);
        windowManager.updateViewLayout(rootView, OverlayLayouts.createFullScreenParams());
        Intent intent = new Intent(this, FullScreenPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        playerView.setExpanded(true);
    }

    private void registerScreenMonitor() {
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.setListener(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onCollapseRequest() {
                playerView.exitFullScreen();
                if (!collapsed) {
                    collapseWindow();
                }
            }

            @Override
            public void onScreenOff() {
                Logger.debug("onScreenOff");
                // The player null check keeps getPlayer from being used before anything has
                // played; pausing happens only when the setting allows it.
                if (PlaybackSettings.isPauseOnScreenOff() && player != null) {
                    playerView.getPlayer().setPlayWhenReady(false);
                }
            }

            @Override
            public void onUnlockScreen() {
                Logger.debug("onUnlockScreen");
                if (PlaybackSettings.isPauseOnScreenOff() && player != null) {
                    // Playback resumes on unlock only under the same setting that paused it at
                    // screen-off.
                    playerView.getPlayer().setPlayWhenReady(true);
                }
            }
        });
        screenMonitor.register();
    }

    /**
     * COLLAPSE shows only the top layout, EXPAND shows only the toolbar, and FULLSCREEN hides
     * both.
     */
    private void updatePanelState(PanelState state) {
        switch (state) {
            case COLLAPSE:
                topLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                break;
            case EXPAND:
                topLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                break;
            case FULLSCREEN:
                topLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                break;
        }
    }

    private void updateRepeatIcon() {
        boolean repeat = PlaybackSettings.isRepeatOne();
        // The icon shows repeat-one when the setting is on and plain repeat when it is off.
        repeatButton.setIcon(repeatButton.getIcon().icon(repeat ? GoogleMaterial.Icon.gmd_repeat_one : GoogleMaterial.Icon.gmd_repeat));
    }


    private void showVideoInfo(VideoItem item) {
        titleView.setText(item.getTitle());
        playerView.setTitle(item.getTitle());
        // The whole list is handed to the adapter on every play, and then the current row is
        // highlighted; this needs playlist to be set.
        playlistAdapter.replaceItems(playlist.getVideoList());
        playlistAdapter.setSelectedPosition(playlist.getCurrentPosition());
    }

    @Subscribe
    public void onChangeWindowSizeEvent(WindowSizeChangedEvent event) {
        // The float parameters are rebuilt from the current ones so the new window size applies,
        // and collapsing then relays the window out with them.
        layoutParams = OverlayLayouts.createFloatParams(this, layoutParams);
        collapseWindow();
    }

    @Subscribe
    public void onStopExoPlayerServiceEvent(PlayerResetEvent event) {
        // Stopping the service leads to onDestroy, which removes the window and releases the
        // player.
        stopSelf();
    }

    @Subscribe
    public void onFinishFullScreenActivityEvent(FinishFullScreenEvent event) {
        // Only a player view that is still in full screen is taken out of it.
        if (playerView != null && playerView.isFullScreen()) {
            playerView.exitFullScreen();
        }
    }

    /**
     * The three window layouts that updatePanelState can show.
     */
    enum PanelState {
        COLLAPSE,
        EXPAND,
        FULLSCREEN
    }

}
