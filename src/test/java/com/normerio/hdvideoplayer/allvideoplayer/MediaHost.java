/*
 * Prepares the emulated device for the tests. It makes a folder the external storage, serves media
 * queries from VideoMediaProvider, and gives Robolectric's MediaPlayer the duration of every
 * listed video so that it can prepare them. It also writes minimal MP4 files, can swap in a
 * provider that hides one file's size, runs the main looper, searches view trees and answers
 * permission requests. install must run after the videos are written and before the app queries
 * media, and registerMedia must be repeated for any video added later.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;

import mediastore.VideoMediaProvider;

/**
 * What the device gives the app, set up under Robolectric for the start and the tests: the media
 * database stand-in over a folder, media info for the player for each video in it, and the
 * storage permission granted as a user tapping "grant" would.
 */
public final class MediaHost {
    private MediaHost() {
    }

    /** Makes root the external storage that the media stand-in indexes. */
    public static void install(Context context, File root) {
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // The provider is registered under MediaStore.AUTHORITY, so every MediaStore query made
        // through a content resolver reaches it.
        Robolectric.setupContentProvider(VideoMediaProvider.class, MediaStore.AUTHORITY);
        // Background work runs when it is started; its results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Runs last, because it reads the media list through the provider registered above.
        registerMedia(context);
    }

    /**
     * Tells the player's stand-in the duration of every video the media stand-in lists, under
     * each form of URI the app opens it by.
     */
    public static void registerMedia(Context context) {
        // The column order fixes the indexes read below: 0 is the id, 1 the path and 2 the
        // duration in ms.
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        try (Cursor videos = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            while (videos.moveToNext()) {
                File file = new File(videos.getString(1));
                // The second argument is the preparation delay, and 0 lets the player prepare as
                // soon as it is asked.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(videos.getInt(2), 0);
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos.getLong(0));
                // Robolectric looks media info up by the exact data source, so a bare path and a
                // file URI of the same file count as different keys.
                for (Uri uri : new Uri[]{Uri.parse(file.getAbsolutePath()), Uri.fromFile(file), contentUri}) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), info);
                }
            }
        }
    }

    /** The media database with no size known for one file, as a device's may have. */
    public static class UnknownSize extends VideoMediaProvider {
        /**
         * The path suffix whose SIZE column is blanked. It must be set before the provider is
         * registered, and as a static it stays set for later uses.
         */
        static String fileName;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every row of the real result is copied into a MatrixCursor, with each value read as
            // a string, because a Cursor's values cannot be changed in place.
            Cursor rows = super.query(uri, projection, selection, selectionArgs, sortOrder);
            MatrixCursor result = new MatrixCursor(rows.getColumnNames());
            while (rows.moveToNext()) {
                Object[] values = new Object[rows.getColumnCount()];
                // The match is by path suffix, so the name also matches any longer name ending in
                // it, such as xa.mp4 for a.mp4.
                boolean unknown = rows.getString(rows.getColumnIndex(MediaStore.Video.Media.DATA)).endsWith(fileName);
                for (int i = 0; i < values.length; i++) {
                    // Only the SIZE cell of a matching row becomes null; all other cells, and
                    // every cell of other rows, keep their text.
                    values[i] = unknown && rows.getColumnName(i).equals(MediaStore.Video.Media.SIZE) ? null : rows.getString(i);
                }
                result.addRow(values);
            }
            return result;
        }
    }

    /** Makes the media database know no size for the file of that name. */
    public static void forgetSize(String fileName) {
        UnknownSize.fileName = fileName;
        // Registering again under the same authority replaces the provider, so later queries go
        // through UnknownSize; fileName is set first because query reads it.
        Robolectric.setupContentProvider(UnknownSize.class, MediaStore.AUTHORITY);
    }

    /** Runs what the main looper has due, and the next frames, so lists lay out their rows. */
    public static void idle() {
        // Advances the paused main looper's clock by 100 ms, which runs tasks due now and tasks
        // delayed up to 100 ms, several frame callbacks included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first view of the given type in root's tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first with the parent before its children: root itself is checked
        // first, then each child subtree in index order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the app's last permission request with "allow". */
    public static void grantStoragePermission(android.app.Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Both storage permissions are granted before the callback, so any check the activity
        // makes inside onRequestPermissionsResult sees them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A new int array is all zeros and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported granted; the activity must already have made a request, or request is null.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs the posted work at once without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a small MP4 file: only the boxes that carry its duration and picture size, which is
     * what the media database and the player read.
     */
    public static File writeVideo(File file, int durationMs, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        // Each box starts with its size in bytes and a four-letter type. In mvhd these are
        // followed by version and flags and by creation and modification times, all 0, then a
        // timescale of 1000 units per second and the duration, so durationMs is read as
        // milliseconds; the rest of the 108 bytes stays zero.
        mvhd.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs);
        ByteBuffer tkhd = ByteBuffer.allocate(92);
        // Width and height sit at offset 84 of tkhd in 16.16 fixed point, so 640 is written as 640
        // << 16.
        tkhd.putInt(92).put("tkhd".getBytes()).position(84);
        tkhd.putInt(width << 16).putInt(height << 16);
        // A container's size adds its 8-byte header to its contents: trak is 8 + 92 = 100 and moov
        // is 8 + 108 + 100 = 216.
        ByteBuffer trak = ByteBuffer.allocate(8 + 92);
        trak.putInt(100).put("trak".getBytes()).put(tkhd.array());
        ByteBuffer moov = ByteBuffer.allocate(8 + 108 + 100);
        moov.putInt(216).put("moov".getBytes()).put(mvhd.array()).put(trak.array());
        ByteBuffer ftyp = ByteBuffer.allocate(16);
        // ftyp holds its size 16, its type, the major brand isom and minor version 0, and it is
        // written before moov.
        ftyp.putInt(16).put("ftypisom".getBytes()).putInt(0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ftyp.array());
            out.write(moov.array());
        }
        return file;
    }
}
