/*
 * Only the inflation constructor is declared, so it is made from layout XML, not from a bare
 * Context in code.
 */
package com.normerio.hdvideoplayer.allvideoplayer.equilizer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar of one equalizer band in the equalizer layouts.
 */
public class CustomeSeekbar extends SeekBar {
    public CustomeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
