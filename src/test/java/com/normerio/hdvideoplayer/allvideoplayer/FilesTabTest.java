/*
 * Drives MainActivity's files tab end to end under Robolectric, opening it from the menu and then
 * tapping, long-pressing and using menu items as a user would. The assertions show the starting
 * media as Movies/a.mp4, Movies/b.mp4 and Camera/c.mp4, listed by default as b, a, c. Each test
 * checks the fragment's allVideos list and also the files on disk. A long press starts selection
 * mode, and later plain taps add rows to the selection instead of playing them. deleteSelection,
 * rename, share and the menu items then act on the whole selection, so the order of clicks in each
 * test matters.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import static com.normerio.hdvideoplayer.allvideoplayer.MediaHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The files tab's jobs, through MainActivity as the app joins it. */
public class FilesTabTest extends MainScreenBase {

    RecyclerView files() {
        // Runs pending main-looper work first, so the RecyclerView has bound and laid out its rows
        // before a test reads them.
        idle();
        return (RecyclerView) activity.filesFragment.getView();
    }

    void openFiles() {
        // launch() must come first, because the activity and its filesFragment exist only after
        // it.
        launch();
        menu(R.id.menu_item_files);
    }

    List<String> shownTitles() {
        // Reads the fragment's backing list rather than the drawn rows, so the order is seen even
        // for rows that are off screen.
        return titles(activity.filesFragment.allVideos);
    }

    @Test
    public void filesListsEveryVideoAndATapPlaysIt() {
        openFiles();
        assertEquals("All Videos", title());
        assertEquals(List.of("b", "a", "c"), shownTitles());
        // In the default order b, a, c, row 1 holds "a". The player intent below therefore carries
        // index 1 and the same three titles in the same order.
        assertEquals("a", text(row(files(), 1), R.id.tvVideoNameTextView));
        assertEquals(files().getWidth(), row(files(), 1).getWidth());

        // Outside selection mode a plain tap plays the video, and started() hands back the intent
        // that launched the player.
        row(files(), 1).performClick();
        Intent play = started();
        assertEquals(1, play.getBundleExtra("video_info").getInt("video_index"));
        assertEquals(List.of("b", "a", "c"), titles(playerList(play)));
        assertEquals(View.VISIBLE, activity.lastPlayedButton.getVisibility());
    }

    @Test
    public void deletingOneSelectedVideoAlsoClearsTheLastPlayedState() {
        openFiles();
        // Row 2 is c, which becomes the last-played video. The long press then selects that same
        // row.
        play(row(files(), 2));
        row(files(), 2).performLongClick();
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());

        // Deleting the last-played video hides its button, and the end of the selection hides the
        // bottom bar.
        deleteSelection();
        assertFalse(new File(root, "Camera/c.mp4").exists());
        assertEquals(List.of("b", "a"), shownTitles());
        assertEquals(View.GONE, activity.lastPlayedButton.getVisibility());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());

        // deleting a video other than the last played one leaves its button
        play(row(files(), 0));
        // After c is gone the list is b, a: b (row 0) becomes last played and a (row 1) is
        // deleted, so the button stays visible.
        row(files(), 1).performLongClick();
        deleteSelection();
        assertEquals(List.of("b"), shownTitles());
        assertEquals(View.VISIBLE, activity.lastPlayedButton.getVisibility());
    }

    @Test
    public void deletingSeveralSelectedVideos() {
        openFiles();
        row(files(), 0).performLongClick();
        // This tap comes after a long press, so it adds b's neighbour to the selection instead of
        // playing it, and both files are removed together.
        row(files(), 1).performClick();
        deleteSelection();
        assertFalse(new File(root, "Movies/a.mp4").exists());
        assertFalse(new File(root, "Movies/b.mp4").exists());
        assertEquals(List.of("c"), shownTitles());
        // Checks the adapter count as well as the backing list, so the adapter is shown to agree
        // with allVideos after the removal.
        assertEquals(1, files().getAdapter().getItemCount());
    }

    @Test
    public void renameKeepsTheExtensionIgnoresBlankAndReportsAMissingFile() throws Exception {
        // a video of the same title in another folder, listed and selected after the one renamed
        MediaHost.writeVideo(new File(root, "Camera/a.mp4"), 3000, 640, 360).setLastModified(500_000L);
        // With its earlier modified time the extra Camera/a.mp4 lists at row 3, after c. The
        // selection below therefore holds Movies/a (row 1) first and then Camera/a.
        openFiles();
        row(files(), 1).performLongClick();
        row(files(), 3).performClick();
        // A blank name leaves the file as it is.
        rename(" ");
        assertTrue(new File(root, "Movies/a.mp4").exists());

        // The new name keeps the .mp4 extension, only the first-selected row (Movies/a) is
        // renamed, and its list entry takes the new path.
        rename("trip");
        assertTrue(new File(root, "Movies/trip.mp4").exists());
        assertEquals(new File(root, "Movies/trip.mp4").getAbsolutePath(), activity.filesFragment.allVideos.get(1).getPath());
        assertEquals("trip", text(row(files(), 1), R.id.tvVideoNameTextView));
        assertTrue(new File(root, "Camera/a.mp4").exists());

        // b's file is removed after it is selected, so the rename finds nothing and reports it
        // with a toast.
        row(files(), 0).performLongClick();
        new File(root, "Movies/b.mp4").delete();
        rename("gone");
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsOneStreamOrAListAndInfoDescribesTheSelection() {
        openFiles();
        row(files(), 0).performLongClick();
        // started() returns the chooser, and the send intent it wraps sits in EXTRA_INTENT. With
        // one video selected the action is ACTION_SEND.
        activity.findViewById(R.id.ivShare).performClick();
        Intent one = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        menu(R.id.menu_item_info);
        View info = dialog().getWindow().getDecorView();
        // The info dialog for one video shows that video's name row.
        assertEquals("b", text(info, R.id.tvVideoNameTextView));
        assertEquals(View.VISIBLE, info.findViewById(R.id.llVideoName).getVisibility());

        // Adding c gives two selected videos, so share switches to ACTION_SEND_MULTIPLE with two
        // streams, and info shows a count instead of a name.
        row(files(), 2).performClick();
        activity.findViewById(R.id.ivShare).performClick();
        Intent many = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        assertEquals(2, many.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        menu(R.id.menu_item_info);
        info = dialog().getWindow().getDecorView();
        assertEquals("2 - Video", text(info, R.id.tvVideoContains));
        assertEquals("464 B", text(info, R.id.tvVideoSize));
    }

    @Test
    public void sortOrdersTheListSavesTheChoiceAndClearsTheSelection() throws Exception {
        // Appending 500 bytes makes c the largest file, so a size sort puts it first.
        try (FileOutputStream out = new FileOutputStream(new File(root, "Camera/c.mp4"), true)) {
            out.write(new byte[500]);
        }
        openFiles();
        // A selection is made before sorting so the test can show that sorting clears it.
        row(files(), 0).performLongClick();
        menu(R.id.sort_menu_item);
        ((RadioButton) dialog().findViewById(R.id.radiobutton_size)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("c", shownTitles().get(0));
        assertEquals(2, PrefKeys.getInstance(activity).getInt(PrefKeys.SORT_ORDER, 0));
        assertTrue(activity.filesFragment.selectedVideos.isEmpty());
        // VideoListAdapter.selectedCount is static and separate from the fragment's
        // selectedVideos, so both are checked.
        assertEquals(0, VideoListAdapter.selectedCount);
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void backClearsTheSelectionThenReturnsToTheFolderTab() {
        openFiles();
        row(files(), 0).performLongClick();
        // The first back press only clears the selection and stays on the files tab.
        activity.onBackPressed();
        assertTrue(activity.filesFragment.selectedVideos.isEmpty());
        assertFalse(activity.filesFragment.allVideos.get(0).isFavorite());
        assertTrue(activity.isFilesView);

        // The second back press returns to the folder tab. idle() lets that switch finish before
        // the title and the two folder rows are read.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFilesView);
        assertEquals("HD Video Player", title());
        assertEquals(2, folders().getChildCount());
    }

    @Test
    public void sortVideosOrdersByNameDateOrSizeAndSavesTheOrder() throws Exception {
        openFiles();
        // a grows by 100 bytes and gets a new time after the tab has opened. The sorts below
        // therefore reflect the files' current size and time.
        try (FileOutputStream out = new FileOutputStream(new File(root, "Movies/a.mp4"), true)) {
            out.write(new byte[100]);
        }
        new File(root, "Movies/a.mp4").setLastModified(2_000_000L);
        // Buttons built directly, not taken from the dialog. sortVideos picks the order from
        // whichever one is checked, so each step unchecks the previous button first.
        RadioButton name = new RadioButton(activity);
        RadioButton size = new RadioButton(activity);
        RadioButton date = new RadioButton(activity);
        PrefKeys prefs = PrefKeys.getInstance(activity);

        name.setChecked(true);
        activity.filesFragment.videoActions.sortVideos(name, size, date);
        assertEquals(List.of("a", "b", "c"), shownTitles());
        // The saved SORT_ORDER values run name 0, date 1 and size 2.
        assertEquals(0, prefs.getInt(PrefKeys.SORT_ORDER, -1));

        name.setChecked(false);
        date.setChecked(true);
        activity.filesFragment.videoActions.sortVideos(name, size, date);
        assertEquals(List.of("b", "a", "c"), shownTitles());
        assertEquals(1, prefs.getInt(PrefKeys.SORT_ORDER, -1));

        date.setChecked(false);
        size.setChecked(true);
        activity.filesFragment.videoActions.sortVideos(name, size, date);
        // a, enlarged above, now comes first by size.
        assertEquals("a", shownTitles().get(0));
        assertEquals(2, prefs.getInt(PrefKeys.SORT_ORDER, -1));
    }
}
