/*
 * Writes three 60-second 1280×720 videos, indexes them and keeps the app's list of them, so every
 * test opens VideoPlayerActivity with the data the lists would pass. play builds the intent, and
 * open drives the activity to resume and then does by hand what Robolectric does not: it creates
 * the surface and reports the player prepared. The remaining helpers read and click views inside
 * player.controller and read the position from player.mediaPlayer.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import static com.normerio.hdvideoplayer.allvideoplayer.MediaHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.EQSurfaceView;
import com.normerio.hdvideoplayer.allvideoplayer.filemanager.MediaListController;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;


/** A VideoPlayerActivity over three one-minute videos, and the helpers its tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerBase {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    Context context;
    File root;
    ArrayList<VideoFolder.VideoItem> videos;
    ActivityController<VideoPlayerActivity> controller;
    VideoPlayerActivity player;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        root = storage.getRoot();
        long time = 3_000_000L;
        for (String name : new String[]{"a", "b", "c"}) {
            // time drops by 999,999 on each pass, so a gets 2,000,001, b 1,000,002 and c 3, which
            // makes a the newest; the tests expect the list order a, b, c.
            MediaHost.writeVideo(new File(root, "Movies/" + name + ".mp4"), 60_000, 1280, 720)
                    .setLastModified(time -= 1_000_000L - 1);
        }
        MediaHost.install(context, root);
        // a device always has a screen brightness setting
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // Read after install, so the list comes from the provider over these files.
        videos = MediaListController.queryVideos(context);
        // A static flag, cleared so that one test's panel state does not reach the next.
        VideoPlayerActivity.isPanelShowing = false;
    }


    /** Opens the player as the lists do, then lets the framework create the surface and prepare. */
    VideoPlayerActivity play(int index) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        // These are the same keys that playerList in MainScreenBase reads, and index picks which
        // item of videos plays first.
        bundle.putInt("video_index", index);
        bundle.putSerializable("raw_video_list", videos);
        intent.putExtra("video_info", bundle);
        return open(intent);
    }

    VideoPlayerActivity open(Intent intent) {
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        player = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((EQSurfaceView) player.findViewById(R.id.eqsurfacevideo)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that adds or removes callbacks while it
        // runs does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        prepared();
        return player;
    }

    void prepared() {
        // Robolectric's player reports prepared only when told to; this runs the activity's
        // prepared listener, and idle then runs what that listener posted.
        shadowOf(player.mediaPlayer).invokePreparedListener();
        idle();
    }

    View view(int id) {
        // The controls live in player.controller, so ids are looked up there rather than in the
        // activity.
        return player.controller.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    int position() {
        return player.mediaPlayer.getCurrentPosition();
    }
}
