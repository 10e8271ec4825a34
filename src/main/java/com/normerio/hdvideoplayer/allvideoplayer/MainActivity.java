/*
 * Main screen of the player. It holds static state that other classes read (folder lists, bucket
 * ids, preferences, selection flags and indices), builds its views, and hands fragment setup and
 * most list work to a MediaListController. Bottom-bar buttons and toolbar menu items are routed by
 * two flags: isFilesView picks the files fragment's videoActions, and otherwise isSelectionMode
 * picks between video-level and folder-level calls on the folders fragment's fileManager. Back and
 * the up button share one path that unwinds state one layer per press. Ads load at creation, and
 * an AdMob banner is used when the Facebook banner fails.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoFolderAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoListAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.adapter.VideoRecyclerAdapter;
import com.normerio.hdvideoplayer.allvideoplayer.ads.admob.AdMobHelper;
import com.normerio.hdvideoplayer.allvideoplayer.ads.facebook.AdUnitIds;
import com.normerio.hdvideoplayer.allvideoplayer.ads.facebook.FacebookBannerLoader;
import com.normerio.hdvideoplayer.allvideoplayer.filemanager.MediaListController;
import com.normerio.hdvideoplayer.allvideoplayer.fragment.FolderListFragment;
import com.normerio.hdvideoplayer.allvideoplayer.fragment.VideoListFragment;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are static, so they are shared with other classes and outlive any one instance.
     * onCreate replaces the three lists each time the activity is created, back resets position
     * and currentIndex to 0, and refresh resets currentIndex.
     */
    public static int position = 0;
    public static Boolean isFolderOpen = false;
    public static ArrayList<VideoFolder> allFolders;
    public static ArrayList<VideoFolder> folders;
    public static ArrayList<String> bucketIds;
    public static PrefKeys prefs;
    /**
     * In the folders view, true makes delete, rename, share and info act on the selected videos
     * instead of the folder.
     */
    public static boolean isSelectionMode = false;
    public static int currentIndex = 0;
    public MenuItem folderItem;
    public MenuItem filesItem;
    public MenuItem playItem;
    public MenuItem sortItem;
    /**
     * Set to true only by the files menu item in this class. It sends back, the bottom-bar buttons
     * and the menu actions to the files fragment.
     */
    public boolean isFilesView;
    public ImageView lastPlayedButton;

    LinearLayout bannerContainer;

    AdView bannerAdView;

    /**
     * Created first in onCreate. Fragment setup, rescans, the player and the selection menu all go
     * through it.
     */
    public MediaListController videoNavigator;
    private com.facebook.ads.AdView facebookBannerView;

    private InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.g adMobInterstitial;
    public FrameLayout fragmentContainer;
    public VideoListFragment foldersFragment;
    public FolderListFragment filesFragment;
    public Toolbar toolbar;
    public LinearLayout bottomBar;
    public ArrayList<VideoItem> selectedItems = new ArrayList<>();
    public boolean isScanning = false;
    MenuItem searchItem;
    ImageView shareButton;
    ImageView deleteButton;
    public boolean singleSelection;



    public MenuItem infoItem;
    public MenuItem searchMenuItem;

    public MenuItem refreshItem;


    /**
     * Needs bindViews to have run, since it uses the fields set there. The rename button is not
     * kept in a field and is looked up directly.
     */
    private void setClickListeners() {
        lastPlayedButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        findViewById(R.id.ivRename).setOnClickListener(this);
    }

    private void bindViews() {
        lastPlayedButton = findViewById(R.id.iv_last_play_track);
        toolbar = findViewById(R.id.mainActivityToolbar);
        fragmentContainer = findViewById(R.id.framelayoutcontainer);
        bottomBar = findViewById(R.id.llBottom);
        shareButton = findViewById(R.id.ivShare);
        deleteButton = findViewById(R.id.ivDelete);
    }
    private void initInterstitialAds() {
        facebookInterstitial = new InterstitialAd(this, AdUnitIds.interstitialPlacementId);


        //initialize admob
        adMobInterstitial = new com.google.android.gms.ads.g(this);
        AdMobHelper.initInterstitialAd(this, adMobInterstitial);

    }

    private void initBannerAds() {

        bannerAdView = findViewById(R.id.adView1);

        bannerContainer = findViewById(R.id.banner_container_settings);

        facebookBannerView = new com.facebook.ads.AdView(this, AdUnitIds.bannerPlacementId, AdSize.BANNER_HEIGHT_50);

        FacebookBannerLoader fbBanner = new FacebookBannerLoader();

        // The Facebook banner is tried first. On success its container is shown; on failure the
        // container is hidden and an AdMob banner is loaded into adView1, a view looked up
        // separately from the container.
        fbBanner.loadBanner(facebookBannerView, bannerContainer, new FacebookBannerLoader.BannerLoadListener() {
            @Override
            public void onResult(Boolean isFbLoaded, String message) {
                if (isFbLoaded) {
                    bannerContainer.setVisibility(View.VISIBLE);
                } else {
                    bannerContainer.setVisibility(View.GONE);
                    //admob load ad if facebook ad failed
                    AdMobHelper.loadBanner(bannerAdView);
                }
            }
        });
    }

    /**
     * Each press undoes one layer. In the files view, a selection is cleared, or else the media is
     * rescanned. In the folders view, a video selection is cleared first, then a folder selection,
     * then an open folder is closed, and the exit dialog is shown only at the top level.
     */
    @Override
    public void onBackPressed() {
        // if files view
        if (isFilesView) {
            // With nothing selected, back makes the same rescanMedia call as the folder menu item
            // and returns without hiding the bottom bar.
            if (VideoListAdapter.selectedCount <= 0) {
                videoNavigator.rescanMedia();
                return;
            } else { // else clear selection
                videoNavigator.hideSelectionMenu();
                // Clearing a files-view selection sets every video's favorite flag to false,
                // empties selectedVideos and zeroes the static selectedCount. Control then falls
                // through to hide the bottom bar.
                for (VideoItem video : filesFragment.allVideos) {
                    video.setFavorite(false);
                }
                filesFragment.selectedVideos.clear();
                VideoListAdapter.selectedCount = 0;
                // Any Throwable from the refresh, such as one from an unset adapter, is printed
                // and swallowed, so the selection state is still cleared.
                try {
                    filesFragment.adapter.notifyDataSetChanged();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        } else {
            if (VideoRecyclerAdapter.Companion.getSelectedCount() <= 0) {
                // No video is selected but folders are: every folder is unchecked, the counter is
                // reset to 0 and the app name is restored as the title.
                if (VideoFolderAdapter.counter.getCount() > 0) { // folder selection mode
                    foldersFragment.selectedFolders.clear();
                    isFolderOpen = false;
                    bottomBar.setVisibility(View.GONE);
                    for (int i = 0; i < folders.size(); i++) {
                        folders.get(i).setChecked(false);
                    }
                    VideoFolderAdapter.counter.setCount(0);
                    foldersFragment.folderAdapter.notifyDataSetChanged();
                    videoNavigator.hideSelectionMenu();
                    bottomBar.setVisibility(View.GONE);
                    setToolbarTitle(getString(R.string.app_name), false);
                    return;
                } else { // if not multiselection
                    // An open folder is closed by swapping the video list back to the folder list,
                    // removing its child views, resetting the counters and indices to 0 and
                    // reloading the folders.
                    if (isFolderOpen) { // if folder is open
                        foldersFragment.videoRecyclerView.setVisibility(View.GONE);
                        foldersFragment.recyclerView.setVisibility(View.VISIBLE);
                        foldersFragment.videoRecyclerView.removeAllViews();
                        foldersFragment.videoRecyclerView.invalidate();
                        VideoFolderAdapter.counter.setCount(0);
                        currentIndex = 0;
                        position = 0;
                        foldersFragment.fileManager.reloadFolders();
                        VideoRecyclerAdapter.Companion.setSelectedCount(0);
                        try {
                            foldersFragment.videoAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isFolderOpen = false;
                        setToolbarTitle(getString(R.string.app_name), false);
                        bottomBar.setVisibility(View.GONE);
                        videoNavigator.hideSelectionMenu();
                        return;
                    } else { // if no folder opened
                        position = 0;
                        // At the top level, exit needs confirmation. Only the positive button
                        // finishes the activity; the negative button has no listener, so it just
                        // closes the dialog.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.AppDialogExit);
                        dialog.setTitle(getResources().getString(R.string.exitTitle));
                        dialog.setMessage(getResources().getString(R.string.exitDialogMessage));
                        dialog.setPositiveButton(getResources().getString(R.string.exitDialogExit), new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressLint("NewApi")
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.setNegativeButton(getResources().getString(R.string.exitDialogNo), null);
                        AlertDialog exitDialog = dialog.create();
                        exitDialog.show();
                        return;
                    }
                }
            } else {
                // Videos are selected, so selection mode is turned off and the selection is
                // cleared, then control falls through to hide the bottom bar.
                isSelectionMode = false;
                foldersFragment.fileManager.clearSelection();
                videoNavigator.hideSelectionMenu();
            }
        }
        // Reached only by the two selection-clearing branches; every other branch has already
        // returned.
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_last_play_track:
                // The saved folder path defaults to an empty string and the title to null. A null
                // title equals no video title, so nothing opens without a saved entry.
                String lastPath = prefs.getString(PrefKeys.KEY_PATH, "");
                String lastTitle = prefs.getString(PrefKeys.KEY_TITLE, null);
                // The break leaves only the inner loop, so the outer loop keeps checking the
                // remaining folders. If no folder path and video title both match, no player
                // opens.
                for (int i = 0; i < folders.size(); i++) {
                    if (folders.get(i).getPath().equals(lastPath)) {
                        for (int j = 0; j < folders.get(i).getVideos().size(); j++) {
                            if (folders.get(i).getVideos().get(j).getTitle().equals(lastTitle)) {
                                videoNavigator.openPlayer(j, folders.get(i).getVideos(), folders.get(i).getPath());
                                break;
                            }
                        }
                    }
                }
                break;
            case (R.id.ivDelete): {

                // Delete, rename and share use the same routing: the files view uses videoActions,
                // and otherwise isSelectionMode picks the video call over the folder call on
                // fileManager.
                if (isFilesView) {
                    filesFragment.videoActions.deleteVideos();
                } else {
                    if (isSelectionMode) {
                        foldersFragment.fileManager.confirmDeleteVideos();
                    } else {
                        foldersFragment.fileManager.confirmDeleteFolder();
                    }
                }
                break;
            }
            case (R.id.ivRename): {
                if (isFilesView) {
                    filesFragment.videoActions.renameVideo();
                } else {
                    if (isSelectionMode) {
                        // Renaming a video in the folders view is skipped when no video is
                        // selected.
                        if (foldersFragment.selectedVideos.size() > 0) {
                            foldersFragment.fileManager.renameVideo();
                        }
                    } else {
                        foldersFragment.fileManager.renameFolder();
                    }
                }
                break;
            }
            case (R.id.ivShare): {
                if (isFilesView) {
                    filesFragment.videoActions.shareVideos();
                } else {
                    if (isSelectionMode) {
                        foldersFragment.fileManager.shareVideo();
                    } else {
                        foldersFragment.fileManager.shareFolderVideos();
                    }
                }

                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer_main);
        videoNavigator = new MediaListController(this);
        prefs = PrefKeys.getInstance(this);
        FormatUtils.setStatusBarColor(this);
        // New lists replace any left by an earlier instance of this activity, since the fields are
        // static.
        allFolders = new ArrayList<>();
        folders = new ArrayList<>();
        bucketIds = new ArrayList<>();


        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()));
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        // Views are bound before click listeners are set on them, and AdMobHelper.buildAdRequest
        // runs before the two ad setups that call AdMobHelper.
        bindViews();
        videoNavigator.initFragments();
        setClickListeners();
        AdMobHelper.buildAdRequest();
        initBannerAds();
        initInterstitialAds();

    }

    /*---------------------------------------------------------------------
                        Creation of option menu
     -----------------------------------------------------------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu fields stay null until this runs. Search is stored twice, as searchItem and
        // searchMenuItem, both pointing at the same item. invalidateOptionsMenu in the refresh
        // action reruns this and reassigns them.
        getMenuInflater().inflate(R.menu.allvideoformate_menu, menu);
        searchItem = menu.findItem(R.id.menu_item_search);
        infoItem = menu.findItem(R.id.menu_item_info);
        searchMenuItem = menu.findItem(R.id.menu_item_search);
        refreshItem = menu.findItem(R.id.menu_item_refresh);
        folderItem = menu.findItem(R.id.menu_item_folder);
        filesItem = menu.findItem(R.id.menu_item_files);
        playItem = menu.findItem(R.id.menu_item_play);
        sortItem = menu.findItem(R.id.sort_menu_item);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The Facebook interstitial is released here, after the superclass teardown.
        if (facebookInterstitial != null)
            facebookInterstitial.destroy();

        if (bannerAdView != null)
            bannerAdView.c();
    }

    /**
     * Handle tap on any option
     *
     * @param item Item tapped
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button runs the same state unwinding as the back button.
            case (android.R.id.home): {
                onBackPressed();
                break;
            }
            // Returns to the folder list: it rescans, shows the folder recycler in place of the
            // video recycler and unchecks the folder item.
            case (R.id.menu_item_folder): {
                videoNavigator.rescanMedia();
                foldersFragment.videoRecyclerView.setVisibility(View.GONE);
                foldersFragment.recyclerView.setVisibility(View.VISIBLE);
                folderItem.setChecked(false);
                break;
            }
            // The only place in this class that turns on the files view. It titles the toolbar
            // with an up arrow and shows filesFragment.
            case (R.id.menu_item_files): {
                setToolbarTitle(getString(R.string.fragment_title), true);
                isFilesView = true;
                videoNavigator.showFragment(filesFragment);
                folderItem.setChecked(true);
                break;
            }
            case (R.id.sort_menu_item): {
                videoNavigator.showSortDialog();
                break;
            }
            case (R.id.menu_item_info): {

                if (isFilesView) {
                    try {
                        filesFragment.videoActions.showVideoInfoDialog();
                    } catch (Throwable e) {
                        // failures while showing the info are ignored
                    }
                } else {
                    // In the folders view, selection mode picks video info over folder info.
                    if (!isSelectionMode) {
                        foldersFragment.fileManager.showFolderInfo();
                        break;
                    } else {
                        foldersFragment.fileManager.showVideoInfo();
                        break;
                    }
                }
                break;
            }
            case (R.id.menu_item_search): {
                Intent i = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(i);
                break;
            }
            // Playback always starts at index 0. Each branch reads element 0, so the files list,
            // selectedVideos or selectedFolders must not be empty. The folder path passed is the
            // parent directory of the first video, e.g. /storage/emulated/0/Movies for
            // /storage/emulated/0/Movies/a.mp4.
            case (R.id.menu_item_play): {
                if (isFilesView) {
                    videoNavigator.openPlayer(0, filesFragment.allVideos, new File(filesFragment.allVideos.get(0).getPath()).getParent());
                } else {

                    if (isFolderOpen) {
                        videoNavigator.openPlayer(0, foldersFragment.selectedVideos, new File(foldersFragment.selectedVideos.get(0).getPath()).getParent());
                    } else {
                        // With folders selected, their videos are joined in selection order.
                        // Folders with 3 and 2 videos give one list of 5 starting at the first
                        // folder's first video, and that folder's path is passed.
                        ArrayList<VideoItem> allItems = new ArrayList<>();
                        for (int i = 0; i < foldersFragment.selectedFolders.size(); i++) {
                            allItems.addAll(foldersFragment.selectedFolders.get(i).getVideos());
                        }
                        videoNavigator.openPlayer(0, allItems, foldersFragment.selectedFolders.get(0).getPath());
                    }
                }
                break;
            }
            // Both branches pass MediaScanHelper only the last name segment of the external
            // storage path, e.g. 0 for /storage/emulated/0, then reset currentIndex and reload the
            // folders. With a folder open, both recyclers are also invalidated.
            case (R.id.menu_item_refresh): {
                if (isFolderOpen) {
                    File prev = new File(Environment.getExternalStorageDirectory().toString());
                    String folderName = prev.getName();
                    MediaScanHelper.scanMediaFile(getApplicationContext(), folderName);
                    currentIndex = 0;
                    foldersFragment.recyclerView.invalidate();
                    foldersFragment.videoRecyclerView.invalidate();
                    foldersFragment.fileManager.reloadFolders();
                } else {


                    File prev = new File(Environment.getExternalStorageDirectory().toString());
                    String folderName = prev.getName();
                    MediaScanHelper.scanMediaFile(getApplicationContext(), folderName);
                    currentIndex = 0;
                    foldersFragment.fileManager.reloadFolders();
                    // videoAdapter can be null here, so it is refreshed only when set. The options
                    // menu is then rebuilt through onCreateOptionsMenu.
                    if (foldersFragment.videoAdapter != null) {
                        foldersFragment.videoAdapter.notifyDataSetChanged();
                    }
                    invalidateOptionsMenu();
                }
                break;
            }
        }
        // Every item, including ones not matched above, is reported as handled.
        return true;
    }


    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }


}
