/*
 * Lists the videos returned by the device's external media store and lets the user narrow them by
 * title and start playback of one. onCreate sets the call order. setupList configures the
 * RecyclerView and creates the preferences helper. populateList then queries the store and builds
 * the adapter, and setupSearchView wires query text to that adapter's filter, so it must come
 * after populateList. The adapter calls playVideo with its current filtered list, and banner ads
 * load last, trying Facebook first and then AdMob.
 */
package com.normerio.hdvideoplayer.allvideoplayer

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.ads.AdSize
import com.facebook.ads.InterstitialAd
import com.google.android.gms.ads.AdView
import com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer.PrefKeys
import com.normerio.hdvideoplayer.allvideoplayer.ads.admob.AdMobHelper
import com.normerio.hdvideoplayer.allvideoplayer.ads.facebook.AdUnitIds
import com.normerio.hdvideoplayer.allvideoplayer.ads.facebook.FacebookBannerLoader
import com.normerio.hdvideoplayer.allvideoplayer.adapter.SearchVideoAdapter
import com.normerio.hdvideoplayer.allvideoplayer.models.FileData.FileModel

class SearchActivity : BaseActivity() {
    /**
     * Columns requested from the store; parseVideos looks each one up by name with
     * getColumnIndexOrThrow, so removing a column it reads from here makes parsing throw.
     */
    private val videoProjection = arrayOf(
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
    )
    lateinit var bannerAd: AdView
    lateinit var interstitialAd: InterstitialAd
    lateinit var searchVideoAdapter: SearchVideoAdapter
    /**
     * Assigned in setupList, which must run before playVideo uses it.
     */
    lateinit var localDataManager: PrefKeys

    /**
     * The AdMob view is looked up before the Facebook request so the failure callback can load it
     * as a fallback; the Facebook container is shown only on success and hidden otherwise.
     */
    private fun setupAds() {
        bannerAd = findViewById(R.id.adView1)
        val bannerContainerFacebook = findViewById<LinearLayout>(R.id.banner_container_settings)

        val facebookBanner =
            com.facebook.ads.AdView(this, AdUnitIds.bannerPlacementId, AdSize.BANNER_HEIGHT_50)
        FacebookBannerLoader().loadBanner(facebookBanner, bannerContainerFacebook, object :
            FacebookBannerLoader.BannerLoadListener {
            override fun onResult(isLoaded: Boolean?, errorMessage: String?) {
                if (isLoaded!!) {
                    bannerContainerFacebook.visibility = View.VISIBLE
                } else {
                    // Fall back to the AdMob banner when the Facebook banner fails
                    bannerContainerFacebook.visibility = View.GONE
                    AdMobHelper.loadBanner(bannerAd)
                }
            }

        })

    }

    /**
     * Runs synchronously with no selection, so every row the store returns is included, newest
     * first by DATE_ADDED. A null cursor yields an empty list, and use closes the cursor after
     * parsing even if parsing throws.
     */
    fun loadVideos(mContext: Context): ArrayList<FileModel> {
        val videoCursor: Cursor? = mContext.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            videoProjection,
            null,
            null,
            MediaStore.Video.Media.DATE_ADDED + " DESC"
        )
        var arrAllVideos = ArrayList<FileModel>()

        if (videoCursor != null) {
            videoCursor.use { arrAllVideos = parseVideos(it) }
        }
        return arrAllVideos
    }


    /**
     * Advances from the cursor's current position to its end, adding one FileModel per row in
     * cursor order, so the DESC sort from loadVideos carries through to the list.
     */
    fun parseVideos(cursor: Cursor): ArrayList<FileModel> {
        val arrVideos = ArrayList<FileModel>()

        while (cursor.moveToNext()) {
            val videoItem = FileModel()

            // The Audio column constants name the same columns as the Video ones in the projection
            // ("_id", "_data", "title" and so on), so each lookup resolves against this video
            // cursor. The id, date and size are read with getLong, so a null one gives 0.
            videoItem.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
            videoItem.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
            videoItem.videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))
            // DATE_ADDED is stored in seconds; multiplying by 1000 turns it into milliseconds
            // before formatting, so a stored 60 becomes 60000.
            videoItem.dateAdded =
                FormatUtils.formatDateTime(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)) * 1000)
            videoItem.duration = FormatUtils.formatDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)))
            videoItem.resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION))
            // Size is read twice: the raw byte count is kept in sizeInBytes, and a formatted
            // string is kept in size for display.
            videoItem.sizeInBytes = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
            videoItem.size =
                FormatUtils.formatByteCount(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)), false)
            // Thumbnail gets the same file path as path.
            videoItem.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
            videoItem.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))

            arrVideos.add(videoItem)
        }
        return arrVideos
    }

    /**
     * Saves the chosen file's path in preferences, then bundles the index and the whole list under
     * "video_info" for the player. pos indexes the list passed in, not the full library: if a
     * search leaves three matches and the second is tapped, pos is 1 within those three.
     */
    fun playVideo(pos: Int, arrVideosFiltered: ArrayList<FileModel>) {
        localDataManager.putString(PrefKeys.KEY_VIDEO_PATH, arrVideosFiltered[pos].path)
        val intent = Intent(this, VideoPlayerActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("video_index", pos)
        bundle.putSerializable("raw_video_list", arrVideosFiltered)
        intent.putExtra("video_info", bundle)
        startActivity(intent)
    }

    /**
     * Only configures the list view and the preferences helper; the adapter is attached later in
     * populateList.
     */
    fun setupList() {
        var rvSearchList = findViewById<EmptyRecyclerView>(R.id.rvSearchList)

        val toolbar: Toolbar = findViewById(R.id.searchtoolbar)
        setupToolbar(toolbar, false)
        localDataManager = PrefKeys.getInstance(this)

        rvSearchList.setEmptyView(findViewById<TextView>(R.id.tvEmp))
        rvSearchList.setHasFixedSize(true)

        rvSearchList.layoutManager = LinearLayoutManager(this)


    }

    /**
     * Replaces any existing adapter with a fresh one built from a new store query, which discards
     * any filter state.
     */
    fun populateList() {
        val videos = loadVideos(this)
        searchVideoAdapter = SearchVideoAdapter(this, videos)
        var rvSearchList = findViewById<EmptyRecyclerView>(R.id.rvSearchList)

        rvSearchList.adapter = searchVideoAdapter


    }

    /**
     * Order matters: setupSearchView dereferences searchVideoAdapter, which populateList creates,
     * and playVideo needs localDataManager from setupList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setupList()
        populateList()
        setupSearchView()
        findViewById<ImageView>(R.id.ivNavBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()

            }

        })
        AdMobHelper.buildAdRequest()
        setupAds()

    }

    override fun onDestroy() {
        super.onDestroy()
        // interstitialAd is lateinit, so reading it before assignment would throw; the
        // isInitialized check skips destroy in that case.
        if (::interstitialAd.isInitialized) {
            interstitialAd.destroy()
        }
        bannerAd?.c()
    }

    /**
     * Links the view to this activity's searchable configuration and opens it expanded and focused
     * so typing can start at once. Both submitting and each text change run the adapter filter,
     * and returning false leaves the SearchView's own default handling in place.
     */
    fun setupSearchView() {

        // Assumes current activity is the searchable activity
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        findViewById<SearchView>(R.id.sv_search).setSearchableInfo(
            searchManager
                .getSearchableInfo(componentName)
        )
        findViewById<SearchView>(R.id.sv_search).isFocusable = true
        findViewById<SearchView>(R.id.sv_search).isIconified = false
        findViewById<SearchView>(R.id.sv_search).requestFocusFromTouch()
        findViewById<SearchView>(R.id.sv_search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchVideoAdapter.filter.filter(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchVideoAdapter.filter.filter(newText)
                return false
            }

        }

        )

    }

}
