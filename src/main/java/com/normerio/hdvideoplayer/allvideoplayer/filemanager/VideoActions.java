/*
 * Carries out the actions of a folder's video list for a FolderListFragment: tracking the
 * selection, showing an info dialog, deleting, renaming and sharing selected videos, sorting the
 * list and launching the player. Each method reads and writes the owner's state directly, mainly
 * the allVideos and selectedVideos lists, the singleSelection and currentDeleted flags, its
 * preference store and adapter, and the static selection counter in VideoListAdapter. Selection is
 * built up through toggleSelection. The info, share, delete and rename actions then work on
 * whatever selectedVideos holds, and singleSelection chooses between the single-item and
 * multi-item paths. Changes on disk are followed by media scanner broadcasts for the affected
 * paths, and the UI is reset by refreshing the adapter and hiding the selection menu and bottom
 * bar.
 */
package com.normerio.hdvideoplayer.allvideoplayer.filemanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.normerio.hdvideoplayer.allvideoplayer.R;
import com.normerio.hdvideoplayer.allvideoplayer.FormatUtils;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayerActivity;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoListAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.fragment.FolderListFragment;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps no state of its own besides the owner reference, so every list or flag it changes is seen
 * by the fragment at once.
 */
public class VideoActions {
    /**
     * Set once in the constructor. Dialogs, toasts and broadcasts all go through
     * owner.getHostActivity(), so the owner must have a host activity when any action runs.
     */
    FolderListFragment owner;

    public VideoActions(FolderListFragment folderListFragment) {
        owner = folderListFragment;
    }

    /** Fills the one-string format resource with the given text for dialog labels. */
    private String formatLabel(String labelText) {
        return String.format(owner.getStringRes(R.string.one_string_format), labelText);
    }

    /** Asks the media scanner to rescan the given path. */
    private void scanFile(String filePath) {
        Uri uri = Uri.fromFile(new File(filePath));
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        owner.getHostActivity().sendBroadcast(scanIntent);
    }

    /**
     * Used when selectedVideos does not hold exactly one item (see deleteVideos). Nothing changes
     * until the positive button is pressed, and the negative button's null listener only dismisses
     * the dialog.
     */
    private void showDeleteSelectedDialog() {
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(owner.getHostActivity());
        confirmBuilder.setTitle(owner.getStringRes(R.string.delete));
        confirmBuilder.setMessage(owner.getStringRes(R.string.delete_file_message));
        confirmBuilder.setNegativeButton(owner.getStringRes(R.string.delete_cancel_button), null);
        confirmBuilder.setPositiveButton(owner.getStringRes(R.string.delete_ok_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Walks the selection rather than allVideos: each selected item is removed
                        // from the list by object equality, then its file or folder is deleted and
                        // its path rescanned.
                        for (int i = 0; i < owner.selectedVideos.size(); i++) {
                            if (owner.allVideos.contains(owner.selectedVideos.get(i))) {
                                owner.allVideos.remove(owner.selectedVideos.get(i));
                            }
                            deleteRecursively(new File(owner.selectedVideos.get(i).getPath()));
                            // deleteRecursively has already broadcast a scan for this path; this
                            // sends one more for the same absolute path.
                            scanFile(new File(owner.selectedVideos.get(i).getPath()).getAbsolutePath());
                        }
                        // The selection is cleared only after the loop, because the loop indexes
                        // into it on every pass.
                        owner.selectedVideos.clear();
                        // The shared static counter goes back to zero and the toolbar is shown
                        // again before the list is redrawn.
                        VideoListAdapter.selectedCount = 0;
                        owner.getHostActivity().toolbar.setVisibility(View.VISIBLE);
                        owner.adapter.notifyDataSetChanged();
                        owner.getHostActivity().videoNavigator.hideSelectionMenu();
                        owner.getHostActivity().bottomBar.setVisibility(View.GONE);
                    }
                });
        confirmBuilder.show();
    }

    /**
     * Used when exactly one video is selected. Unlike the multi-delete dialog, it matches list
     * entries to the selection by path string rather than by object, and it can hide the
     * last-played shortcut.
     */
    private void showDeleteFromAllDialog() {
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(owner.getHostActivity());
        confirmBuilder.setTitle(owner.getStringRes(R.string.delete));
        confirmBuilder.setMessage(owner.getStringRes(R.string.delete_file_message));
        confirmBuilder.setNegativeButton(owner.getStringRes(R.string.delete_cancel_button), null);
        confirmBuilder.setPositiveButton(owner.getStringRes(R.string.delete_ok_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset before the loop so that a value left from an earlier delete cannot
                        // hide the last-played button.
                        owner.currentDeleted = false;
                        // For each list entry, the inner loop looks for a selected item with the
                        // same path. On a match, the entry at index i is removed, the file is
                        // deleted and rescanned, and break ends the inner loop.
                        for (int i = 0; i < owner.allVideos.size(); i++) {
                            for (int j = 0; j < owner.selectedVideos.size(); j++) {
                                if (owner.allVideos.get(i).getPath().equals(
                                        owner.selectedVideos.get(j).path)) {
                                    // currentDeleted records whether a deleted entry has the title
                                    // saved as the last played video, so playback state can be
                                    // cleared below.
                                    if (owner.allVideos.get(i).getTitle().equals(
                                            owner.prefs.get(PrefKeys.LAST_VIDEO_TITLE, ""))) {
                                        owner.currentDeleted = true;
                                    }
                                    owner.allVideos.remove(i);
                                    deleteRecursively(new File(owner.selectedVideos.get(j).getPath()));
                                    scanFile(new File(owner.selectedVideos.get(j).getPath()).getAbsolutePath());
                                    break;
                                }
                            }
                        }
                        // Same reset sequence as the multi-delete dialog: counter, toolbar,
                        // selection list, then the adapter refresh.
                        VideoListAdapter.selectedCount = 0;
                        owner.getHostActivity().toolbar.setVisibility(View.VISIBLE);
                        owner.selectedVideos.clear();
                        owner.adapter.notifyDataSetChanged();
                        // The selection menu hides after the list refresh; the last-played button
                        // hides only when currentDeleted was set during the loop.
                        owner.getHostActivity().videoNavigator.hideSelectionMenu();
                        owner.getHostActivity().bottomBar.setVisibility(View.GONE);
                        if (owner.currentDeleted) {
                            owner.getHostActivity().videoNavigator.setLastPlayedVisible(false);
                        }
                    }
                });
        confirmBuilder.show();
    }

    /**
     * Fills one layout in two ways. With exactly one selected video, the per-file rows are shown
     * and the contains row is hidden. With any other count, zero included, only the contains and
     * size rows are shown.
     */
    public void showVideoInfoDialog() {
        AlertDialog.Builder infoBuilder = new AlertDialog.Builder(owner.getHostActivity());
        View infoView = LayoutInflater.from(owner.getHostActivity()).inflate(R.layout.rawvideoinfo_, null);

        LinearLayout nameRow       = (LinearLayout) infoView.findViewById(R.id.llVideoName);
        LinearLayout locationRow   = (LinearLayout) infoView.findViewById(R.id.llVideoLocation);
        LinearLayout dateRow       = (LinearLayout) infoView.findViewById(R.id.llVideoDate);
        LinearLayout resolutionRow = (LinearLayout) infoView.findViewById(R.id.llVideoResolution);
        LinearLayout durationRow   = (LinearLayout) infoView.findViewById(R.id.llVideoDuration);
        LinearLayout containsRow   = (LinearLayout) infoView.findViewById(R.id.llVideoContains);
        LinearLayout sizeRow       = (LinearLayout) infoView.findViewById(R.id.llVideoSize);

        TextView nameText       = (TextView) infoView.findViewById(R.id.tvVideoNameTextView);
        TextView locationText   = (TextView) infoView.findViewById(R.id.tvVideoLocation);
        TextView dateText       = (TextView) infoView.findViewById(R.id.tvVideoDate);
        TextView resolutionText = (TextView) infoView.findViewById(R.id.tvVideoResolution);
        TextView durationText   = (TextView) infoView.findViewById(R.id.tvVideoDurationTextView);
        TextView sizeText       = (TextView) infoView.findViewById(R.id.tvVideoSize);
        TextView containsText   = (TextView) infoView.findViewById(R.id.tvVideoContains);

        // Assigned in both branches and written to sizeText once afterwards.
        String sizeLabel;
        if (owner.selectedVideos.size() == 1) {
            nameRow.setVisibility(View.VISIBLE);
            locationRow.setVisibility(View.VISIBLE);
            dateRow.setVisibility(View.VISIBLE);
            resolutionRow.setVisibility(View.VISIBLE);
            durationRow.setVisibility(View.VISIBLE);
            containsRow.setVisibility(View.GONE);
            sizeRow.setVisibility(View.VISIBLE);

            nameText.setText(formatLabel(owner.selectedVideos.get(0).getTitle()));
            // The location row shows the parent directory's absolute path, for example
            // /sdcard/Movies for /sdcard/Movies/a.mp4.
            String parentDir = new File(owner.selectedVideos.get(0).getPath()).getParentFile().getAbsolutePath();
            locationText.setText(formatLabel(parentDir));
            dateText.setText(formatLabel(owner.selectedVideos.get(0).getFolderName()));
            resolutionText.setText(formatLabel(owner.selectedVideos.get(0).getThumbnail()));
            durationText.setText(formatLabel(owner.selectedVideos.get(0).getSize()));
            // In the single-video case the size comes from FormatUtils.formatFileSize applied to
            // the file at the stored path.
            sizeLabel = formatLabel(FormatUtils.formatFileSize(new File(owner.selectedVideos.get(0).getPath())));
        } else {
            nameRow.setVisibility(View.GONE);
            locationRow.setVisibility(View.GONE);
            dateRow.setVisibility(View.GONE);
            resolutionRow.setVisibility(View.GONE);
            durationRow.setVisibility(View.GONE);
            containsRow.setVisibility(View.VISIBLE);
            sizeRow.setVisibility(View.VISIBLE);

            // Summed as a long over every selected item, then passed to FormatUtils.formatSize.
            long totalSize = 0;
            for (int i = 0; i < owner.selectedVideos.size(); i++) {
                totalSize += owner.selectedVideos.get(i).getModified();
            }
            // For example, three selected items give the text "3 - Video" before it goes through
            // the one-string format.
            containsText.setText(formatLabel(String.valueOf(owner.selectedVideos.size()) + " - " + "Video"));
            sizeLabel = formatLabel(FormatUtils.formatSize(totalSize));
        }
        sizeText.setText(sizeLabel);

        infoBuilder.setView(infoView);
        // The listener is empty, so Ok just dismisses the dialog.
        infoBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        infoBuilder.show();
    }

    /**
     * position must be a valid index into allVideos. The value stored under LAST_FOLDER_NAME is
     * the parent directory's name, for example Movies for /sdcard/Movies/a.mp4.
     */
    public void openVideoPlayer(final int position) {
        owner.prefs.put(PrefKeys.LAST_FOLDER_NAME, new File(owner.allVideos.get(position).getPath()).getParentFile().getName());
        Intent playerIntent = new Intent(owner.getAppContext(), VideoPlayerActivity.class);
        Bundle videoData = new Bundle();
        videoData.putInt("video_index", position);
        // The whole list is put in the Bundle as a Serializable next to the index, and the Bundle
        // travels under the video_info extra, so the receiving activity has to read video_index
        // and raw_video_list from that Bundle.
        videoData.putSerializable("raw_video_list", owner.allVideos);
        playerIntent.putExtra("video_info", videoData);
        owner.launchIntent(playerIntent);
        // The last-played shortcut is shown as soon as the player is launched.
        owner.getHostActivity().videoNavigator.setLastPlayedVisible(true);
    }

    /**
     * position indexes allVideos; selectedVideos keeps the VideoItem objects themselves, so removal
     * relies on object equality.
     */
    public void toggleSelection(int position, boolean checked) {
        if (checked) {
            owner.selectedVideos.add(owner.allVideos.get(position));
        } else {
            owner.selectedVideos.remove(owner.allVideos.get(position));
        }

        // singleSelection is true only while exactly one item is selected, and shareVideos and
        // deleteVideos branch on it.
        if (owner.selectedVideos.size() > 0) {
            owner.singleSelection = owner.selectedVideos.size() == 1;
        } else {
            owner.singleSelection = false;
            // An empty selection leaves selection mode: counter reset, action bar shown, the
            // selection menu and bottom bar hidden.
            VideoListAdapter.selectedCount = 0;
            owner.getHostActivity().toolbar.setVisibility(View.VISIBLE);
            owner.adapter.notifyDataSetChanged();
            owner.getHostActivity().videoNavigator.hideSelectionMenu();
            owner.getHostActivity().bottomBar.setVisibility(View.GONE);
        }
    }

    /** Ends selection mode: nothing selected, rows redrawn, menu and bottom bar reset. */
    public void clearSelection() {
        // Ending selection sets the favorite flag to false on every entry in allVideos before the
        // selection list is emptied.
        for (VideoFolder.VideoItem video : owner.allVideos) {
            video.setFavorite(false);
        }
        owner.selectedVideos.clear();
        owner.singleSelection = false;
        VideoListAdapter.selectedCount = 0;
        owner.adapter.notifyDataSetChanged();
        owner.getHostActivity().videoNavigator.hideSelectionMenu();
        owner.getHostActivity().bottomBar.setVisibility(View.GONE);
    }

    /** Sorts the list and stores the chosen order: 0 by name, 1 by date, 2 by size. */
    public void sortVideos(RadioButton rdSortByName, RadioButton rdSortBySize, RadioButton rdSortByDate) {
        // The buttons are checked in the order name, date, size, and name order is also the
        // fallback when none is checked. The name and fallback branches reach the write of 0 at
        // the end, while date and size store 1 or 2 and return early.
        if (rdSortByName.isChecked()) {
            Collections.sort(owner.allVideos, new Comparator<VideoFolder.VideoItem>() {
                @Override
                public int compare(VideoFolder.VideoItem lhs, VideoFolder.VideoItem rhs) {
                    // String.compareTo orders by UTF-16 code units, so uppercase titles come
                    // before lowercase ones, for example "Zoo" before "apple".
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            });
        } else if (rdSortByDate.isChecked()) {
            // Newest first, by each file's last-modified time on disk.
            Collections.sort(owner.allVideos, new ModifiedDateComparator());
            owner.prefs.put(PrefKeys.SORT_ORDER, 1);
            return;
        } else if (rdSortBySize.isChecked()) {
            Collections.sort(owner.allVideos, new Comparator<VideoFolder.VideoItem>() {
                @Override
                public int compare(VideoFolder.VideoItem lhs, VideoFolder.VideoItem rhs) {
                    // Largest file first: the longer file returns -1 and sorts earlier, so 20 MB
                    // before 5 MB. If either file is missing, the pair compares as equal and keeps
                    // its relative order, since Collections.sort is stable.
                    File lhsFile = new File(lhs.getPath());
                    File rhsFile = new File(rhs.getPath());
                    if (lhsFile.exists() && rhsFile.exists()) {
                        if (lhsFile.length() > rhsFile.length()) {
                            return -1;
                        }
                        if (lhsFile.length() < rhsFile.length()) {
                            return 1;
                        }
                    }
                    return 0;
                }
            });
            owner.prefs.put(PrefKeys.SORT_ORDER, 2);
            return;
        } else {
            Collections.sort(owner.allVideos, new Comparator<VideoFolder.VideoItem>() {
                @Override
                public int compare(VideoFolder.VideoItem lhs, VideoFolder.VideoItem rhs) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            });
        }
        owner.prefs.put(PrefKeys.SORT_ORDER, 0);
    }

    /** Recursively delete a file or directory, then re-scan the path. */
    public void deleteRecursively(File fileOrDirectory) {
        // Children are handled depth first, each one rescanned after its own recursion; the
        // emptied directory is then deleted like a file.
        if (fileOrDirectory.isDirectory()) {
            for (File file : fileOrDirectory.listFiles()) {
                deleteRecursively(file);
                scanFile(file.getAbsolutePath());
            }
        }
        // The scan for this path is sent whatever delete() returned.
        fileOrDirectory.delete();
        scanFile(fileOrDirectory.getAbsolutePath());
    }

    public void shareVideos() {
        if (owner.singleSelection) {
            ArrayList<Uri> uris = new ArrayList<>();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = Uri.parse("file://" + owner.selectedVideos.get(0).getPath());
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, owner.getStringRes(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, owner.getStringRes(R.string.let_me_recommand) + "\n\n" + owner.getStringRes(R.string.applink));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the user pick the receiving app and is titled with the share_with
            // string.
            owner.launchIntent(Intent.createChooser(shareIntent, owner.getStringRes(R.string.share_with)));
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Each selected path becomes one URI, in selection order.
            for (int i = 0; i < owner.selectedVideos.size(); i++) {
                uris.add(Uri.parse("file://" + owner.selectedVideos.get(i).getPath()));
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, owner.getStringRes(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, owner.getStringRes(R.string.let_me_recommand) + "\n\n" + owner.getStringRes(R.string.applink));
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            owner.launchIntent(Intent.createChooser(shareIntent, owner.getStringRes(R.string.share_with)));
        }
    }

    public void deleteVideos() {
        // Exactly one selected video takes the path-matching dialog. Any other count takes the
        // dialog that removes items by object.
        if (owner.singleSelection) {
            showDeleteFromAllDialog();
        } else {
            showDeleteSelectedDialog();
        }
    }

    /**
     * Works on the first selected video, and the edit box starts with its current title. Input
     * that is empty or only whitespace does nothing beyond closing the dialog.
     */
    public void renameVideo() {
        AlertDialog.Builder renameBuilder = new AlertDialog.Builder(owner.getHostActivity());
        renameBuilder.setTitle(owner.getStringRes(R.string.rename_file));
        final EditText nameInput = new EditText(owner.getHostActivity());
        renameBuilder.setView(nameInput);
        nameInput.setText(owner.selectedVideos.get(0).title);
        renameBuilder.setPositiveButton(owner.getStringRes(R.string.rename_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (nameInput.getText().toString().trim().length() > 0) {
                    String targetName = nameInput.getText().toString().trim();
                    // matchedIndex is the list index of the video renamed below, the first
                    // selected one, found by its path, or 0 if no entry has it.
                    int matchedIndex = 0;
                    for (int i = 0; i < owner.allVideos.size(); i++) {
                        if (owner.allVideos.get(i).getPath().equals(owner.selectedVideos.get(0).getPath())) {
                            matchedIndex = i;
                        }
                    }
                    // The extension is the path's text from its last dot onward, for example .mp4
                    // for /sdcard/Movies/a.mp4. It is kept on the new name.
                    String extension = new File(owner.selectedVideos.get(0).path).getAbsolutePath().substring(
                            new File(owner.selectedVideos.get(0).path).getAbsolutePath().lastIndexOf("."));
                    String parentPath = new File(owner.allVideos.get(matchedIndex).getPath()).getParentFile().getAbsolutePath();
                    // For example, parent /sdcard/Movies, name holiday and extension .mp4 give
                    // /sdcard/Movies/holiday.mp4.
                    File newFile = new File(parentPath + "/" + targetName + extension);
                    File originalFile = new File(owner.selectedVideos.get(0).getPath());
                    try {
                        // renameTo returns false when the move fails, for example when the source
                        // is gone. In that case only the file_not_found toast is shown and the
                        // list is left as it was.
                        if (originalFile.renameTo(newFile)) {
                            // The old path is scanned first so its entry is dropped, then the
                            // new file is scanned so the new name gets picked up.
                            scanFile(originalFile.getAbsolutePath());
                            scanFile(newFile.getAbsolutePath());
                            // Only the matched entry gets the new path and title; the selection
                            // is then cleared through the adapter and the menu is reset.
                            owner.allVideos.get(matchedIndex).setPath(newFile.getAbsolutePath());
                            owner.allVideos.get(matchedIndex).setTitle(targetName);
                            clearSelection();
                        } else {
                            Toast.makeText(owner.getHostActivity(), owner.getStringRes(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception from the rename block is printed and swallowed, so the
                        // dialog closes with no message.
                        e.printStackTrace();
                    }
                }
            }
        });
        renameBuilder.setNegativeButton(owner.getStringRes(R.string.delete_cancel_button), null);
        renameBuilder.show();
    }

    /**
     * Orders newest first by File.lastModified, and a pair with a missing file compares as equal.
     * For example, modified times 2000 and 1000 give -1, so the file modified at 2000 sorts first.
     */
    static class ModifiedDateComparator implements Comparator<VideoFolder.VideoItem> {
        @Override
        public int compare(VideoFolder.VideoItem video1, VideoFolder.VideoItem video2) {
            File file1 = new File(video1.getPath());
            File file2 = new File(video2.getPath());
            if (!file1.exists() || !file2.exists()) {
                return 0;
            }
            if (file1.lastModified() > file2.lastModified()) {
                return -1;
            }
            return file1.lastModified() < file2.lastModified() ? 1 : 0;
        }
    }
}
