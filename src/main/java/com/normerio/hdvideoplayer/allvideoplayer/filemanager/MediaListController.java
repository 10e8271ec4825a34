/*
 * Loads the device's videos from MediaStore into folder groups held on the main activity, orders
 * them by a stored sort preference, and handles the list fragments' selection callbacks, sorting
 * and playback. The constructor stores the activity in a static field that scanMedia and every
 * instance method read, so an instance must exist before scanMedia runs. scanMedia fills
 * bucketIds, allFolders and folders together and then sorts folders by SORT_ORDER. showSortDialog
 * writes that preference and either sorts the visible list in place or asks the folders fragment
 * to reload. Selection callbacks toggle state in a fragment, then switch the toolbar items and
 * bottom bar between normal and selection mode.
 */
package com.normerio.hdvideoplayer.allvideoplayer.filemanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.normerio.hdvideoplayer.allvideoplayer.FormatUtils;
import com.normerio.hdvideoplayer.allvideoplayer.MainActivity;
import com.normerio.hdvideoplayer.allvideoplayer.R;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayerActivity;
import com.normerio.hdvideoplayer.allvideoplayer.fragment.FolderListFragment;
import com.normerio.hdvideoplayer.allvideoplayer.fragment.VideoListFragment;
import com.normerio.hdvideoplayer.allvideoplayer.f.ItemSelectionListener;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Each ItemSelectionListener callback picks the fragment to act on by comparing the caller's
 * canonical class name with those of activity.foldersFragment and activity.filesFragment, so both
 * must be set before any callback arrives.
 */
public class MediaListController implements ItemSelectionListener {

    /**
     * Static, so it is shared by every instance and by the static scan. Each new controller
     * replaces it, and scanMedia fills the lists of the activity passed to the most recent
     * constructor.
     */
    static MainActivity activity;

    public MediaListController(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * The twelve columns that both queries request. Columns are looked up by name, so their order
     * here does not matter, but every column read below must appear in this array or the lookup
     * fails.
     */
    private static String[] projection = {
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_TAKEN
    };

    /**
     * Reads forward from the cursor's current position because moveToNext is called before each
     * row is read. A fresh cursor sits before the first row, so every row is read. The cursor is
     * left open and queryVideos closes it.
     */
    public static ArrayList<VideoItem> readVideos(Cursor returnCursor) {

        ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
        while (returnCursor.moveToNext()) {
            VideoItem item = new VideoItem();
            // The _ID column goes into setDuration. Numeric columns are read with getLong, so a
            // null one gives 0 instead of ending the read.
            item
                    .setDuration(returnCursor.getLong(returnCursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)));

            item.setPath(returnCursor.getString(returnCursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            item.setTitle(returnCursor.getString(returnCursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE)));
            // DATE_ADDED is stored in seconds, and the factor of 1000 turns it into milliseconds
            // before formatting, so a value of 60 becomes 60,000.
            item.setFolderName(FormatUtils.formatDateTime(returnCursor.getLong(returnCursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED)) * 1000));
            // DURATION is read as a string and passed to formatDuration unchanged, so a null
            // column reaches formatDuration as null.
            item.setSize(FormatUtils.formatDuration(returnCursor.getString(returnCursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION))));
            item.setThumbnail(returnCursor.getString(returnCursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RESOLUTION)));
            // setModified receives the byte SIZE as a Long and setDateAdded its formatted
            // text; the size sorts in scanMedia read getModified as bytes.
            item.setModified(returnCursor.getLong(returnCursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)));
            item.setDateAdded(FormatUtils.formatByteCount(returnCursor.getLong(returnCursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)), false));
            // setMimeType receives the DATA file path and setResolution the MIME type.
            item.setMimeType(returnCursor.getString(returnCursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
            item.setResolution(returnCursor.getString(returnCursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE)));

            // Items keep cursor order, so the caller's sort order carries through to the list.
            videoItems.add(item);
        }
        return videoItems;
    }

    /**
     * Rebuilds the folder lists from scratch. It clears them, asks the media scanner to scan
     * external storage, queries every external video, groups the rows into one VideoFolder per
     * BUCKET_ID, copies non-empty folders into folders, and sorts them and their videos by
     * SORT_ORDER.
     */
    public static void scanMedia(Context context) {
        activity.allFolders.clear();
        activity.folders.clear();
        activity.bucketIds.clear();
        // The folder indexing below counts up from 0; a relaunch keeps the static value of the
        // last scan.
        activity.currentIndex = 0;

        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()));
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                uri);
        // sendBroadcast returns without waiting for the scan, so the query below reads the store
        // as it stands now. Files the scanner adds show up on a later scan.
        context.sendBroadcast(scanFileIntent);

        // Sorting by full path places rows that share a directory prefix next to each other; the
        // bucket grouping below finds each row's folder by its BUCKET_ID, wherever the row comes.
        String sortOrder =
                MediaStore.Video.Media.DATA
                        + " DESC";

        Cursor mediaCursor = context.getContentResolver().query(MediaStore
                        .Video
                        .Media
                        .EXTERNAL_CONTENT_URI,
                projection, null, null,
                sortOrder);

        try {
            assert mediaCursor != null;

            // moveToFirst is needed because the do-while reads the current row before advancing.
            // On an empty cursor it returns false and the first getString throws. The catch below
            // absorbs that, and all three lists stay empty.
            mediaCursor.moveToFirst();

            // The two bucket columns are looked up once, outside the loop, because every row reads
            // them.
            int bucketNameColumn = mediaCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = mediaCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

            do {
                // A VideoFolder is created for every row but is kept only when the row's bucket is
                // new.
                VideoFolder folder = new VideoFolder();
                String name = mediaCursor.getString(bucketNameColumn);
                String bucketId = mediaCursor.getString(bucketIdColumn);

                // bucketIds holds the BUCKET_ID values already seen in this scan; it is cleared at
                // the top so each scan starts with no folders.
                if (!activity.bucketIds.contains(bucketId)) {
                    activity.bucketIds.add(bucketId);

                    // path takes the bucket display name and name takes the absolute parent
                    // directory of this row's file.
                    folder.path = name;

                    String data = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // The directory comes from the first row seen for the bucket. With DATA sorted
                    // descending, that is the row with the greatest path in the bucket.
                    String parentFileName = new File(data).getParentFile().getAbsolutePath();
                    folder.name = parentFileName;
                    String sizeText = FormatUtils.formatByteCount(mediaCursor.getLong(mediaCursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)), false);
                    Long sizeBytes = mediaCursor.getLong(mediaCursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                    // The folder keeps the first row's size twice: as formatted text through
                    // setThumbnailPath and as a byte count through setDate.
                    folder.setThumbnailPath(sizeText);
                    folder.setDate(sizeBytes);
                    activity.allFolders.add(folder);

                    // These per-row values are built the same way in both branches, so a change to
                    // one branch must be repeated in the other.
                    String durationText = FormatUtils.formatElapsedTime(mediaCursor
                            .getLong(mediaCursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
                    String resolution = mediaCursor.getString(mediaCursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RESOLUTION));
                    String dateAdded = FormatUtils.formatDateTime(mediaCursor.getLong(mediaCursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED)) * 1000);
                    String mimeType = mediaCursor.getString(mediaCursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));

                    // currentIndex moves once per new bucket and is held at the last slot of
                    // allFolders, so it points at the folder just created. Starting from 0, as
                    // set above: first folder 0→1, equal to size 1, clamped to 0; second
                    // folder 0→1, below size 2, kept at 1.
                    activity.currentIndex++;

                    if (activity.currentIndex == activity.allFolders.size()) {
                        activity.currentIndex = activity.allFolders.size() - 1;
                    }
                    // The constructor receives title, path, _ID, formatted duration, formatted
                    // size, resolution, formatted date, size in bytes and MIME type, in that
                    // order. The else branch passes the same list.
                    activity.allFolders.get(activity.currentIndex).videos.add(new VideoItem(
                            mediaCursor.getString(mediaCursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns.TITLE)),
                            mediaCursor.getString(mediaCursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns.DATA)),
                            mediaCursor.getLong(mediaCursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns._ID)), durationText, sizeText,
                            resolution, dateAdded, sizeBytes, mimeType));

                } else {
                    String sizeText = FormatUtils.formatByteCount(mediaCursor.getLong(mediaCursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)), false);

                    String durationText = FormatUtils.formatElapsedTime(mediaCursor
                            .getLong(mediaCursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
                    String resolution = mediaCursor.getString(mediaCursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RESOLUTION));
                    String dateAdded = FormatUtils.formatDateTime(mediaCursor.getLong(mediaCursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED)) * 1000);
                    Long sizeBytes = mediaCursor.getLong(mediaCursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                    String mimeType = mediaCursor.getString(mediaCursor
                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));

                    // A bucket seen before is appended to its own folder: bucketIds and allFolders
                    // grow together, so the bucket's index in one is its folder's in the other.
                    activity.allFolders.get(activity.bucketIds.indexOf(bucketId)).videos.add(new VideoItem(
                            mediaCursor.getString(mediaCursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns.TITLE)),
                            mediaCursor.getString(mediaCursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns.DATA)),
                            mediaCursor.getLong(mediaCursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns._ID)), durationText, sizeText,
                            resolution, dateAdded, sizeBytes, mimeType));

                }

            } while (
                    mediaCursor.moveToNext());

            // Copies folders into the list the UI shows. Each folder built above receives its
            // first video when it is created, so every one passes this check. Both lists then hold
            // the same VideoFolder objects, so sorting videos below reorders them in allFolders
            // too.
            for (int i = 0; i < activity.allFolders.size(); i++) {
                if (activity.allFolders.get(i).getVideos().size() > 0) {
                    activity.folders.add(activity.allFolders.get(i));
                }
            }

            // 0 sorts by name, 1 by date and 2 by size. A missing key reads as 0, and any other
            // value takes the final branch.
            int order = MainActivity.prefs.getInt(PrefKeys.SORT_ORDER, 0);

            if (order == 0) {
                // Folders are ordered by getPath, ignoring case, so "camera" comes before
                // "Movies". The videos in each folder are ordered by title, also ignoring case.
                Collections.sort(activity.folders, new NameComparator());

				/*Sort videos according to name - Ascending*/
                for (int i = 0; i < activity.folders.size(); i++) {
                    Collections.sort(activity.folders
                            .get(i).getVideos(), new Comparator<VideoItem>() {
                        public int compare(VideoItem obj, VideoItem obj1) {
                            // ## Ascending order

                            return obj.getTitle().compareToIgnoreCase(obj1.getTitle()); // To compare string values
                        }
                    });

                }
            } else if (order == 1) {
                // Folders use ModifiedDateComparator, which checks the directory held in each
                // folder's name. Videos use the lastModified of each file.
                Collections.sort(activity.folders, new ModifiedDateComparator());
				/*Sort videos according to date modified, newest first*/
                for (int i = 0; i < activity.folders.size(); i++) {
                    Collections.sort(activity.folders
                            .get(i).getVideos(), new Comparator<VideoItem>() {
                        public int compare(VideoItem obj, VideoItem obj1) {
                            // Newest lastModified of the video file first. If either file is
                            // missing the pair compares equal, and since Collections.sort is
                            // stable such items keep their query order.
                            final File left = new File(obj.getPath());
                            final File right = new File(obj1.getPath());
                            if (left.exists() && right.exists()) {
                                if (left.lastModified() > right
                                        .lastModified()) {
                                    return -1;
                                } else if (left.lastModified() < right
                                        .lastModified()) {
                                    return 1;
                                }
                            }
                            return 0;
                        }
                    });

                }

            } else if (order == 2) {

                // Folders are ranked by the sum of getModified over their videos, largest
                // first; totals of 300 and 250 put the 300 folder first.
                Collections.sort(activity.folders, new Comparator<VideoFolder>() {
                    public int compare(VideoFolder obj, VideoFolder obj1) {
                        long sizeA = 0;
                        for (int i = 0; i < obj.getVideos().size(); i++) {
                            // Both totals are summed again on every comparison, so each folder's
                            // video list is walked many times during one sort.
                            sizeA += obj.getVideos().get(i).getModified();
                        }
                        long sizeB = 0;
                        for (int i = 0; i < obj1.getVideos().size(); i++) {
                            sizeB += obj1.getVideos().get(i).getModified();
                        }

                        return sizeB < sizeA ? -1 : sizeB == sizeA ? 0 : 1;
                    }
                });
				/*Sort videos according to Size*/
                for (int i = 0; i < activity.folders.size(); i++) {
                    Collections.sort(activity.folders
                            .get(i).getVideos(), new Comparator<VideoItem>() {
                        public int compare(VideoItem obj, VideoItem obj1) {
                            // ## Descending order
                            long fileSizeA = obj.getModified();
                            long fileSizeB = obj1.getModified();

                            // Larger getModified first, so the biggest file leads.
                            return fileSizeB < fileSizeA ? -1 : fileSizeB == fileSizeA ? 0 : 1;
                        }
                    });

                }
            } else {
                // An unrecognised SORT_ORDER sorts the same way as order 0.
                Collections.sort(activity.folders, new NameComparator());

				/*Sort videos according to name - Ascending*/
                for (int i = 0; i < activity.folders.size(); i++) {
                    Collections.sort(activity.folders
                            .get(i).getVideos(), new Comparator<VideoItem>() {
                        public int compare(VideoItem obj, VideoItem obj1) {
                            // ## Ascending order

                            return obj.getTitle().compareToIgnoreCase(obj1.getTitle()); // To compare string values
                        }
                    });

                }
            }
        } catch (
                Exception e) {
            // On any exception the trace is printed and the lists keep whatever was grouped before
            // the failure. They are unsorted if the failure came before the sort step.
            e.printStackTrace();
        } finally {
            // Closed however the scan ends, an empty result included.
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }

    }

    /**
     * Orders folders by getPath, ignoring case. "Camera" and "camera" compare equal, and because
     * Collections.sort is stable they keep their current relative order.
     */
    public static class NameComparator implements Comparator<VideoFolder> {
        /**
         * The constructor is package-private, so only code in this package can create one even
         * though the class is public.
         */
        NameComparator() {
        }

        @Override
        public int compare(VideoFolder videoFolder, VideoFolder t1) {
            return videoFolder.getPath().compareToIgnoreCase(t1.getPath());
        }
    }

    /**
     * Puts the newest directory first, by File.lastModified of the path returned from getName. If
     * either directory is missing, the pair compares equal.
     */
    static class ModifiedDateComparator implements Comparator<VideoFolder> {
        public int compare(final VideoFolder f1,
                           final VideoFolder f2) {
            final File left = new File(f1.getName());
            final File right = new File(f2.getName());
            if (left.exists() && right.exists()) {
                if (left.lastModified() > right
                        .lastModified()) {
                    return -1;
                } else if (left.lastModified() < right
                        .lastModified()) {
                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Returns every external video as a flat list, newest DATE_ADDED first. It returns an empty
     * list when the query gives a null cursor. The finally block closes the cursor even if
     * readVideos throws.
     */
    public static ArrayList<VideoItem> queryVideos(Context context) {
        ArrayList<VideoItem> videos = new ArrayList<>();

            Cursor mediaCursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                    null,
                    MediaStore.Video.Media.DATE_ADDED
                            + " DESC");

            if (mediaCursor != null) {
                try {
                    videos = MediaListController.readVideos(mediaCursor);
                } finally {
                    mediaCursor.close();
                }
            }

        return videos;
    }

    /**
     * Sets up the toolbar and title, creates both list fragments on the activity and shows
     * foldersFragment. The callbacks compare against these fragments' classes, so this must run
     * before any callback.
     */
    public void initFragments() {
        activity.setupToolbar(activity.toolbar, false);
        activity.setTitleText(activity.getString(R.string.app_name));
        activity.foldersFragment = VideoListFragment.newInstance();
        activity.filesFragment = FolderListFragment.newInstance();
        showFragment(activity.foldersFragment);

    }

    /**
     * Saves path under LAST_PATH, then starts VideoPlayerActivity with one bundle under
     * "video_info". The bundle holds position as "video_index" and the whole list as
     * "raw_video_list". Afterwards the last-played button is shown.
     */
    public void openPlayer(int position, ArrayList<VideoItem> videos, String path) {

        MainActivity.prefs.putString(PrefKeys.LAST_PATH, path);

        Intent intent = new Intent(activity.getApplicationContext(), VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("video_index", position);
        bundle.putSerializable("raw_video_list", videos);
        intent.putExtra("video_info", bundle);
        activity.startActivity(intent);
        setLastPlayedVisible(true);
    }

    /**
     * Replaces whatever is in framelayoutcontainer and records the step on the back stack under
     * the fragment's canonical class name, so Back returns to the previous fragment. Every call
     * adds another entry, even for a fragment that is already shown.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayoutcontainer, fragment);
        transaction.addToBackStack(fragment.getClass().getCanonicalName());
        transaction.commit();
    }

    @Override
    public void onSelect(Fragment fragment, int position) {
        // position is stored before the fragment check, so any caller changes it. showSortDialog
        // later reads it to find the open folder.
        activity.position = position;
        // Fragments are told apart by canonical class name, so any instance of foldersFragment's
        // class matches.
        if (fragment.getClass().getCanonicalName()
                .equals(activity.foldersFragment.getClass().getCanonicalName())) {
            // position indexes activity.folders, the filtered and sorted list, not allFolders. The
            // toolbar shows that folder's path, which is the bucket display name.
            activity.setToolbarTitle(activity.folders.get(position).path, true);
            activity.foldersFragment.fileManager.showFolderVideos(position);
        }

    }

    @Override
    public void onSelectAnimated(Fragment fragment, int position, boolean animate) {
        if (fragment.getClass().getCanonicalName()
                .equals(activity.foldersFragment.getClass().getCanonicalName())) {
            // The toggle runs first so that the size check below sees the new selection. This
            // branch sets isSelectionMode to false, while onUnselectAnimated's folders branch sets
            // it to true.
            activity.foldersFragment.fileManager.toggleFolderSelection(position, animate);

            // singleSelection ends true when exactly one or no folder is selected; the bottom bar
            // shows only while something is selected.
            if (activity.foldersFragment.selectedFolders.size() > 0) {
                activity.isSelectionMode = false;
                showSelectionMenu();
                activity.bottomBar.setVisibility(View.VISIBLE);
                activity.singleSelection = activity.foldersFragment.selectedFolders.size() == 1;
            } else {
                hideSelectionMenu();
                activity.singleSelection = true;
                activity.bottomBar.setVisibility(View.GONE);
            }
        }

    }

    public void setLastPlayedVisible(boolean visible) {
        activity.lastPlayedButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the same scan broadcast as scanMedia. It then returns to the folders view with the app
     * name as title and currentIndex at 0, and shows foldersFragment again as a new back stack
     * entry. It runs no query itself.
     */
    public void rescanMedia() {
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()));
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                uri);
        activity.sendBroadcast(scanFileIntent);
        activity.isFilesView = false;
        activity.setToolbarTitle(activity.getString(R.string.app_name), false);
        activity.currentIndex = 0;
        showFragment(activity.foldersFragment);
        activity.isFilesView = false;
    }

    @Override
    public void onUnselect(Fragment fragment, int position) {
        // This callback starts playback: through fileManager.playVideo for the folders fragment,
        // or videoActions.openVideoPlayer for the files fragment. A caller of any other class is
        // ignored.
        if (fragment.getClass().getCanonicalName()
                .equals(activity.foldersFragment.getClass().getCanonicalName())) {
            activity.foldersFragment.fileManager.playVideo(position);

        } else if (fragment.getClass().getCanonicalName()
                .equals(activity.filesFragment.getClass().getCanonicalName())) {
            activity.filesFragment.videoActions.openVideoPlayer(position);
        }

    }

    @Override
    public void onUnselectAnimated(Fragment fragment, int position, boolean animate) {
        if (fragment.getClass().getCanonicalName()
                .equals(activity.foldersFragment.getClass().getCanonicalName())) {
            // isSelectionMode is set to true before the toggle, whereas onSelectAnimated sets it
            // to false after its toggle.
            activity.isSelectionMode = true;
            activity.foldersFragment.fileManager.toggleVideoSelection(position, animate);

            if (activity.foldersFragment.selectedVideos.size() > 0) {
                showSelectionMenu();
                activity.bottomBar.setVisibility(View.VISIBLE);
                activity.singleSelection = activity.foldersFragment.selectedVideos.size() == 1;
            } else {
                hideSelectionMenu();
                activity.singleSelection = true;
                activity.bottomBar.setVisibility(View.GONE);
            }
        } else if (fragment.getClass().getCanonicalName()
                .equals(activity.filesFragment.getClass().getCanonicalName())) {
            // The files fragment has its own selectedVideos. The menu, bottom bar and
            // singleSelection follow that count by the same rules as the folders branch.
            activity.filesFragment.videoActions.toggleSelection(position, animate);

            if (activity.filesFragment.selectedVideos.size() > 0) {
                showSelectionMenu();
                activity.bottomBar.setVisibility(View.VISIBLE);
                activity.singleSelection = activity.filesFragment.selectedVideos.size() == 1;
            } else {
                hideSelectionMenu();
                activity.singleSelection = true;
                activity.bottomBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * In selection mode only play and info stay visible. hideSelectionMenu sets each of these
     * seven items to the opposite value, so an item added to one method must be added to the
     * other.
     */
    public void showSelectionMenu() {
        activity.playItem.setVisible(true);
        activity.infoItem.setVisible(true);
        activity.searchMenuItem.setVisible(false);
        activity.refreshItem.setVisible(false);
        activity.filesItem.setVisible(false);
        activity.folderItem.setVisible(false);
        activity.sortItem.setVisible(false);
    }

    public void hideSelectionMenu() {
        activity.playItem.setVisible(false);
        activity.infoItem.setVisible(false);
        activity.refreshItem.setVisible(true);
        activity.searchMenuItem.setVisible(true);
        activity.filesItem.setVisible(true);
        activity.folderItem.setVisible(true);
        activity.sortItem.setVisible(true);
    }

    /**
     * Opens the sort dialog with the radio for the stored SORT_ORDER checked: 1 checks date, 2
     * checks size, and any other value checks name. Nothing changes until OK is pressed.
     */
    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppDialogExit);
        LayoutInflater factory = LayoutInflater.from(activity);
        final View sortDialogView = factory.inflate(R.layout.dialog_sorting, null);
        final RadioButton nameRadio = (RadioButton) sortDialogView.findViewById(R.id.radiobutton_name);
        final RadioButton dateRadio = (RadioButton) sortDialogView.findViewById(R.id.radiobutton_date);
        final RadioButton sizeRadio = (RadioButton) sortDialogView.findViewById(R.id.radiobutton_size);
        int order = MainActivity.prefs.getInt(PrefKeys.SORT_ORDER, 0);
        if (order == 1) {
            dateRadio.setChecked(true);
            nameRadio.setChecked(false);
            sizeRadio.setChecked(false);
        } else if (order == 2) {
            dateRadio.setChecked(false);
            nameRadio.setChecked(false);
            sizeRadio.setChecked(true);
        } else {
            dateRadio.setChecked(false);
            nameRadio.setChecked(true);
            sizeRadio.setChecked(false);
        }
        builder.setTitle(activity.getString(R.string.sort_dialog_title));
        builder.setView(sortDialogView);
        builder.setPositiveButton(activity.getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // OK sorts the files view or the open folder; otherwise it stores the order, resets
                // currentIndex and rescans, which sorts the folder list.
                if (activity.isFilesView) {

                    // The files view sorts through videoActions, which reads the radios directly.
                    // SORT_ORDER is not written on this path.
                    activity.filesFragment.videoActions.sortVideos(nameRadio, sizeRadio, dateRadio);
                    activity.filesFragment.videoActions.clearSelection();


                } else if (activity.isFolderOpen) {

                    // Only the open folder, found at activity.position in folders, is re-sorted.
                    // Titles compare case-sensitively here, unlike in scanMedia, so "Banana" sorts
                    // before "apple" because uppercase letters have lower char values.
                    if (nameRadio.isChecked()) {
                        Collections.sort(activity.folders.get(activity.position).getVideos(), new Comparator<VideoItem>() {
                            public int compare(VideoItem obj, VideoItem obj1) {
                                // ## Ascending order

                                return obj.getTitle().compareTo(obj1.getTitle()); // To compare string values
                            }
                        });


                        MainActivity.prefs.putInt(PrefKeys.SORT_ORDER, 0);

                    } else if (sizeRadio.isChecked()) {

                        // Size here comes from File.length on disk, not from the stored byte
                        // count, and the largest file comes first. A missing file makes the pair
                        // compare equal.
                        Collections.sort(activity.folders.get(activity.position).getVideos(), new Comparator<VideoItem>() {
                            public int compare(VideoItem obj, VideoItem obj1) {
                                final File left = new File(obj.getPath());
                                final File right = new File(obj1.getPath());
                                if (left.exists() && right.exists()) {
                                    if (left.length() > right
                                            .length()) {
                                        return -1;
                                    } else if (left.length() < right
                                            .length()) {
                                        return 1;
                                    }
                                }
                                return 0;
                            }
                        });

                        MainActivity.prefs.putInt(PrefKeys.SORT_ORDER, 2);
                    } else if (dateRadio.isChecked()) {
                        // The newest file by lastModified comes first, the same order scanMedia
                        // uses for videos under order 1.
                        Collections.sort(activity.folders.get(activity.position).getVideos(), new Comparator<VideoItem>() {
                            public int compare(VideoItem obj, VideoItem obj1) {
                                final File left = new File(obj.getPath());
                                final File right = new File(obj1.getPath());
                                if (left.exists() && right.exists()) {
                                    if (left.lastModified() > right
                                            .lastModified()) {
                                        return -1;
                                    } else if (left.lastModified() < right
                                            .lastModified()) {
                                        return 1;
                                    }
                                }
                                return 0;
                            }
                        });

                        MainActivity.prefs.putInt(PrefKeys.SORT_ORDER, 1);
                    } else {

                        // If no radio is checked, the folder falls back to name order and 0 is
                        // stored.
                        Collections.sort(activity.folders.get(activity.position).getVideos(), new Comparator<VideoItem>() {
                            public int compare(VideoItem obj, VideoItem obj1) {
                                // ## Ascending order

                                return obj.getTitle().compareTo(obj1.getTitle()); // To compare string values
                            }
                        });

                        MainActivity.prefs.putInt(PrefKeys.SORT_ORDER, 0);
                    }
                    // The selection is cleared after the in-place sort.
                    activity.foldersFragment.fileManager.clearSelection();
                } else {
                    // Stores 1 for date, 2 for size and 0 otherwise, the same mapping the dialog
                    // uses to preselect a radio, so reopening the dialog shows this choice.
                    MainActivity.prefs.putInt(PrefKeys.SORT_ORDER, dateRadio.isChecked() ? 1 : sizeRadio.isChecked() ? 2 : 0);
                    activity.currentIndex = 0;
                    activity.foldersFragment.fileManager.reloadFolders();
                }
            }
        });
        // Cancel has a null listener, so it only closes the dialog and leaves SORT_ORDER and all
        // lists unchanged.
        builder.setNegativeButton(activity.getString(R.string.delete_cancel_button), null);
        builder.show();
    }

}
