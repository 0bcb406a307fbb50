/*
 * Subclass DAOs call these protected getters for each query; every call goes back to the manager,
 * and any exception, not only SQLite ones, is printed and swallowed, so callers must check for
 * null.
 */
package com.mintegral.msdk.base.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Gives a DAO its DatabaseManager's databases: null when one can't be opened.
 */
public class BaseDao<T> {
    private DatabaseManager databaseManager;

    public BaseDao(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    protected SQLiteDatabase getReadableDatabase() {
        try {
            return databaseManager.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected SQLiteDatabase getWritableDatabase() {
        try {
            return databaseManager.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
