/*
 * Callback contract for reporting that a fragment at a given position was selected or unselected,
 * with variants that carry an animation flag.
 */
package com.normerio.hdvideoplayer.allvideoplayer.f;

import androidx.fragment.app.Fragment;

public interface ItemSelectionListener {
    void onSelect(Fragment item, int position);

    void onSelectAnimated(Fragment item, int position, boolean animate);

    void onUnselect(Fragment item, int position);

    void onUnselectAnimated(Fragment item, int position, boolean animate);
}
