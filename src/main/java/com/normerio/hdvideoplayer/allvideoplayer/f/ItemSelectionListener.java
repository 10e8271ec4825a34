package com.normerio.hdvideoplayer.allvideoplayer.f;

import androidx.e.a.d;

/**
 * Callbacks for selection changes; the animated variants let callers choose whether to animate.
 */
public interface ItemSelectionListener {
    void onSelect(d item, int position);

    void onSelectAnimated(d item, int position, boolean animate);

    void onUnselect(d item, int position);

    void onUnselectAnimated(d item, int position, boolean animate);
}
