/*
 * Drives MainActivity's folder tab end to end under Robolectric: the storage permission flow,
 * opening folders, playing, selecting, deleting, renaming, sharing, sorting and refreshing. The
 * assertions show the starting media as Camera/c.mp4 and Movies/a.mp4 and Movies/b.mp4, listed as
 * Camera then Movies. Several tests also reach past the UI, into the static MainActivity.folders
 * list that MediaListController.scanMedia fills and into VideoRecyclerAdapter's static selected
 * count. A long press on a folder or video row starts selection mode, and later taps toggle rows
 * in it. Back presses, deletes and renames each end that mode, and the tests check the title, the
 * bottom bar and the last-played button afterwards.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import static com.normerio.hdvideoplayer.allvideoplayer.MediaHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;


import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoRecyclerAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.filemanager.MediaListController;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The folder tab's jobs, through MainActivity as the app joins it. */
public class FolderTabTest extends MainScreenBase {

    @Test
    public void withoutPermissionTheDialogAsksAndGrantScans() {
        // Built directly instead of through launch(), and the shown dialog and empty list show
        // that storage permission is missing here.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog permission = dialog();
        assertTrue(permission.isShowing());
        assertEquals(0, folders().getChildCount());

        permission.findViewById(R.id.tvgrantpermisson).performClick();
        // The tap asks for permission, and the grant that follows lets the scan fill the list with
        // both folders, Camera first.
        MediaHost.grantStoragePermission(activity);

        assertEquals(2, folders().getChildCount());
        assertEquals("Camera", text(row(folders(), 0), R.id.tvDirNameValue));
    }

    @Test
    public void refusalLeadsToSettingsAndExitCloses() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog().findViewById(R.id.tvgrantpermisson).performClick();
        // Replays the request the grant tap made, with the same code and permissions, and answers
        // it with -1 so it counts as refused.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, asked, new int[]{-1});

        // After a refusal, the dialog's positive button sends the user to this app's settings
        // page, and permissionRequested records one request.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent toSettings = started();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, toSettings.getAction());
        assertEquals(1, activity.foldersFragment.permissionRequested);

        // Permission is granted while the user is away, and the result from settings then makes
        // the activity scan and list both folders.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(toSettings, 0, null);
        idle();
        assertEquals(2, folders().getChildCount());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the permission dialog on a fresh activity. Its negative button finishes the
        // activity.
        activity.foldersFragment.fileManager.showPermissionDialog();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingAFolderShowsItsVideosAndBackReturns() throws Exception {
        // 3,725,000 ms is 3,725 s, which is 1 h 2 min 5 s, so this row reads 01:02:05, while the
        // 5,000 ms a.mp4 reads 00:00:05.
        MediaHost.writeVideo(new File(root, "Movies/long.mp4"), 3_725_000, 640, 360);
        launch();
        assertEquals(folders().getWidth(), row(folders(), 0).getWidth());
        // Row 1 is Movies, and opening it retitles the toolbar with the folder's name and shows
        // the videos list.
        row(folders(), 1).performClick();

        assertEquals("Movies", title());
        assertEquals(View.VISIBLE, videos().getVisibility());
        assertEquals("a", text(row(videos(), 0), R.id.tvVideoNameTextView));
        assertEquals("00:00:05", text(row(videos(), 0), R.id.tvVideoDurationTextView));
        assertEquals("b", text(row(videos(), 1), R.id.tvVideoNameTextView));
        assertEquals("01:02:05", text(row(videos(), 2), R.id.tvVideoDurationTextView));
        // the folder's rows leave room for their one-pixel divider
        assertEquals(videos().getWidth(), row(videos(), 0).getWidth(), 1);

        // Back from an open folder returns to the folder list. idle() lets the switch finish
        // before visibility is read.
        activity.onBackPressed();
        idle();
        assertEquals("HD Video Player", title());
        assertEquals(View.VISIBLE, folders().getVisibility());
        assertEquals(View.GONE, videos().getVisibility());
    }

    @Test
    public void playingFromAFolderLightsTheLastPlayedButtonWhichReplaysIt() {
        launch();
        row(folders(), 1).performClick();
        // Tapping b (row 1) plays it at index 1 in the folder's list a, b.
        row(videos(), 1).performClick();

        Intent play = started();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getBundleExtra("video_info").getInt("video_index"));
        assertEquals(List.of("a", "b"), titles(playerList(play)));
        assertEquals(View.VISIBLE, activity.lastPlayedButton.getVisibility());

        // the player records what it plays
        Robolectric.buildActivity(VideoPlayerActivity.class, play).create();
        // The button starts the player again at the same index with the same list.
        activity.lastPlayedButton.performClick();
        Intent replay = started();
        assertEquals(1, replay.getBundleExtra("video_info").getInt("video_index"));
        assertEquals("b", playerList(replay).get(1).getTitle());
    }

    void selectBothFolders() {
        // The long press starts folder selection and the tap adds the second folder.
        row(folders(), 0).performLongClick();
        row(folders(), 1).performClick();
    }

    @Test
    public void folderSelectionCountsInTheTitleAndBackClearsIt() {
        launch();
        selectBothFolders();
        // The title reads selected/total. Tapping a selected row again deselects it, so 2/2
        // becomes 1/2.
        assertEquals("2/2", title());
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        row(folders(), 1).performClick();
        assertEquals("1/2", title());

        activity.onBackPressed();
        assertEquals("HD Video Player", title());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertTrue(activity.foldersFragment.selectedFolders.isEmpty());
    }

    @Test
    public void deletingASelectedFolderRemovesItsFilesTheSelectionAndTheLastPlayed() {
        launch();
        row(folders(), 1).performClick();
        // a from Movies becomes the last-played video before the whole Movies folder is selected
        // for deletion.
        play(row(videos(), 0));
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.lastPlayedButton.getVisibility());
        row(folders(), 1).performLongClick();
        deleteSelection();

        assertFalse(new File(root, "Movies/a.mp4").exists());
        // Only the selected folder's files go. Because the last-played video was among them, its
        // button hides.
        assertTrue(new File(root, "Camera/c.mp4").exists());
        assertEquals(1, folders().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertEquals(View.GONE, activity.lastPlayedButton.getVisibility());
        assertEquals("HD Video Player", title());
        row(folders(), 0).performLongClick();
        // Selection now counts against one folder, so the folder total was updated after the
        // delete.
        assertEquals("1/1", title());
    }

    @Test
    public void onlyDeletingTheLastPlayedVideoHidesItsButton() throws Exception {
        // Pets/rex.mp4 adds a third folder, so a later folder delete can hit a folder that does
        // not hold the last-played video.
        MediaHost.writeVideo(new File(root, "Pets/rex.mp4"), 3000, 640, 360);
        launch();
        row(folders(), 1).performClick();
        play(row(videos(), 0));
        // a was played and b is deleted, so the button stays. Deleting a next hides it and empties
        // Movies.
        row(videos(), 1).performLongClick();
        deleteSelection();
        assertEquals(View.VISIBLE, activity.lastPlayedButton.getVisibility());
        row(videos(), 0).performLongClick();
        deleteSelection();
        assertEquals(View.GONE, activity.lastPlayedButton.getVisibility());

        // a folder delete after that hides the button only for its own videos
        row(folders(), 0).performClick();
        play(row(videos(), 0));
        activity.onBackPressed();
        idle();
        row(folders(), 1).performLongClick();
        deleteSelection();
        assertFalse(new File(root, "Pets/rex.mp4").exists());
        assertEquals(View.VISIBLE, activity.lastPlayedButton.getVisibility());
    }

    void renameFolder(int row, String name) {
        // Long-pressing the row selects that one folder, which rename then acts on.
        row(folders(), row).performLongClick();
        rename(name);
    }

    @Test
    public void renamingAFolderRenamesItOnDiskAndRereadsTheList() {
        launch();
        renameFolder(0, "Clips");

        // The directory moves on disk, the folder entry's path becomes the new name, and the
        // rename ends selection mode.
        assertTrue(new File(root, "Clips/c.mp4").exists());
        assertFalse(new File(root, "Camera").exists());
        assertEquals("Clips", MainActivity.folders.get(0).getPath());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertEquals("HD Video Player", title());
        row(folders(), 0).performClick();
        row(videos(), 0).performClick();
        // Playing from the renamed folder passes the new absolute path, so the videos' paths were
        // updated too.
        assertEquals(new File(root, "Clips/c.mp4").getAbsolutePath(), playerList(started()).get(0).getPath());

        activity.onBackPressed();
        // Renaming Clips to the name of the existing Movies folder changes nothing, and both rows
        // keep their names.
        renameFolder(0, "Movies");
        assertEquals("Clips", text(row(folders(), 0), R.id.tvDirNameValue));
        assertEquals("Movies", text(row(folders(), 1), R.id.tvDirNameValue));
    }

    @Test
    public void selectedFoldersShareShowInfoAndPlay() {
        launch();
        row(folders(), 1).performLongClick();
        // Sharing one selected folder still sends ACTION_SEND_MULTIPLE with one stream for each of
        // its two videos.
        activity.findViewById(R.id.ivShare).performClick();
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        menu(R.id.menu_item_info);
        assertEquals("Movies", text(dialog().getWindow().getDecorView(), R.id.tvDirNameValue));
        assertEquals("2 - Video", text(dialog().getWindow().getDecorView(), R.id.tvContailsValue));

        // Adding Camera hides the name row in info, and the count becomes 3. Play then hands over
        // every video of both folders, as a, b, c.
        row(folders(), 0).performClick();
        menu(R.id.menu_item_info);
        View info = dialog().getWindow().getDecorView();
        assertEquals(View.GONE, info.findViewById(R.id.llDirName).getVisibility());
        assertEquals("3 - Video", text(info, R.id.tvContailsValue));

        menu(R.id.menu_item_play);
        assertEquals(List.of("a", "b", "c"), titles(playerList(started())));
    }

    void selectVideo(int index) {
        // Opens Movies (row 1) and long-presses one of its videos to start video selection there.
        row(folders(), 1).performClick();
        row(videos(), index).performLongClick();
    }

    @Test
    public void videoSelectionDeletesFilesAndAnEmptiedFolderLeavesTheList() {
        launch();
        selectVideo(0);
        // In a folder the title counts selected/total videos. The second tap on row 1 deselects it
        // again, so only a is deleted.
        assertEquals("1/2", title());
        row(videos(), 1).performClick();
        assertEquals("2/2", title());
        row(videos(), 1).performClick();

        deleteSelection();
        assertFalse(new File(root, "Movies/a.mp4").exists());
        // The title returns to the folder's name after the delete ends selection.
        assertEquals("Movies", title());

        row(videos(), 0).performLongClick();
        deleteSelection();
        assertFalse(new File(root, "Movies/b.mp4").exists());
        // Deleting the folder's last video closes it and drops the folder from the list, so only
        // Camera is left.
        assertEquals(View.GONE, videos().getVisibility());
        assertEquals(View.VISIBLE, folders().getVisibility());
        assertEquals("HD Video Player", title());
        assertEquals(1, folders().getAdapter().getItemCount());
        assertEquals("Camera", text(row(folders(), 0), R.id.tvDirNameValue));
    }

    @Test
    public void renamingAVideoKeepsItsExtensionAndIgnoresABlankName() {
        launch();
        selectVideo(0);
        row(videos(), 1).performClick();
        // Both a and b are selected here. A name of only spaces is ignored and both files stay.
        rename("   ");
        assertTrue(new File(root, "Movies/a.mp4").exists());

        // The name is trimmed and keeps the .mp4 extension. Only the first-selected video, a, is
        // renamed.
        rename(" trip ");
        assertTrue(new File(root, "Movies/trip.mp4").exists());
        assertFalse(new File(root, "Movies/a.mp4").exists());
        assertEquals("trip", text(row(videos(), 0), R.id.tvVideoNameTextView));
        // the rename ends the selection
        assertEquals("Movies", title());
        // The second video's isFavorite flag is false after the rename.
        assertFalse(MainActivity.folders.get(1).getVideos().get(1).isFavorite());
        row(videos(), 0).performClick();
        // The tap plays instead of selecting, which shows selection mode has ended, and the player
        // gets the new path.
        assertEquals(new File(root, "Movies/trip.mp4").getAbsolutePath(), playerList(started()).get(0).getPath());
    }

    @Test
    public void renamingOneOfTwoSameTitledVideosAndAFailedRename() throws Exception {
        // b.mov shares the title "b" with b.mp4, so the file names below tell the two apart. Order
        // is a.mp4, b.mp4, b.mov.
        MediaHost.writeVideo(new File(root, "Movies/b.mov"), 5000, 640, 360);
        launch();
        row(folders(), 1).performClick();
        List<VideoFolder.VideoItem> movies = MainActivity.folders.get(1).getVideos();
        assertEquals(List.of("a.mp4", "b.mp4", "b.mov"), names(movies));

        // only the selected one of the two "b" videos changes
        row(videos(), 2).performLongClick();
        rename("clip");
        assertTrue(new File(root, "Movies/clip.mov").exists());
        assertEquals(List.of("a.mp4", "b.mp4", "clip.mov"), names(movies));
        assertEquals("b", text(row(videos(), 1), R.id.tvVideoNameTextView));

        // a name the file cannot take: the row keeps its title and file
        row(videos(), 1).performLongClick();
        // The slash makes the target a path inside a missing directory, so the rename fails and
        // the player still gets b.mp4's old path.
        rename("no/such");
        assertTrue(new File(root, "Movies/b.mp4").exists());
        assertEquals("b", text(row(videos(), 1), R.id.tvVideoNameTextView));
        row(videos(), 1).performClick();
        assertEquals(new File(root, "Movies/b.mp4").getAbsolutePath(), playerList(started()).get(1).getPath());
    }

    static List<String> names(List<VideoFolder.VideoItem> items) {
        // Turns each item's path into its bare file name with extension, for example "b.mov", so
        // same-titled videos can be compared.
        List<String> names = new ArrayList<>();
        for (VideoFolder.VideoItem item : items) {
            names.add(new File(item.getPath()).getName());
        }
        return names;
    }

    @Test
    public void selectedVideosShareShowInfoPlayAndBackClears() {
        launch();
        // Selects b (row 1). One selected video shares as ACTION_SEND, with a stream that ends in
        // Movies/b.mp4.
        selectVideo(1);
        activity.findViewById(R.id.ivShare).performClick();
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Movies/b.mp4"));

        menu(R.id.menu_item_info);
        assertEquals("b", text(dialog().getWindow().getDecorView(), R.id.tvVideoNameTextView));
        // Adding a makes info show a count of 2, and play hands over only the two selected videos.
        row(videos(), 0).performClick();
        menu(R.id.menu_item_info);
        assertEquals("2 - Video", text(dialog().getWindow().getDecorView(), R.id.tvVideoContains));

        menu(R.id.menu_item_play);
        assertEquals(2, playerList(started()).size());

        // Back ends video selection but stays in the open folder, so the title is still its name.
        activity.onBackPressed();
        assertEquals("Movies", title());
        assertTrue(activity.foldersFragment.selectedVideos.isEmpty());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    void sortBy(int radio) {
        // Opens the sort dialog, checks the given radio button and confirms with the positive
        // button.
        menu(R.id.sort_menu_item);
        RadioButton button = dialog().findViewById(radio);
        button.setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void sortInAFolderAndOnTheFolderListIsSavedAndShown() throws Exception {
        MediaHost.writeVideo(new File(root, "Camera/zz-large.mp4"), 3000, 640, 360);
        // b gets the later modified time, and the date sort puts it first, so the date order is
        // newest first.
        new File(root, "Movies/a.mp4").setLastModified(1_000_000L);
        new File(root, "Movies/b.mp4").setLastModified(2_000_000L);
        launch();
        row(folders(), 1).performClick();
        sortBy(R.id.radiobutton_date);
        assertEquals(1, PrefKeys.getInstance(activity).getInt(PrefKeys.SORT_ORDER, 0));
        assertEquals("b", text(row(videos(), 0), R.id.tvVideoNameTextView));

        // Back to the folder list, where a size sort places Movies first and saves order 2.
        activity.onBackPressed();
        idle();
        sortBy(R.id.radiobutton_size);
        assertEquals(2, PrefKeys.getInstance(activity).getInt(PrefKeys.SORT_ORDER, 0));
        assertEquals("Movies", text(row(folders(), 0), R.id.tvDirNameValue));
    }

    @Test
    public void refreshRescansAndRedrawsTheListAndAnOpenFolder() throws Exception {
        launch();
        MediaHost.writeVideo(new File(root, "New/d.mp4"), 3000, 640, 360);
        // Refresh rescans the disk, and the new folder New appears as the third row.
        menu(R.id.menu_item_refresh);
        assertEquals(3, folders().getAdapter().getItemCount());
        assertEquals("New", text(row(folders(), 2), R.id.tvDirNameValue));

        row(folders(), 1).performClick();
        // Inside the open folder, a disappears and apricot appears, and one refresh redraws the
        // open folder's videos.
        new File(root, "Movies/a.mp4").delete();
        MediaHost.writeVideo(new File(root, "Movies/apricot.mp4"), 3000, 640, 360);
        menu(R.id.menu_item_refresh);
        assertEquals(2, videos().getAdapter().getItemCount());
        assertEquals("apricot", text(row(videos(), 0), R.id.tvVideoNameTextView));

        // a new folder that sorts before the open one moves it down the list
        MediaHost.writeVideo(new File(root, "Aardvark/x.mp4"), 3000, 640, 360);
        menu(R.id.menu_item_refresh);
        assertEquals("apricot", text(row(videos(), 0), R.id.tvVideoNameTextView));
        row(videos(), 0).performClick();
        assertEquals(new File(root, "Movies/apricot.mp4").getAbsolutePath(), playerList(started()).get(0).getPath());
    }

    @Test
    public void turningThePhoneKeepsAnOpenFolderUnderItsName() {
        launch();
        row(folders(), 1).performClick();
        // The second launch() rebuilds the screen. The open folder, its title, the up icon and its
        // rows survive.
        launch();
        assertEquals("Movies", title());
        assertTrue(activity.toolbar.getNavigationIcon() != null);
        assertEquals("a", text(row(videos(), 0), R.id.tvVideoNameTextView));
    }

    @Test
    public void backAtTheTopAsksAndExitCloses() {
        launch();
        activity.onBackPressed();
        // A back press at the top level shows an exit dialog, and its positive button finishes the
        // activity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    static void grow(File file, int bytes) throws Exception {
        // Appends zero bytes, so the file grows by the given count and sorts as larger.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(new byte[bytes]);
        }
    }

    List<String> scan(int order) {
        // Saves the order and then calls scanMedia directly, so the result reflects only that
        // saved choice. Each folder is rendered as path plus titles, for example "Camera[big, c]".
        PrefKeys.getInstance(activity).putInt(PrefKeys.SORT_ORDER, order);
        MediaListController.scanMedia(activity);
        List<String> result = new ArrayList<>();
        for (VideoFolder folder : MainActivity.folders) {
            result.add(folder.getPath() + titles(folder.getVideos()));
        }
        return result;
    }

    @Test
    public void scanGroupsRowsIntoFoldersInEachSavedOrder() throws Exception {
        MediaHost.writeVideo(new File(root, "Camera/big.mp4"), 3000, 640, 360);
        // b grows by 10,000 bytes, and each file and both folders get set times, so each saved
        // order gives a different layout.
        grow(new File(root, "Movies/b.mp4"), 10_000);
        new File(root, "Camera/big.mp4").setLastModified(1_000_000L);
        new File(root, "Camera/c.mp4").setLastModified(9_000_000L);
        new File(root, "Movies/a.mp4").setLastModified(9_000_000L);
        new File(root, "Movies/b.mp4").setLastModified(1_000_000L);
        new File(root, "Camera").setLastModified(1_000_000L);
        new File(root, "Movies").setLastModified(2_000_000L);
        launch();

        // Order 0 sorts folders and videos by name. Order 1 puts the newer Movies folder first and
        // c before the older big. Only the first two folders are compared for it. Order 2 puts the
        // enlarged b first.
        assertEquals(List.of("Camera[big, c]", "Movies[a, b]"), scan(0));
        assertEquals(List.of("Movies[a, b]", "Camera[c, big]"), scan(1).subList(0, 2));
        assertEquals(List.of("Movies[b, a]", "Camera[c, big]"), scan(2));

        // a subfolder whose rows fall between its parent's: each video stays in its own folder
        MediaHost.writeVideo(new File(root, "Movies/z.mp4"), 3000, 640, 360);
        MediaHost.writeVideo(new File(root, "Movies/sub/d.mp4"), 3000, 640, 360);
        // sub lists as its own folder under its bare name, and z stays in Movies even though the
        // sub rows sort between Movies' rows.
        assertEquals(List.of("Camera[big, c]", "Movies[a, b, z]", "sub[d]"), scan(0));
    }

    @Test
    public void aVideoSelectionCountClampsAtZero() {
        launch();
        selectVideo(0);
        // Forces the static count to zero while one video is still selected. Tapping that selected
        // row would take it below zero, but the count stays 0.
        VideoRecyclerAdapter.Companion.setSelectedCount(0);
        row(videos(), 0).performClick();
        assertEquals(0, VideoRecyclerAdapter.Companion.getSelectedCount());
        // selection mode ended: the next tap plays
        row(videos(), 1).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), started().getComponent().getClassName());
    }
}
