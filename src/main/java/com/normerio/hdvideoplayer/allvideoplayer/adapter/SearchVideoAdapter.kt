/*
 * Supplies the search screen's rows and narrows them by title. allVideos keeps the list given at
 * construction and is never modified. filteredVideos is what gets counted and bound; it starts as
 * the full list and is replaced only in publishResults. A row tap sends its position and the
 * current filtered list to SearchActivity.playVideo, so that position indexes the filtered list.
 */
package com.normerio.hdvideoplayer.allvideoplayer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.normerio.hdvideoplayer.allvideoplayer.R
import com.normerio.hdvideoplayer.allvideoplayer.SearchActivity
import com.normerio.hdvideoplayer.allvideoplayer.models.FileData.FileModel
import java.util.Locale

class SearchVideoAdapter(private val activity: SearchActivity, arrFiles: List<FileModel>) :
    RecyclerView.Adapter<SearchVideoAdapter.VideoViewHolder>(), Filterable {
    private val allVideos: List<FileModel> = arrFiles
    /**
     * Starts out as the same list object as allVideos, so the unfiltered view shows every video
     * passed in.
     */
    private var filteredVideos: List<FileModel> = allVideos

    override fun getItemCount(): Int {
        return filteredVideos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        return createVideoViewHolder(parent, viewType)

    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {

        bindItem(holder, position)

    }

    /**
     * Glide shows the placeholder until the thumbnail loads, center-cropped into the row. The
     * click listener is set again on every bind because holders are recycled across positions.
     */
    private fun bindItem(viewHolder: VideoViewHolder, position: Int) {

        Glide.with(activity).load(filteredVideos[position].filePath).centerCrop().placeholder(R.drawable.placeholder).into(viewHolder.thumbnail)
        viewHolder.titleView.text = filteredVideos[position].videoName
        viewHolder.durationView.text = filteredVideos[position].duration

        viewHolder.itemView.setOnClickListener {
            // Passes the whole filtered list, not just the item, so the player receives the
            // sequence the user currently sees.
            activity.playVideo(position, filteredVideos as ArrayList<FileModel>)
        }
    }

    fun createVideoViewHolder(viewGroup: ViewGroup, viewType: Int): VideoViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val viewWrap =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.app_raw_video_item, viewGroup, false)
        return VideoViewHolder(viewWrap)
    }


    /**
     * Each call builds a new Filter object; both callers in SearchActivity use getFilter each
     * time.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults? {
                val query = charSequence.toString()
                // An empty query restores the full list. Otherwise matching is a case-insensitive
                // substring test in the default locale, so "cat" matches "My Cat Clip". This runs
                // on the filter's worker thread, so the shown list changes only in publishResults.
                val matches: List<FileModel>
                if (query.isEmpty()) {
                    matches = allVideos
                } else {
                    val filteredList = ArrayList<FileModel>()
                    for (videoItem in allVideos) {
                        if (videoItem.videoName.lowercase(Locale.getDefault())
                                .contains(query.lowercase(Locale.getDefault()))
                        ) {
                            filteredList.add(videoItem)
                        }
                    }
                    matches = filteredList
                }
                val results = FilterResults()
                results.values = matches
                return results
            }

            override fun publishResults(constraint: CharSequence, filterResults: FilterResults) {
                // Swaps in the new list reference and rebinds all rows, since any number of rows
                // may have been added or removed.
                filteredVideos = filterResults.values as List<FileModel>
                notifyDataSetChanged()
            }
        }
    }


    /**
     * Looks up the three child views once per inflated row, so binding only sets their contents.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView
        val titleView: TextView
        val durationView: TextView

        init {
            thumbnail = itemView.findViewById(R.id.videothumbIV)
            titleView = itemView.findViewById(R.id.tvVNamett)
            durationView = itemView.findViewById(R.id.tvVDurationTextView)
        }
    }


}
