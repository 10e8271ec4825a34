package com.normerio.hdvideoplayer.allvideoplayer;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the system media scanner to index one file path.
 */
public class MediaScanHelper {
    private static MediaScannerConnection mediaScannerConnection;

    /**
     * connect() returns before the service is bound, so the scan is only started from
     * onMediaScannerConnected.
     */
    static void scanMediaFile(Context context, String path) {
        mediaScannerConnection = new MediaScannerConnection(
                context,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        mediaScannerConnection.scanFile(path, null);
                    }

                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        // Disconnects only once the requested path has been scanned.
                        if (scannedPath.equals(path)) {
                            mediaScannerConnection.disconnect();
                        }
                    }
                });

        mediaScannerConnection.connect();
    }
}
