/*
 * Runs a floating video player as a window added through WindowManager. It has three layouts: a
 * draggable collapsed window, an expanded window with a toolbar and tabbed pager, and full screen
 * alongside FullScreenPlayerActivity. onStartCommand receives a PlayingVideoList and calls
 * playVideo. playVideo lazily builds a single SimpleExoPlayer, resolves the video's YouTube watch
 * link to stream files through StreamExtractor, and prepares the highest-ranked mp4 stream. The
 * collapsed flag records which non-fullscreen layout to return to after full screen ends. EventBus
 * events from other components resize the window, stop the service or leave full screen, and a
 * screen state monitor pauses and resumes playback.
 */
package com.zenderen.floattube.player;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.percent.PercentFrameLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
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
import com.zenderen.floattube.exoplayer.FullScreenListener;
import com.zenderen.floattube.exoplayer.MyExoPlayerView;
import com.zenderen.floattube.exoplayer.PlayerControlListener2;
import com.zenderen.floattube.helper.DownloadHelper;
import com.zenderen.floattube.helper.PlaybackHistory;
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
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import media.extract.youtube.StreamExtractor;
import media.extract.youtube.StreamFile;
import media.extract.youtube.VideoMeta;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ExoStreamViewService extends Service implements View.OnClickListener {

    /**
     * Chooses which of topLayout and toolbar setViewState shows; it is not stored, and the
     * collapsed field is the only remembered layout state.
     */
    enum ViewState {
        COLLAPSE,
        EXPAND,
        FULLSCREEN
    }

    private View floatView;
    private MyExoPlayerView playerView;
    private SimpleExoPlayer player;
    private ViewPager viewPager;
    private PlayerPagerAdapter pagerAdapter;
    private View toolbar;
    /**
     * Window position and size of the collapsed overlay: drags write x and y into it in place, and
     * a WindowSizeChangedEvent replaces it with newly built float params.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Starts true because the window is first added with float params; expand clears it, collapse
     * sets it, and openFullScreen leaves it alone so onExitFullScreen can restore the earlier
     * layout.
     */
    private boolean collapsed = true;
    private View topLayout;
    private ScreenStateMonitor screenReceiver;
    /**
     * Set from the ACTION_PLAY_VIDEO_LIST intent; next, previous and end-of-video handling all
     * read the following item from it.
     */
    private PlayingVideoList playingVideoList;
    private WindowManager windowManager;
    private IconicsImageView repeatButton;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive events
        // for the service's whole lifetime.
        EventBus.getDefault().register(this);
        // The theme is set before createFloatView inflates the layout with this service's
        // inflater, so the inflated views resolve their attributes from ServiceTheme.
        setTheme(R.style.ServiceTheme);
        createFloatView();
    }

    private void createFloatView() {
        // Inflated with no parent because the root view is added straight to the WindowManager
        // instead of to an existing view hierarchy.
        floatView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exo_stream_floatview_player, null, false);
        floatView.findViewById(R.id.closeBtn).setOnClickListener(this);
        floatView.findViewById(R.id.expandWindow).setOnClickListener(this);
        floatView.findViewById(R.id.backBtn).setOnClickListener(this);
        floatView.findViewById(R.id.openAppBtn).setOnClickListener(this);
        floatView.findViewById(R.id.closeToolBarBtn).setOnClickListener(this);

        playerView = floatView.findViewById(R.id.exoStreamView);

        final View downloadButton = floatView.findViewById(R.id.downloadBtn);
        // Shown only in PlayTube mode, but the click listener is attached either way.
        downloadButton.setVisibility(PlaybackSettings.isPlayTubeMode() ? View.VISIBLE : View.GONE);
        downloadButton.setOnClickListener(this);

        repeatButton = floatView.findViewById(R.id.repeatBtn);
        repeatButton.setOnClickListener(this);
        // Must come after repeatButton is assigned, since updateRepeatIcon writes to that view.
        updateRepeatIcon();

        topLayout = floatView.findViewById(R.id.topLayout);

        viewPager = floatView.findViewById(R.id.viewPager);
        toolbar = floatView.findViewById(R.id.toolbar);

        // Needs viewPager and floatView already set; the tab layout is bound to the pager inside
        // setupTabs.
        setupTabs();
        disableToolbarTouch();
        initScreenReceiver();

        // layoutParams is still null at this point, so the first call to createFloatParams gets
        // null as its previous params.
        layoutParams = OverlayLayouts.createFloatParams(this, layoutParams);
        floatView.setOnTouchListener(new View.OnTouchListener() {

            // These starting values are captured on ACTION_DOWN, so every MOVE computes the offset
            // from the start of the gesture instead of adding up per-event deltas.
            private int layoutStartX;
            private int layoutStartY;
            private float touchStartX;
            private float touchStartY;


            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        layoutStartX = layoutParams.x;
                        layoutStartY = layoutParams.y;
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release is consumed with no change to the position.
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only the collapsed window is dragged, not the expanded or full screen one.
                        if (!collapsed || playerView.isFullScreen()) {
                            return false;
                        }
                        // Example: the window starts at x=100 and the touch at rawX=300; with the
                        // finger at rawX=350 the new x is 100 + 50 = 150.
                        layoutParams.x = layoutStartX + (int) (event.getRawX() - touchStartX);
                        layoutParams.y = layoutStartY + (int) (event.getRawY() - touchStartY);
                        windowManager.updateViewLayout(floatView, layoutParams);
                        break;
                    // Other actions, such as cancel, return false and are not consumed.
                    default:
                        return false;
                }

                return true;
            }
        });

        // windowManager is first assigned here, after the touch listener is set; drags, collapse
        // and expand rely on it only after addView has run.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatView, layoutParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents without an action, or with an action not handled below, are ignored.
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "ACTION_PLAY_VIDEO_LIST":
                        // Replaces the whole playlist; playVideo and the navigation callbacks read
                        // this field.
                        playingVideoList = (PlayingVideoList) intent.getSerializableExtra("KEY_PLAYING_VIDEO_LIST");
                        playVideo(playingVideoList.getCurrentVideo());
                        break;
                    case "ACTION_MINIMUM_WINDOW":
                        // Only the window layout changes; playback is left running.
                        collapse();
                        break;
                }
            }
        }
        // If the process is killed, the service is not recreated until another start request
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A non-null floatView means createFloatView ran, which also set windowManager and
        // screenReceiver; full screen is left before the view is removed from the window.
        if (floatView != null) {
            playerView.exitFullScreen();
            windowManager.removeView(floatView);
            screenReceiver.unregister();
        }

        // The player exists only once a video has been played, because initPlayer creates it
        // lazily.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.expandWindow:
                expand();
                break;
            case R.id.closeBtn:
                // stopSelf leads to onDestroy, which removes the window and releases the player.
                stopSelf();
                break;
            case R.id.backBtn:
                collapse();
                break;
            case R.id.openAppBtn:
                // The overlay is shrunk before MainActivity opens so the expanded window does not
                // cover it.
                collapse();
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK is required to start an activity from a Service context; CLEAR_TOP
                // clears activities above an existing MainActivity so that instance is brought
                // forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.repeatBtn:
                // Toggles the stored setting; the STATE_ENDED handler reads it when a video ends,
                // so the change also applies to the video now playing.
                PlaybackSettings.setRepeatOne(!PlaybackSettings.isRepeatOne());
                updateRepeatIcon();
                break;
            case R.id.closeToolBarBtn:
                stopSelf();
                break;
            case R.id.downloadBtn:
                if (playingVideoList != null) {
                    DownloadHelper.download(this, playingVideoList.getCurrentVideo());
                }
                break;
        }
    }

    /**
     * The first call builds the player and wires its listeners once; later calls only stop the
     * current playback, so the same instance is reused for the next prepare.
     */
    private void initPlayer() {
        if (player == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // On end, repeat-one seeks to 0 and playback restarts because playWhenReady is
                    // still true; otherwise the next item is played, and playVideo does nothing if
                    // it is null.
                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        if (PlaybackSettings.isRepeatOne()) {
                            player.seekTo(0L);
                        } else {
                            playVideo(playingVideoList.getNextVideo());
                        }
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onPositionDiscontinuity() {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters parameters) {

                }
            });
            playerView.setPlayer(player);
            // The player view's next and previous controls take the same playVideo path as
            // starting a list.
            playerView.setPlayerControlListener(new PlayerControlListener2() {
                @Override
                public void onNext() {
                    playVideo(playingVideoList.getNextVideo());
                }

                @Override
                public void onPrevious() {
                    playVideo(playingVideoList.getPreviousVideo());
                }
            });
            playerView.setOnFullScreenListener(new FullScreenListener() {
                @Override
                public void onEnterFullScreen() {
                    Logger.debug("onExoPlayerEnterFullScreen");
                    openFullScreen();
                }

                @Override
                public void onExitFullScreen() {
                    // Restores the layout named by collapsed, which openFullScreen did not change,
                    // before telling other components that full screen has ended.
                    if (collapsed) {
                        collapse();
                    } else {
                        expand();
                    }
                    EventBus.getDefault().post(new ExitFullScreenEvent());
                }
            });

            // Set once at creation; stop() does not reset it, so later prepare calls start playing
            // without setting it again unless the screen-off handler cleared it.
            player.setPlayWhenReady(true);
        } else {
            player.stop();
        }
    }

    /**
     * Builds a progressive, extractor-based source for a direct stream URL, with new factories on
     * each call.
     */
    private MediaSource createMediaSource(String url) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "yourApplicationName"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        final Uri uri = Uri.parse(url);
        return new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
    }

    private void setupTabs() {
        pagerAdapter = new PlayerPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) floatView.findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    private void disableToolbarTouch() {
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * A null item does nothing: the player is not stopped and the history and pager are left
     * unchanged.
     */
    private void playVideo(VideoItem videoItem) {
        if (videoItem != null) {
            initPlayer();

            final String videoId = videoItem.getId();
            String youtubeLink = "https://www.youtube.com/watch?v=" + videoId;
            // Extraction finishes later in this callback, so playVideo returns before a stream is
            // chosen, and prepare runs on whatever player instance initPlayer set up.
            StreamExtractor ytEx = new StreamExtractor(this) {
                @Override
                public void onExtractionComplete(SparseArray<StreamFile> ytFiles, VideoMeta vMeta) {
                    if (ytFiles != null && ytFiles.size() > 0) {
                        // Keep only mp4 streams with a positive height, then play the best-ranked one
                        List<StreamFile> videoList = new ArrayList<>();
                        for (int i = 0; i < ytFiles.size(); i++) {
                            StreamFile item = ytFiles.valueAt(i);
                            if (item.getFormat().getExtension().equals("mp4") && item.getFormat().getHeight() > 0) {
                                videoList.add(item);
                            }
                        }

                        // Sorts by quality, highest first. Example: compare(item with 3, item with
                        // 5) returns 5 - 3 = 2, so the item with 5 comes first and is the one
                        // played.
                        Collections.sort(videoList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareItems((StreamFile) o1, (StreamFile) o2);
                            }

                            public int compareItems(StreamFile d1, StreamFile d2) {
                                return d2.getFormat().getQuality() - d1.getFormat().getQuality();//descending order
                            }
                        });

                        // If no mp4 stream with a height is left, nothing is prepared and the
                        // player stays stopped from initPlayer.
                        if (videoList.size() > 0) {
                            StreamFile item = videoList.get(0);
                            Logger.debug(item.getFormat().getHeight() + " " + item.getFormat().getFps() + " " + item.getFormat().getQuality() + " " + item.getUrl());
                            player.prepare(createMediaSource(item.getUrl()));
                        }
                    }
                }

            };

            ytEx.extract(youtubeLink, false, false);

            // The history and both pager pages are updated at once, before extraction completes
            // and even if it finds no usable stream.
            PlaybackHistory.add(this, videoItem);
            pagerAdapter.getPageOne().setData(playingVideoList);
            pagerAdapter.getPageTwo().setPlayingVideoId(videoItem.getId());
        }
    }

    /**
     * Shrinks the player view to 16:9 of the floating player width and puts the window back to
     * float params built from the current field, without storing the result in it.
     */
    private void collapse() {
        collapsed = true;
        setViewState(ViewState.COLLAPSE);

        // This local shadows the field: here it is the player view's params, while
        // this.layoutParams are the window's.
        PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams) playerView.getLayoutParams();
        layoutParams.height = OverlayLayouts.getHeightFor16x9((int) OverlayLayouts.getPlayerWidth());
        windowManager.updateViewLayout(floatView, OverlayLayouts.createFloatParams(this, this.layoutParams));
        playerView.setExpanded(false);
    }

    /**
     * The player height is based on the full screen width and the window takes expanded params;
     * with collapsed false, drags on the window are ignored.
     */
    private void expand() {
        collapsed = false;
        setViewState(ViewState.EXPAND);

        PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams) playerView.getLayoutParams();
        layoutParams.height = OverlayLayouts.getHeightFor16x9(ScreenUtils.getScreenWidth());
        windowManager.updateViewLayout(floatView, OverlayLayouts.createExpandedParams());
        playerView.setExpanded(true);
    }

    /**
     * collapsed is left unchanged so that leaving full screen returns to the earlier layout;
     * NEW_TASK is needed to start the activity from a Service.
     */
    private void openFullScreen() {
        setViewState(ViewState.FULLSCREEN);
        windowManager.updateViewLayout(floatView, OverlayLayouts.createFullScreenParams());

        Intent fullScreenActivity = new Intent(this, FullScreenPlayerActivity.class);
        fullScreenActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(fullScreenActivity);
        playerView.setExpanded(true);
    }

    /**
     * Registered during createFloatView and unregistered in onDestroy, only when floatView exists.
     */
    private void initScreenReceiver() {
        screenReceiver = new ScreenStateMonitor(this);
        screenReceiver.setListener(new ScreenStateMonitor.ScreenStateListener() {
            // Screen-on leaves full screen and forces the collapsed layout.
            @Override
            public void onCollapseRequest() {
                playerView.exitFullScreen();
                if (!collapsed) {
                    collapse();
                }
            }

            @Override
            public void onScreenOff() {
                Logger.debug("onScreenOff");
                // Pauses only when the setting is on and a player has been created;
                // playerView.getPlayer() is the instance set in initPlayer.
                if (PlaybackSettings.isPauseOnScreenOff() && player != null) {
                    playerView.getPlayer().setPlayWhenReady(false);
                    // Sent through LocalBroadcastManager, so only receivers in this app get it.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_ON_SCREEN_OFF"));
                }
            }

            @Override
            public void onUnlockScreen() {
                Logger.debug("onUnlockScreen");
                // Gated by the same setting as the pause, so with the setting off, unlocking never
                // starts playback.
                if (PlaybackSettings.isPauseOnScreenOff() && player != null) {
                    playerView.getPlayer().setPlayWhenReady(true);
                }
            }
        });
        screenReceiver.register();
    }

    /**
     * Collapse shows topLayout and hides the toolbar, expand does the reverse, and full screen
     * hides both.
     */
    private void setViewState(ViewState viewState) {
        switch (viewState) {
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
        // Reads the stored setting each time, so it must be called again after every toggle to
        // keep the icon matching.
        final boolean repeat = PlaybackSettings.isRepeatOne();
        repeatButton.setIcon(repeatButton.getIcon().icon(repeat ? GoogleMaterial.Icon.gmd_repeat_one : GoogleMaterial.Icon.gmd_repeat));
    }

    /**
     * BackButtonAwareLinearLayout posts this when the back key is released; the float params are
     * rebuilt from the current ones and the window collapses.
     */
    @Subscribe
    public void onChangeWindowSizeEvent(WindowSizeChangedEvent event) {
        layoutParams = OverlayLayouts.createFloatParams(this, layoutParams);
        collapse();
    }

    /**
     * stopSelf leads to onDestroy, which tears down the window, receiver and player.
     */
    @Subscribe
    public void onStopYouTubeViewServiceEvent(StopServiceEvent event) {
        stopSelf();
    }

    @Subscribe
    public void onFinishFullScreenActivityEvent(FinishFullScreenEvent event) {
        // The player view leaves full screen only if it is in it. playerView is
        // null-checked because events can arrive while the service is running.
        if (playerView != null && playerView.isFullScreen()) {
            playerView.exitFullScreen();
        }
    }
}
