/*
 * Wraps one private SharedPreferences file behind typed getters and setters and names every key
 * the app stores. Each setter commits its own edit with apply, so the value is readable at once
 * while the disk write happens later. The get and put overloads pick the stored type from the
 * static type of the value or default passed, so a key must always be written and read with the
 * same type.
 */
package com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. Keys that name one value under several
 * constants share one string, so what one screen writes the others read.
 */
public class PrefKeys {
    /**
     * Changing this string opens a different, empty file, so every saved value would read as its
     * default.
     */
    private static final String FILE_NAME = "video_player_prefs";

    // The folder of the last played video: the folder row's getPath(), its bucket name.
    public static final String LAST_FOLDER_NAME = "last_folder";
    public static final String KEY_PATH = LAST_FOLDER_NAME;
    public static final String LAST_PATH = LAST_FOLDER_NAME;
    // The title of the last played video.
    public static final String videoTitleKey = "last_video_title";
    public static final String KEY_TITLE = videoTitleKey;
    public static final String LAST_VIDEO_TITLE = videoTitleKey;
    // The file path of the last played video.
    public static final String videoPathKey = "last_video_path";
    public static final String KEY_VIDEO_PATH = videoPathKey;
    public static final String LAST_STATE = "last_state";

    public static final String SORT_ORDER = "sort_order";

    public static final String KEY_BRIGHTNESS = "brightness";
    public static final String KEY_VOLUME = "volume";
    public static final String KEY_VOLUME_PERCENT = "volume_percent";
    public static final String KEY_LAST_VOLUME = "last_volume";

    public static final String positionKeyPrefix = "position_";
    public static final String finishedKeyPrefix = "finished_";
    public static final String useDefaultKey = "resume_by_default";

    public static final String eqEnabledKey = "eq_enabled";
    public static final String bandKeyPrefix = "eq_band_";
    public static final String bassStrengthKey = "eq_bass_strength";
    public static final String virtualizerStrengthKey = "eq_virtualizer_strength";
    public static final String reverbPresetKey = "eq_reverb_preset";
    public static final String effectLevelKey = "eq_effect_level";
    public static final String presetNameKey = "eq_preset_name";
    public static final String volumeBackupKey = "eq_volume_backup";
    public static final String volumeBarKey = "eq_volume_bar";
    public static final String volumeLevelKey = "eq_volume_level";

    private final SharedPreferences preferences;

    /**
     * Only the SharedPreferences is kept, opened through the application context, so a wrapper
     * made from an Activity holds no reference to that Activity.
     */
    private PrefKeys(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The system keeps one SharedPreferences object per file, so every wrapper reads and writes
     * the same values.
     */
    public static PrefKeys getInstance(Context context) {
        // Builds a new wrapper on every call; nothing is cached here.
        return new PrefKeys(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds a value of another type, e.g.
     * a volume written with put(key, 5L) and read back with getInt.
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * The overload is chosen at compile time by the default: get(KEY_VOLUME, 0) reads an int,
     * get(KEY_VOLUME, 0L) a long, and neither reads a value stored as the other.
     */
    public String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public long get(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Likewise put(key, 5) stores an int and put(key, 5L) a long, so the literal's suffix decides
     * which get works later.
     */
    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
