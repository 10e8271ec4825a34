/*
 * Holds the state of the all-videos list in public fields that VideoListAdapter and VideoActions,
 * both given this fragment, read and change. onCreateView fills the list from MediaListController
 * and builds a bare RecyclerView; the small wrappers expose fragment calls to those helpers.
 */
package com.normerio.hdvideoplayer.allvideoplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normerio.hdvideoplayer.allvideoplayer.MainActivity;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoListAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.filemanager.MediaListController;
import com.normerio.hdvideoplayer.allvideoplayer.filemanager.VideoActions;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

import java.util.ArrayList;

/**
 * The files tab: every indexed video in one list. VideoActions does the work on the list and the
 * selection held here.
 */
public class FolderListFragment extends Fragment {
    /**
     * Replaced in onCreateView, and the adapter gets that same list object, so edits here show
     * once the adapter is notified.
     */
    public ArrayList<VideoFolder.VideoItem> allVideos = new ArrayList<>();
    /**
     * Reset on every view creation, so a selection does not outlive a rebuilt view.
     */
    public ArrayList<VideoFolder.VideoItem> selectedVideos = new ArrayList<>();
    public VideoListAdapter adapter;
    public PrefKeys prefs;
    /** True while exactly one video is selected. */
    public boolean singleSelection;
    /** Set when a delete removes the last played video. */
    public boolean currentDeleted;
    public VideoActions videoActions;

    public static FolderListFragment newInstance() {
        return new FolderListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        prefs = PrefKeys.getInstance(context);
        // Built before the adapter, so videoActions is already set when the adapter receives this
        // fragment.
        videoActions = new VideoActions(this);
        allVideos = MediaListController.queryVideos(context);
        selectedVideos = new ArrayList<>();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new VideoListAdapter(this, context, allVideos);
        list.setAdapter(adapter);
        return list;
    }

    public String getStringRes(int resId) {
        return getString(resId);
    }

    public MainActivity getHostActivity() {
        // Throws IllegalStateException when detached, and ClassCastException if the host is not
        // MainActivity.
        return (MainActivity) requireActivity();
    }

    public Context getAppContext() {
        // The application context outlives this fragment, unlike requireContext().
        return requireContext().getApplicationContext();
    }

    public void launchIntent(Intent intent) {
        startActivity(intent);
    }
}
