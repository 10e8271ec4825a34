/*
 * Builds its view in code: a FrameLayout with the folder list and a hidden video list on top, then
 * hands itself to VideoFileManager and calls setupList. Storage permission answers come back
 * either as a permission result or on return from the settings screen, and both end in one check
 * that rescans or asks again.
 */
package com.normerio.hdvideoplayer.allvideoplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.normerio.hdvideoplayer.allvideoplayer.FormatUtils;
import com.normerio.hdvideoplayer.allvideoplayer.MainActivity;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoFolderAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoRecyclerAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.filemanager.VideoFileManager;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

import java.util.ArrayList;

/**
 * The folder tab: the list of folders holding videos and, once one is opened, its videos. The
 * VideoFileManager does the work; this holds the views and selections it works on.
 */
public class VideoListFragment extends Fragment {
    /**
     * Codes matched in onRequestPermissionsResult and onActivityResult; results with other codes
     * are ignored.
     */
    public static final int REQUEST_STORAGE = 11001;
    public static final int REQUEST_SETTINGS = 1112;

    public MainActivity mainActivity;
    public Context context;
    public PrefKeys prefs;
    public RecyclerView recyclerView;
    public RecyclerView videoRecyclerView;
    public VideoFolderAdapter folderAdapter;
    public VideoRecyclerAdapter videoAdapter;
    public ArrayList<VideoFolder> selectedFolders = new ArrayList<>();
    public ArrayList<VideoFolder.VideoItem> selectedVideos = new ArrayList<>();
    /** 1 when a delete removed the last played video, so its button hides. */
    public int playbackReset;
    /** 1 while the app's settings screen is open to grant the storage permission. */
    public int permissionRequested;
    public VideoFileManager fileManager;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) requireActivity();
        // context is the activity itself, not the application context.
        context = mainActivity;
        prefs = PrefKeys.getInstance(context);
        FrameLayout root = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        videoRecyclerView = new RecyclerView(context);
        // Added second, so it draws above the folder list once made visible.
        videoRecyclerView.setVisibility(View.GONE);
        root.addView(recyclerView);
        root.addView(videoRecyclerView);
        // The views must exist first, since the manager is given this fragment and setupList runs
        // right after.
        fileManager = new VideoFileManager(this);
        fileManager.setupList();
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not read; onPermissionAnswered checks the permission afresh.
        if (requestCode == REQUEST_STORAGE) {
            onPermissionAnswered();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared before answering, so a later settings result does not run the check
        // again.
        if (requestCode == REQUEST_SETTINGS && permissionRequested == 1) {
            permissionRequested = 0;
            onPermissionAnswered();
        }
    }

    /** Scans once the permission is granted; otherwise offers the app's settings screen. */
    private void onPermissionAnswered() {
        if (FormatUtils.hasStoragePermission(context)) {
            fileManager.reloadFolders();
        } else {
            fileManager.showPermissionDialog();
        }
    }
}
