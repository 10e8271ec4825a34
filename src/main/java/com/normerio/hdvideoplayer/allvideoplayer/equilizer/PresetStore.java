/*
 * Keeps presets in one table of a SQLite file: onCreate makes the table and seeds the built-ins,
 * getPresets reads every row in insertion order, and add, update and remove write single rows
 * keyed by name. EqPreset objects are plain copies, so a change to one reaches the table only
 * through add or update.
 */
package com.normerio.hdvideoplayer.allvideoplayer.equilizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Equalizer presets in SQLite, the built-in ones first. Names are unique: adding or renaming to a
 * name that exists throws SQLiteConstraintException, whose message starts with "UNIQUE".
 */
public class PresetStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "eq_presets.db";
    private static final String TABLE = "presets";

    /** Name and band levels in millibels of the presets a new store starts with. */
    private static final Object[][] BUILT_IN = {
            {"Normal", 300, 0, 0, 0, 300},
            {"Classical", 500, 300, -200, 400, 400},
            {"Dance", 600, 0, 200, 400, 100},
            {"Flat", 0, 0, 0, 0, 0},
            {"Folk", 300, 0, 0, 200, -100},
            {"Heavy Metal", 400, 100, 900, 300, 0},
            {"Hip Hop", 500, 300, 0, 100, 300},
            {"Jazz", 400, 200, -200, 200, 500},
            {"Pop", -100, 200, 500, 100, -200},
            {"Rock", 500, 300, -100, 300, 500},
    };

    public PresetStore(Context context) {
        // Version 1 with an empty onUpgrade: onCreate runs only when the file does not exist yet,
        // so edits to BUILT_IN reach only new stores.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE column is what raises the exception on a duplicate name, and the
        // AUTOINCREMENT _id is what getPresets sorts by.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE,"
                + " band1 INTEGER, band2 INTEGER, band3 INTEGER, band4 INTEGER, band5 INTEGER)");
        // Inserted in array order, so Normal gets the lowest _id and is listed first;
        // SQLiteOpenHelper runs onCreate in a transaction, so a failing insert leaves no half-made
        // table.
        for (Object[] row : BUILT_IN) {
            EqPreset preset = new EqPreset();
            preset.setName((String) row[0]);
            preset.setBand1((Integer) row[1]);
            preset.setBand2((Integer) row[2]);
            preset.setBand3((Integer) row[3]);
            preset.setBand4((Integer) row[4]);
            preset.setBand5((Integer) row[5]);
            db.insertOrThrow(TABLE, null, toValues(preset));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * _id is never put, so the database assigns it on insert and update leaves it alone.
     */
    private static ContentValues toValues(EqPreset preset) {
        ContentValues values = new ContentValues();
        values.put("name", preset.getName());
        values.put("band1", preset.getBand1());
        values.put("band2", preset.getBand2());
        values.put("band3", preset.getBand3());
        values.put("band4", preset.getBand4());
        values.put("band5", preset.getBand5());
        return values;
    }

    public List<EqPreset> getPresets() {
        List<EqPreset> presets = new ArrayList<>();
        // The first open runs onCreate, so a fresh store already lists the built-ins;
        // try-with-resources closes the cursor even if a column lookup throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                EqPreset preset = new EqPreset();
                preset.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                preset.setBand1(cursor.getInt(cursor.getColumnIndexOrThrow("band1")));
                preset.setBand2(cursor.getInt(cursor.getColumnIndexOrThrow("band2")));
                preset.setBand3(cursor.getInt(cursor.getColumnIndexOrThrow("band3")));
                preset.setBand4(cursor.getInt(cursor.getColumnIndexOrThrow("band4")));
                preset.setBand5(cursor.getInt(cursor.getColumnIndexOrThrow("band5")));
                presets.add(preset);
            }
        }
        return presets;
    }

    public void add(EqPreset preset) {
        getWritableDatabase().insertOrThrow(TABLE, null, toValues(preset));
    }

    /** The preset stored under preset's name takes newName and preset's band levels. */
    public void update(EqPreset preset, String newName) {
        ContentValues values = toValues(preset);
        values.put("name", newName);
        // Matches on the old name: a preset named "Mine" with newName "Ours" renames that row and
        // copies the preset's bands; when no row has the old name, nothing changes and no error is
        // raised.
        getWritableDatabase().update(TABLE, values, "name = ?", new String[]{preset.getName()});
    }

    public void remove(EqPreset preset) {
        // Deletes by name; a name not in the table deletes nothing.
        getWritableDatabase().delete(TABLE, "name = ?", new String[]{preset.getName()});
    }
}
