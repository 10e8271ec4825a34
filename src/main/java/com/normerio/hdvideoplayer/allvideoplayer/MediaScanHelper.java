package com.normerio.hdvideoplayer.allvideoplayer;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the system media scanner to index one file path.
 */
public class MediaScanHelper {
    /**
     * connect() returns before the service is bound, so the scan is only started from
     * onMediaScannerConnected. Each call's callbacks use that call's own connection, so an
     * overlapping call neither takes it over nor leaves it connected.
     */
    static void scanMediaFile(Context context, String path) {
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        connection[0] = new MediaScannerConnection(
                context,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        connection[0].scanFile(path, null);
                    }

                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        // Disconnects only once the requested path has been scanned.
                        if (scannedPath.equals(path)) {
                            connection[0].disconnect();
                        }
                    }
                });

        connection[0].connect();
    }
}
