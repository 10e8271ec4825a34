/*
 * Shows video folders in a RecyclerView, with each row giving the folder path and its video count,
 * and turns taps into either opening a folder or toggling its selection. A long press enters
 * selection mode and checks that row. While in that mode, taps check or uncheck folders, set each
 * folder's checked flag, recolor the row and report the change through the activity's navigator.
 * The checked count lives in one static field reached through the counter object, so every adapter
 * instance shares it, while the selection-mode flag belongs to each adapter.
 */
package com.normerio.hdvideoplayer.allvideoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normerio.hdvideoplayer.allvideoplayer.MainActivity;
import com.normerio.hdvideoplayer.allvideoplayer.R;
import com.normerio.hdvideoplayer.allvideoplayer.filemanager.VideoFileManager;
import com.normerio.hdvideoplayer.allvideoplayer.f.ItemSelectionListener;
import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

import java.util.ArrayList;

public final class VideoFolderAdapter extends RecyclerView.Adapter {
    private final ArrayList<VideoFolder> folders;
    private final MainActivity activity;
    private final ItemSelectionListener controller;
    private final androidx.fragment.app.Fragment fragment;
    /**
     * True after a long press has started selection. It is cleared when the shared count drops to
     * zero, either on a tap or during a bind.
     */
    private boolean inSelectionMode;
    // Number of selected folders, shared by all adapter instances
    private static int selectedCount = 0;
    public static final SelectionCounter counter = new SelectionCounter();

    @Override
    public int getItemCount() {
        return this.folders.size();
    }


    /**
     * The context must be a MainActivity, or the cast fails. Folder selections go to that
     * activity's videoNavigator.
     */
    public VideoFolderAdapter(VideoFileManager videoFolderController, androidx.fragment.app.Fragment mFragment, Context context,
                              ArrayList<VideoFolder> folders) {
        super();
        fragment = mFragment;
        this.folders = folders;
        activity = (MainActivity) context;
        controller = activity.videoNavigator;
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return this.createFolderViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindFolder((VideoFolderViewHolder) holder, position);
    }

    public VideoFolderViewHolder createFolderViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_video_folder_list, viewGroup, false);
        return new VideoFolderViewHolder(view);
    }

    /**
     * Uses the holder's adapter position rather than the position argument for every lookup.
     * Returns before setting any text when the list is empty or the folder has no videos, so such
     * a row keeps its previous contents.
     */
    public void bindFolder(final VideoFolderViewHolder viewHolder, final int position) {
        if (this.folders.size() <= 0) return;

        final int folderPosition = viewHolder.getAdapterPosition();
        int videoCount = this.folders.get(folderPosition).getVideos().size();
        if (videoCount <= 0) return;
        viewHolder.getFolderName().setText(this.folders.get(folderPosition).getPath());

        // Picks the suffix from the count. With 3 videos the format gets 3 and " Videos", and with
        // 1 video it gets " Video".
        if (videoCount > 1) {
            viewHolder.getFolderSize().setText(String.format(this.activity.getString(R.string.video_folder_size_format), new Object[]{
                    this.folders.get(folderPosition).getVideos().size(), " Videos"
            }));
        } else {
            viewHolder.getFolderSize().setText(String.format(this.activity.getString(R.string.video_folder_size_format), new Object[]{
                    this.folders.get(folderPosition).getVideos().size(), " Video"
            }));
        }

        // Once no folder is checked anywhere, a rebound row loses its highlight and this adapter
        // leaves selection mode.
        if (selectedCount <= 0) {
            viewHolder.itemView
                    .setBackgroundColor(this.activity.getResources().getColor(R.color.colorTransparent));
            this.inSelectionMode = false;
        }

        viewHolder.itemView.setOnClickListener((new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (!inSelectionMode)
                    controller.onSelect(fragment, folderPosition);
                else {
                    // Toggles the folder. For example, unchecking the last checked folder takes
                    // the count from 1 to 0, which ends selection mode before the row is reported
                    // as deselected.
                    if (folders.get(folderPosition).checked) {
                        counter.setCount(counter.getCount() - 1);
                        if (counter.getCount() <= 0)
                            inSelectionMode = false;

                        folders.get(folderPosition).checked = false;
                        controller.onSelectAnimated(fragment, folderPosition, false);
                        viewHolder.itemView
                                .setBackgroundColor(activity.getResources().getColor(R.color.colorTransparent));
                    } else {
                        counter.setCount(counter.getCount() + 1);
                        folders.get(folderPosition).checked = true;
                        controller.onSelectAnimated(fragment, folderPosition, true);
                        viewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.silver));
                    }
                }

            }
        }));

        // Only enters selection mode when it is not already active. During selection, a long press
        // does nothing, and only taps toggle rows.
        viewHolder.itemView.setOnLongClickListener((new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                if (!inSelectionMode) {
                    inSelectionMode = true;
                    counter.setCount(counter.getCount() + 1);
                    folders.get(folderPosition).checked = true;
                    controller.onSelectAnimated(fragment, folderPosition, true);
                    viewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.silver));
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // and undo the selection.
                return true;
            }
        }));

    }

    public final class VideoFolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView folderName;
        private TextView folderSize;

        public final TextView getFolderSize() {
            return this.folderSize;
        }

        public VideoFolderViewHolder(View itemView) {
            super(itemView);

            this.thumbnail = itemView.findViewById(R.id.ivVideoFolderThumb);

            this.folderName = itemView.findViewById(R.id.tvDirNameValue);

            this.folderSize = itemView.findViewById(R.id.tvFolderVideoSize);
        }

        public final TextView getFolderName() {
            return this.folderName;
        }

    }

    /**
     * Has a private constructor, so the static counter field is its only instance. It reads and
     * writes the static selectedCount rather than its own state.
     */
    public static final class SelectionCounter {
        private SelectionCounter() {
        }

        public final int getCount() {
            return selectedCount;
        }

        public final void setCount(int value) {
            selectedCount = value;
        }

    }
}
