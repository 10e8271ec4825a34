/*
 * Binds a list of video items to rows for a FolderListFragment. Glide loads each item's path as a
 * centre-cropped thumbnail, and the title and size fields fill the two text views. The item's
 * favorite flag serves as the selected mark and decides between a silver and a transparent
 * background. A long press enters a multi-selection mode kept in static fields. Taps then toggle
 * items and report each change through onUnselectAnimated, while taps outside the mode go to the
 * navigator's onUnselect.
 */
package com.normerio.hdvideoplayer.allvideoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normerio.hdvideoplayer.allvideoplayer.R;
import com.normerio.hdvideoplayer.allvideoplayer.fragment.FolderListFragment;
import com.normerio.hdvideoplayer.allvideoplayer.f.ItemSelectionListener;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * Both fields are static, so every VideoListAdapter instance shares one selection state;
     * selectedCount is also public and can be changed from outside this class.
     */
    private static boolean selectionMode;
    public static int selectedCount;
    private Context context;
    private List<VideoFolder.VideoItem> items;
    private ItemSelectionListener controller;
    private FolderListFragment fragment;

    public VideoListAdapter(FolderListFragment fragment, Context context, List<VideoFolder.VideoItem> items) {
        this.fragment = fragment;
        this.context = context;
        this.items = items;
        // The listener is read once from the host activity; the click handlers pass it this
        // fragment and the bound position.
        this.controller = fragment.getHostActivity().videoNavigator;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The cast holds because onCreateViewHolder only returns holders built by
        // inflateViewHolder.
        bindItem((VideoListAdapter.VideoViewHolder) vh, position);
    }

    public void bindItem(final VideoViewHolder holder, final int position) {
        FileProvider.getUriForFile(context, context.getPackageName(), new File(items.get(position).path));



        Glide.with(context).load(items.get(position).path).centerCrop().placeholder(R.drawable.placeholder).into(holder.thumbView);
        holder.nameView.setText(items.get(position).getTitle());


        // Rebinding with a count of zero or less drops selection mode, so an outside reset of
        // selectedCount to 0 takes effect on the next bind.
        if (selectedCount <= 0)
            selectionMode = false;

        // Both branches set a color because a recycled row would otherwise keep the highlight of
        // the item it showed before.
        if (items.get(position).isFavorite()) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.silver));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
        }
        // The item's size field, not a duration, fills the view named durationView.
        holder.durationView.setText(items.get(position).size);

        // The handlers use the position captured at bind time as their index into items.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Outside selection mode a tap clears the highlight and hands the position to
                // onUnselect; inside it, the tap toggles the item's mark.
                if (!selectionMode) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                    controller.onUnselect(fragment, position);
                } else {
                    if (items.get(position).isFavorite()) {
                        items.get(position).setFavorite(false);

                        // Example: with one item selected the count goes from 1 to 0, the clamp
                        // stops it going negative, and selection mode ends, so the next tap on any
                        // row goes to onUnselect.
                        selectedCount = selectedCount - 1;
                        if (selectedCount <= 0) {
                            selectedCount = 0;
                            selectionMode = false;
                        }
                        controller.onUnselectAnimated(fragment, position, false);
                        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                    } else {
                        selectedCount = selectedCount + 1;
                        items.get(position).setFavorite(true);
                        controller.onUnselectAnimated(fragment, position, true);
                        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.silver));
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only a long press outside selection mode starts it and marks its item; long
                // presses while the mode is on change nothing.
                if (!selectionMode) {
                    selectedCount = selectedCount + 1;
                    selectionMode = true;
                    items.get(position).setFavorite(true);
                    controller.onUnselectAnimated(fragment, position, true);
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.silver));

                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
    }

    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_video_list, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Looks up the thumbnail, name and duration views once per row so binding does not search the
     * view tree again.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        TextView nameView, durationView;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.ivVideoThumbImageView);
            nameView = itemView.findViewById(R.id.tvVideoNameTextView);
            durationView = itemView.findViewById(R.id.tvVideoDurationTextView);
        }


    }
}
