/*
 * Opens or creates the local SQLite database at schema version 1. onCreate and onUpgrade are
 * empty, so a new database has no tables until code outside this class creates them.
 */
package com.sytelix.smms.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用的本地数据库，表由HTML通过createTab创建
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "smms.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
