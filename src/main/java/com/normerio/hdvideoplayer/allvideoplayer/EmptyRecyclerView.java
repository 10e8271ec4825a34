package com.normerio.hdvideoplayer.allvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;
    // shows the empty view instead of the list while the adapter has no items
    private RecyclerView.AdapterDataObserver dataObserver;

    public EmptyRecyclerView(Context context) {

        this(context, null);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        // Only onChanged is overridden. The range callbacks of AdapterDataObserver do nothing by
        // default, so visibility updates only on a full change notification.
        dataObserver =
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        RecyclerView.Adapter adapter = getAdapter();
                        // With no adapter or no empty view set, both views keep their current
                        // visibility.
                        if (adapter != null && emptyView != null) {
                            if (adapter.getItemCount() == 0) {
                                emptyView.setVisibility(VISIBLE);
                                setVisibility(GONE);
                            } else {
                                emptyView.setVisibility(GONE);
                                setVisibility(VISIBLE);
                            }
                        }
                    }
                };
    }

    /**
     * Set the adapter used for the RecyclerView
     *
     * @param adapter The adapter to use Przeslonienie metody set adaptera
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {

        // The observer leaves the adapter being replaced, so only the current one reports here.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Syncs visibility right away. With a null adapter this changes nothing.
        dataObserver.onChanged();
    }

    /**
     * Sets the view shown instead of the list when the adapter is empty.
     *
     * @param emptyView The view to set as the empty view.
     */
    public void setEmptyView(View emptyView) {

        // This does not refresh visibility itself. Set the empty view before setAdapter, or it
        // stays as it is until the next change.
        this.emptyView = emptyView;
    }
}
