/*
 * Stores package records in a "pinfo" SQLite table keyed by package_name and reads them back as
 * PackageInfo objects. A write first checks for an existing row with hasPackage, then inserts or
 * updates. The batch save hands the same per-record write to a new background thread. The read
 * methods map each row's four columns back onto a fresh PackageInfo. Every database method locks
 * the single shared instance, so reads and writes from different threads run one after another.
 */
package com.mintegral.msdk.base.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.mintegral.msdk.base.entity.PackageInfo;
import com.mintegral.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.List;

public class PackageInfoDao extends BaseDao<Campaign> {
    private static final String TAG = "PackageInfoDao";

    private static PackageInfoDao instance;

    private PackageInfoDao(DatabaseManager databaseManager) {
        super(databaseManager);
    }

    /**
     * Lazily creates the singleton. The databaseManager is used only by the call that builds the
     * instance, and later arguments are ignored.
     */
    public static PackageInfoDao getInstance(DatabaseManager databaseManager) {
        if (instance == null) {
            synchronized (PackageInfoDao.class) {
                if (instance == null) {
                    instance = new PackageInfoDao(databaseManager);
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 for null input and -1 when no writable database exists or a step throws. Otherwise
     * it returns the insert's new row id or the update's affected-row count.
     */
    public final synchronized long saveOrUpdate(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return 0l;
        }
        try {
            if (getWritableDatabase() == null) {
                return -1l;
            }
            ContentValues contentValue = new ContentValues();
            contentValue.put("package_name", packageInfo.getPackageName());
            contentValue.put("label", packageInfo.getLabel());
            contentValue.put("modify_time", packageInfo.getModifyTime());
            contentValue.put("pkg_source", packageInfo.getPkgSource());
            // The check and the write run under the same lock, which hasPackage takes again
            // without blocking. This stops another synchronized call from adding the same package
            // in between.
            if (!hasPackage(packageInfo.getPackageName())) {
                return getWritableDatabase().insert("pinfo", null, contentValue);
            } else {
                String whereClause = "package_name = ?";
                return getWritableDatabase().update("pinfo", contentValue, whereClause, new String[]{packageInfo.getPackageName()});
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1l;
        }
    }

    /**
     * Returns at once. Each item takes the lock separately, so other calls can run between items,
     * and a failed item does not stop the rest.
     */
    public final synchronized void saveAllAsync(final List<PackageInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                for (PackageInfo packageInfo : list) {
                    saveOrUpdate(packageInfo);
                }
            }
        }).start();
    }

    /**
     * A query error also yields false, which makes saveOrUpdate choose insert.
     */
    private boolean hasPackage(String packageName) {
        synchronized (this) {
            try {
                String querySql = "SELECT package_name FROM pinfo WHERE package_name=?";
                Cursor cursor = getReadableDatabase().rawQuery(querySql, new String[]{packageName});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Gives null, not an empty list, when the table has no rows or the query throws.
     */
    public final synchronized List<PackageInfo> getAll() {
        List<PackageInfo> res = null;
        Cursor cursor = null;
        try {
            String querySql = "SELECT * FROM pinfo";
            cursor = getReadableDatabase().rawQuery(querySql, null);
            if (cursor != null && cursor.getCount() > 0) {
                res = new ArrayList<>();
                while (cursor.moveToNext()) {
                    PackageInfo packageInfo = new PackageInfo();
                    packageInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                    packageInfo.setLabel(cursor.getInt(cursor.getColumnIndex("label")));
                    packageInfo.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
                    packageInfo.setPkgSource(cursor.getString(cursor.getColumnIndex("pkg_source")));
                    res.add(packageInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * top is joined straight into the LIMIT clause. For example, top = 3 yields the three rows
     * with the highest nonzero labels, largest first.
     */
    public final synchronized List<PackageInfo> getTopByLabel(int top) {
        List<PackageInfo> res = null;
        Cursor cursor = null;
        try {
            // Rows whose label is 0 are excluded, so fewer than top rows may come back.
            String querySql = "SELECT * FROM pinfo"
                              + " WHERE label <> 0 "
                              + " ORDER BY label"
                              + " DESC LIMIT " + top;
            cursor = getReadableDatabase().rawQuery(querySql, null);
            if (cursor != null && cursor.getCount() > 0) {
                res = new ArrayList<>();
                while (cursor.moveToNext()) {
                    PackageInfo packageInfo = new PackageInfo();
                    packageInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
                    packageInfo.setLabel(cursor.getInt(cursor.getColumnIndex("label")));
                    packageInfo.setModifyTime(cursor.getLong(cursor.getColumnIndex("modify_time")));
                    packageInfo.setPkgSource(cursor.getString(cursor.getColumnIndex("pkg_source")));
                    res.add(packageInfo);
                }
            }
            // The finally block still closes the cursor after this return.
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }
}
