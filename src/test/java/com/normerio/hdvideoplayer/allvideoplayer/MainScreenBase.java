/*
 * Sets up three small videos in two folders under a temporary storage root, points the media
 * provider at them, and clears static selection state before every test. Subclasses then call
 * launch to start MainActivity and drive it through the helpers. Most helpers run the main looper
 * first, because rows, dialogs and started intents only appear after posted work runs. Movies
 * holds b and a and Camera holds c, with durations of 7, 5 and 3 seconds.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import static com.normerio.hdvideoplayer.allvideoplayer.MediaHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoFolderAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoListAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoRecyclerAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** MainActivity over three videos in two folders, and the helpers its tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenBase {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    File root;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        root = storage.getRoot();
        MediaHost.writeVideo(new File(root, "Movies/b.mp4"), 7000, 640, 360);
        MediaHost.writeVideo(new File(root, "Movies/a.mp4"), 5000, 640, 360);
        MediaHost.writeVideo(new File(root, "Camera/c.mp4"), 3000, 640, 360);
        // Modification times are set after writing, because writing stamps the current time; b
        // gets the newest date and c the oldest.
        new File(root, "Movies/b.mp4").setLastModified(3_000_000L);
        new File(root, "Movies/a.mp4").setLastModified(2_000_000L);
        new File(root, "Camera/c.mp4").setLastModified(1_000_000L);
        // install registers player media info only for the files present now, so any video written
        // later needs registerMedia again.
        MediaHost.install(RuntimeEnvironment.getApplication(), root);
        // the static state of MainActivity outlives one test
        MainActivity.isFolderOpen = false;
        MainActivity.isSelectionMode = false;
        // The adapters' selection counters are static as well, and are zeroed for the same reason.
        VideoRecyclerAdapter.Companion.setSelectedCount(0);
        VideoFolderAdapter.counter.setCount(0);
        VideoListAdapter.selectedCount = 0;
    }

    void launch() {
        // The permission is granted before the activity is built, so its first creation already
        // finds storage allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start, resume and visible, and idle then runs
        // what it posted so the lists can fill and lay out.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }


    RecyclerView folders() {
        return activity.foldersFragment.recyclerView;
    }

    RecyclerView videos() {
        return activity.foldersFragment.videoRecyclerView;
    }

    /**
     * i is an index among the rows currently laid out, not an adapter position; idle runs first so
     * pending layout is done.
     */
    View row(RecyclerView list, int i) {
        idle();
        return list.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    String title() {
        return activity.toolbar.getTitle().toString();
    }

    /**
     * Returns the newest dialog any code has shown; if nothing newer appeared, that can be a
     * dialog from earlier in the test.
     */
    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Works only when the latest dialog is an androidx AlertDialog, because the cast fails for any
     * other kind; button is one of the DialogInterface.BUTTON_ constants.
     */
    static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Each call removes and returns the next intent the activity started, or null when none is
     * left, so a second call sees the following one.
     */
    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static List<VideoFolder.VideoItem> playerList(Intent intent) {
        return (List<VideoFolder.VideoItem>) intent.getBundleExtra("video_info").getSerializable("raw_video_list");
    }

    static List<String> titles(List<VideoFolder.VideoItem> items) {
        List<String> titles = new ArrayList<>();
        for (VideoFolder.VideoItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Taps a video row and creates the player it starts, which records what it plays. */
    void play(View videoRow) {
        videoRow.performClick();
        // create() runs only onCreate, with the tapped row's intent; started() consumes that
        // intent, so a later started() will not see it.
        Robolectric.buildActivity(VideoPlayerActivity.class, started()).create();
    }

    /** Taps delete on the bottom bar and confirms. */
    void deleteSelection() {
        activity.findViewById(R.id.ivDelete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps rename on the bottom bar, types name and confirms. */
    void rename(String name) {
        activity.findViewById(R.id.ivRename).performClick();
        findEditText(dialog()).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Returns the first EditText found in a depth-first walk of the dialog window's views.
     */
    static EditText findEditText(Dialog dialog) {
        return MediaHost.find(dialog.getWindow().getDecorView(), EditText.class);
    }
}
