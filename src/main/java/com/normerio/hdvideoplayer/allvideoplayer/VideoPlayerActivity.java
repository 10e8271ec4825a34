/*
 * Plays a playlist of video files, or a single URI handed over by another app, on an EQSurfaceView
 * through a MediaPlayer, with a VideoControllerView overlay for the controls. The same screen
 * hosts an equalizer panel that drives Equalizer, BassBoost, Virtualizer and PresetReverb effects
 * bound to the player's audio session. onCreate reads the intent and registers the surface
 * callback. surfaceCreated starts playback, onPrepared starts the video and reapplies saved
 * effects, and onCompletion moves on to the next video. Effect levels live in fields and are
 * copied to PrefKeys by savePlayerState; loadEqualizerSettings reads them back. Effects can only
 * be built once startPlayback has created a player and taken its audio session id.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;

import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.AudioTrack;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.EQSurfaceView;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.VideoControllerView;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.VideoGestureListener;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.VideoUtils;
import com.normerio.hdvideoplayer.allvideoplayer.equilizer.CustomeSeekbar;
import com.normerio.hdvideoplayer.allvideoplayer.equilizer.EqPreset;
import com.normerio.hdvideoplayer.allvideoplayer.equilizer.PresetListAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.equilizer.PresetStore;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;
import com.normerio.hdvideoplayer.allvideoplayer.smoothchart.SmoothLineChartEquallySpaced;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The activity is its own MediaPlayer listener and surface callback, and it is also the
 * MediaPlayerControl the controller drives. The controller's play, pause, seek and orientation
 * buttons therefore end up in start, pause, seekTo and toggleOrientation below.
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener
        , MediaPlayer.OnPreparedListener
        , MediaPlayer.OnVideoSizeChangedListener
        , SurfaceHolder.Callback
        , VideoControllerView.MediaPlayerControl {

    /**
     * Rebuilt each time showAudioTrackDialog runs. Each entry maps a dialog row to that track's
     * index in the player's full track list.
     */
    ArrayList<AudioTrack> audioTracks = new ArrayList<>();
    PrefKeys settings;
    AlertDialog dialog;
    EQSurfaceView surfaceView;
    VideoControllerView controller;
    /**
     * Measured in music-stream steps, not percent. It is read from settings, changed by the
     * panel's volume bar and stored unclamped by setVolume, which clamps only the value it
     * applies.
     */
    public int volumeLevel = 15;
    /**
     * These flags are static and public, so they outlive a single activity instance and can be
     * read without a reference to it. isPanelShowing is true while the equalizer panel is
     * attached.
     */
    public static boolean isPanelShowing = false;
    public static boolean isEqualizerOn = false;
    public String videoPath;
    Bundle bundleExtras;
    MediaPlayer mediaPlayer;
    private int videoHeight;
    private int videoWidth;
    private String aspectMode = "Fit Screen";
    /**
     * Starts as an empty list, and stays empty when the activity is opened with a bare URI. The
     * playlist checks in onPrepared and playNextVideo then see size zero.
     */
    public List<VideoFolder.VideoItem> videoList = new ArrayList<>();
    private int videoIndex;
    /**
     * Set true by onCompletion and false by onPrepared and start(); isCompleted reports it to the
     * controller.
     */
    private boolean playbackCompleted;
    private View videoContainer, loadingView;
    private String videoTitle;
    private Uri videoUri;

    /**
     * Held true only while a preset row is applied to the seek bars. During that time the band
     * listener does not relabel the preset as User.
     */
    boolean isPresetChanging = false;
    RelativeLayout visibleHelperLayout;
    Button reverbButton;
    private Button preset;
    CustomeSeekbar band1Bar, band2Bar, band3Bar, band4Bar, band5Bar;
    SeekBar volumeBar;
    SmoothLineChartEquallySpaced eqChart;

    private boolean eqInitialized = false;
    private List<EqPreset> presets;
    /**
     * reverbPresetIndex, bassStrength and virtualizerStrength are the values that get persisted.
     * The setters store them even when no effect object exists, and setEqualizerEnabled applies
     * them when it builds the effects.
     */
    private short reverbPresetIndex;
    private short bassStrength;
    private ImageView eqToggleButton = null, secondaryEqIconView = null;
    private short virtualizerStrength;

    /**
     * Stored under effectLevelKey with a default of 50, and passed as the first argument of every
     * setVolume call.
     */
    private int effectLevel = 50;
    ListView presetListView;
    private PopupWindow presetPopup;
    private TextView saveUserView;

    /**
     * True after the bands are moved by hand or the active preset is deleted. showPresetPopup uses
     * it to decide whether to show the row that saves the current bands as a new preset.
     */
    private boolean isUserPreset;
    /**
     * Registered in onResume and unregistered in onPause, so it only hears headset events while
     * the activity is in the foreground.
     */
    private HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    boolean isLandscapeMode = false;

    PresetStore presetStore;
    /**
     * Zero until startPlayback reads it from the new player. Every effect constructor below
     * attaches to this session.
     */
    private int audioSessionId = 0;
    private Virtualizer virtualizer;
    private Equalizer equalizer;
    private PresetReverb reverb;
    private BassBoost bassBoost;
    /**
     * Band levels in the Equalizer's millibel units, allocated in readIntentExtras for exactly
     * five bands. setBandLevel keeps each entry inside [minBandLevel, maxBandLevel].
     */
    private int[] bandLevels;
    /**
     * Filled from Equalizer.getBandLevelRange in loadEqualizerSettings. restoreEqualizerState
     * treats a maxBandLevel of zero as meaning the range has not been read yet.
     */
    private short minBandLevel;
    private short maxBandLevel;
    boolean eqEnabled = false;
    /**
     * One point per band for eqChart, on the same offset scale as the seek bars (level minus
     * minBandLevel), as set in updateEqualizerChart.
     */
    float chartValues[] = new float[5];
    /**
     * The music stream's maximum step count, read in restoreEqualizerState. It is zero before the
     * panel is first opened, so setVolume clamps any positive volume to 0 until then.
     */
    int maxVolume;
    public static RelativeLayout eqPanelView = null;
    public static LinearLayout eqPanelContainer = null;
    public static String currentPresetName = "";

    /**
     * Pauses playing video when the phone starts ringing and refreshes the controller's icon and
     * visibility; other call states are ignored. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        controller.updatePlayPauseIcon();
                        controller.toggleVisibility();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty VmPolicy builder has no detections or penalties. Installing it replaces any VM
        // policy set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        // settings must exist before readIntentExtras, which writes the last-played path and title
        // into it.
        settings = PrefKeys.getInstance(this);
        findViews();

        presetStore = new PresetStore(this);
        presets = presetStore.getPresets();

        // videoPath has to be known before the surface is created, because surfaceCreated calls
        // startPlayback, which opens videoPath.
        readIntentExtras();
        setupSurfaceCallbacks();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // isInteractive exists from API 20; isScreenOn is the older call. Playback is paused here
        // only when the screen has gone off; onResume pauses in every other case.
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        if (!isScreenOn) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                controller.updatePlayPauseIcon();
            }
        }

        // Pairs with registerReceiver in onResume; without it the receiver would leak past the
        // pause.
        unregisterReceiver(headsetReceiver);
    }

    @Override
    protected void onDestroy() {
        try {
            // Settings are saved before the effects are released, so the band, bass, virtualizer
            // and reverb values survive for the next launch.
            savePlayerState();
            TelephonyManager telephonyManager =
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            // However the activity ends, its audio effects and player are released; the stored
            // effect settings stay for the next video.
            setEqualizerEnabled(false);
            releaseMediaPlayer();
            super.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        try {
            savePlayerState();
            // Hides the overlay when the user switches away, after the current effect settings
            // have been saved.
            controller.hide();
            super.onUserLeaveHint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter =
                new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);
        // Coming back to the activity always leaves a playing video paused until the user presses
        // play. On the first resume the player does not exist yet, so nothing happens.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            controller.updatePlayPauseIcon();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // videoWidth and videoHeight are set only in onPrepared, so size changes reported before
        // the first prepare are ignored. The surface is fitted from the player's current size.
        if (videoHeight > 0 && videoWidth > 0) {
            surfaceView.adjustAspectRatio(
                    videoContainer.getWidth()
                    , videoContainer.getHeight()
                    , mediaPlayer.getVideoWidth()
                    , mediaPlayer.getVideoHeight()
                    , "Fit Screen");
            surfaceView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    private void setupSurfaceCallbacks() {
        // Registering the callback is what starts playback: surfaceCreated creates the player once
        // the surface exists.
        surfaceView.getHolder().addCallback(this);
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When locked, a tap shows ivFreezScreen for 5000 ms instead of toggling the
                // controls.
                if (!controller.isLocked()) {
                    controller.toggleVisibility();
                } else {
                    controller.ivFreezScreen.setVisibility(View.VISIBLE);
                    final Handler handler = new Handler();
                    // Each tap while locked posts its own 5000 ms hide. The icon is therefore
                    // hidden 5 s after the first of several quick taps, not the last.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controller.ivFreezScreen.setVisibility(View.INVISIBLE);
                        }
                    }, 5000);
                }
            }
        });
    }

    private void findViews() {
        // eqPanelContainer is static, so closeEqualizerPanel can reach it without an instance.
        eqPanelContainer = (LinearLayout) findViewById(R.id.llsound_effect_);
        surfaceView = (EQSurfaceView) findViewById(R.id.eqsurfacevideo);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);
    }

    /**
     * Handles the two launch modes. A "video_info" bundle carries a serialized playlist and an
     * index. Without it, the intent's data URI is the only video. In the URI case the controller
     * is built here, titled with getDisplayName; in the playlist case startPlayback builds it with
     * videoTitle.
     */
    private void readIntentExtras() {
        bandLevels = new int[5];
        bundleExtras = getIntent().getBundleExtra("video_info");
        if (bundleExtras != null) {
            videoList = (List<VideoFolder.VideoItem>) bundleExtras.getSerializable("raw_video_list");
            videoIndex = bundleExtras.getInt("video_index");
            videoPath = videoList.get(videoIndex).getPath();
            videoTitle = videoList.get(videoIndex).title;
            // Only a non-empty path is recorded as the last played video under videoPathKey and
            // videoTitleKey.
            if (videoPath != null && !videoPath.equals("")) {
                settings.put(PrefKeys.videoPathKey, videoPath);
                settings.put(PrefKeys.videoTitleKey, videoList.get(videoIndex).title);
                // Playback itself parses videoPath. videoUri is what shareVideo sends.
                videoUri = VideoUtils.getFileUri(this, new File(videoPath));
            }
        } else {
            // The URI is kept in string form as videoPath. startPlayback turns it back with
            // Uri.parse, so content and file URIs both reach setDataSource(Context, Uri).
            videoUri = getIntent().getData();
            assert videoUri != null;
            videoPath = videoUri.toString();

            if (controller == null)
                controller = new VideoControllerView.Builder(this, this)
                        .setVideoTitle(getDisplayName(videoUri))
                        .setSurfaceView(surfaceView)
                        .setVolumeEnabled(true)
                        .setSeekEnabled(true)
                        .build((FrameLayout) findViewById(R.id.flSurfaceContainer));
        }
    }

    /**
     * Replaces any current player with a new one for videoPath, prepares it synchronously, and
     * attaches it to the surface. Starting the video, orientation, resume and effects are all left
     * to onPrepared, registered as the prepared listener just after prepare().
     */
    private void startPlayback() {
        // Releasing first keeps at most one player bound to the surface and the audio output.
        releaseMediaPlayer();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        if (controller == null)
            controller = new VideoControllerView.Builder(this, this)
                    .setVideoTitle(videoTitle)
                    .setSurfaceView(surfaceView)
                    .setVolumeEnabled(true)
                    .setSeekEnabled(true)
                    .build((FrameLayout) findViewById(R.id.flSurfaceContainer));
        else
            controller.resetProgress();

        loadingView.setVisibility(View.VISIBLE);

        try {
            mediaPlayer.setDataSource(this, Uri.parse(videoPath));
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            mediaPlayer.setDisplay(surfaceView.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        }

        try {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            // Every new player's session id is captured here. With the equalizer on, onPrepared
            // rebuilds the effects on this id through loadEqualizerSettings.
            audioSessionId = mediaPlayer.getAudioSessionId();
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Switches to the entry at videoIndex and starts it. Flags and positions are keyed by the
     * video's duration as a string: a duration of 125000 ms gives finishedKeyPrefix + "125000".
     * Two videos of equal duration therefore share the same keys.
     */
    private void loadCurrentVideo() {
        String durationAsString = "" + videoList.get(videoIndex).getDuration();
        settings.put(PrefKeys.finishedKeyPrefix + durationAsString, true);
        videoPath = videoList.get(videoIndex).getPath();
        videoTitle = videoList.get(videoIndex).getTitle();
        // videoUri is refreshed so shareVideo sends the video that is now playing.
        videoUri = VideoUtils.getFileUri(this, new File(videoPath));
        controller.setVideoTitle(videoTitle);
        startPlayback();
    }

    /**
     * reset, release, then null. The null is what surfaceCreated and the control methods check to
     * tell that no player exists.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Runs once the prepared player is ready. In order, it shows the surface, picks the
     * orientation from the frame shape, starts playing, offers to resume, counts audio tracks for
     * the controller, shows the controls and then rebuilds the saved audio effects.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        playbackCompleted = false;
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();

        int orientation;
        // The frame shape decides the orientation. 1920x1080 gives sensor landscape. A square
        // 1080x1080 is not wider than tall, so it gives portrait. isLandscapeMode later picks the
        // equalizer layout.
        if (videoWidth > videoHeight) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            isLandscapeMode = true;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            isLandscapeMode = false;
        }
        setRequestedOrientation(orientation);

        mediaPlayer.start();
        controller.updatePlayPauseIcon();
        mediaPlayer.setOnCompletionListener(this);

        assert videoList != null;
        boolean hasPlaylist = videoList.size() > 0;
        if (hasPlaylist) {
            // Saved positions default to 0. Zero, -1, and clips shorter than 1000 ms never show
            // the resume dialog.
            String durationAsString = "" + videoList.get(videoIndex).getDuration();
            long position = settings.get(PrefKeys.positionKeyPrefix + durationAsString, 0L);
            // Offer to resume from the saved position unless resuming by default was chosen
            if (position != -1 && position != 0 && mediaPlayer.getDuration() >= 1000
                    && !settings.get(PrefKeys.useDefaultKey, false)) {
                controller.refreshControls();
                showResumeDialog(position);
            }
        }

        // Only audio tracks are counted; the controller uses the count for its audio-track button.
        int audioTrackCount = 0;

        MediaPlayer.TrackInfo[] info = mediaPlayer.getTrackInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                audioTrackCount++;
            }
        }

        controller.updateAudioTrackButton(audioTrackCount);
        controller.show();
        // A locked controller shows ivFreezScreen for 5000 ms after the video starts, the same cue
        // a tap gives.
        if (controller.locked) {
            controller.ivFreezScreen.setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.ivFreezScreen.setVisibility(View.GONE);
                }
            }, 5000);
        }

        // The panel is collapsed for each new video. If the equalizer is stored as on, the effects
        // are rebuilt on this player's new session and the panel is marked to be shown again
        // through pendingEqualizer.
        hideEqualizerPanel();
        if (settings.get(PrefKeys.eqEnabledKey, false)) {
            loadEqualizerSettings();
            isPanelShowing = false;
            controller.pendingEqualizer = true;
            savePlayerState();
        }

        try {
            // The controller's equalizer icon is reset whenever the equalizer is off in settings
            // or in the static flag.
            if (!settings.get(PrefKeys.eqEnabledKey, false) || !isEqualizerOn) {
                controller.ib_equilizer.setImageResource(R.drawable.soundenable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Restores the music volume saved under volumeBarKey, defaulting to 8. Flag 0 changes it
        // without showing the system volume UI.
        controller.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, settings.get(PrefKeys.volumeBarKey, 8), 0);
    }

    /**
     * The end of a video sets playbackCompleted and goes straight on to the next one;
     * playNextVideo wraps from the last entry to the first.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playbackCompleted = true;
        controller.resetProgress();
        playNextVideo();
    }

    /**
     * Reloads every effect value from settings and then rebuilds the effects on the current
     * session. Defaults are 500 for bass and virtualizer strength, 0 for reverb, 50 for the effect
     * level and 15 for the volume backup. Band defaults come from the device, as the comment
     * inside explains.
     */
    private void loadEqualizerSettings() {
        audioSessionId = mediaPlayer.getAudioSessionId();
        try {
            // A temporary equalizer at priority 0 is created only to read the band range and each
            // band's current level. Those levels serve as defaults when no saved value exists. It
            // is released before setEqualizerEnabled builds the live effects, and a live equalizer
            // it replaces is released first.
            if (equalizer != null) {
                equalizer.release();
            }
            equalizer = new Equalizer(0, audioSessionId);
            minBandLevel = equalizer.getBandLevelRange()[0];
            maxBandLevel = equalizer.getBandLevelRange()[1];
            for (int i = 0; i < 5; ++i) {
                // Keys run bandKeyPrefix + 0 to bandKeyPrefix + 4. For example, with a device
                // range of -1500 to 1500 and no saved value, a band starts at whatever level the
                // temporary equalizer reports.
                bandLevels[i] = settings.get(PrefKeys.bandKeyPrefix + i, equalizer.getBandLevel((short) i));
                chartValues[i] = bandLevels[i];
            }
            eqEnabled = settings.get(PrefKeys.eqEnabledKey, false);
            bassStrength = (short) settings.get(PrefKeys.bassStrengthKey, 500);
            virtualizerStrength = (short) settings.get(PrefKeys.virtualizerStrengthKey, 500);
            reverbPresetIndex = (short) settings.get(PrefKeys.reverbPresetKey, 0);
            effectLevel = settings.get(PrefKeys.effectLevelKey, 50);
            volumeLevel = settings.get(PrefKeys.volumeBackupKey, 15);

            equalizer.release();
            equalizer = null;
            eqInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releasing everything first matters because setEqualizerEnabled(true) only creates
        // effects that are null. Without the release, old effects tied to a previous session would
        // be reused.
        setEqualizerEnabled(false);
        if (eqEnabled) try {
            setEqualizerEnabled(true);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Inflates the panel layout that matches isLandscapeMode, puts it in the container, and wires
     * its views in this order: bind, restore state, listeners, band bars and volume bar. It then
     * frames the panel with margins, labels a preset whose five levels match exactly, and shows
     * it.
     */
    @SuppressLint("SetTextI18n")
    public void showEqualizer() {
        View view = null;
        if (isLandscapeMode) {
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_eqalizer_landscape, null);
        } else {
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_eqalizer_portrait, null);
        }
        eqPanelView = (RelativeLayout) view;


        isPanelShowing = true;
        eqPanelContainer.removeAllViews();
        eqPanelContainer.addView(eqPanelView);

        bindEqualizerViews();
        restoreEqualizerState(0);
        setupEqualizerListeners();
        // Add listeners to custom views
        final CustomeSeekbar[] seekBars = {band1Bar, band2Bar, band3Bar, band4Bar, band5Bar};
        for (int b = 0; b < 5; ++b) {
            final int band = b;
            seekBars[b].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0, the bottom of a bar, is neither applied nor saved. Otherwise the
                    // level is the offset plus the minimum: with a minimum of -1500, progress 900
                    // sets -600 millibels.
                    if (progress != 0) {
                        setBandLevel(band, minBandLevel + progress);
                        savePlayerState();
                        if (!isPresetChanging) {
                            preset.setText(R.string.user);
                            currentPresetName = getResources().getString(R.string.user);
                            isUserPreset = true;
                        }
                        // The chart point takes the raw progress, which is the same
                        // level-minus-minimum scale that updateEqualizerChart uses.
                        chartValues[band] = progress;
                        eqChart.invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }


        // Whether the volume bar starts at 0 depends on volumeLevelKey. The volume actually
        // applied comes from volumeBarKey, and setVolume clamps it: with maxVolume 15, a stored 50
        // becomes 15 and moves the bar to its end.
        if (settings.get(PrefKeys.volumeLevelKey, 50) == 0) {
            volumeBar.setProgress(settings.get(PrefKeys.volumeLevelKey, 50));
        }
        setVolume(effectLevel, settings.get(PrefKeys.volumeBarKey, 50));

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zero or below mutes through the controller and clears its saved volume; anything
                // higher unmutes. Setting the bar to the progress it already has does not call
                // this listener again. The bar's max is maxVolume, so at or above it getMax()
                // gives the same value.
                if (progress <= 0) {
                    controller.savedVolume = 0;
                    volumeLevel = 0;
                    volumeBar.setProgress(volumeLevel);
                    controller.mute();
                } else {
                    controller.unmute();
                    controller.restoreVolumeIcons();
                    volumeLevel = progress;
                    volumeBar.setProgress(volumeLevel);
                }
                int volume = progress >= maxVolume ? volumeBar.getMax() : progress;
                savePlayerState();
                setVolume(effectLevel, volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Margins are a tenth of the window width and a sixth of its height on each side. For
        // example, a 1080x1920 decor view gives 108 px left and right and 320 px top and bottom.
        // showEqualizerPanel's MATCH_PARENT then fills what is left.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eqPanelContainer.getLayoutParams();

        int width = getWindow().getDecorView().getWidth();
        int horizontalMargin = width / 10;
        int height = getWindow().getDecorView().getHeight();
        int verticalMargin = height / 6;

        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

        // Returning true consumes any touch that no child takes, so it does not reach views behind
        // the panel.
        eqPanelContainer.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Every preset is compared on all five levels. If several match, the last one in the list
        // sets the label. If none match, the label keeps the value restoreEqualizerState gave it.
        for (int i = 0; i < presets.size(); i++) {
            if (bandLevels[0] == presets.get(i).getBand1()
                    && bandLevels[1] == presets.get(i).getBand2()
                    && bandLevels[2] == presets.get(i).getBand3()
                    && bandLevels[3] == presets.get(i).getBand4()
                    && bandLevels[4] == presets.get(i).getBand5()) {
                preset.setText(presets.get(i).getName());
                currentPresetName = presets.get(i).getName();
                isUserPreset = false;
            }
        }
        showEqualizerPanel();
    }

    /**
     * Binds to the views of the freshly inflated panel. It has to run before restoreEqualizerState
     * and the listener setup, which use these fields; each showEqualizer call rebinds them to the
     * new layout.
     */
    private void bindEqualizerViews() {
        visibleHelperLayout = eqPanelView.findViewById(R.id.visibleHelper);
        reverbButton = eqPanelView.findViewById(R.id.presetreverb);
        preset = eqPanelView.findViewById(R.id.preset);
        band1Bar = eqPanelView.findViewById(R.id.bar1);
        band2Bar = eqPanelView.findViewById(R.id.bar2);
        band3Bar = eqPanelView.findViewById(R.id.bar3);
        band4Bar = eqPanelView.findViewById(R.id.bar4);
        band5Bar = eqPanelView.findViewById(R.id.bar5);
        eqToggleButton = eqPanelView.findViewById(R.id.iveffectbutton);
        volumeBar = eqPanelView.findViewById(R.id.barVulume);
        eqChart = eqPanelView.findViewById(R.id.smoothChartES);
        eqPanelView.findViewById(R.id.ivIconBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEqualizerPanel();
            }
        });
    }

    /**
     * Called for each new video from onPrepared, and by restoreEqualizerState when the equalizer
     * is off.
     */
    private void hideEqualizerPanel() {
        // Posted so the change runs after pending layout work. WRAP_CONTENT plus GONE collapses
        // the container; its params, with the margins showEqualizer set, are kept.
        eqPanelContainer.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = eqPanelContainer.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                eqPanelContainer.setLayoutParams(params);
                eqPanelContainer.setVisibility(View.GONE);
            }
        });
    }

    private void showEqualizerPanel() {
        // MATCH_PARENT lets the margins set in showEqualizer frame the panel inside the screen, so
        // the container keeps the params that hold them.
        eqPanelContainer.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = eqPanelContainer.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                eqPanelContainer.setLayoutParams(params);
                eqPanelContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Switching off saves the flag, shows the cover layout and disables the controls. Switching on
     * saves the flag and reloads settings, which rebuilds the effects, then refreshes the chart,
     * bars and reverb label. The final setEqualizerEnabled call either releases every effect or,
     * since they already exist, just reapplies the stored levels.
     */
    private void setupEqualizerListeners() {
        eqToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEqualizerOn) {
                    isEqualizerOn = false;
                    eqEnabled = false;
                    settings.put(PrefKeys.eqEnabledKey, false);
                    eqToggleButton.setImageResource(R.drawable.ic_eq_off);
                    controller.interactive = false;
                    if (controller.ib_equilizer != null)
                        controller.ib_equilizer.setImageResource(R.drawable.soundenable);
                    visibleHelperLayout.setVisibility(View.VISIBLE);
                    volumeBar.setProgress(volumeLevel);
                    disableEqualizerControls();
                } else {
                    visibleHelperLayout.setVisibility(View.GONE);
                    eqToggleButton.setImageResource(R.drawable.ic_eq_on);
                    eqEnabled = true;
                    settings.put(PrefKeys.eqEnabledKey, true);
                    controller.interactive = true;
                    isEqualizerOn = true;
                    loadEqualizerSettings();
                    updateEqualizerChart();
                    enableEqualizerControls();
                    updateBandSeekBars();
                    updatePresetLabel();
                    if (isPresetChanging) {
                        preset.setText(R.string.user);
                        currentPresetName = getResources().getString(R.string.user);
                        isUserPreset = true;
                    }
                    savePlayerState();
                }
                setEqualizerEnabled(eqEnabled);
            }
        });
        preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showPresetPopup rebuilds the popup with the stored presets each time the button
                // is pressed, before it is shown under the button.
                showPresetPopup();
                if (presetPopup.isShowing()) {
                    presetPopup.dismiss();
                } else {
                    presetPopup.showAsDropDown(v, 0, 0);
                }
                savePlayerState();
            }
        });
        reverbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row index is passed directly as the PresetReverb preset number, 0 to 6, and
                // the button shows the chosen row's text.
                final String[] items = getResources().getStringArray(R.array.preset_valune);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayerActivity.this);
                alertDialogBuilder.setTitle(R.string.reverb);
                alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                setReverbPreset((short) 0);
                                break;
                            }
                            case 1: {
                                setReverbPreset((short) 1);
                                break;
                            }
                            case 2: {
                                setReverbPreset((short) 2);
                                break;
                            }
                            case 3: {
                                setReverbPreset((short) 3);
                                break;
                            }
                            case 4: {
                                setReverbPreset((short) 4);
                                break;
                            }
                            case 5: {
                                setReverbPreset((short) 5);
                                break;
                            }
                            case 6: {
                                setReverbPreset((short) 6);
                                break;
                            }
                        }
                        reverbButton.setText(items[which]);
                    }
                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();

                // This save runs when the dialog opens, before any choice is made. The chosen
                // reverb is written by the next savePlayerState call.
                savePlayerState();
            }
        });
    }

    /**
     * All panel controls are enabled and disabled together, keeping them in step with the on/off
     * toggle.
     */
    private void enableEqualizerControls() {
        volumeBar.setEnabled(true);
        band1Bar.setEnabled(true);
        band2Bar.setEnabled(true);
        band3Bar.setEnabled(true);
        band4Bar.setEnabled(true);
        band5Bar.setEnabled(true);
        reverbButton.setEnabled(true);
        preset.setEnabled(true);
    }

    private void disableEqualizerControls() {
        volumeBar.setEnabled(false);
        band1Bar.setEnabled(false);
        band2Bar.setEnabled(false);
        band3Bar.setEnabled(false);
        band4Bar.setEnabled(false);
        band5Bar.setEnabled(false);
        reverbButton.setEnabled(false);
        preset.setEnabled(false);
    }

    /**
     * The chart uses the same offsets as the bars. With a range of -1500 to 1500 the maximum is
     * 3000, and a band at 300 is drawn at 1800.
     */
    private void updateEqualizerChart() {
        int height = maxBandLevel - minBandLevel;
        chartValues[0] = bandLevels[0] - minBandLevel;
        chartValues[1] = bandLevels[1] - minBandLevel;
        chartValues[2] = bandLevels[2] - minBandLevel;
        chartValues[3] = bandLevels[3] - minBandLevel;
        chartValues[4] = bandLevels[4] - minBandLevel;
        eqChart.setMaxValue(height);
        eqChart.setData(chartValues);
        eqChart.invalidate();
    }

    /**
     * Band bars span the whole level range, measured from the minimum. The volume bar spans the
     * stream's steps and starts at volumeBarKey, or 0 if nothing is saved.
     */
    private void updateBandSeekBars() {
        int height = maxBandLevel - minBandLevel;
        band1Bar.setMax(height);
        band2Bar.setMax(height);
        band3Bar.setMax(height);
        band4Bar.setMax(height);
        band5Bar.setMax(height);
        band1Bar.setProgress(bandLevels[0] - minBandLevel);
        band2Bar.setProgress(bandLevels[1] - minBandLevel);
        band3Bar.setProgress(bandLevels[2] - minBandLevel);
        band4Bar.setProgress(bandLevels[3] - minBandLevel);
        band5Bar.setProgress(bandLevels[4] - minBandLevel);
        volumeBar.setMax(maxVolume);

        volumeBar.setProgress(settings.get(PrefKeys.volumeBarKey, 0));
    }

    /**
     * Sets the reverb button text from the stored reverbPresetIndex. Values outside 0 to 6 leave
     * the text unchanged.
     */
    private void updatePresetLabel() {
        final String[] items = getResources().getStringArray(R.array.preset_valune);
        switch (reverbPresetIndex) {
            case 0:
                reverbButton.setText(items[0]);
                break;
            case 1:
                reverbButton.setText(items[1]);
                break;
            case 2:
                reverbButton.setText(items[2]);
                break;
            case 3:
                reverbButton.setText(items[3]);
                break;
            case 4:
                reverbButton.setText(items[4]);
                break;
            case 5:
                reverbButton.setText(items[5]);
                break;
            case 6:
                reverbButton.setText(items[6]);
                break;
        }
    }

    /**
     * Brings the panel in line with the stored state. It reads the level range if it is not known
     * yet, clamps the volume to the stream maximum, then either shows and enables the controls
     * with the stored preset name or hides the panel and disables them. Chart, bars and reverb
     * label are refreshed in both cases.
     */
    private void restoreEqualizerState(int audioSessionId) {
        showEqualizerPanel();

        if (maxBandLevel == 0) {
            loadEqualizerSettings();
        }

        maxVolume = controller.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeLevel = settings.get(PrefKeys.volumeBarKey, 0);
        if (volumeLevel <= 0) {
            volumeBar.setProgress(0);
        }
        if (volumeLevel > maxVolume) {
            volumeLevel = maxVolume;
            volumeBar.setProgress(volumeBar.getMax());
        }
        // Together with the previous check, any stored volume at or above the maximum leaves
        // volumeLevel at maxVolume and the bar at its end.
        if (volumeLevel == maxVolume) {
            volumeLevel = maxVolume;
            volumeBar.setProgress(volumeBar.getMax());
        }

        if (settings.get(PrefKeys.eqEnabledKey, false)) {
            showEqualizerPanel();
            preset.setText(settings.get(PrefKeys.presetNameKey, getString(R.string.user)));
            eqEnabled = true;
            settings.put(PrefKeys.eqEnabledKey, true);
            // Reloading here also rebuilds the effects on the current session, since the enabled
            // flag was just written as true.
            loadEqualizerSettings();
            visibleHelperLayout.setVisibility(View.GONE);
            eqToggleButton.setImageResource(R.drawable.ic_eq_on);
            isEqualizerOn = true;
            enableEqualizerControls();
        } else {
            hideEqualizerPanel();
            isEqualizerOn = false;
            visibleHelperLayout.setVisibility(View.VISIBLE);
            eqEnabled = false;
            settings.put(PrefKeys.eqEnabledKey, false);
            controller.ib_equilizer.setImageResource(R.drawable.soundenable);
            eqToggleButton.setImageResource(R.drawable.ic_eq_off);
            disableEqualizerControls();
        }

        updateEqualizerChart();
        updateBandSeekBars();
        updatePresetLabel();
    }

    /**
     * Static so it can be called without an instance. Unlike hideEqualizerPanel, it installs fresh
     * WRAP_CONTENT params and so drops the margins showEqualizer set. Child views are removed
     * right away, and the collapse runs when the posted task executes.
     */
    public static void closeEqualizerPanel() {
        if (eqPanelContainer != null) {
            eqPanelContainer.post(new Runnable() {
                @Override
                public void run() {
                    eqPanelContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    eqPanelContainer.setVisibility(View.GONE);
                }
            });
            eqPanelContainer.invalidate();
            eqPanelContainer.removeAllViews();
        }
        if (eqPanelView != null) {
            eqPanelView.setVisibility(View.GONE);
            isPanelShowing = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first surface starts playback. When the surface comes back after surfaceDestroyed,
        // the paused player is kept and only reattached.
        if (mediaPlayer == null) {
            startPlayback();
        }
        mediaPlayer.setDisplay(surfaceView.getHolder());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the controller cleared, as onBackPressed does before finishing, the player is
        // released. Otherwise it is paused and detached from the dying surface so surfaceCreated
        // can reattach it later.
        savePlayerState();
        if (controller == null) {
            releaseMediaPlayer();
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.setDisplay(null);
            }
        }
    }

    @Override
    public void start() {
        // The control methods below all guard against a missing player. Queries return 0 or false
        // while none exists.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playbackCompleted = false;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int i) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public boolean isPlaying() {
        return (mediaPlayer != null) && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0; no buffering progress is tracked.
        return 0;
    }

    @Override
    public boolean isCompleted() {
        return playbackCompleted;
    }

    /**
     * Based on the orientation this activity requested, not the device's current one. It is false
     * before any request is made.
     */
    public boolean isLandscape() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == getRequestedOrientation();
    }

    /**
     * Flips between sensor portrait and sensor landscape. isLandscapeMode decides which panel
     * layout the next showEqualizer inflates.
     */
    @Override
    public void toggleOrientation() {
        int orientation;
        if (isLandscape()) {
            isLandscapeMode = false;
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            isLandscapeMode = true;
            eqPanelContainer.invalidate();
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        setRequestedOrientation(orientation);
    }


    @Override
    public void onBackPressed() {
        // The first back press only closes an open equalizer panel and marks it pending. A later
        // press with the controls locked does nothing. Otherwise the position is saved, the player
        // is stopped and released, the controller is cleared and the activity finishes.
        if (isPanelShowing) {
            eqPanelView.setVisibility(View.GONE);
            eqPanelContainer.post(new Runnable() {
                @Override
                public void run() {
                    eqPanelContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    eqPanelContainer.setVisibility(View.GONE);
                }
            });
            eqPanelView.invalidate();
            eqPanelContainer.invalidate();
            isPanelShowing = false;
            controller.pendingEqualizer = true;
        } else {
            if (controller == null || controller.isLocked()) {
                return;
            }
            if (videoList != null && videoIndex >= 0 && videoIndex < videoList.size()) {
                // The position is stored under the same duration key that onPrepared reads when it
                // offers to resume.
                long pos = mediaPlayer.getCurrentPosition();
                String durationAsString = "" + videoList.get(videoIndex).getDuration();
                settings.put(PrefKeys.positionKeyPrefix + durationAsString, pos);
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            controller = null;
            finish();
        }
        // This runs after controller was cleared, so savePlayerState's stream-volume read falls
        // into its catch and stores volumeLevel instead.
        savePlayerState();
    }

    @Override
    public void exitPlayer() {
        releaseMediaPlayer();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the surface to the new screen size using the stored aspectMode, but only once a
        // video's size is known.
        if (videoWidth > 0 && videoHeight > 0) {
            surfaceView.adjustAspectRatio(VideoGestureListener.getScreenWidth(this), VideoGestureListener.getScreenHeight(this), videoWidth, videoHeight, aspectMode);
        }
    }

    public String getDisplayName(Uri uri) {
        String result = null;
        // For content URIs the provider's display name is used. Otherwise, or if the query returns
        // no row, the last path segment is used: /storage/Movies/clip.mp4 becomes clip.mp4.
        if (Objects.equals(uri.getScheme(), "content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            assert result != null;
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    // Helps Maintain Player State
    public void savePlayerState() {

        // The enabled flag is written back exactly as read, so it stays as stored; the eqEnabled
        // field is not consulted. Band levels, bass, virtualizer, reverb and effect level are
        // copied from the fields.
        boolean eqEnabled = settings.get(PrefKeys.eqEnabledKey, false);
        settings.put(PrefKeys.eqEnabledKey, eqEnabled);
        for (int i = 0; i < 5; ++i) {
            settings.put(PrefKeys.bandKeyPrefix + i, bandLevels[i]);
        }
        settings.put(PrefKeys.bassStrengthKey, bassStrength);
        settings.put(PrefKeys.virtualizerStrengthKey, virtualizerStrength);
        settings.put(PrefKeys.reverbPresetKey, reverbPresetIndex);
        settings.put(PrefKeys.effectLevelKey, effectLevel);
        // The current music volume is stored as the backup. If the controller is gone, the stored
        // value is volumeLevel instead.
        try {
            int musicVolume = controller.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            settings.put(PrefKeys.volumeBackupKey, musicVolume);
        } catch (Exception er) {
            settings.put(PrefKeys.volumeBackupKey, volumeLevel);
        }
        // The preset name stored is the button's text, or User when the panel was never opened or
        // the label is blank.
        String preset = this.preset != null && this.preset.getText().toString().trim().length() > 0
                ? this.preset.getText().toString()
                : getString(R.string.user);
        settings.put(PrefKeys.presetNameKey, preset);

    }

    /**
     * Asks whether to resume at the given millisecond position. Checking the box sets
     * useDefaultKey, after which onPrepared stops asking. Resume seeks through the controller,
     * while Start over and cancelling only refresh its controls.
     */
    public void showResumeDialog(final long position) {
        CheckBox cb = new CheckBox(this);
        cb.setText("USE BY DEFAULT");
        cb.setTextColor(Color.WHITE);
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        // Checked and unchecked states get the same tint.
        int[] colors = new int[]{
                Color.parseColor("#cccccc"), // unchecked
                Color.parseColor("#cccccc")  // checked
        };
        CompoundButtonCompat.setButtonTintList(cb, new ColorStateList(states, colors));

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settings.put(PrefKeys.useDefaultKey, true);
                } else {
                    settings.put(PrefKeys.useDefaultKey, false);
                }
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cbLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        cbLayoutParams.weight = 1.0f;
        cbLayoutParams.gravity = Gravity.START;

        cb.setLayoutParams(cbLayoutParams);
        // Padding is in raw pixels, so the checkbox indent varies with screen density.
        layout.setPadding(55, 10, 10, 10);
        layout.addView(cb);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alertDialog.setView(layout);
        alertDialog.setTitle(videoList.get(videoIndex).getTitle());
        alertDialog.setMessage(getString(R.string.resume_message));
        alertDialog.setPositiveButton("RESUME", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                controller.seekTo(position);
            }
        });
        alertDialog.setNegativeButton("START OVER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                controller.refreshControls();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                controller.refreshControls();
            }
        });
        alertDialog.show();
    }

    @Override
    public void setScaleMode(String aspectMode) {
        // The mode is stored so that onConfigurationChanged can reapply it after rotation, and the
        // surface is refitted right away.
        this.aspectMode = aspectMode;
        surfaceView.adjustAspectRatio(VideoGestureListener.getScreenWidth(this),
                VideoGestureListener.getScreenHeight(this),
                videoWidth,
                videoHeight,
                this.aspectMode);
    }

    public void setReverbPreset(short preset) {
        // The effect setters all lock on the activity, so updates to a level and its effect object
        // do not interleave. The index is stored before the reverb is created, so it is still
        // saved if creation throws.
        synchronized (this) {
            try {
                reverbPresetIndex = preset;
                if (reverb == null) {
                    // The reverb is created lazily with priority 1 on the current session and
                    // enabled. It stays until setEqualizerEnabled(false) releases it.
                    reverb = new PresetReverb(1, audioSessionId);
                    reverb.setEnabled(true);
                }
                reverb.setPreset(preset);
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
    }

    //
    // Enables the audio effects with the saved levels, or releases them
    //
    public void setEqualizerEnabled(boolean enabled) {
        if (enabled) {
            try {
                // Only missing effects are created, so calling this twice just reapplies the
                // stored levels. If the equalizer cannot be created the user sees a toast, and
                // setBandLevel below only stores the levels.
                if (equalizer == null) {
                    equalizer = new Equalizer(0, audioSessionId);
                    equalizer.setEnabled(true);
                }
            } catch (Exception er) {
                Toast.makeText(getApplicationContext(), "load equalizer error", Toast.LENGTH_SHORT).show();
            }
            for (int i = 0; i < 5; ++i)
                setBandLevel(i, bandLevels[i]);

            if (bassBoost == null) {
                // A failure in the BassBoost constructor is not caught here. loadEqualizerSettings
                // wraps its call in a catch for Throwable.
                bassBoost = new BassBoost(0, audioSessionId);
                bassBoost.setEnabled(true);
            }
            setBassStrength(bassStrength);

            if (virtualizer == null) {
                try {
                    virtualizer = new Virtualizer(0, audioSessionId);
                    virtualizer.setEnabled(true);
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
            setVirtualizerStrength(virtualizerStrength);

            // Applies volumeLevel to the music stream, clamped to maxVolume, and sets the reverb
            // from the stored index.
            setVolume(effectLevel, volumeLevel);
            setReverbPreset(reverbPresetIndex);
        } else {
            if (equalizer != null) {
                equalizer.setEnabled(false);
                equalizer.release();
                equalizer = null;
            }
            if (bassBoost != null) {
                bassBoost.setEnabled(false);
                bassBoost.release();
                bassBoost = null;
            }
            if (virtualizer != null) {
                virtualizer.setEnabled(false);
                virtualizer.release();
                virtualizer = null;
            }
            if (reverb != null) {
                reverb.setEnabled(false);
                reverb.release();
                reverb = null;
            }
            try {
                // After the effects are released, the player's own volume goes back to full unless
                // the controller is muted.
                if (!controller.muted) {
                    mediaPlayer.setVolume(1, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * volumeLevel keeps the requested value while the stream gets the clamped one. With maxVolume
     * 15 and a request of 20, volumeLevel is 20, the stream gets 15 and the bar goes to its end. A
     * zero is never saved, so volumeBarKey keeps the last non-zero step.
     */
    public void setVolume(int effect, int volume) {
        volumeLevel = volume;
        if (volume > maxVolume) {
            volume = maxVolume;
            if (volumeBar != null)
                volumeBar.setProgress(volumeBar.getMax());
        } else {
            if (volumeBar != null)
                volumeBar.setProgress(volume);
        }

        // While muted, the controller's mute is applied again instead of changing the stream
        // volume.
        if (controller.muted) {
            controller.mute();
        } else {
            controller.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        if (volume != 0) {
            settings.put(PrefKeys.volumeBarKey, volume);
        }
    }

    public void setBandLevel(int band, int level) {
        synchronized (this) {
            // Levels are clamped into the device range. With -1500 to 1500, a request of 1800
            // stores 1500. The equalizer is updated only when it exists; otherwise the stored
            // level is applied the next time effects are enabled.
            if (minBandLevel > level) {
                bandLevels[band] = minBandLevel;
            } else if (maxBandLevel < level) {
                bandLevels[band] = maxBandLevel;
            } else {
                bandLevels[band] = level;
            }
            if (equalizer != null) {
                equalizer.setBandLevel((short) band, (short) bandLevels[band]);
            }
        }
    }

    public void setBassStrength(int strength) {
        synchronized (this) {
            bassStrength = (short) strength;
            // The strength is stored in any case but applied only when the device reports bass
            // strength as supported.
            if (bassBoost != null && bassBoost.getStrengthSupported()) {
                bassBoost.setStrength(bassStrength);
            }
        }
    }

    /**
     * Stores the virtualizer strength and applies it when a virtualizer exists; the default read
     * from settings is 500.
     */
    public void setVirtualizerStrength(int strength) {
        synchronized (this) {
            virtualizerStrength = (short) strength;
            if (virtualizer != null) {
                virtualizer.setStrength(virtualizerStrength);
            }
        }
    }

    /**
     * Lists the player's audio tracks as Track 1, Track 2 and so on, with the current one checked.
     * Picking a row selects that track by its full-list index. The dialog is kept in the dialog
     * field so the click handler can dismiss it.
     */
    public void showAudioTrackDialog() {
        // getSelectedTrack needs API 21. Before that, full-list index 1 is treated as the selected
        // track.
        int selectedTrack = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            selectedTrack = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }
        audioTracks.clear();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            controller.refreshControls();
        assert mediaPlayer != null;
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        int currentAudioTrack = -1;
        int audioTrackCounter = 0;
        for (int i = 0; i < trackInfo.length; i++) {
            // selectedTrack is an index into the full track list, while currentAudioTrack is its
            // position among audio tracks only. With tracks video, audio, audio and selectedTrack
            // 2, the dialog checks "Track 2" (index 1). If no audio track matches, -1 leaves
            // nothing checked.
            if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                if (selectedTrack == i)
                    currentAudioTrack = audioTrackCounter;
                audioTrackCounter++;
                AudioTrack track = new AudioTrack();
                track.setTrackIndex(i);
                track.setName("Track " + audioTrackCounter);
                audioTracks.add(track);
            }
        }
        CharSequence[] names = new CharSequence[audioTracks.size()];
        for (int i = 0; i < audioTracks.size(); i++) {
            names[i] = audioTracks.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(getString(R.string.select_audio_track));
        builder.setSingleChoiceItems(names, currentAudioTrack, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int item) {
                // The stored full-list index is what selectTrack expects, not the row position in
                // the dialog.
                mediaPlayer.selectTrack(audioTracks.get(item).getTrackIndex());
                controller.fastForward();
                dialog.dismiss();

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    controller.refreshControls();
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }


    public void shareVideo() {
        // Without a URI nothing is shared. Otherwise playback is paused before the chooser opens.
        if (videoUri == null) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            controller.updatePlayPauseIcon();
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The stream is videoUri: the provider's content URI of the file, or the URI another app
        // handed over.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String shareMessage = getString(R.string.let_me_recommand) + "\n\n";
        shareMessage = shareMessage + getString(R.string.applink);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));

    }

    /**
     * Collapses the panel, saves the current video's position and records it as last played, then
     * advances. For an empty list the activity finishes. On the last entry, videoIndex becomes -1
     * and the method calls itself: the range check then skips saving, and 0 < size loads the first
     * video. With three videos at index 2, the next video is index 0.
     */
    public void playNextVideo() {
        try {
            eqPanelContainer.post(new Runnable() {
                @Override
                public void run() {
                    eqPanelContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    eqPanelContainer.setVisibility(View.GONE);
                }
            });

            isPanelShowing = false;
            controller.pendingEqualizer = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "" + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        if (videoList != null) {
            if (videoList.size() == 0) {
                finish();
                return;
            }
            if (videoIndex >= 0 && videoIndex < videoList.size()) {
                long pos = mediaPlayer.getCurrentPosition();
                String videoKey = "" + videoList.get(videoIndex).getDuration();
                settings.put(PrefKeys.positionKeyPrefix + videoKey, pos);

                settings.put(PrefKeys.videoPathKey, videoList.get(videoIndex).path);
                settings.put(PrefKeys.videoTitleKey, videoList.get(videoIndex).getTitle());
            }
        }
        assert videoList != null;
        if (videoIndex + 1 < videoList.size()) {
            videoIndex++;
            loadCurrentVideo();
        } else {
            videoIndex = -1;
            playNextVideo();
        }
    }

    public void playPreviousVideo() {
        try {
            eqPanelContainer.post(new Runnable() {
                @Override
                public void run() {
                    eqPanelContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    eqPanelContainer.setVisibility(View.GONE);
                }
            });
            eqPanelView.setVisibility(View.GONE);
            isPanelShowing = false;
            controller.pendingEqualizer = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (videoList != null) {
            if (videoList.size() == 0) {
                finish();
                return;
            }
            if (videoIndex >= 0 && videoIndex < videoList.size()) {
                long pos = mediaPlayer.getCurrentPosition();
                String videoKey = "" + videoList.get(videoIndex).getDuration();
                settings.put(PrefKeys.positionKeyPrefix + videoKey, pos);
                settings.put(PrefKeys.videoTitleKey, videoList.get(videoIndex).getTitle());
                settings.put(PrefKeys.videoPathKey, videoList.get(videoIndex).path);
            }
        }
        // Steps back one entry and wraps at the start. With three videos at index 0, (0 - 1) is
        // negative, so the index becomes 3 - 1 = 2; from index 2 it becomes 1.
        videoIndex = ((videoIndex - 1) >= 0 ? videoIndex : videoList.size()) - 1;
        loadCurrentVideo();
    }

    /**
     * Receives headset plug events while the activity is resumed. A state extra of 0 means
     * unplugged: a playing video is paused and the controls are toggled. Plugging in (state 1) is
     * ignored.
     */
    public class HeadsetReceiver extends BroadcastReceiver {
        VideoPlayerActivity activity = VideoPlayerActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
                            activity.controller.toggleVisibility();
                            activity.mediaPlayer.pause();
                        }
                        break;
                    case 1:
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Builds a new popup each time, reloading presets from the store so that adds, renames and
     * deletes show up. The save-current-bands row appears only while isUserPreset is true.
     */
    public void showPresetPopup() {

        presetPopup = null;
        presets = presetStore.getPresets();
        View contentView = getLayoutInflater().inflate(R.layout.layout_preset_list_layout, null);
        presetListView = contentView.findViewById(R.id.listpreset);
        saveUserView = contentView.findViewById(R.id.tvsaveuser);
        saveUserView.setVisibility(isUserPreset ? View.VISIBLE : View.GONE);
        saveUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presetPopup != null && presetPopup.isShowing()) {
                    presetPopup.dismiss();
                }
                final EditText input = new EditText(VideoPlayerActivity.this);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    // Used after an add fails because the name exists. Confirming overwrites the
                    // stored preset of that name with the current bar levels and shows it as the
                    // active preset.
                    class ReplacePresetListener implements DialogInterface.OnClickListener {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    EqPreset userPreset = new EqPreset();
                                    userPreset.setName(input.getText().toString());
                                    // Bar progress plus the minimum turns the offsets back into
                                    // band levels, the inverse of updateBandSeekBars.
                                    userPreset.setBand1(band1Bar.getProgress() + minBandLevel);
                                    userPreset.setBand2(band2Bar.getProgress() + minBandLevel);
                                    userPreset.setBand3(band3Bar.getProgress() + minBandLevel);
                                    userPreset.setBand4(band4Bar.getProgress() + minBandLevel);
                                    userPreset.setBand5(band5Bar.getProgress() + minBandLevel);
                                    presetStore.update(userPreset, input.getText().toString());
                                    preset.setText(input.getText().toString());
                                    currentPresetName = input.getText().toString();
                                    isUserPreset = false;
                                }
                            }
                        }
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // An empty name skips the save and shows the name hint. A failure
                                // whose message starts with UNIQUE asks whether to replace the
                                // existing preset. Other failures also end at the name hint.
                                // Cancel hides the keyboard only.
                                if (!input.getText().toString().equals("")) {
                                    EqPreset userPreset = new EqPreset();
                                    userPreset.setName(input.getText().toString());
                                    userPreset.setBand1(band1Bar.getProgress() + minBandLevel);
                                    userPreset.setBand2(band2Bar.getProgress() + minBandLevel);
                                    userPreset.setBand3(band3Bar.getProgress() + minBandLevel);
                                    userPreset.setBand4(band4Bar.getProgress() + minBandLevel);
                                    userPreset.setBand5(band5Bar.getProgress() + minBandLevel);
                                    try {
                                        presetStore.add(userPreset);
                                        preset.setText(input.getText().toString());
                                        currentPresetName = input.getText().toString();
                                        isUserPreset = false;
                                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (imm.isActive()) {
                                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                            break;
                                        }
                                    } catch (Exception ex) {
                                        if (ex.getMessage().startsWith("UNIQUE")) {
                                            ReplacePresetListener replaceListener = new ReplacePresetListener();
                                            AlertDialog.Builder alert = new AlertDialog.Builder(VideoPlayerActivity.this);
                                            alert.setTitle(getString(R.string.change_replace));
                                            alert.setPositiveButton(R.string.change_replace, replaceListener);
                                            alert.setNegativeButton(R.string.cancel, replaceListener);
                                            alert.setMessage(R.string.isHavePreset);
                                            alert.create().show();
                                            break;
                                        }
                                    }
                                }
                                Toast.makeText(VideoPlayerActivity.this, getString(R.string.hint_presetname), Toast.LENGTH_SHORT).show();
                                break;
                        }
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActivity.this);
                builder.setTitle(getString(R.string.save_user));
                builder.setPositiveButton(R.string.save_data, listener);
                builder.setNegativeButton(R.string.cancel, listener);
                builder.setView(input);
                builder.create().show();
                input.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        final PresetListAdapter adapter = new PresetListAdapter(this, presets);
        presetListView.setAdapter(adapter);
        presetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presetPopup.dismiss();
                // The flag stays on while the bars move, so their listener does not relabel the
                // preset as User. The explicit setBandLevel calls apply each level even when a bar
                // lands on progress 0, which that listener skips.
                isPresetChanging = true;
                preset.setText(presets.get(position).getName());
                // For the preset named Normal, only the reverb button's text is changed to NONE;
                // the reverb effect keeps its preset.
                if (preset.getText().toString().trim().equals("Normal") && reverbButton != null) {
                    reverbButton.setText("NONE");
                }
                currentPresetName = presets.get(position).getName();
                isUserPreset = false;
                SeekBar[] seekBars = {band1Bar, band2Bar, band3Bar, band4Bar, band5Bar};
                seekBars[0].setProgress(presets.get(position).getBand1() - minBandLevel);
                setBandLevel(0, presets.get(position).getBand1());
                seekBars[1].setProgress(presets.get(position).getBand2() - minBandLevel);
                setBandLevel(1, presets.get(position).getBand2());
                seekBars[2].setProgress(presets.get(position).getBand3() - minBandLevel);
                setBandLevel(2, presets.get(position).getBand3());
                seekBars[3].setProgress(presets.get(position).getBand4() - minBandLevel);
                setBandLevel(3, presets.get(position).getBand4());
                seekBars[4].setProgress(presets.get(position).getBand5() - minBandLevel);
                setBandLevel(4, presets.get(position).getBand5());
                adapter.notifyDataSetChanged();
                presetListView.invalidate();
                isPresetChanging = false;
                if (saveUserView.getVisibility() == View.VISIBLE)
                    saveUserView.setVisibility(View.GONE);
            }
        });
        presetListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long-press opens a dialog to rename or delete the preset. Rename shows the name
                // hint for an empty name and the already-exists message for a UNIQUE failure.
                if (presetPopup != null && presetPopup.isShowing()) {
                    presetPopup.dismiss();
                }
                final EditText inputName = new EditText(VideoPlayerActivity.this);
                inputName.setHint(R.string.hint_presetname);
                inputName.setText(presets.get(position).getName());
                inputName.selectAll();
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                int messageId = R.string.hint_presetname;
                                if (!inputName.getText().toString().equals("")) {
                                    try {
                                        presetStore.update(presets.get(position), inputName.getText().toString());
                                        // The label is renamed only if it currently shows this
                                        // preset, and only once the store took the new name.
                                        if (preset.getText().equals(presets.get(position).getName())) {
                                            preset.setText(inputName.getText().toString());
                                            currentPresetName = inputName.getText().toString();
                                            isUserPreset = false;
                                        }
                                        break;
                                    } catch (Exception ex) {
                                        if (ex.getMessage().startsWith("UNIQUE")) {
                                            messageId = R.string.isHavePreset;
                                        }
                                    }
                                }
                                Toast.makeText(VideoPlayerActivity.this, getString(messageId), Toast.LENGTH_SHORT).show();
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                // Deleting the preset the label shows switches the label to User,
                                // which brings back the save row the next time the popup is built.
                                presetStore.remove(presets.get(position));
                                if (preset.getText().equals(presets.get(position).getName())) {
                                    preset.setText(R.string.user);
                                    currentPresetName = getResources().getString(R.string.user);
                                    isUserPreset = true;
                                }
                                break;
                        }
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(inputName.getWindowToken(), 0);
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActivity.this);
                builder.setTitle(getString(R.string.edit_video_name));
                builder.setPositiveButton(R.string.save_data, listener);
                builder.setNeutralButton(R.string.delete, listener);
                builder.setNegativeButton(R.string.cancel, listener);
                builder.setView(inputName);
                builder.create().show();
                inputName.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputName, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                return false;
            }
        });

        // The popup is 120 dp wide, with height fitted to its content. It is focusable and
        // outside-touchable, so a touch outside it or the back key closes it.
        presetPopup = new PopupWindow(contentView, VideoUtils.dpToPx(this, 120.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        presetPopup.setOutsideTouchable(true);
        presetPopup.setBackgroundDrawable(new BitmapDrawable());
        presetPopup.setFocusable(true);

    }
}
