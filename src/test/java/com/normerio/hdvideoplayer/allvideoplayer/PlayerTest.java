/*
 * Runs VideoPlayerActivity through its jobs over the three videos from PlayerBase: controls,
 * switching items, locking, display and sound settings, gestures, resume prompts, interruptions,
 * outside URIs and the surface size math. Each test starts with play or open, which leave the
 * player prepared and playing. It then acts through views, touch events, broadcasts or Robolectric
 * shadows, and checks the player or the screen. Any step that switches to another video calls
 * prepared again, because Robolectric's player never reports preparation by itself.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import static com.normerio.hdvideoplayer.allvideoplayer.MediaHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.EQSurfaceView;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.VideoUtils;
import com.normerio.hdvideoplayer.allvideoplayer.filemanager.MediaListController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mediastore.VideoMediaProvider;

/** The player's jobs, with Robolectric's MediaPlayer standing in for the media framework. */
public class PlayerTest extends PlayerBase {
    @Test
    public void playsTheChosenItemAndATapTogglesTheControls() {
        // Index 1 of the list a, b, c is b, and the title is shown without the .mp4 ending.
        play(1);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("b", text(R.id.nameofvideo));
        assertTrue(player.controller.isShowing());

        player.controller.onTapScreen();
        // idle lets the hide finish before visibility is read.
        idle();
        assertFalse(player.controller.isShowing());
        assertEquals(View.INVISIBLE, view(R.id.top_layout_).getVisibility());
        player.controller.onTapScreen();
        assertTrue(player.controller.isShowing());
    }

    @Test
    public void playPauseAndTheSeekBarMoveThePlayerAndTheTimeLabels() {
        play(0);
        click(R.id.ibpausevideo);
        assertFalse(player.mediaPlayer.isPlaying());
        click(R.id.ibpausevideo);
        assertTrue(player.mediaPlayer.isPlaying());

        SeekBar bar = (SeekBar) view(R.id.bottom_seekbar);
        // The listener is called directly with fromUser true, as a drag would call it. The test
        // expects 500 to land at 30 s of the 60 s video, which holds when progress counts
        // thousandths of the duration.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        idle();
        assertEquals(30, position() / 1000);
        assertEquals("00:30", text(R.id.bottom_time_current));
        // show() refreshes the labels, and the total reads 01:00 for 60,000 ms.
        player.controller.show();
        assertEquals("01:00", text(R.id.bottom_time));
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        // Starting from the last item, next wraps to a, previous from a wraps to c, and previous
        // again gives b.
        play(2);
        click(R.id.ibnextvideo);
        // Each switch opens a new source, which Robolectric reports as prepared only through this
        // call.
        prepared();
        assertEquals("a", text(R.id.nameofvideo));
        click(R.id.ibprevious);
        prepared();
        assertEquals("c", text(R.id.nameofvideo));
        click(R.id.ibprevious);
        prepared();
        assertEquals("b", text(R.id.nameofvideo));
    }

    @Test
    public void lockLeavesOnlyTheUnlockIconWorking() {
        play(0);
        click(R.id.ibfreezbottom);
        assertTrue(player.controller.isLocked());
        assertEquals(View.INVISIBLE, view(R.id.ibpausevideo).getVisibility());
        // While the screen is locked, back is swallowed and the activity keeps running.
        player.onBackPressed();
        assertFalse(player.isFinishing());

        // A tap while locked shows only the unlock icon.
        player.controller.onTapScreen();
        assertEquals(View.VISIBLE, view(R.id.ivFreezScreen).getVisibility());
        click(R.id.ivFreezScreen);
        assertFalse(player.controller.isLocked());
        assertEquals(View.VISIBLE, view(R.id.ibpausevideo).getVisibility());
    }

    @Test
    public void scaleRotateMuteAndShare() {
        play(0);
        // Each click steps to the next scale mode and shows its name; five clicks go through all
        // four modes and wrap back to Crop.
        for (String mode : new String[]{"Crop", "Stretch", "100%", "Fit Screen", "Crop"}) {
            view(R.id.ibfullscreen).performClick();
            assertEquals(mode, text(R.id.aboutvideo));
        }

        boolean landscape = player.isLandscape();
        // Each click flips the orientation, so two clicks restore it.
        click(R.id.rotatevideo);
        assertEquals(!landscape, player.isLandscape());
        click(R.id.rotatevideo);
        assertEquals(landscape, player.isLandscape());

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Mute sets the music stream to 0, and the second click restores the level it had before.
        click(R.id.ibMute);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.ibMute);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(R.id.ivShare);
        // Sharing starts a chooser that holds the send intent under EXTRA_INTENT; its stream is
        // the file URI that VideoUtils builds for the first video.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(VideoUtils.getFileUri(context, new File(videos.get(0).getPath())), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Robolectric's MediaPlayer with two audio tracks after the video track. */
    @Implements(MediaPlayer.class)
    public static class TwoAudioTracks extends ShadowMediaPlayer {
        static int selected = -1;

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() throws Exception {
            java.lang.reflect.Constructor<MediaPlayer.TrackInfo> track =
                    MediaPlayer.TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
            // setAccessible opens the constructor so that track infos can be built here.
            track.setAccessible(true);
            return new MediaPlayer.TrackInfo[]{
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, new MediaFormat()),
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat()),
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat())};
        }

        @Implementation
        protected int getSelectedTrack(int trackType) {
            return 1;
        }

        @Implementation
        protected void selectTrack(int index) {
            selected = index;
        }
    }

    @Test
    @Config(shadows = TwoAudioTracks.class)
    public void theAudioTrackDialogPicksATrack() {
        play(0);
        assertEquals(View.VISIBLE, view(R.id.change_audio_track).getVisibility());
        click(R.id.change_audio_track);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists only the two audio tracks, and track 1, the one reported as selected,
        // shows as list item 0.
        assertEquals(2, dialog.getListView().getCount());
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        // Picking list item 1 selects track 2: the list position plus the one video track that
        // comes before the audio tracks.
        assertEquals(2, TwoAudioTracks.selected);
    }

    /**
     * Sends the controller view a down, then five moves 20 ms apart spaced evenly along the line,
     * then an up at 120 ms. For a drag from y 320 to y 120 the moves land at 280, 240, 200, 160
     * and 120.
     */
    void drag(float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        View surface = player.controller;
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void dragsChangeBrightnessVolumeAndPosition() {
        play(0);
        float width = player.getResources().getDisplayMetrics().widthPixels;
        float brightness = player.getWindow().getAttributes().screenBrightness;
        // An upward drag in the left quarter raises the window brightness and shows a percentage
        // label.
        drag(width / 4, 320, width / 4, 120);
        assertTrue(player.getWindow().getAttributes().screenBrightness > brightness);
        assertTrue(text(R.id.brightness_vallue).matches("\\d+%"));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 2, so an increase can be measured.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        drag(width * 3 / 4, 320, width * 3 / 4, 120);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);

        int before = position();
        // A horizontal drag across nearly the whole width, followed by idle, must move playback
        // forward by at least 800 ms.
        drag(20, 200, width - 20, 200);
        idle();
        assertTrue(position() >= before + 800);
    }

    @Test
    public void aSavedPositionOffersResumeAndUseByDefaultStopsThePrompt() {
        PrefKeys prefs = PrefKeys.getInstance(context);
        // Saved positions are keyed by the prefix plus the video's duration, not by its path.
        String key = PrefKeys.positionKeyPrefix + videos.get(0).getDuration();
        prefs.put(key, 30_000L);
        play(0);
        // A saved 30 s brings up the resume prompt, and its positive button seeks there.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(30, position() / 1000);

        // Checking the box stores useDefaultKey at once, before the dialog closes.
        MediaHost.find(prompt.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        assertTrue(prefs.get(PrefKeys.useDefaultKey, false));
        // Clearing the recorded dialogs means that a null below shows the second play put up no
        // prompt.
        ShadowDialog.reset();
        play(0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theResumeRuleSkipsNoPositionAndShortVideos() throws Exception {
        PrefKeys prefs = PrefKeys.getInstance(context);
        // A saved position of 0 brings up no prompt.
        prefs.put(PrefKeys.positionKeyPrefix + videos.get(0).getDuration(), 0L);
        play(0);
        assertNull(ShadowDialog.getLatestDialog());

        // The new file keeps the current time as its modification time, newer than the others, so
        // it heads the list; registerMedia adds its media info, which install did not.
        MediaHost.writeVideo(new File(root, "Short/s.mp4"), 900, 320, 240);
        MediaHost.registerMedia(context);
        videos = MediaListController.queryVideos(context);
        assertEquals("s", videos.get(0).getTitle());
        // Even with 500 ms saved, a 900 ms video gets no prompt.
        prefs.put(PrefKeys.positionKeyPrefix + videos.get(0).getDuration(), 500L);
        play(0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backSavesThePositionAndFinishingPlaysTheNext() {
        play(0);
        // The position is saved in ms, so 12,000 ms reads back as 12 after the division.
        player.seekTo(12_000);
        idle();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(12L, PrefKeys.getInstance(context).get(PrefKeys.positionKeyPrefix + videos.get(0).getDuration(), 0L) / 1000);

        play(0);
        // When a completes, the next item, b, plays once it reports prepared.
        shadowOf(player.mediaPlayer).invokeCompletionListener();
        prepared();
        assertEquals("b", text(R.id.nameofvideo));
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void aHeadsetUnplugAndARingingCallPause() {
        play(0);
        // state 0 marks the headset as unplugged.
        context.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        idle();
        assertFalse(player.mediaPlayer.isPlaying());

        // The player is restarted by hand, so the call check begins from playing.
        player.mediaPlayer.start();
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(player.mediaPlayer.isPlaying());

        MediaPlayer used = player.mediaPlayer;
        // destroy releases the player and leaves it in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(used).getState());
        // after destroy a call no longer reaches the activity: a player set playing stays playing
        player.mediaPlayer = new MediaPlayer();
        shadowOf(player.mediaPlayer).setState(ShadowMediaPlayer.State.STARTED);
        // The call state goes to IDLE first, so that RINGING is a change that listeners would be
        // told about.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void aVideoFromAnotherAppPlaysUnderItsDisplayName() {
        File clip = new File(root, "Movies/c.mp4");
        // A content URI for c, as another app would send it, built with the id VideoMediaProvider
        // gives that file; no list comes with it.
        Intent view = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoMediaProvider.mediaId(clip)));
        open(view);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("c.mp4", text(R.id.nameofvideo));
        // A single video has no neighbours, so next and previous are hidden.
        assertEquals(View.INVISIBLE, view(R.id.ibnextvideo).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ibprevious).getVisibility());

        // a provider that answers no cursor: the name comes from the URI
        VideoPlayerActivity orphan = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://nothing.here/videos/clip.mp4"))).setup().get();
        assertEquals("clip.mp4", ((TextView) orphan.controller.findViewById(R.id.nameofvideo)).getText().toString());
    }

    @Test
    public void theSurfaceSizeFollowsEachScaleMode() {
        EQSurfaceView surface = new EQSurfaceView(context, null);
        // The area is 1000×500 and the video 1280×720. Fit keeps 16:9 inside: height 500, width
        // 500×16/9 ≈ 888.9, giving 889. Crop fills the width: 1000×9/16 = 562.5, giving 563.
        // Stretch takes the whole area, and 100% keeps the video's own size.
        int[][] expected = {{889, 500}, {1000, 563}, {1000, 500}, {1280, 720}};
        String[] modes = {"Fit Screen", "Crop", "Stretch", "100%"};
        for (int i = 0; i < modes.length; i++) {
            surface.adjustAspectRatio(1000, 500, 1280, 720, modes[i]);
            assertEquals(modes[i], expected[i][0], surface.getLayoutParams().width);
            assertEquals(modes[i], expected[i][1], surface.getLayoutParams().height);
        }
    }
}
