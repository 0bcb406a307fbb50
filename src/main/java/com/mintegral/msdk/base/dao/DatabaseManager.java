/*
 * SQLiteOpenHelper for the msdk.db file at schema version 1; onCreate builds the pinfo table that
 * PackageInfoDaoTest clears and fills.
 */
package com.mintegral.msdk.base.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "msdk.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns match PackageInfo's fields; the table has no key or unique constraint on
        // package_name.
        db.execSQL("CREATE TABLE IF NOT EXISTS pinfo (package_name TEXT, label INTEGER, modify_time INTEGER, pkg_source TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
