/*
 * Two stateless helpers: a content URI for a file, and a dp to pixel conversion.
 */
package com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import java.io.File;

public class VideoUtils {

    /**
     * A content URI for the file from the app's FileProvider, whose authority is the package name.
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }

    /**
     * Rounds to the nearest pixel at the current density: 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
