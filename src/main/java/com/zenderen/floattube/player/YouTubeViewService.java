/*
 * Runs a YouTube player inside a system overlay window that switches between three modes: a
 * draggable collapsed window, an expanded window with a tabbed pager, and full screen. onCreate
 * calls createFloatView, which inflates the view, wires the player, pager, screen monitor and drag
 * handling, then adds the view to the WindowManager. onStartCommand hands in the playing list, and
 * playVideo loads a video, records it in history and refreshes the pager pages. The collapsed
 * field is shared by the window methods and by the drag, full-screen and screen listeners to
 * decide which mode to restore. EventBus events resize the window, stop the service or leave full
 * screen.
 */
package com.zenderen.floattube.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.percent.PercentFrameLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.common.lib.utils.Logger;
import com.zenderen.floattube.activity.FullScreenPlayerActivity;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.adapter.PlayerPagerAdapter;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.event.ExitFullScreenEvent;
import com.zenderen.floattube.event.FinishFullScreenEvent;
import com.zenderen.floattube.event.StopServiceEvent;
import com.zenderen.floattube.event.WindowSizeChangedEvent;
import com.zenderen.floattube.helper.DownloadHelper;
import com.zenderen.floattube.helper.PlaybackHistory;
import com.zenderen.floattube.helper.ScreenStateMonitor;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.floattube.utils.ScreenUtils;
import com.zenderen.playtube.R;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.pierfrancescosoffritti.youtubeplayer.AbstractYouTubeListener;
import com.pierfrancescosoffritti.youtubeplayer.PlayerControlListener;
import com.pierfrancescosoffritti.youtubeplayer.PlayerStateListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class YouTubeViewService extends Service implements View.OnClickListener {

    /**
     * Picks which of topLayout and toolbar applyViewState shows. The value is not stored; the
     * collapsed field tracks the current mode instead.
     */
    private enum ViewState{
        COLLAPSE,
        EXPAND,
        FULLSCREEN
    }

    private View topLayout;
    private ViewPager viewPager;
    private View toolbar;
    private IconicsImageView repeatButton;

    private View floatView;
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;

    private YouTubePlayerView playerView;
    /**
     * True while the window has the floating size. enterFullScreen leaves it unchanged, so leaving
     * full screen returns to the prior mode. The drag handler only moves the window while it is
     * true.
     */
    private boolean collapsed = true;
    private PlayingVideoList playingList;
    /**
     * Set once the player reports onReady; until then playVideo does not refresh the pager.
     */
    private boolean playerReady;
    /**
     * Handler on the main looper that playVideo uses to update the pager pages.
     */
    private Handler mainHandler;

    private PlayerPagerAdapter pagerAdapter;
    private ScreenStateMonitor screenMonitor;

    private View downloadButton;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setTheme(R.style.ServiceTheme);
        mainHandler = new Handler(Looper.getMainLooper());
        createFloatView();
    }

    private void createFloatView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatView = inflater.inflate(R.layout.youtube_float_view_player, null, false);

        floatView.findViewById(R.id.closeBtn).setOnClickListener(this);
        floatView.findViewById(R.id.expandWindow).setOnClickListener(this);
        floatView.findViewById(R.id.backBtn).setOnClickListener(this);
        floatView.findViewById(R.id.openAppBtn).setOnClickListener(this);


        floatView.findViewById(R.id.closeToolBarBtn).setOnClickListener(this);
        downloadButton = floatView.findViewById(R.id.downloadBtn);
        // Shown only when PlaybackSettings.isPlayTubeMode() is true, otherwise gone.
        downloadButton.setVisibility(PlaybackSettings.isPlayTubeMode() ? View.VISIBLE: View.GONE);
        downloadButton.setOnClickListener(this);

        repeatButton = floatView.findViewById(R.id.repeatBtn);
        repeatButton.setOnClickListener(this);
        updateRepeatIcon();

        topLayout = floatView.findViewById(R.id.topLayout);

        viewPager = floatView.findViewById(R.id.viewPager);
        toolbar = floatView.findViewById(R.id.toolbar);

        // The player is initialized before the window is added; its onReady callback plays the
        // list if one has already arrived.
        initPlayer();
        initPager();
        disableToolbarTouch();
        initScreenListener();

        // windowParams is still null on first creation, so the window starts at x and y 0.
        windowParams = OverlayLayouts.createFloatParams(this, windowParams);
        // Lets the user drag the floating window around the screen
        floatView.setOnTouchListener(new View.OnTouchListener() {
            private float touchStartX;
            private float touchStartY;
            private int initialWindowX;
            private int initialWindowY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Saves the window position and the raw touch point so moves are measured from
                    // the press, not from the last event. Returning true keeps the following moves
                    // coming to this listener.
                    case MotionEvent.ACTION_DOWN:
                        initialWindowX = windowParams.x;
                        initialWindowY = windowParams.y;
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Only the collapsed window is dragged, not the expanded or full screen one.
                        if (!collapsed || playerView.isFullScreen()) {
                            return false;
                        }
                        // The offset is the finger's total travel: a window at x 100, pressed at
                        // raw x 300 and moved to 350, lands at x 150.
                        windowParams.x = initialWindowX + (int) (event.getRawX() - touchStartX);
                        windowParams.y = initialWindowY + (int) (event.getRawY() - touchStartY);
                        windowManager.updateViewLayout(floatView, windowParams);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        // windowManager is fetched after the listener is set but before the view is added, and the
        // listener only uses it on moves, which come after addView.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatView, windowParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or an empty action is ignored. START_NOT_STICKY means the system does not
        // recreate the service after killing it.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "ACTION_PLAY_VIDEO_LIST":
                        // Each play request replaces the whole list and starts its current video.
                        // If the player is not ready yet, onReady plays that video again once it
                        // is.
                        playingList = (PlayingVideoList) intent.getSerializableExtra("KEY_PLAYING_VIDEO_LIST");
                        playVideo(playingList.getCurrentVideo());
                        break;
                    case "ACTION_MINIMUM_WINDOW":
                        collapseWindow();
                        break;
                }
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Full screen is left before the player is released and the overlay is removed from the
        // WindowManager.
        if (floatView != null) {
            playerView.exitFullScreen();
            playerView.release();
            windowManager.removeView(floatView);
            screenMonitor.unregister();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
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
                // Collapses first so the overlay shrinks to the floating window before
                // MainActivity comes up. NEW_TASK is needed to start an activity from a service
                // context, and CLEAR_TOP brings an existing MainActivity to the front.
                collapseWindow();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.repeatBtn:
                // Flips the stored repeat-one setting, which onPlayerStopped reads when a video
                // ends.
                PlaybackSettings.setRepeatOne(!PlaybackSettings.isRepeatOne());
                updateRepeatIcon();
                break;
            case R.id.closeToolBarBtn:
                stopSelf();
                break;
            case R.id.downloadBtn:
                // Without a list there is no current video to download, so the tap does nothing.
                if (playingList != null) {
                    DownloadHelper.download(this, playingList.getCurrentVideo());
                }
                break;

        }


    }

    private void initPlayer() {
        playerView = floatView.findViewById(R.id.youTubePlayerView);
        playerView.initialize(new AbstractYouTubeListener() {
            @Override
            public void onReady() {
                Logger.debug("onReady");
                // onReady may come before or after the list arrives; replaying the current video
                // here covers the case where onStartCommand ran first.
                playerReady = true;
                if (playingList != null) {
                    playVideo(playingList.getCurrentVideo());
                }
            }
        }, true);
        playerView.setPlayerStateListener(new PlayerStateListener() {
            @Override
            public void onPlayerStopped() {
                Logger.debug("onPlayerStopped");
                // Repeat-one restarts the same video at 0; otherwise the next video plays. Because
                // playVideo ignores null, a null next video leaves playback stopped.
                if (PlaybackSettings.isRepeatOne()) {
                    playerView.seekTo(0);
                } else {
                    playVideo(playingList.getNextVideo());
                }
            }
        });
        playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                enterFullScreen();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                // Returns to whichever mode was active before full screen, then announces the exit
                // on the bus.
                if (collapsed) {
                    collapseWindow();
                } else {
                    expandWindow();
                }
                EventBus.getDefault().post(new ExitFullScreenEvent());
            }
        });
        playerView.setPlayerControlListener(new PlayerControlListener() {
            @Override
            public void onNextVideo() {
                playVideo(playingList.getNextVideo());
            }

            @Override
            public void onBackVideo() {
                playVideo(playingList.getPreviousVideo());
            }

            @Override
            public void onFastForward() {
                playerView.setFastForward(10);
            }

            @Override
            public void onFastBackward() {
                playerView.setBackForward(10);
            }
        });
        // The skip buttons start hidden because the window starts collapsed; expandWindow and
        // enterFullScreen show them.
        playerView.showHideForwardBackwardBtn(false);
    }

    private void initPager() {
        pagerAdapter = new PlayerPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = floatView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    // Consumes touches on the toolbar so they do not drag the window
    private void disableToolbarTouch() {
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void playVideo(final VideoItem videoItem) {
        if (videoItem != null) {
            // Each video loads from position 0 and is added to history even before the player is
            // ready.
            playerView.loadVideo(videoItem.getId(), 0.0F);
            PlaybackHistory.add(this, videoItem);
            // Pager pages are refreshed only once the player is ready. Posting to the main handler
            // runs the update on the main thread after the current call returns.
            if (playingList != null && playerReady) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pagerAdapter.getPageOne().setData(playingList);
                        pagerAdapter.getPageTwo().setPlayingVideoId(videoItem.getId());
                    }
                });
            }
        }
    }

    private void collapseWindow() {
        collapsed = true;
        applyViewState(ViewState.COLLAPSE);

        // The height is set on the player's existing layout params object. When collapsed, it is
        // the floating width at 16:9, for example 303 for a width of 540.
        PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams) playerView.getLayoutParams();
        layoutParams.height = OverlayLayouts.getHeightFor16x9((int) OverlayLayouts.getPlayerWidth());

        // Uses fresh float params built from windowParams, so the window keeps its dragged
        // position; windowParams itself is not replaced here.
        windowManager.updateViewLayout(floatView, OverlayLayouts.createFloatParams(this, windowParams));
        playerView.showHideForwardBackwardBtn(false);
    }

    private void expandWindow() {
        collapsed = false;
        applyViewState(ViewState.EXPAND);

        PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams) playerView.getLayoutParams();
        // When expanded, the player spans the screen width, so a width of 1080 gives a height of
        // 607.
        layoutParams.height = OverlayLayouts.getHeightFor16x9(ScreenUtils.getScreenWidth());

        // Expanded params fill the parent, while windowParams keeps the floating position for the
        // next collapse.
        windowManager.updateViewLayout(floatView, OverlayLayouts.createExpandedParams());
        playerView.showHideForwardBackwardBtn(true);
    }

    private void enterFullScreen() {
        // collapsed is not changed, so the exit listener can restore the mode that was active
        // before.
        applyViewState(ViewState.FULLSCREEN);

        windowManager.updateViewLayout(floatView, OverlayLayouts.createFullScreenParams());

        // Started in a new task because the launch comes from the service.
        Intent dialogIntent = new Intent(this, FullScreenPlayerActivity.class);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);

        playerView.showHideForwardBackwardBtn(true);
    }

    private void initScreenListener() {
        screenMonitor = new ScreenStateMonitor(this);
        screenMonitor.setListener(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onCollapseRequest() {
                // Full screen is left first, and if it was active its exit listener restores the
                // prior mode. An expanded window is then collapsed.
                playerView.exitFullScreen();
                if (!collapsed) {
                    collapseWindow();
                }
            }

            @Override
            public void onScreenOff() {
                Logger.debug("onScreenOff");
                // Pausing and resuming both depend on this setting, so with it off, screen changes
                // leave playback alone.
                if (PlaybackSettings.isPauseOnScreenOff()) {
                    playerView.pauseVideo();
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_ON_SCREEN_OFF"));
                }
            }

            @Override
            public void onUnlockScreen() {
                Logger.debug("onUnlockScreen");
                if (PlaybackSettings.isPauseOnScreenOff()) {
                    playerView.playVideo();
                }
            }
        });
        screenMonitor.register();
    }

    /**
     * Collapsed shows topLayout only, expanded shows toolbar only, and full screen hides both.
     */
    private void applyViewState(ViewState viewState) {
        switch (viewState) {
            case EXPAND:
                topLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                break;
            case COLLAPSE:
                topLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                break;
            case FULLSCREEN:
                topLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                break;
        }
    }

    private void updateRepeatIcon() {
        boolean isRepeatOne = PlaybackSettings.isRepeatOne();
        // Keeps the current icon drawable and only swaps its glyph between repeat-one and repeat.
        repeatButton.setIcon(repeatButton.getIcon().icon(isRepeatOne ? GoogleMaterial.Icon.gmd_repeat_one : GoogleMaterial.Icon.gmd_repeat));
    }

    @Subscribe
    public void onChangeWindowSizeEvent(WindowSizeChangedEvent event) {
        // Rebuilds windowParams at the new player size while keeping x and y, then collapses, so a
        // size change also leaves the expanded mode.
        windowParams = OverlayLayouts.createFloatParams(this, windowParams);
        collapseWindow();
    }

    @Subscribe
    public void onStopYouTubeViewServiceEvent(StopServiceEvent event) {
        stopSelf();
    }

    @Subscribe
    public void onFinishFullScreenActivityEvent(FinishFullScreenEvent event) {
        // Acts only while the player is in full screen. Exiting triggers the full-screen listener,
        // which restores the window and posts ExitFullScreenEvent.
        if (playerView != null && playerView.isFullScreen()) {
            playerView.exitFullScreen();
        }
    }
}
