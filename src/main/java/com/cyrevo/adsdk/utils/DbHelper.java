/*
 * Opens the SQLite file psdata.db at schema version 2 and makes sure the psapps table exists. Each
 * row pairs a package name (ap) with a time (ft) stored as text.
 */
package com.cyrevo.adsdk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "psdata.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS psapps " +
                "(ai INTEGER PRIMARY KEY AUTOINCREMENT, ap TEXT NULL, ft TEXT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from any older version only creates the table if it is absent; existing rows
        // and columns stay as they are.
        db.execSQL("CREATE TABLE IF NOT EXISTS psapps " +
                "(ai INTEGER PRIMARY KEY AUTOINCREMENT, ap TEXT NULL, ft TEXT NULL);");
    }
}
