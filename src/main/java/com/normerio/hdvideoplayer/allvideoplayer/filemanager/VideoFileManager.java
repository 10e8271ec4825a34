/*
 * Runs the folder and video screens of a VideoListFragment. It wires two RecyclerViews, reloads
 * the folder list in the background, switches between the folder list and one folder's videos,
 * tracks selections and carries out delete, rename, info and share actions from dialogs. It keeps
 * almost no state of its own: it reads and writes the fragment's fields and MainActivity's static
 * folders, position and isFolderOpen, where position names the open folder. setupList creates the
 * selection lists and the folder adapter that later calls rely on, and the per-video actions index
 * folders.get(position), so showFolderVideos has to have run before them. Each change on disk is
 * followed by media-scanner broadcasts or a MediaStore delete so the system's video index follows
 * the files.
 */
package com.normerio.hdvideoplayer.allvideoplayer.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.normerio.hdvideoplayer.allvideoplayer.FormatUtils;
import com.normerio.hdvideoplayer.allvideoplayer.MainActivity;
import com.normerio.hdvideoplayer.allvideoplayer.R;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayerActivity;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoFolderAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoRecyclerAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.fragment.VideoListFragment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoFileManager {
    /**
     * The fragment whose views, adapters, selection lists and preferences every instance method
     * reads and changes; the static helpers scanFile, renameFile and deleteMediaEntry do not touch
     * it.
     */
    VideoListFragment videoFragment;

    public VideoFileManager(VideoListFragment videoFragment) {
        this.videoFragment = videoFragment;
    }

    public static void scanFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }


    /**
     * Renames a file on filesystem; on success deletes the old entry from android's media database
     * and scans the new file
     *
     * @param context      context to get access to ContentResolver
     * @param from         file to be renamed
     * @param to           target
     * @return whether the file was renamed
     */
    public static boolean renameFile(Context context, File from, File to) {
        // renameTo reports failure only through its return value. On false, the media entry is
        // left as it was, no scan is sent and the caller is told through the result.
        if (from.renameTo(to)) {
            // The old path's row is removed before the new path is scanned, so the index does not
            // keep an entry for a path that no longer holds the file.
            deleteMediaEntry(context, from);
            scanFile(context, to);
            return true;
        }
        return false;
    }

    /**
     * Same scan broadcast as scanFile, but sent through the fragment's activity, so it can only be
     * used while the fragment is attached; deleteRecursively and the delete dialogs call it on
     * each path they remove.
     */
    private void scanPath(String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        videoFragment.getActivity().sendBroadcast(scanFileIntent);
    }

    private static void deleteMediaEntry(Context context, File file) {
        // Deletes the external video table rows whose _data column equals the file's absolute
        // path. The path is bound to the ? placeholder rather than pasted into the selection, so
        // quotes in a file name cannot break the query. Only video rows are affected.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getAbsolutePath()});
    }

    /**
     * Prepares both lists for a fresh screen: empties the selections, gives each RecyclerView a
     * vertical LinearLayoutManager, attaches a folder adapter, then either loads the folders or
     * asks for storage access. The selection, info and delete methods expect the lists created
     * here.
     */
    public void setupList() {
        // Fresh lists replace any from an earlier setup, so code still holding the old list
        // objects no longer sees the fragment's selections.
        videoFragment.selectedVideos = new ArrayList<>();
        videoFragment.selectedFolders = new ArrayList<>();
        videoFragment.selectedFolders.clear();
        videoFragment.selectedVideos.clear();
        // setHasFixedSize tells each RecyclerView that adapter changes do not change its own size,
        // so item updates need not trigger a relayout of the view itself.
        videoFragment.recyclerView.setHasFixedSize(true);
        videoFragment.videoRecyclerView.setHasFixedSize(true);
        videoFragment.recyclerView.setLayoutManager(new LinearLayoutManager(videoFragment.context));
        videoFragment.videoRecyclerView.removeAllViews();
        // In this method only the video list gets a divider between rows; the folder list gets
        // none.
        videoFragment.videoRecyclerView.addItemDecoration(
                new DividerItemDecoration(videoFragment.getContext(), DividerItemDecoration.VERTICAL)
        );
        videoFragment.videoRecyclerView.setLayoutManager(new LinearLayoutManager(videoFragment.context));
        // The adapter is built over MainActivity.folders; wherever this class changes that list,
        // it follows up with notifyDataSetChanged on this adapter.
        videoFragment.folderAdapter = new VideoFolderAdapter(this, videoFragment, videoFragment.context, MainActivity.folders);
        videoFragment.recyclerView.setAdapter(videoFragment.folderAdapter);
        // With storage permission granted, the folders load at once. Otherwise nothing loads here,
        // and the dialog below leads either to closing the activity or to a permission request
        // whose answer goes to the fragment.
        if (FormatUtils.hasStoragePermission(videoFragment.context)) {
            reloadFolders();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(videoFragment.context);
            View dialogView = LayoutInflater.from(videoFragment.context).inflate(R.layout.permision_layout, null);
            TextView tvexitPermission = dialogView.findViewById(R.id.tvExitprm);
            TextView tvPermission = dialogView.findViewById(R.id.tvgrantpermisson);
            // Not cancelable, so back presses and taps outside do not dismiss it; the user has to
            // choose exit or grant.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(dialogView);
            AlertDialog permissionDialog = dialogBuilder.create();
            // Clears the window's own background, so only the inflated layout's drawing shows
            // around the dialog.
            permissionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            tvexitPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.dismiss();

                    videoFragment.mainActivity.closeActivity();
                }
            });
            tvPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.dismiss();

                    // The fragment receives the permission result under REQUEST_STORAGE.
                    FormatUtils.requestStoragePermission(videoFragment, VideoListFragment.REQUEST_STORAGE);

                }
            });

            permissionDialog.show();
        }
    }

    /**
     * Swaps the folder list for the video list of folder pos and records pos in
     * MainActivity.position, with isFolderOpen set to true. Every later per-video action reads
     * folders.get(position). Example: tapping the third folder passes 2, and toggleVideoSelection
     * then indexes folders.get(2).getVideos(). A new adapter is built on each call.
     */
    public void showFolderVideos(int pos) {
        videoFragment.recyclerView.setVisibility(View.GONE);
        videoFragment.videoRecyclerView.setVisibility(View.VISIBLE);
        videoFragment.videoAdapter = new VideoRecyclerAdapter(videoFragment, videoFragment.context,
                MainActivity.folders.get(pos).getVideos());

        videoFragment.videoRecyclerView.setAdapter(videoFragment.videoAdapter);
        MainActivity.isFolderOpen = true;
        MainActivity.position = pos;
    }

    /**
     * Adds or removes the folder at position in selectedFolders and shows the count in the
     * toolbar. ArrayList.remove drops only the first equal entry, so a folder added twice stays
     * selected once. Example: with 7 folders and 2 selected, the title reads "2/7"; with 0
     * selected, it returns to the app name.
     */
    public void toggleFolderSelection(int position, boolean isSelected) {
        if (isSelected) {
            videoFragment.selectedFolders.add(MainActivity.folders.get(position));
        } else {
            videoFragment.selectedFolders.remove(MainActivity.folders.get(position));
        }
        if (videoFragment.selectedFolders.size() > 0) {
            videoFragment.mainActivity.setToolbarTitle(videoFragment.selectedFolders.size() + "/" + MainActivity.folders.size(), false);
        } else {
            videoFragment.mainActivity.setToolbarTitle(videoFragment.getString(R.string.app_name), false);
        }
    }

    // Deletes the files below a directory (the directories themselves stay) and rescans every path
    public void deleteRecursively(File file) {
        // Children are handled depth first, each one emptied before its own path is scanned. The
        // starting path is scanned at the end as well, so the media scanner hears about every path
        // visited. A file that File.delete cannot remove stays on disk and is still scanned.
        if (file.isDirectory()) for (File child : file.listFiles()) {
            deleteRecursively(child);
            scanPath(child.getAbsolutePath());
        }
        else file.delete();
        scanPath(file.getAbsolutePath());


    }

    /**
     * The annotation silences the lint warning about an anonymous AsyncTask holding this instance.
     * synchronized covers only reading openDir and starting the task: the method returns right
     * after execute, and the scan itself runs later on AsyncTask's worker.
     */
    @SuppressLint("StaticFieldLeak")
    public synchronized void reloadFolders() {
        // The rescan rebuilds and re-sorts MainActivity.folders, so the open folder is found again
        // by its directory.
        final String openDir = MainActivity.isFolderOpen && MainActivity.position < MainActivity.folders.size()
                ? MainActivity.folders.get(MainActivity.position).getName() : null;
        // doInBackground runs off the main thread. onPostExecute runs on the main thread after it,
        // and that is the only step here that touches views.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // All folder scanning happens here, away from the UI thread; the post step then
                // shows whatever MainActivity.folders holds once this returns.
                videoFragment.mainActivity.videoNavigator.scanMedia(videoFragment.getActivity());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Errors from the list refresh are printed and do not stop the last-played check
                // below.
                if (videoFragment.folderAdapter != null) {
                    try {
                        // The whole adapter is refreshed, because the scan can add, drop or
                        // reorder folders.
                        videoFragment.folderAdapter.notifyDataSetChanged();
                        if (MainActivity.isFolderOpen) {
                            // The last folder whose getName equals openDir wins. Example: the open
                            // folder sat at index 3 and after the rescan sits at index 1, so
                            // position becomes 1. If nothing matches, because the folder is gone
                            // or openDir is null, position keeps its old value and that index is
                            // reopened. An index past the end throws and lands in the catch below.
                            for (int i = 0; i < MainActivity.folders.size(); i++) {
                                if (MainActivity.folders.get(i).getName().equals(openDir)) MainActivity.position = i;
                            }
                            showFolderVideos(MainActivity.position);
                            // With a folder open, the title is the folder's path field and the
                            // second argument is true, as in every setToolbarTitle call this class
                            // makes with a folder open; calls made at the folder list pass false.
                            videoFragment.mainActivity.setToolbarTitle(MainActivity.folders.get(MainActivity.position).path, true);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
                videoFragment.prefs.getString(PrefKeys.LAST_STATE, "");
                // LAST_FOLDER_NAME holds the path field stored by playVideo, and LAST_VIDEO_TITLE
                // holds a title; each defaults to an empty string when never saved.
                String folderName = videoFragment.prefs.getString(PrefKeys.LAST_FOLDER_NAME, "");
                String videoName = videoFragment.prefs.getString(PrefKeys.LAST_VIDEO_TITLE, "");
                boolean hasVideo = false;
                // An exception anywhere in this block skips both invalidateOptionsMenu and the button
                // change, so the button keeps whatever visibility it had before.
                try {
                    // Only folders whose getPath equals the stored folder value are searched, for
                    // a video with the stored title. break ends only the inner loop, so the outer
                    // scan still visits every folder. Example: stored "Movies" and "clip" make the
                    // button visible only if a folder with that path still holds a video titled
                    // "clip".
                    for (int i = 0; i < MainActivity.folders.size(); i++) {
                        if (MainActivity.folders.get(i).getPath().equals(folderName)) {
                            for (int j = 0; j < MainActivity.folders.get(i).getVideos().size(); j++) {
                                if (MainActivity.folders.get(i).getVideos().get(j).getTitle().equals(videoName)) {
                                    hasVideo = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Rebuilds the activity's options menu so its items reflect the refreshed
                    // list.
                    videoFragment.mainActivity.invalidateOptionsMenu();
                    if (hasVideo) {
                        videoFragment.mainActivity.lastPlayedButton.setVisibility(View.VISIBLE);
                    } else {
                        videoFragment.mainActivity.lastPlayedButton.setVisibility(View.GONE);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Opens VideoPlayerActivity on video pos of the open folder, handing over the folder's whole
     * video list plus the index rather than a single file. It then marks the last-played entry
     * visible. MainActivity.position must already name the open folder.
     */
    public void playVideo(int pos) {
        // Stores the open folder's getPath, the same value reloadFolders later compares
        // with LAST_FOLDER_NAME.
        videoFragment.prefs.putString(PrefKeys.LAST_FOLDER_NAME, MainActivity.folders.get(MainActivity.position).getPath());
        Intent intent = new Intent(videoFragment.context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        // The index and the list travel inside a nested Bundle under "video_info", not as
        // top-level extras of the intent.
        bundle.putInt("video_index", pos);
        bundle.putSerializable("raw_video_list", MainActivity.folders.get(MainActivity.position).getVideos());
        intent.putExtra("video_info", bundle);
        videoFragment.startActivity(intent);
        // The entry is made visible right away, without waiting for reloadFolders to check the
        // stored values again.
        videoFragment.mainActivity.videoNavigator.setLastPlayedVisible(true);

    }

    /**
     * The same add-or-remove as toggleFolderSelection, applied to video index of the open folder.
     * Example: 3 of 10 videos selected gives "3/10"; back at 0 selected, the title returns to the
     * folder's path field.
     */
    public void toggleVideoSelection(int index, boolean isChecked) {
        if (isChecked) videoFragment.selectedVideos.add(MainActivity.folders.get(MainActivity.position).getVideos().get(index));
        else
            videoFragment.selectedVideos.remove(MainActivity.folders.get(MainActivity.position).getVideos().get(index));
        if (videoFragment.selectedVideos.size() > 0) {
            videoFragment.mainActivity.setToolbarTitle(videoFragment.selectedVideos.size() + "/" + MainActivity.folders.get(MainActivity.position).getVideos().size(), true);
        } else {
            videoFragment.mainActivity.setToolbarTitle(MainActivity.folders.get(MainActivity.position).path, true);
        }
    }

    /**
     * Ends video selection: resets the title and selection mode, clears selectedVideos, calls
     * setFavorite(false) on every video of the open folder, zeroes the adapter's shared selected
     * count and redraws both lists. videoAdapter must already exist, so showFolderVideos has to
     * have run. renameVideo calls this after a rename.
     */
    public void clearSelection() {
        videoFragment.mainActivity.setToolbarTitle(MainActivity.folders.get(MainActivity.position).path, true);
        MainActivity.isSelectionMode = false;
        videoFragment.selectedVideos.clear();
        for (int i = 0; i < MainActivity.folders.get(MainActivity.position).getVideos().size(); i++) {
            MainActivity.folders.get(MainActivity.position).getVideos().get(i).setFavorite(false);
        }
        VideoRecyclerAdapter.Companion.setSelectedCount(0);
        videoFragment.videoAdapter.notifyDataSetChanged();
        videoFragment.folderAdapter.notifyDataSetChanged();


    }

    /**
     * Shows a non-cancelable dialog that offers either the app's page in system settings or
     * leaving the activity; back presses and outside taps do not close it.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(videoFragment.getActivity());
        alertBuilder.setTitle(videoFragment.getResources().getString(R.string.prm_dialog_title));
        alertBuilder.setMessage(videoFragment.getResources().getString(R.string.prm_dialog_message));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(videoFragment.getResources().getString(R.string.setting_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set to 1 before leaving for the settings screen, whose result comes back to the
                // fragment under REQUEST_SETTINGS.
                videoFragment.permissionRequested = 1;
                // The package: URI points the settings screen at this app's own details page,
                // where the permission can be granted by hand.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + videoFragment.getActivity().getPackageName()));
                i.addCategory(Intent.CATEGORY_DEFAULT);
                videoFragment.startActivityForResult(i, VideoListFragment.REQUEST_SETTINGS);
                dialog.dismiss();

            }
        });
        alertBuilder.setNegativeButton(videoFragment.getResources().getString(R.string.exit_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                videoFragment.getActivity().finish();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Builds the details dialog for the selected folders. Exactly one selection shows the
     * per-folder rows; any other count, including zero, hides them and shows totals. getPath fills
     * the directory-name row, while name fills the location row and is also opened as a File for
     * its date, so name is used as the folder's path on disk.
     */
    public void showFolderInfo() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(videoFragment.getActivity());
        View detailsView = LayoutInflater.from(videoFragment.getActivity()).inflate(R.layout.dialog_info, null);
        AlertDialog infoDialog = alertBuilder.create();
        infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout llLocationLabel = detailsView.findViewById(R.id.llLocationLabel);
        LinearLayout llDateAdded = detailsView.findViewById(R.id.llDateAdded);
        LinearLayout llContains = detailsView.findViewById(R.id.llContains);
        LinearLayout llTotalSize = detailsView.findViewById(R.id.llTotalSize);
        LinearLayout llDirName = detailsView.findViewById(R.id.llDirName);
        TextView tvLocationValue = detailsView.findViewById(R.id.tvLocationValue);
        TextView tvDateValue = detailsView.findViewById(R.id.tvDateValue);
        TextView tvContailsValue = detailsView.findViewById(R.id.tvContailsValue);
        TextView tvTotalSizeValue = detailsView.findViewById(R.id.tvTotalSizeValue);
        TextView tvDirValue = detailsView.findViewById(R.id.tvDirNameValue);
        int size = videoFragment.selectedFolders.size();
        long totalSize = 0;
        if (size == 1) {
            llLocationLabel.setVisibility(View.VISIBLE);
            llLocationLabel.setVisibility(View.VISIBLE);
            llDateAdded.setVisibility(View.VISIBLE);
            tvDirValue.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), videoFragment.selectedFolders.get(0).getPath()));
            tvLocationValue.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), videoFragment.selectedFolders.get(0).name));
            // File.lastModified returns 0 when the path does not exist, so a missing directory
            // shows the epoch in the date row.
            Date date = new Date(new File(videoFragment.selectedFolders.get(0).name).lastModified());
            // The pattern comes from the date_format string resource and is applied in the default
            // locale.
            DateFormat df = new SimpleDateFormat(videoFragment.getString(R.string.date_format));
            String dateText = df.format(date);
            tvDateValue.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), dateText));
            tvContailsValue.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), videoFragment.selectedFolders.get(0).videos.size() + " - Video"));
            // totalSize is the sum of each video's getModified value, which is passed to
            // FormatUtils.formatSize at the end.
            for (int j = 0; j < videoFragment.selectedFolders.get(0).getVideos().size(); j++) {
                totalSize += videoFragment.selectedFolders.get(0).getVideos().get(j).getModified();
            }
        } else {
            llDirName.setVisibility(View.GONE);
            llLocationLabel.setVisibility(View.GONE);
            llDateAdded.setVisibility(View.GONE);
            int videoCount = 0;
            // Example: two selected folders with 3 and 5 videos give "8 - Video". With none
            // selected, the count and totalSize both stay 0.
            for (int i = 0; i < videoFragment.selectedFolders.size(); i++) {
                videoCount += videoFragment.selectedFolders.get(i).getVideos().size();
            }
            tvContailsValue.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), videoCount + " - Video"));
            for (int i = 0; i < videoFragment.selectedFolders.size(); i++) {
                for (int j = 0; j < videoFragment.selectedFolders.get(i).getVideos().size(); j++) {
                    totalSize += videoFragment.selectedFolders.get(i).getVideos().get(j).getModified();
                }
            }
        }
        tvTotalSizeValue.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), FormatUtils.formatSize(totalSize)));
        alertBuilder.setView(detailsView);
        // The listener is empty; pressing an AlertDialog button still closes the dialog, so this
        // acts as a plain OK.
        alertBuilder.setPositiveButton(videoFragment.getString(R.string.rename_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertBuilder.show();
    }

    /**
     * Follows the pattern of showFolderInfo for the selected videos: one selection fills the
     * per-video rows, and any other count shows only the number of videos and a summed total.
     */
    public void showVideoInfo() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(videoFragment.getActivity());
        View detailsView = LayoutInflater.from(videoFragment.getActivity()).inflate(R.layout.rawvideoinfo_, null);
        AlertDialog infoDialog = alertBuilder.create();
        infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout llVideoName = detailsView.findViewById(R.id.llVideoName);
        LinearLayout llVideoLocation = detailsView.findViewById(R.id.llVideoLocation);
        LinearLayout llVideoDate = detailsView.findViewById(R.id.llVideoDate);
        LinearLayout llVideoDimens = detailsView.findViewById(R.id.llVideoResolution);
        LinearLayout llVideoDuration = detailsView.findViewById(R.id.llVideoDuration);
        LinearLayout llVideoContains = detailsView.findViewById(R.id.llVideoContains);
        LinearLayout llVideoSize = detailsView.findViewById(R.id.llVideoSize);
        TextView tvVideoName = detailsView.findViewById(R.id.tvVideoNameTextView);
        TextView tvVideoLocation = detailsView.findViewById(R.id.tvVideoLocation);
        TextView tvVideoDate = detailsView.findViewById(R.id.tvVideoDate);
        TextView tvVideoDimens = detailsView.findViewById(R.id.tvVideoResolution);
        TextView tvVideoDuration = detailsView.findViewById(R.id.tvVideoDurationTextView);
        TextView tvVideoSize = detailsView.findViewById(R.id.tvVideoSize);
        TextView tvVideoContains = detailsView.findViewById(R.id.tvVideoContains);
        int size = videoFragment.selectedVideos.size();
        long totalSize = 0;
        if (size == 1) {
            llVideoName.setVisibility(View.VISIBLE);
            llVideoLocation.setVisibility(View.VISIBLE);
            llVideoDate.setVisibility(View.VISIBLE);
            llVideoDimens.setVisibility(View.VISIBLE);
            llVideoDuration.setVisibility(View.VISIBLE);
            llVideoContains.setVisibility(View.GONE);
            llVideoSize.setVisibility(View.VISIBLE);
            tvVideoName.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), videoFragment.selectedVideos.get(0).getTitle()));
            // The location row shows the parent directory of the video's file, not the file
            // itself.
            String location = new File(videoFragment.selectedVideos.get(0).getPath()).getParentFile().getAbsolutePath();
            tvVideoLocation.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), location));
            // The date, resolution and duration rows take getFolderName, getThumbnail and getSize,
            // in that order, so changing what those getters return changes what these rows
            // display.
            tvVideoDate.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), videoFragment.selectedVideos.get(0).getFolderName()));
            tvVideoDimens.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), videoFragment.selectedVideos.get(0).getThumbnail()));
            tvVideoDuration.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), videoFragment.selectedVideos.get(0).getSize()));
            // The size row is measured from the file on disk through FormatUtils.formatFileSize,
            // not taken from the stored video fields.
            tvVideoSize.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), FormatUtils.formatFileSize(new File(videoFragment.selectedVideos.get(0).getPath()))));
        } else {
            llVideoName.setVisibility(View.GONE);
            llVideoLocation.setVisibility(View.GONE);
            llVideoDate.setVisibility(View.GONE);
            llVideoDimens.setVisibility(View.GONE);
            llVideoDuration.setVisibility(View.GONE);
            llVideoContains.setVisibility(View.VISIBLE);
            llVideoSize.setVisibility(View.VISIBLE);
            // As in showFolderInfo, totalSize sums getModified over the selection and is formatted
            // by formatSize.
            for (int i = 0; i < videoFragment.selectedVideos.size(); i++) {
                totalSize += videoFragment.selectedVideos.get(i).getModified();
            }
            tvVideoContains.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), videoFragment.selectedVideos.size() + " - Video"));
            tvVideoSize.setText(FormatUtils.formatWithTemplate(videoFragment.getActivity(), FormatUtils.formatSize(totalSize)));
        }
        alertBuilder.setView(detailsView);
        alertBuilder.setPositiveButton(videoFragment.getString(R.string.rename_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertBuilder.show();
    }

    /**
     * After confirmation, removes every selected folder from MainActivity.folders and deletes the
     * files below its directory. playbackReset records whether any of them is the folder stored as
     * LAST_FOLDER_NAME; if so, the last-played entry is turned off afterwards. Cancel has a null
     * listener and only dismisses the dialog.
     */
    public void confirmDeleteFolder() {
        // Reset as soon as the dialog opens, as confirmDeleteVideos does.
        videoFragment.playbackReset = 0;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(videoFragment.getActivity());
        alertBuilder.setTitle(videoFragment.getString(R.string.delete));
        alertBuilder.setMessage(R.string.delete_folder_message);
        alertBuilder.setNegativeButton(videoFragment.getString(R.string.delete_cancel_button), null);
        alertBuilder.setPositiveButton(videoFragment.getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < videoFragment.selectedFolders.size(); i++) {
                    // The comparison uses the path field, the same value playVideo stores, so
                    // deleting the last played video's folder sets playbackReset to 1.
                    if (videoFragment.selectedFolders.get(i).getPath().equals(videoFragment.prefs.getString(PrefKeys.LAST_FOLDER_NAME, ""))) {
                        videoFragment.playbackReset = 1;
                    }
                    MainActivity.folders.remove(videoFragment.selectedFolders.get(i));
                    // The directory on disk comes from name, not path. Per deleteRecursively, only
                    // files go and its subdirectories remain.
                    deleteRecursively(new File(videoFragment.selectedFolders.get(i).name));
                    scanPath(new File(videoFragment.selectedFolders.get(i).name).getAbsolutePath());
                }
                // The folder adapter's shared counter is reset together with selectedFolders, so
                // the next selection starts from zero.
                VideoFolderAdapter.counter.setCount(0);
                videoFragment.selectedFolders.clear();
                videoFragment.mainActivity.setToolbarTitle(videoFragment.getString(R.string.app_name), false);
                videoFragment.mainActivity.fragmentContainer.setVisibility(View.VISIBLE);
                videoFragment.folderAdapter.notifyDataSetChanged();
                videoFragment.mainActivity.bottomBar.setVisibility(View.GONE);
                videoFragment.mainActivity.videoNavigator.hideSelectionMenu();
                if (videoFragment.playbackReset == 1)
                    videoFragment.mainActivity.videoNavigator.setLastPlayedVisible(false);
            }
        });
        alertBuilder.show();
    }

    /**
     * After confirmation, deletes the selected videos of the open folder and removes them from its
     * list. If the folder ends up empty, the folder is removed too and the view returns to the
     * folder list. playbackReset works as in confirmDeleteFolder, but matches the video title
     * against LAST_VIDEO_TITLE.
     */
    public void confirmDeleteVideos() {
        videoFragment.playbackReset = 0;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(videoFragment.getActivity());
        alertBuilder.setTitle(videoFragment.getString(R.string.delete));
        alertBuilder.setMessage(videoFragment.getString(R.string.delete_file_message));
        alertBuilder.setNegativeButton(videoFragment.getString(R.string.delete_cancel_button), null);
        alertBuilder.setPositiveButton(videoFragment.getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < MainActivity.folders.get(MainActivity.position).getVideos().size(); i++) {
                    // Every video visited, selected or not, gets setFavorite(false) before the
                    // match test.
                    MainActivity.folders.get(MainActivity.position).getVideos().get(i).setFavorite(false);
                    // Matching is by path, so only the selected videos are deleted and removed
                    // from the list, even where another video has the same title.
                    for (int m = 0; m < videoFragment.selectedVideos.size(); m++) {
                        if (MainActivity.folders.get(MainActivity.position).getVideos().get(i).path.equals(videoFragment.selectedVideos.get(m).path)) {
                            // The check is by title, so deleting a video whose title equals the
                            // stored one turns off the last-played entry, even when the last
                            // played video was a same-titled one in another folder.
                            if (MainActivity.folders.get(MainActivity.position).getVideos().get(i).getTitle().equals(videoFragment.prefs.getString(PrefKeys.LAST_VIDEO_TITLE, ""))) {
                                videoFragment.playbackReset = 1;
                            }
                            deleteRecursively(new File(videoFragment.selectedVideos.get(m).getPath()));
                            // These scans read the path from the entry at index i, so they have to
                            // come before that entry is removed below.
                            MediaScannerConnection.scanFile(videoFragment.getActivity(), new String[]{MainActivity.folders.get(MainActivity.position).getVideos().get(i).getPath()}, new String[]{"video/*"}, null
                            );
                            scanPath(new File(videoFragment.selectedVideos.get(m).getPath()).getAbsolutePath());
                            // Trace: with videos [A, B, C] and A and B selected, A is removed at i
                            // = 0; i drops to -1 and the loop brings it back to 0, where B now
                            // sits and is removed the same way. C then moves to index 0, is not
                            // matched, and the loop ends.
                            MainActivity.folders.get(MainActivity.position).getVideos().remove(i);
                            // the next video moved to index i, check it again
                            i--;
                            break;
                        }
                    }
                }
                videoFragment.mainActivity.fragmentContainer.setVisibility(View.VISIBLE);
                videoFragment.selectedVideos.clear();
                MainActivity.currentIndex = 0;
                VideoRecyclerAdapter.Companion.setSelectedCount(0);
                videoFragment.videoAdapter.notifyDataSetChanged();
                videoFragment.folderAdapter.notifyDataSetChanged();
                videoFragment.mainActivity.bottomBar.setVisibility(View.GONE);
                videoFragment.mainActivity.videoNavigator.hideSelectionMenu();
                // When the last video of the folder is gone, the emptied folder leaves the list, the
                // view returns to the folder list and the toolbar to the app name.
                if (MainActivity.folders.get(MainActivity.position).getVideos().size() > 0) {
                    videoFragment.videoRecyclerView.setVisibility(View.VISIBLE);
                    videoFragment.mainActivity.setToolbarTitle(MainActivity.folders.get(MainActivity.position).path, true);
                } else {
                    // After this removal, MainActivity.position still holds the old index. Setting
                    // isFolderOpen to false keeps reloadFolders from trying to reopen it.
                    MainActivity.folders.remove(MainActivity.position);
                    MainActivity.isFolderOpen = false;
                    videoFragment.folderAdapter.notifyDataSetChanged();
                    videoFragment.videoRecyclerView.setVisibility(View.GONE);
                    videoFragment.recyclerView.setVisibility(View.VISIBLE);
                    videoFragment.mainActivity.setToolbarTitle(videoFragment.getString(R.string.app_name), false);
                }
                if (videoFragment.playbackReset == 1)
                    videoFragment.mainActivity.videoNavigator.setLastPlayedVisible(false);
            }
        });
        alertBuilder.show();
    }

    /**
     * Renames a selected video of the open folder to the typed name, keeping its extension. The
     * entry is updated only when the file rename succeeded. Blank or whitespace-only input does
     * nothing.
     */
    public void renameVideo() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(videoFragment.getActivity());
        alertBuilder.setTitle(R.string.rename_file);
        final EditText input = new EditText(videoFragment.getActivity());
        alertBuilder.setView(input);
        input.setText(videoFragment.selectedVideos.get(0).title);
        alertBuilder.setPositiveButton(videoFragment.getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText().toString().trim().length() > 0) {
                    for (int i = 0; i < MainActivity.folders.get(MainActivity.position).getVideos().size(); i++) {
                        for (int j = 0; j < videoFragment.selectedVideos.size(); j++) {
                            if (MainActivity.folders.get(MainActivity.position).getVideos().get(i).path.equals(videoFragment.selectedVideos.get(j).path)) {
                                // ext keeps everything from the last dot of the absolute path, dot
                                // included: for "/sdcard/Movies/clip.mp4" it is ".mp4".
                                String ext = new File(videoFragment.selectedVideos.get(j).path).getAbsolutePath().substring(new File(videoFragment.selectedVideos.get(j).path).getAbsolutePath().lastIndexOf("."));
                                // The new file stays in the same directory: typing "holiday" turns
                                // that example into "/sdcard/Movies/holiday.mp4". The typed text
                                // is trimmed but otherwise used as given.
                                String newPath = new File(MainActivity.folders.get(MainActivity.position).getVideos().get(i).getPath()).getParentFile().getAbsolutePath() + "/" + input.getText().toString().trim() + ext;
                                File to = new File(newPath);
                                File from = new File(videoFragment.selectedVideos.get(j).getPath());
                                // The entry takes the new path and title only once the file
                                // has them.
                                boolean renamed = renameFile(videoFragment.mainActivity, from, to);
                                // The old path is scanned whether or not the rename worked, so the
                                // index catches up with whatever is now on disk there.
                                MediaScannerConnection.scanFile(
                                        videoFragment.mainActivity,
                                        new String[]{from.getPath()},
                                        new String[]{"video/*"},
                                        null
                                );
                                if (renamed) {
                                    MainActivity.folders.get(MainActivity.position).getVideos().get(i).setPath(to.getAbsolutePath());
                                    MainActivity.folders.get(MainActivity.position).getVideos().get(i).setTitle(input.getText().toString().trim());
                                }
                                MainActivity.folders.get(MainActivity.position).getVideos().get(i).setFavorite(false);
                                MainActivity.folders.get(MainActivity.position).getVideos().get(i).setFavorite(false);
                                videoFragment.mainActivity.videoNavigator.hideSelectionMenu();
                                // clearSelection empties selectedVideos, so after the first match
                                // the inner loop has nothing left to test. No further file is
                                // renamed, even when several videos were selected.
                                clearSelection();
                                VideoRecyclerAdapter.Companion.setSelectedCount(0);
                                videoFragment.videoAdapter.notifyItemChanged(i);
                                videoFragment.mainActivity.bottomBar.setVisibility(View.GONE);
                                videoFragment.mainActivity.videoNavigator.hideSelectionMenu();
                                // Leaves only the inner loop, so each video in the folder is
                                // matched against at most one selected video.
                                break;
                            }
                        }
                    }
                }
            }
        });
        alertBuilder.setNegativeButton("cancel", null);
        alertBuilder.show();
    }

    public void renameFolder() {
        // No dialog appears until mainActivity.singleSelection is true.
        if (videoFragment.mainActivity.singleSelection) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(videoFragment.getActivity());
            final EditText input = new EditText(videoFragment.getActivity());
            alertBuilder.setView(input);
            alertBuilder.setTitle(videoFragment.getString(R.string.rename_folder_title));
            alertBuilder.setNegativeButton(videoFragment.getString(R.string.delete_cancel_button), null);
            // The field starts with the folder's path field, the same value showFolderInfo puts in
            // its directory-name row.
            input.setText(videoFragment.selectedFolders.get(0).path);
            alertBuilder.setPositiveButton(videoFragment.getString(R.string.delete_ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (input.getText().toString().trim().length() > 0) {
                        // Every pass compares against selectedFolders.get(0), and selectedFolders
                        // is cleared after the first match, so at most one folder is renamed per
                        // confirm.
                        for (int i = 0; i < videoFragment.selectedFolders.size(); i++) {
                            for (int j = 0; j < MainActivity.folders.size(); j++) {
                                if (MainActivity.folders.get(j).getName().equals(videoFragment.selectedFolders.get(0).getName())) {
                                    // getName holds the directory's path. Example: for
                                    // "/sdcard/Movies" and input "Clips", the target is
                                    // "/sdcard/Clips", a sibling of the old directory.
                                    File from = new File(MainActivity.folders.get(j).getName());
                                    File to = new File(from.getParent() + File.separator + input.getText().toString().trim());
                                    // The folder takes the new name and directory only once the
                                    // directory has them.
                                    boolean renamed = renameFile(videoFragment.mainActivity, from, to);
                                    if (renamed) {
                                        // On success, path gets the typed name and name gets the
                                        // new absolute directory path, matching how showFolderInfo
                                        // and confirmDeleteFolder read these two fields.
                                        MainActivity.folders.get(j).setPath(input.getText().toString().trim());
                                        MainActivity.folders.get(j).setName(to.getAbsolutePath());
                                    }
                                    MediaScannerConnection.scanFile(
                                            videoFragment.mainActivity,
                                            new String[]{from.getPath()},
                                            new String[]{"*/*"},
                                            null
                                    );
                                    MainActivity.folders.get(j).setChecked(false);
                                    videoFragment.selectedFolders.clear();
                                    videoFragment.mainActivity.videoNavigator.hideSelectionMenu();
                                    videoFragment.mainActivity.bottomBar.setVisibility(View.GONE);
                                    VideoFolderAdapter.counter.setCount(0);


                                    // Also asks the scanner to look at the whole external storage
                                    // root, not only the renamed directory.
                                    Uri contentUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()));
                                    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                                    videoFragment.mainActivity.sendBroadcast(scanFileIntent);

                                    videoFragment.folderAdapter.notifyItemChanged(j);
                                    videoFragment.mainActivity.videoNavigator.hideSelectionMenu();
                                    videoFragment.mainActivity.setToolbarTitle(videoFragment.getString(R.string.app_name), false);
                                    // The rows and their videos' paths are read again from disk.
                                    reloadFolders();
                                    break;
                                }
                            }

                        }
                    }
                }
            });
            alertBuilder.show();
        }
    }

    public void shareVideo() {
        ArrayList<Uri> uris = new ArrayList<>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // The read-grant flag applies to the URIs this intent carries.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri sharedUri = Uri.parse("file://" + videoFragment.selectedVideos.get(0).getPath());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, videoFragment.getString(R.string.app_name));
        String shareBody = videoFragment.getString(R.string.let_me_recommand) + "\n\n";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody + videoFragment.getString(R.string.applink));
        shareIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
        videoFragment.startActivity(Intent.createChooser(shareIntent, videoFragment.getString(R.string.share_with)));
    }

    public void shareFolderVideos() {
        ArrayList<Uri> uris = new ArrayList<>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        for (int i = 0; i < videoFragment.selectedFolders.get(0).getVideos().size(); i++) {
            Uri sharedUri = Uri.parse("file://" + videoFragment.selectedFolders.get(0).getVideos().get(i).getPath());
            uris.add(sharedUri);
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, videoFragment.getString(R.string.app_name));
        String shareBody = videoFragment.getString(R.string.let_me_recommand) + "\n\n";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody + videoFragment.getString(R.string.applink));
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        videoFragment.startActivity(Intent.createChooser(shareIntent, videoFragment.getString(R.string.share_with)));
    }
}
