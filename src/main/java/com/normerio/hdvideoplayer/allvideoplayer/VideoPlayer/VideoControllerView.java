/*
 * Builds the on-screen playback controller that sits over the video. It is a FrameLayout that
 * inflates the controller layout and binds its buttons to a MediaPlayerControl and to the hosting
 * VideoPlayerActivity. It also reacts to gesture callbacks for brightness, volume and seeking.
 * Builder.build stores the anchor and runs the constructor, which restores saved brightness and
 * volume from PrefKeys, then attaches the controller and shows it. A ControllerHandler refreshes
 * the seek bar and time labels each second while the controls are visible and playing, and hides
 * them on a delayed fade message. The flags controlsShowing, locked and seeking are shared by
 * show, hide, the lock toggle and the seek bar listener.
 */
package com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normerio.hdvideoplayer.allvideoplayer.R;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayerActivity;
import com.normerio.hdvideoplayer.allvideoplayer.FormatUtils;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Formatter;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class VideoControllerView extends FrameLayout implements GestureListener {
    // Message handler to update progress and auto-hide the controller
    private static class ControllerHandler extends Handler {
        /**
         * Held weakly so a pending delayed message does not keep the view reachable; once it is
         * collected, handleMessage just returns.
         */
        private final WeakReference<VideoControllerView> owner;

        ControllerHandler(VideoControllerView owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerView controller = owner.get();
            // Messages are dropped when the view is gone or no player control is set, so a late
            // tick does nothing.
            if (controller == null || controller.playerControl == null) {
                return;
            }
            switch (msg.what) {
                // Queued by show with a 6 s delay and by toggleVisibility with a 100 ms delay.
                case MSG_FADE_OUT:
                    controller.hide();
                    break;
                case MSG_SHOW_PROGRESS:
                    // The tick reschedules itself only while the controls are visible, playing and
                    // not being dragged. The delay lands the next tick on the next whole second of
                    // playback: at 12,340 ms the delay is 1000 - 340 = 660 ms.
                    int pos = controller.updateProgress();
                    if (!controller.seeking && controller.controlsShowing && controller.playerControl.isPlaying()) {
                        msg = obtainMessage(MSG_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Preference store for brightness and volume values, written during gestures and read back by
     * the constructor.
     */
    PrefKeys prefs;
    private VideoPlayerActivity activity;
    public AudioManager audioManager;
    /**
     * Scale mode names passed to MediaPlayerControl.setScaleMode; scaleModeIndex walks this array.
     */
    private final String[] scaleModeNames = { "Fit Screen", "Crop", "Stretch", "100%"};
    private View.OnClickListener backClickListener;
    /**
     * Stream level that unmute and toggleMute put back; recorded at construction and on every
     * mute.
     */
    public int savedVolume;
    public boolean muted;
    private View.OnClickListener scaleClickListener;
    /**
     * Icon set on the scale button after applying the mode with the same index in scaleModeNames.
     */
    private final int[] scaleModeIcons = {R.drawable.ic_crop, R.drawable.ic_stretch, R.drawable.ic_thundred, R.drawable.ic_fit_screen};
    private View controllerView;
    private ViewGroup anchorView;
    private MediaPlayerControl playerControl;
    private TextView nameofvideo;
    private boolean volumeGestureEnabled;
    private boolean brightnessGestureEnabled;
    private boolean seekEnabled;
    private RelativeLayout llcenter;
    private TextView brightnessText;
    private ProgressBar volumeProgress;
    private ProgressBar prg_volume_brightness;
    private ImageView volumeIcon;
    private TextView aboutvideo;
    private ImageView ibMute;
    private View top_layout;
    private View rl_layout_bottom;
    private ImageView ivShare;
    public ImageView ivFreezScreen;
    public ImageButton ibpausevideo;
    public ImageButton ib_equilizer;
    private ImageButton ibfullscreen;
    private ImageButton ibpevious;
    private ImageButton ibnextvideo;
    private ImageButton ibrotatevideo;
    private ImageButton ibfreezeonbottom;
    private int fitScreenIcon;
    private int hundredIcon;
    private int unlockIcon;
    private int lockIcon;
    private String videoTitle;
    private Handler messageHandler;
    private Handler uiHandler;
    private ImageView audioTrackButton;
    private int nextIcon;
    private int previousIcon;
    private int backIcon;
    private int pauseIcon;
    public int playIcon;
    private SeekBar bottom_seekbar;
    private TextView bottom_time_current;
    private TextView bottom_time;
    private Formatter formatter;
    private StringBuilder formatBuilder;
    private boolean userSeeking;
    private float touchDownX, touchDownY;
    private float lastTouchX, lastTouchY;
    /**
     * True while the user drags the seek bar; updateProgress returns early and the progress tick
     * stops rescheduling.
     */
    private boolean seeking;
    private int touchSlop;
    private ViewConfiguration viewConfig;
    private int maxVolume;
    /**
     * -1 means no brightness drag is in progress. The first scroll captures the window brightness
     * here, and onTouchEvent resets it to -1 on ACTION_UP.
     */
    private float startBrightness;
    /**
     * Same -1 convention as startBrightness, for the music stream level captured at the start of a
     * volume drag.
     */
    private int startVolume;
    /**
     * Set when an audio focus loss paused playback, so that only that pause is undone when focus
     * returns.
     */
    private boolean resumeAfterFocus;
    /**
     * Index of the next scale mode to apply; starts at 1, so the first press applies Crop.
     */
    private int scaleModeIndex;
    private SurfaceView surfaceView;
    private SeekBarListener seekListener;
    public boolean locked;
    public GestureDetector gestureDetector;
    /**
     * Whether the top and bottom bars are revealed. show sets it, hide clears it, and the progress
     * tick checks it.
     */
    private boolean controlsShowing;
    /**
     * Set when a tap closes the equalizer panel; the equalizer button consumes it on the next
     * open.
     */
    public boolean pendingEqualizer = false;
    /**
     * Copies every setting from the builder, then restores brightness and volume and attaches the
     * layout. Any exception in the window, settings or anchor setup is printed and construction
     * still returns.
     */
    public VideoControllerView(Builder builder) {
        super(builder.activity);

        // The cast requires the builder's activity to be a VideoPlayerActivity; any other activity
        // throws ClassCastException here.
        activity = (VideoPlayerActivity) builder.activity;
        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button hands exit entirely to the player control.
                playerControl.exitPlayer();
            }
        };
        muted = false;
        scaleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode for the current index is applied first, then the index advances and
                // wraps from 3 to 0. Starting at 1, presses apply Crop, Stretch, 100%, then Fit
                // Screen.
                if (scaleModeIndex < 4) {
                    playerControl.setScaleMode(scaleModeNames[scaleModeIndex]);
                    ibfullscreen.setImageResource(scaleModeIcons[scaleModeIndex]);
                    showInfo(scaleModeNames[scaleModeIndex]);
                }
                scaleModeIndex = (scaleModeIndex == 3) ? 0 : scaleModeIndex + 1;
                // show restarts the 6 s auto-hide, so the bars stay up after each press.
                show();
            }
        };

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A silent music stream is raised to level 8 and then re-read, so savedVolume holds the
        // level the stream actually reports.
        if (savedVolume == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        startBrightness = -1;
        startVolume = -1;
        prefs = PrefKeys.getInstance(activity);
        // Stores the starting level under KEY_VOLUME; the volume restore further down reads this
        // same key back.
        prefs.putInt(PrefKeys.KEY_VOLUME, savedVolume);
        // Progress ticks and auto-hide go through this handler. uiHandler is kept separate so that
        // clearing info fades leaves these messages alone.
        messageHandler = new ControllerHandler(this);
        uiHandler = new Handler();
        locked = false;
        controlsShowing = false;
        playerControl = builder.playerControl;
        videoTitle = builder.videoTitle;

        volumeGestureEnabled = builder.volumeEnabled;
        brightnessGestureEnabled = builder.brightnessEnabled;
        seekEnabled = builder.seekEnabled;
        backIcon = builder.backIcon;

        pauseIcon = builder.pauseIcon;
        playIcon = builder.playIcon;
        fitScreenIcon = builder.fitScreenIcon;
        hundredIcon = builder.hundredIcon;
        unlockIcon = builder.unlockIcon;
        lockIcon = builder.lockIcon;
        nextIcon = builder.nextIcon;
        previousIcon = builder.previousIcon;
        seekListener = new SeekBarListener();
        resumeAfterFocus = false;
        scaleModeIndex = 1;
        userSeeking = false;
        touchDownX = -1;
        touchDownY = -1;
        lastTouchX = -1;
        lastTouchY = -1;

        audioTrackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the track picker is left to the activity.
                activity.showAudioTrackDialog();
            }
        };
        surfaceView = builder.surfaceView;

        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // The 101 default marks a missing value, since window brightness is 0..1. In that case
            // the system setting (0..255) is scaled down; for example, 128 becomes about 0.50.
            if (prefs.getFloat(PrefKeys.KEY_BRIGHTNESS, 101.0f) == 101.0f) {
                lp.screenBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            } else {
                lp.screenBrightness = prefs.getFloat(PrefKeys.KEY_BRIGHTNESS, 101.0f);
            }
            activity.getWindow().setAttributes(lp);

            // Both branches leave vol equal to the stored KEY_VOLUME level, which the constructor
            // has just set from savedVolume. The stream is therefore set back to that level.
            int vol = 8;
            if (prefs.getInt(PrefKeys.KEY_VOLUME, 8) == 8) {
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            } else {
                vol = prefs.getInt(PrefKeys.KEY_VOLUME, 15);
            }

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  vol, 0);
            // Inflates and binds the layout; this must come before show, which touches top_layout
            // and rl_layout_bottom.
            setAnchorView(builder.anchorView);
            show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts both millisecond values to strings for FormatUtils.formatDuration and joins them as
     * "position / duration" for the seek gesture's info text.
     */
    private String formatPosition(int position, int duration) {
        String posStr = "" + position;
        String durStr = "" + duration;
        return FormatUtils.formatDuration(posStr) + " / " + FormatUtils.formatDuration(durStr);
    }
    /**
     * deltaBrightness is a fraction added to the brightness captured when the drag began, so a
     * drag is relative to its start. The result is clamped to 0.01..1.0 and shown as a percent.
     * For example, a start of 0.5 with a delta of 0.25 gives 0.75 and shows 75%.
     */
    private void adjustBrightness(float deltaBrightness) {
        prg_volume_brightness.setVisibility(VISIBLE);
        volumeProgress.setVisibility(GONE);
        aboutvideo.setVisibility(GONE);

        if (startBrightness == -1) {
            startBrightness = activity.getWindow().getAttributes().screenBrightness;
            // A level at or below 0.01, including the window's -1 "follow system" value, is raised
            // to 0.01 so the drag has a usable base.
            if (startBrightness <= 0.01f) {
                startBrightness = 0.01f;
            }
        }
        llcenter.setVisibility(VISIBLE);

        WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
        localLayoutParams.screenBrightness = startBrightness + deltaBrightness;
        if (localLayoutParams.screenBrightness >= 1.0f) {
            localLayoutParams.screenBrightness = 1.0f;
        } else if (localLayoutParams.screenBrightness <= 0.01f) {
            localLayoutParams.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(localLayoutParams);
        prg_volume_brightness.setProgress((int) (localLayoutParams.screenBrightness * 100));
        brightnessText.setText(MessageFormat.format("{0}%", prg_volume_brightness.getProgress()));

        // Saves startBrightness, the level from the start of this drag, under KEY_BRIGHTNESS for
        // the constructor to read next time.
        prefs.putFloat(PrefKeys.KEY_BRIGHTNESS, startBrightness);
    }
    /**
     * Locking hides every playback control and both bars, and flashes the unlock icon
     * ivFreezScreen for 5 s. Unlocking restores them, showing next and previous only when the
     * activity's video list is not empty.
     */
    private void setLockedLayout(boolean isLocked) {
        if (isLocked) {
            ibfreezeonbottom.setImageResource(lockIcon);
            ibpausevideo.setVisibility(View.INVISIBLE);
            ibfullscreen.setVisibility(View.INVISIBLE);
            ibnextvideo.setVisibility(View.INVISIBLE);
            ibpevious.setVisibility(View.INVISIBLE);
            bottom_seekbar.setVisibility(View.INVISIBLE);
            bottom_time_current.setVisibility(View.INVISIBLE);
            bottom_time.setVisibility(View.INVISIBLE);
            ibrotatevideo.setVisibility(View.INVISIBLE);
            top_layout.setVisibility(View.INVISIBLE);
            rl_layout_bottom.setVisibility(View.INVISIBLE);
            ivFreezScreen.setVisibility(View.VISIBLE);
            // A new Handler, separate from messageHandler, so show and hide do not cancel this 5 s
            // icon fade.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ivFreezScreen.setVisibility(View.INVISIBLE);
                }
            }, 5000);
        } else {
            ibfreezeonbottom.setImageResource(unlockIcon);
            ibpausevideo.setVisibility(View.VISIBLE);
            ibfullscreen.setVisibility(View.VISIBLE);
            if (activity.videoList.size() != 0) {
                ibnextvideo.setVisibility(View.VISIBLE);
                ibpevious.setVisibility(View.VISIBLE);
            } else {
                ibnextvideo.setVisibility(View.INVISIBLE);
                ibpevious.setVisibility(View.INVISIBLE);
            }
            bottom_seekbar.setVisibility(View.VISIBLE);
            bottom_time_current.setVisibility(View.VISIBLE);
            bottom_time.setVisibility(View.VISIBLE);
            ibrotatevideo.setVisibility(View.VISIBLE);
            top_layout.setVisibility(View.VISIBLE);
            rl_layout_bottom.setVisibility(VISIBLE);
            ivFreezScreen.setVisibility(View.INVISIBLE);
        }
    }



    // Helper method to format time in h:mm:ss or mm:ss
    private String formatTime(int timeMs) {
        // Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms is 3725
        // s, giving 1:02:05, while 125,000 ms gives 02:05. The shared builder is cleared first
        // because Formatter appends to it.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    // Controller Interface
    public interface MediaPlayerControl {
        void start();

        void pause();

        void seekTo(int pos);

        void exitPlayer();

        boolean isCompleted();

        void setScaleMode(String name);

        boolean isPlaying();

        int getDuration();

        int getCurrentPosition();

        void toggleOrientation();

        int getBufferPercentage();
    }

    /**
     * Inflates without a parent; setAnchorView adds the result to this FrameLayout with its own
     * layout params.
     */
    private View createControllerView() {
        controllerView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_controller, null);
        bindViews();
        return controllerView;
    }

    @SuppressLint("NewApi")
    private void bindViews() {
        top_layout = controllerView.findViewById(R.id.top_layout_);
        ImageButton backBtn = controllerView.findViewById(R.id.playerback);
        backBtn.setImageResource(backIcon);
        if (backBtn != null) {
            backBtn.requestFocus();
            backBtn.setOnClickListener(backClickListener);
        }
        ivFreezScreen = controllerView.findViewById(R.id.ivFreezScreen);
        ivFreezScreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoControllerView.this.toggleLock();
            }
        });
        nameofvideo = controllerView.findViewById(R.id.nameofvideo);
        llcenter = controllerView.findViewById(R.id.llcenter);
        llcenter.setVisibility(View.GONE);
        brightnessText = controllerView.findViewById(R.id.brightness_vallue);
        prg_volume_brightness = controllerView.findViewById(R.id.prg_volume_brightness);
        volumeProgress = controllerView.findViewById(R.id.volume_prg);
        volumeIcon = controllerView.findViewById(R.id.volume_value);
        aboutvideo = controllerView.findViewById(R.id.aboutvideo);
        ibrotatevideo = controllerView.findViewById(R.id.rotatevideo);
        ibMute = controllerView.findViewById(R.id.ibMute);
        rl_layout_bottom = controllerView.findViewById(R.id.rl_layout_bottom);
        ibpausevideo = controllerView.findViewById(R.id.ibpausevideo);
        ibfreezeonbottom = controllerView.findViewById(R.id.ibfreezbottom);
        ibnextvideo = controllerView.findViewById(R.id.ibnextvideo);
        ibpevious = controllerView.findViewById(R.id.ibprevious);
        ivShare = controllerView.findViewById(R.id.ivShare);
        ib_equilizer = controllerView.findViewById(R.id.ib_equilizer);
        ib_equilizer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reopening consumes the pendingEqualizer flag left by onTapScreen and marks the
                // panel showing, then hides the bars before the activity opens the equalizer.
                if (pendingEqualizer) {
                    pendingEqualizer = false;
                    VideoPlayerActivity.isPanelShowing = true;
                }
                VideoControllerView.this.hide();
                VideoControllerView.this.activity.showEqualizer();
            }
        });
        // Next and previous are shown only when the activity has a video list to step through.
        if (activity.videoList.size() == 0) {
            ibnextvideo.setVisibility(View.INVISIBLE);
            ibpevious.setVisibility(View.INVISIBLE);
        } else {
            ibnextvideo.setVisibility(View.VISIBLE);
            ibpevious.setVisibility(View.VISIBLE);
        }
        ibfullscreen = controllerView.findViewById(R.id.ibfullscreen);
        bottom_seekbar = controllerView.findViewById(R.id.bottom_seekbar);
        // AudioTrack button
        audioTrackButton = controllerView.findViewById(R.id.change_audio_track);
        audioTrackButton.setOnClickListener(audioTrackClickListener);
        // Touch slop
        viewConfig = ViewConfiguration.get(activity);
        touchSlop = viewConfig.getScaledTouchSlop();
        // Rotate button listener
        if (ibrotatevideo != null) {
            ibrotatevideo.setOnClickListener(rotateClickListener);
        }

        // Play/Pause button listener
        if (ibpausevideo != null) {
            ibpausevideo.setOnClickListener(playPauseClickListener);
        }
        if (ibnextvideo != null) {
            ibnextvideo.setOnClickListener(nextClickListener);
        }
        if (ibpevious != null) {
            ibpevious.setOnClickListener(previousClickListener);
        }
        // Lock button listener
        if (ibfreezeonbottom != null) {
            ibfreezeonbottom.setOnClickListener(controlsClickListener);
        }

        // Scale button listener
        if (ibfullscreen != null) {
            ibfullscreen.setOnClickListener(scaleClickListener);
        }

        // SeekBar setup
        if (bottom_seekbar != null) {
            bottom_seekbar.setOnSeekBarChangeListener(seekListener);
            // Progress is in thousandths of the duration; updateProgress and SeekBarListener both
            // convert with this same 1000 scale.
            bottom_seekbar.setMax(1000);
        }
        ibMute.setImageResource(R.drawable.ic_mute);
        // Mute Button
        if (ibMute != null) {
            ibMute.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleMute(0);
                }
            });
        }
        bottom_time = controllerView.findViewById(R.id.bottom_time);
        bottom_time_current = controllerView.findViewById(R.id.bottom_time_current);
        // Reused by every formatTime call through formatter, which writes into this builder.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        ivShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.shareVideo();
            }
        });
    }


    // Refreshes seek bar, time labels and title; returns the current position
    private int updateProgress() {
        // Returns 0 without touching the views while dragging, so the bar stays under the finger.
        // Progress is position * 1000 / duration in long math: 30,000 of 120,000 ms gives 250. A
        // zero duration skips the update instead of dividing. Buffer percent 0..100 is multiplied
        // by 10 to fit the same 0..1000 range.
        if (playerControl == null || seeking) {
            return 0;
        }
        int position = playerControl.getCurrentPosition();
        int duration = playerControl.getDuration();
        if (bottom_seekbar != null) {
            if (duration > 0) {
                bottom_seekbar.setProgress((int) (1000L * position / duration));
            }
            int percent = playerControl.getBufferPercentage();
            bottom_seekbar.setSecondaryProgress(percent * 10);
        }
        if (bottom_time != null) {

            bottom_time.setText(formatTime(duration));

        }
        if (bottom_time_current != null) {

            bottom_time_current.setText(formatTime(position));

            // Once playback has completed, the current-time label shows the full duration.
            if (playerControl.isCompleted()) {
                bottom_time_current.setText(formatTime(duration));

            }
        }
        nameofvideo.setText(videoTitle);

        return position;
    }
    // Next Button Listener
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            activity.playNextVideo();
            show();
        }
    };

    public boolean interactive;

    /**
     * The lock button toggles the lock. The show call that follows restarts timers, but it only
     * reveals the bars when the result is unlocked.
     */
    private View.OnClickListener controlsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleLock();
            show();
        }
    };

    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.playPreviousVideo();
            show();
        }
    };

    // Play/Pause Button Listener
    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            show();
        }
    };

    private View.OnClickListener rotateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rotateScreen();
            show();
        }
    };

    // Play/Pause Logic
    private void togglePlayPause() {
        // Flips the player state and then syncs the button icon with isPlaying.
        if (playerControl != null) {
            if (playerControl.isPlaying()) {
                playerControl.pause();
            } else {
                playerControl.start();
            }
            updatePlayPauseIcon();
        }
    }

    // Rotate Screen Logic
    private void rotateScreen() {
        if (playerControl != null) {
            playerControl.toggleOrientation();
        }
    }

    // Set Anchor View
    private void setAnchorView(ViewGroup view) {
        // Clears any earlier child, inflates a fresh controller layout, and sets up audio focus
        // and the gesture detector. A repeat call replaces all bound views and creates a new
        // detector.
        anchorView = view;
        LayoutParams frameParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        removeAllViews();
        View v = createControllerView();
        addView(v, frameParams);
        setupAudioAndGestures();
    }

    // Setup Audio Manager & Gesture Detectors
    private void setupAudioAndGestures() {
        // Audio focus is requested, and maxVolume set, only when volume gestures are on.
        // adjustVolume, which uses maxVolume, is reached from onGestureScroll only in that same
        // case.
        if (volumeGestureEnabled) {
            if (audioManager == null) {
                audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            }
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        // A full or transient loss pauses a playing video and remembers it. A
                        // later gain restarts playback only if this listener did the pausing.
                        // Ducking is ignored.
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (playerControl.isPlaying()) {
                                playerControl.pause();
                                resumeAfterFocus = true;
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (resumeAfterFocus) {
                                resumeAfterFocus = false;
                                if (!playerControl.isPlaying()) {
                                    playerControl.start();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // The detector's listener receives this view as its GestureListener, which is how taps,
        // scrolls and seeks arrive at the methods below.
        gestureDetector = new GestureDetector(activity, new VideoGestureListener(activity, this));
    }

    // Seek Backwards
    private void seekBackward() {
        // Steps 800 ms back from the current position and shows the target over the duration in
        // the center info text; for example, from 5,000 ms it requests 4,200.
        if (playerControl != null) {
            userSeeking = true;
            int newPos = (int) (playerControl.getCurrentPosition() - 800L);
            playerControl.seekTo(newPos);
            updateProgress();
            showInfo(formatPosition(newPos, playerControl.getDuration()));
            if (controlsShowing && !userSeeking)
                show();
        }
    }

    // Seek Forwards
    private void seekForward() {
        // Mirror of seekBackward, stepping 800 ms forward; for example, from 5,000 ms it requests
        // 5,800.
        if (playerControl != null) {
            userSeeking = true;
            int newPos = (int) (playerControl.getCurrentPosition() + 800L);
            playerControl.seekTo(newPos);
            updateProgress();
            showInfo(formatPosition(newPos, playerControl.getDuration()));
            if (controlsShowing && !userSeeking)
                show();
        }
    }

    // Handle Tap Screen
    @Override
    public void onTapScreen() {
        // While locked, a tap only flashes the unlock icon for 5 s and does not reveal the
        // controls.
        if (isLocked()) {
            ivFreezScreen.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ivFreezScreen.setVisibility(View.INVISIBLE);
                }
            }, 5000);
            return;
        }
        // While the equalizer is open, a tap only closes it. pendingEqualizer marks it for the
        // equalizer button, which sets isPanelShowing again on the next open.
        if (VideoPlayerActivity.isPanelShowing) {
            VideoPlayerActivity.eqPanelView.setVisibility(View.GONE);
            VideoPlayerActivity.eqPanelContainer.setVisibility(GONE);
            VideoPlayerActivity.isPanelShowing = false;
            pendingEqualizer = true;
            activity.savePlayerState();
            return;
        }
        // Otherwise hides the controls if they are showing and shows them if not.
        toggleVisibility();
    }
    /**
     * deltaVolume is scaled by the stream maximum and added to the level captured at drag start.
     * For example, with a maximum of 15, a start of 6 and a delta of 0.5, the result is 6 + 7 =
     * 13, shown as 13 * 100 / 15 = 86%. Values below zero become 0 and switch both icons to muted.
     */
    public void adjustVolume(float deltaVolume) {
        int volume;

        // A drag clears the muted flag because it sets the stream level directly.
        muted = false;
        prg_volume_brightness.setVisibility(View.GONE);
        volumeProgress.setVisibility(View.VISIBLE);
        aboutvideo.setVisibility(GONE);

        llcenter.setVisibility(VISIBLE);

        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0) {
                startVolume = 0;
            }
        }
        volume = ((int) (deltaVolume * maxVolume)) + startVolume;
        // The level is kept within 0 and the stream maximum.
        if (volume > maxVolume) {
            volume = maxVolume;
        }
        if (volume < 0) {
            volumeIcon.setImageResource(R.drawable.ic_mute);
            ibMute.setImageResource(R.drawable.ic_unmute);
            volume = 0;
        } else {
            volumeIcon.setImageResource(R.drawable.ic_unmute);
            ibMute.setImageResource(R.drawable.ic_mute);
        }
        // Apply and persist the new volume
        activity.volumeLevel = volume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,activity.volumeLevel, 0);
        prefs.putInt(PrefKeys.KEY_VOLUME, activity.volumeLevel);
        volumeProgress.setProgress(((volume * 100) / maxVolume));
        brightnessText.setText(MessageFormat.format("{0}%", volumeProgress.getProgress()));

        prefs.putInt(PrefKeys.KEY_VOLUME_PERCENT, ((volume * 100) / maxVolume));
        prefs.putInt(PrefKeys.KEY_LAST_VOLUME, activity.volumeLevel);

        // At a full bar, the stream is set again to the maximum reported by AudioManager.
        if (volumeProgress.getProgress() >= volumeProgress.getMax()) {
            activity.volumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  activity.volumeLevel , 0);

        }
    }

    @Override
    public void onGestureScroll(float percent, int dragType) {
        if (isLocked()) {
            return;
        }
        if (VideoPlayerActivity.isPanelShowing) {
            return;
        }
        // DRAG_BRIGHTNESS adjusts brightness; any other value adjusts volume.
        if (dragType == VideoGestureListener.DRAG_BRIGHTNESS) {
            if (brightnessGestureEnabled) {
                volumeIcon.setImageResource(R.drawable.ic_brightness);
                adjustBrightness(percent);
            }
        } else if (volumeGestureEnabled) {
            volumeIcon.setImageResource(R.drawable.ic_unmute);
            adjustVolume(percent);
        }
    }
    private View.OnClickListener audioTrackClickListener;

    // Toggle Mute
    public void toggleMute(int i) {
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (muted) {
            muted = false;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            ibMute.setImageResource(R.drawable.ic_mute);
        } else {
            muted = true;
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, -100, 0);
            ibMute.setImageResource(R.drawable.ic_unmute);
        }
    }

    // Seek to Position
    public void seekTo(long position) {
        // refreshControls runs togglePlayPause, so this seek also flips playback: a playing video
        // pauses and a paused one starts.
        playerControl.seekTo((int) position);
        refreshControls();
    }

    // Show Info
    public void showInfo(String info) {
        aboutvideo.setVisibility(VISIBLE);
        aboutvideo.setAlpha(1.0f);
        aboutvideo.setText(info);
        llcenter.setVisibility(GONE);
        Runnable runnable = new Runnable() {
            public void run() {
                ViewAnimator.with(aboutvideo).animate().alpha(0.0f).duration(200).onEnd(new ViewAnimator.AnimationBuilder.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        aboutvideo.setVisibility(GONE);
                    }
                });
            }
        };
        // Only these fades use uiHandler, so clearing it cancels the earlier ones.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(runnable, 500);
    }


    @Override
    public void onSeekGesture(boolean forward) {
        if (isLocked()) {
            return;
        }
        if (VideoPlayerActivity.isPanelShowing) {
            return;
        }
        if (seekEnabled) {
            if (forward) {
                seekForward();
            } else {
                seekBackward();
            }
        }
    }

    /**
     * Same steps as the mute half of toggleMute, without checking the current muted flag.
     */
    public void mute() {
        this.muted = true;
        this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, -100, 0);
          this.ibMute.setImageResource(R.drawable.ic_unmute);
    }

    // Shows the audio track button only when more than one track is available
    public void updateAudioTrackButton(int trackCount) {
        // One track or none leaves nothing to switch between, so the button is removed from the
        // layout.
        if (trackCount > 1) {
            audioTrackButton.setVisibility(View.VISIBLE);
        } else {
            audioTrackButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as the unmute half of toggleMute.
     */
    public void unmute() {
        this.muted = false;
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        this.ibMute.setImageResource(R.drawable.ic_mute);
    }

    // Show Controller
    public void show() {
        if (!controlsShowing && anchorView != null && !locked) {
            // Add view to anchorView only once
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The view is added only when the anchor holds exactly two children; once attached as
            // the third, later calls do not add it again.
            if (anchorView.getChildCount() == 2) {
                anchorView.addView(this, params);
            }
            controlsShowing = true;
            messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            top_layout.setVisibility(VISIBLE);
            rl_layout_bottom.setVisibility(VISIBLE);
        }
        updateProgress();

        if (ibpausevideo != null) {
            ibpausevideo.requestFocus();
        }
        Message msg = messageHandler.obtainMessage(MSG_FADE_OUT);
        // Removing before queueing leaves a single pending fade, so each call pushes the hide
        // another 6 s out.
        messageHandler.removeMessages(MSG_FADE_OUT);
        messageHandler.sendMessageDelayed(msg, 6000);
        updatePlayPauseIcon();
        messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    }
    /**
     * Returns the bar and player to the start and shows the play icon, regardless of whether the
     * player is playing.
     */
    public void resetProgress() {
        bottom_seekbar.setProgress(0);
        ibpausevideo.setImageResource(playIcon);
        playerControl.seekTo(0);
    }

    // Toggle Visibility
    public void toggleVisibility() {
        // Hiding goes through the fade message with a 100 ms delay, which replaces any pending 6 s
        // fade, instead of calling hide directly.
        if (isShowing()) {
            Message msg = messageHandler.obtainMessage(MSG_FADE_OUT);
            messageHandler.removeMessages(MSG_FADE_OUT);
            messageHandler.sendMessageDelayed(msg, 100);
        } else {
            show();
        }
    }

    public boolean isShowing() {
        return controlsShowing;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Only makes the bars invisible; the view stays attached to the anchor, so show can reveal it
     * without adding it. Removing MSG_SHOW_PROGRESS ends the per-second ticks.
     */
    public void hide() {
        if (anchorView == null) {
            return;
        }
        top_layout.setVisibility(View.INVISIBLE);
        rl_layout_bottom.setVisibility(View.INVISIBLE);
        messageHandler.removeMessages(MSG_SHOW_PROGRESS);
        controlsShowing = false;
    }

    // Update Play/Pause Icon
    public void updatePlayPauseIcon() {
        // Guards against calls before the layout is bound or a player is set;
        // setMediaPlayerControlListener calls this straight away.
        if (controllerView == null || ibpausevideo == null || playerControl == null) {
            return;
        }
        if (playerControl.isPlaying()) {
            ibpausevideo.setImageResource(pauseIcon);
        } else {
            ibpausevideo.setImageResource(playIcon);
        }
    }

    // Toggle Lock
    public void toggleLock() {
        // Locking leaves controlsShowing unchanged, while setLockedLayout hides the bars.
        // Unlocking restores the layout and calls show to reveal the bars again.
        if (controllerView == null || ibfullscreen == null ||  playerControl == null ) {
            return;
        }
        if (locked) {
            locked = false;
            setLockedLayout(false);
            show();
        } else {
            locked = true;
            setLockedLayout(true);
        }
    }

    // Fast Forward
    public void fastForward() {
        // Steps 800 ms forward like seekForward, but goes through refreshControls, then writes the
        // target time into the current label.
        if (playerControl != null) {
            userSeeking = true;
            int newPosition = (int) (playerControl.getCurrentPosition() + 800L);
            playerControl.seekTo(newPosition);
            refreshControls();


            if (bottom_time_current != null) {
                bottom_time_current.setText(formatTime(newPosition));

            }
        }
    }

    /**
     * togglePlayPause flips the playing state, so callers get a play/pause switch along with the
     * refreshed display.
     */
    public void refreshControls() {
        togglePlayPause();
        show();
        updatePlayPauseIcon();
    }


    /**
     * Puts both volume icons back to their unmuted look without changing the stream level.
     */
    public void restoreVolumeIcons() {
        if (volumeIcon != null) {
            volumeIcon.setImageResource(R.drawable.ic_unmute);
        }
        if (ibMute != null) {
            ibMute.setImageResource(R.drawable.ic_mute);
        }
    }

    // Touch Event Handling
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP ends a drag. Clearing the baselines makes the next scroll capture fresh
        // brightness and volume, and the center box is hidden. Returning true consumes every
        // event, so the detector sees whole gestures.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            startVolume = -1;
            startBrightness = -1;
            llcenter.setVisibility(GONE);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Message codes for ControllerHandler: one hides the controls, the other refreshes progress.
     */
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_SHOW_PROGRESS = 2;

    @Override
    public void setEnabled(boolean enabled) {
        if (ibpausevideo != null) {
            ibpausevideo.setEnabled(enabled);
        }
        if (bottom_seekbar != null) {
            bottom_seekbar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    // Set Media Player Control
    public void setMediaPlayerControlListener(MediaPlayerControl control) {
        // Swaps the control used by every button and tick, then syncs the play icon with the new
        // player's state.
        playerControl = control;
        updatePlayPauseIcon();
    }

    // Set Video Title
    public void setVideoTitle(String title) {
        // Takes effect on the next updateProgress, which writes the title into nameofvideo.
        videoTitle = title;
    }

    // SeekBar Change Listener
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; the progress that updateProgress sets arrives with fromUser
            // false and is ignored.
            if (playerControl == null || !fromUser) {
                return;
            }
            // Maps 0..1000 back to milliseconds in long math; for example, 250 on a 120,000 ms
            // video seeks to 30,000 ms.
            int newPosition = (int) (((long) progress * playerControl.getDuration()) / 1000L);
            playerControl.seekTo(newPosition);
            if (newPosition != 0) {
                bottom_time_current.setText(formatTime(newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            show();
            // Setting seeking makes updateProgress return early, and removing the tick stops the
            // bar being moved while the finger holds it.
            seeking = true;
            messageHandler.removeMessages(MSG_SHOW_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Clearing the flag first lets updateProgress draw the settled position before ticking
            // resumes.
            seeking = false;
            updateProgress(); // Update the seek bar progress
            updatePlayPauseIcon(); // Update Pause/Play icon
            show();
            messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
    }

    /**
     * Collects options with defaults: every gesture on, the default icons and an empty title.
     * build stores the anchor and constructs the view, which attaches and shows itself at once.
     */
    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControl playerControl;
        private boolean brightnessEnabled = true;
        private boolean volumeEnabled = true;
        private boolean seekEnabled = true;
        private int backIcon = R.drawable.ic_back_arrow;
        private int unlockIcon = R.drawable.ic_lock_open;
        private int nextIcon = R.drawable.ic_next;
        private int pauseIcon = R.drawable.ic_pause;
        private int playIcon = R.drawable.ic_play;
        private int previousIcon = R.drawable.ic_previous;
        private int hundredIcon = R.drawable.ic_thundred;
        private int fitScreenIcon = R.drawable.ic_fit_screen;
        private int lockIcon = R.drawable.ic_lock;
        private SurfaceView surfaceView;
        private String videoTitle = "";
        private ViewGroup anchorView;


        /**
         * The activity must be a VideoPlayerActivity, because the constructor casts it.
         */
        public Builder(Activity activity, MediaPlayerControl playerControl) {
            this.activity = activity;
            this.playerControl = playerControl;
        }

        public Builder setSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }


        public Builder setVideoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
            return this;
        }





        public Builder setSeekEnabled(boolean enabled) {
            this.seekEnabled = enabled;
            return this;
        }


        /**
         * Call last; the returned view is already attached to this anchor and visible.
         */
        public VideoControllerView build(ViewGroup anchorView) {
            this.anchorView = anchorView;
            return new VideoControllerView(this);
        }

        public Builder setVolumeEnabled(boolean enabled) {
            this.volumeEnabled = enabled;
            return this;
        }
    }
}
