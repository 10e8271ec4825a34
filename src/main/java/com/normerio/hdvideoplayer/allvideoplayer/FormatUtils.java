/*
 * Static helpers that turn raw numbers into display text: dates, byte counts, file or folder sizes
 * and millisecond durations. A few Android helpers set the status bar colour and check or request
 * the storage-write permission. formatFileSize first totals a whole file tree through computeSize,
 * then scales that total by 1024 in the same way as formatSize. No state is kept between calls.
 */
package com.normerio.hdvideoplayer.allvideoplayer;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FormatUtils {

    private static String padTwoDigits(int n) {
        // Values below 10 get a leading zero, so 7 gives "07" and 12 gives "12".
        return n < 10 ? "0" + n : n + "";
    }

    public static String formatDateTime(long dateTimeMilliseconds) {
        Date date = new Date(dateTimeMilliseconds);
        // A new formatter is built on each call, with the default locale for month names and AM/PM
        // and the device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy , hh:mm a");
        return sdf.format(date);
    }
    public static String formatByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Values below one unit come back as plain bytes, which also keeps exp at 1 or more so
        // charAt(exp - 1) stays in range.
        if (bytes < unit) return String.valueOf(bytes) + " B";
        // exp is the whole power of unit. For 1536 bytes with si false it is 1, so the prefix is
        // 'K' and the result is "1.5 KB". SI mode uses a lowercase 'k'.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = new StringBuilder().append(si ? "kMGTPE"
                .charAt(exp - 1) : "KMGTPE".charAt(exp - 1)).append(
                (si) ? "" : "").toString();
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String formatWithTemplate(Context context, String template) {
        // The template is passed as the only argument to the one_string_format resource.
        return String.format(context.getString(R.string.one_string_format), template);
    }


    public static String formatFileSize(File file) {
        long fileSize = computeSize(file);

        // log10 of zero has no unit index
        if (fileSize <= 0) return "0 B";

        String hrSize;
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

        // For 1536 the group is 1, giving "1.5 KB". For 1048576 it is 2, giving "1 MB", because
        // the pattern drops a trailing ".0".
        int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));

        hrSize = new DecimalFormat("#,##0.#").format(fileSize / Math.pow(1024, digitGroups)) + " "
                + units[digitGroups];

        return hrSize;
    }

    public static String formatSize(long mySize) {
        // log10 of zero has no unit index
        if (mySize <= 0) return "0 B";

        String hrSize;
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

        int digitGroups = (int) (Math.log10(mySize) / Math.log10(1024));

        hrSize = new DecimalFormat("#,##0.#").format(mySize / Math.pow(1024, digitGroups)) + " "
                + units[digitGroups];

        return hrSize;
    }

    private static long computeSize(File entry) {
        // Directories are summed recursively from the lengths of their files. A null listing
        // counts as zero.
        if (entry.isDirectory()) {
            long size = 0;
            File[] children = entry.listFiles();
            if (children != null) {
                for (File child : children)
                    size += computeSize(child);
            }
            return size;
        } else {
            return entry.length();
        }
    }


    public static String formatDuration(String duration) {
        String formatted = "";
        String seconds = "00";
        String minutes = "00";
        String hours = "00";
        if (duration != null) {
            // The string holds milliseconds. Integer division truncates it to whole seconds, and
            // text that is not a number throws NumberFormatException. A null duration returns "".
            long durationVal = (long) Math.floor(Long.parseLong(duration.trim()) / 1000);
            // Under a minute gives "00:" plus the seconds, so 45000 gives "00:45". Under an hour
            // gives minutes, " : ", then seconds, so 125000 gives "02 : 05".
            if (durationVal <= 59) {
                seconds = padTwoDigits((int) durationVal);
                formatted = formatted + "00:";
            } else {
                long minutesVal = (long) Math.floor(durationVal / 60);
                if (minutesVal <= 59) {
                    minutes = padTwoDigits((int) minutesVal);
                    formatted = formatted + minutes + " : ";
                } else {
                    // From an hour up, 3725000 becomes 62 minutes and is shown as "01:02:05".
                    hours = padTwoDigits((int) Math.floor(minutesVal / 60));
                    minutes = padTwoDigits((int) (minutesVal % 60));
                    formatted = formatted + hours + ":" + minutes + ":";
                }
                seconds = padTwoDigits((int) (durationVal % 60));
            }
            formatted = formatted + seconds;
        }
        return formatted;
    }

    @SuppressLint("NewApi")
    static void setStatusBarColor(Activity activity) {
        // setStatusBarColor exists only from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    public static void requestStoragePermission(Fragment fragment, final int REQUEST_STORAGE) {
        // The outcome is delivered to the fragment's onRequestPermissionsResult under the given
        // request code.
        fragment.requestPermissions(
                new String[]{permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }




    public static boolean hasStoragePermission(Context context) {
        // Below API 23 permissions are granted at install, so the method returns true without a
        // runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(context,
                permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowStorageRationale(Fragment fragment) {
        return (fragment.shouldShowRequestPermissionRationale(permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * Minutes are reduced to within the hour and seconds to within the minute, so 125000 ms gives
     * "00:02:05" and 3725000 ms "01:02:05".
     */
    public static String formatElapsedTime(long milliSeconds) {
        // Hours are not wrapped to a day, so 90000000 ms gives "25:00:00".
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60,
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
    }

}
