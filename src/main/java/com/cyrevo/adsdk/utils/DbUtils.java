/*
 * Throttles an action per package using the psapps table. isTimeToAutoLoad reports whether at
 * least the given interval has passed since the time stored for a package, and updatePkgInfo
 * records the current time for it. A package with no row counts as due, so its first check passes
 * and updatePkgInfo then starts its timer. Each method opens and closes its own database handle.
 */
package com.cyrevo.adsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyrevo.adsdk.exception.ExceptionHandlerFactory;

public class DbUtils {

    /**
     * interval is in milliseconds, as a decimal string. Example: stored ft 1000, now 5000,
     * interval "3000" gives 4000 >= 3000, so true; interval "6000" gives false.
     */
    public boolean isTimeToAutoLoad(Context context, String pkgName, String interval) {
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DbHelper dbHelper = new DbHelper(context);
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from psapps where ap=?", new String[] {
                    pkgName});
            long currTime = System.currentTimeMillis();
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String deliveryTime = cursor.getString(cursor.getColumnIndex("ft"));
                    // Only the first matching row is compared.
                    if(currTime - Long.parseLong(deliveryTime) < Long.parseLong(interval)){
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
        } catch (Exception e) {
            // A non-numeric ft or interval lands here, and the method returns false.
            ExceptionHandlerFactory.createExceptionHandler().handleException(e, "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public void updatePkgInfo(Context context, String pkgName) {
        try {
            DbHelper dbHelper = new DbHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from psapps where ap=?", new String[] {
                    pkgName});
            // Updates the package's rows if any exist, otherwise inserts one, so calls to this
            // method never add a second row for a package.
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("ft", System.currentTimeMillis() + "");
                    db.update("psapps", values, "ap=?",
                            new String[] {pkgName});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("ft", System.currentTimeMillis() + "");
                    values.put("ap", pkgName);
                    db.insert("psapps", null, values);
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            ExceptionHandlerFactory.createExceptionHandler().handleException(e, "");
        }
    }
}
