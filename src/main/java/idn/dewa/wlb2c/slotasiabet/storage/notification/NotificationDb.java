/*
 * Keeps the schema of the notification table, which holds push messages with their target user,
 * link, read state and date; onUpdate drops and recreates it, so an upgrade loses every stored
 * message.
 */
package idn.dewa.wlb2c.slotasiabet.storage.notification;

import android.database.sqlite.SQLiteDatabase;

public class NotificationDb {
    public static final String TABLE_NAME = "notification";

    public static void onCreate(SQLiteDatabase db) {
        // Every column except _id is text, including isRead and date.
        db.execSQL("create table " + TABLE_NAME + " (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)");
    }

    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
