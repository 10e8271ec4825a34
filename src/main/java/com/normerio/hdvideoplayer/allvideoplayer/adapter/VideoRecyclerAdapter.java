/*
 * Binds video items to rows for a VideoListFragment: Glide loads each path as a centre-cropped
 * thumbnail, and the title and size fields fill the text views. The item's favorite flag serves as
 * the selected mark and drives a silver or transparent background. The selection mode flag belongs
 * to each adapter. The selected count is one static value that all instances share, read and
 * written through the Companion singleton. Taps outside selection mode go to the navigator's
 * onUnselect; taps inside it toggle the item and report it through onUnselectAnimated.
 */
package com.normerio.hdvideoplayer.allvideoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.normerio.hdvideoplayer.allvideoplayer.R;
import com.normerio.hdvideoplayer.allvideoplayer.fragment.VideoListFragment;
import com.normerio.hdvideoplayer.allvideoplayer.f.ItemSelectionListener;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

import java.util.ArrayList;

/**
 * Recycler adapter listing video items; a long click starts multi-selection.
 */
public final class VideoRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * The only Companion instance, since its constructor is private; all count changes in this
     * class go through it.
     */
    public static final Companion Companion = new Companion();

    private final VideoListFragment fragment;

    private final Context context;

    private final ArrayList<VideoFolder.VideoItem> items;
    private final ItemSelectionListener controller;

    /**
     * Per-instance flag, so a new adapter starts outside selection mode even when the shared count
     * is above zero.
     */
    private boolean selectionMode;

    /**
     * Static, so its value outlives this adapter and is seen by every instance.
     */
    private static int selectedCount;

    public VideoRecyclerAdapter(VideoListFragment fragment, Context context, ArrayList<VideoFolder.VideoItem> items) {

        super();

        this.fragment = fragment;
        this.context = context;
        this.items = items;
        // Read once from the fragment's activity; the click handlers pass it the fragment and the
        // bound position.
        this.controller = fragment.mainActivity.videoNavigator;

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
        // The cast holds because onCreateViewHolder only returns ItemViewHolder instances.
        bindItem((ItemViewHolder) vh, position);
    }


    public void bindItem(ItemViewHolder viewHolder, final int position) {
        Glide.with(context).load(items.get(position).path).centerCrop().placeholder(R.drawable.placeholder).into(viewHolder.getThumbView());

        viewHolder.getNameView().setText(items.get(position).getTitle());


        // Drops selection mode once the shared count is zero or less, for example after it was set
        // to 0 through Companion.
        if (selectedCount <= 0)
            selectionMode = false;

    // Both branches set a color so a recycled row does not keep the highlight of the item it
    // showed before.
    if(items.get(position).isFavorite())
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.silver));
    else
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
        // The item's size field, not a duration, fills the duration view.
        viewHolder.getDurationView().setText(items.get(position).size);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {


            public final void onClick(View view) {
                // Outside selection mode a tap clears the highlight and passes the bind-time
                // position to onUnselect; inside it, the tap toggles the item's mark.
                if (!selectionMode) {
                    viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                    controller.onUnselect(fragment,position);
                } else {
                    if (items.get(position).isFavorite()) {
                        items.get(position).setFavorite(false);
                        // Example: with one item selected the count goes from 1 to 0, the clamp
                        // keeps it from going negative, and selection mode ends for this adapter.
                        Companion.setSelectedCount(Companion.getSelectedCount() - 1);
                        if (Companion.getSelectedCount() <= 0) {
                            Companion.setSelectedCount(0);
                            selectionMode = false;
                        }
                        controller.onUnselectAnimated(fragment,position,false);
                        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                    } else {
                        Companion.setSelectedCount(Companion.getSelectedCount() + 1);
                        items.get(position).setFavorite(true);
                        controller.onUnselectAnimated(fragment,position,true);
                        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.silver));
                    }
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {


            public final boolean onLongClick(View view) {
                // Only a long press outside selection mode starts it, counts the item and marks
                // it; later long presses change nothing.
                if (!selectionMode) {
                    Companion.setSelectedCount(Companion.getSelectedCount() + 1);

                    selectionMode = true;

                    items.get(position).setFavorite(true);
                    controller.onUnselectAnimated(fragment,position,true);
                    viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.silver));
                }
                // Returning true consumes the long press, so no click is delivered for it.
                return true;
            }
        });

    }

    public ItemViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_video_list, viewGroup, false);
        return new ItemViewHolder(view);
    }

    /**
     * Caches the three row views once, so each bind reads them through the getters without further
     * lookups.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbView;

        private TextView nameView,durationView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.thumbView = itemView.findViewById(R.id.ivVideoThumbImageView);
            this.durationView = itemView.findViewById(R.id.tvVideoDurationTextView);
            this.nameView = itemView.findViewById(R.id.tvVideoNameTextView);



        }


        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getDurationView() {
            return this.durationView;
        }



        public final ImageView getThumbView() {
            return this.thumbView;
        }
    }

    /**
     * Reads and writes the outer class's static selectedCount; it holds no state of its own, so
     * there is only one counter.
     */
    public static final class Companion {
        private Companion() {
        }


        public final int getSelectedCount() {
            return selectedCount;
        }

        public final void setSelectedCount(int count) {
            selectedCount = count;
        }
    }
}
