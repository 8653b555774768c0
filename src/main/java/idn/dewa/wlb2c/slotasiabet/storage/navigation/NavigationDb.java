/*
 * Keeps the schema of the navigation table: onCreate creates it, and onUpdate drops and recreates
 * it, discarding its rows on any version change.
 */
package idn.dewa.wlb2c.slotasiabet.storage.navigation;

import android.database.sqlite.SQLiteDatabase;

public class NavigationDb {
    public static final String TABLE_NAME = "navigation";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + " (_id integer primary key autoincrement, path text)");
    }

    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
