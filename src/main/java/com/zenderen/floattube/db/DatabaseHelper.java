/*
 * Opens the app database once and hands the same greenDAO session to every caller, creating it on
 * the first getInstance call.
 */
package com.zenderen.floattube.db;

import android.content.Context;

import com.zenderen.floattube.entity.DaoMaster;
import com.zenderen.floattube.entity.DaoSession;

/**
 * The app's one greenDAO session over the database file "playtube-db".
 */
public class DatabaseHelper {
    private static DatabaseHelper instance;

    private final DaoSession session;

    private DatabaseHelper(Context context) {
        // DevOpenHelper rebuilds the tables, and loses their rows, when the schema version rises.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "playtube-db");
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton never holds on to a short-lived
            // Activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
