/*
 * Stand-in for the device's media database (MediaStore), which Robolectric does not have: a
 * ContentProvider for MediaStore.Video.Media.EXTERNAL_CONTENT_URI whose rows are the video files
 * found under Environment.getExternalStorageDirectory() at each query, every column computed from
 * the file. The start and the tests register it under the "media" authority.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoMediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DATE_TAKEN
    };
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("ts", "video/mp2t");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The MIME type of a video file by its extension, or null for any other file. */
    private static String mimeType(File file) {
        String name = file.getName();
        return MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    /** The media _ID of a file, the same at every query. */
    public static long mediaId(File file) {
        // A hash of the absolute path rather than MediaStore's database row ID, so a file keeps
        // its _ID across queries.
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        String lastSegment = uri.getLastPathSegment();
        Long onlyId = lastSegment != null && lastSegment.matches("\\d+") ? Long.valueOf(lastSegment) : null;
        List<Map<String, Object>> rows = new ArrayList<>();
        // Rows are rebuilt from the files on every query, and selection and selectionArgs are
        // ignored, unlike MediaStore, which filters its stored rows; only a numeric last URI
        // segment narrows the result to one _ID.
        collect(Environment.getExternalStorageDirectory(), rows, onlyId);
        if (sortOrder != null) {
            rows.sort(comparator(sortOrder));
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static void collect(File dir, List<Map<String, Object>> rows, Long onlyId) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                collect(file, rows, onlyId);
            } else if (mimeType(file) != null && (onlyId == null || onlyId == mediaId(file))) {
                rows.add(row(file));
            }
        }
    }

    private static Map<String, Object> row(File file) {
        long[] info = readMp4(file);
        String name = file.getName();
        File parent = file.getParentFile();
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Video.Media._ID, mediaId(file));
        row.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, parent.getName());
        row.put(MediaStore.Video.Media.BUCKET_ID,
                String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        row.put(MediaStore.Video.Media.SIZE, file.length());
        // Seconds from the file's modification time, where MediaStore records when the row was
        // added.
        row.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.Video.Media.MIME_TYPE, mimeType(file));
        // Only MP4/QuickTime boxes are read, so an mkv or avi gets duration 0 and no resolution,
        // unlike MediaStore.
        row.put(MediaStore.Video.Media.DURATION, info[0]);
        row.put(MediaStore.Video.Media.RESOLUTION, info[1] > 0 ? info[1] + "x" + info[2] : null);
        row.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
        return row;
    }

    /** Orders rows by an SQL-style order such as "_data DESC, title". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<Map<String, Object>> comparator(String sortOrder) {
        Comparator<Map<String, Object>> result = (a, b) -> 0;
        // Takes only column names with an optional DESC, where MediaStore hands the whole order to
        // SQLite.
        for (String term : sortOrder.split(",")) {
            String[] parts = term.trim().split("\\s+");
            String column = parts[0];
            boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");
            Comparator<Map<String, Object>> byColumn = (a, b) -> {
                Comparable left = (Comparable) a.get(column);
                Comparable right = (Comparable) b.get(column);
                int order = left == null ? (right == null ? 0 : -1) : right == null ? 1 : left.compareTo(right);
                return descending ? -order : order;
            };
            result = result.thenComparing(byColumn);
        }
        return result;
    }

    /**
     * Duration in ms and the first track's width and height from an MP4/QuickTime file's moov
     * box; zeros where the file has none.
     */
    private static long[] readMp4(File file) {
        long[] info = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            readBoxes(in, 0, in.length(), info);
        } catch (IOException e) {
            // not a readable MP4: the zeros stand
        }
        return info;
    }

    private static void readBoxes(RandomAccessFile in, long start, long end, long[] info) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, "ISO-8859-1");
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return;
            }
            if (name.equals("moov") || name.equals("trak")) {
                readBoxes(in, pos + header, pos + size, info);
            } else if (name.equals("mvhd")) {
                int version = in.read();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                info[0] = timescale > 0 ? duration * 1000 / timescale : 0;
            } else if (name.equals("tkhd") && info[1] == 0) {
                // width and height close the box as 16.16 fixed-point numbers
                in.seek(pos + size - 8);
                info[1] = in.readInt() >>> 16;
                info[2] = in.readInt() >>> 16;
            }
            pos += size;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The media database removes the file with its row.
        if ("_data=?".equals(selection) && new File(selectionArgs[0]).delete()) {
            return 1;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and returns null, unlike MediaStore's insert.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
