/*
 * Robolectric tests of the SLABDB store. They cover per-user notification tables with paging,
 * unread counts and read marks, and the shared notification table filtered by the current user.
 * They also cover count, user and fingerprint records, and check that DatabaseHelper creates both
 * the notification and the navigation tables.
 */
package idn.dewa.wlb2c.slotasiabet.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SLABDB store = new SLABDB(context);

    @Test
    public void perUserStoreCountsPagesNewestFirstAndMarksRead() throws Exception {
        // The user's table must exist before it can be checked for emptiness.
        store.CreateNotifDb(context, "budi");
        assertTrue(store.isNotifEmpty(context, "budi"));
        // The caller supplies ids, here 1 and then 2, as the messaging service does with the last
        // id plus one.
        store.InsertNotif(context, "budi", 1, "Bonus", "Isi satu", "0", "", "m1");
        store.InsertNotif(context, "budi", 2, "Promo", "Isi dua", "1", "http://site.example/promo", "m2");

        assertFalse(store.isNotifEmpty(context, "budi"));
        assertEquals(2, store.CountAllNotif(context, "budi"));
        assertEquals(2, store.getlastidnotif(context, "budi"));
        // readNotif with 1 returns a single row, the newest one, and nextNotif with 1, 1 returns
        // the next older one.
        List<String[]> firstPage = store.readNotif(context, "budi", 1);
        assertEquals(1, firstPage.size());
        assertEquals("Promo", firstPage.get(0)[1]);
        assertEquals("Bonus", store.nextNotif(context, "budi", 1, 1).get(0)[1]);
        // loadnotif by id returns title, body, isLink and LinkURI in that order.
        assertArrayEquals(new String[]{"Promo", "Isi dua", "1", "http://site.example/promo"}, store.loadnotif(context, "budi", 2));

        // CountNotif counts unread rows only: marking id 2 read drops it from 2 to 1, while
        // CountAllNotif counts every row.
        assertEquals(2, store.CountNotif(context, "budi"));
        store.readednotif(context, "budi", 2);
        assertEquals(1, store.CountNotif(context, "budi"));
        // Another user gets a separate, empty table, and getlastidnotif returns 0 when it is
        // empty.
        store.CreateNotifDb(context, "ani");
        assertTrue("one table per user", store.isNotifEmpty(context, "ani"));
        assertEquals(0, store.getlastidnotif(context, "ani"));
    }

    @Test
    public void notificationDbKeepsMessagesCountsUsersAndFingerprints() {
        // The current user decides which rows getData returns: rows whose target is that user, in
        // any case, or blank, but not rows for another user.
        SLABDB.setUser("Budi");
        long mine = store.insertData("m1", "budi", "Bonus", "Isi", "<p>Isi</p>", "0", "", "info", "http://site.example/a.png", "pesan", "0", "2026-12-01");
        store.insertData("m2", "", "Umum", "Semua", "", "0", "", "info", "", "", "0", "2026-12-02");
        store.insertData("m3", "ani", "Lain", "Bukan", "", "0", "", "info", "", "", "0", "2026-12-03");
        // m3 for another user is left out, and rows come newest first.
        assertEquals("[Umum, Bonus]", titles(store.getData()));

        // get renames some columns: body comes back as message and imgntf as imageurl.
        ContentValues one = store.get(mine);
        assertEquals("Bonus", one.getAsString("title"));
        assertEquals("Isi", one.getAsString("message"));
        assertEquals("http://site.example/a.png", one.getAsString("imageurl"));
        assertEquals("2026-12-01", one.getAsString("date"));
        assertEquals("[Bonus]", titles(store.loadnotification(mine)));

        // Marking one notification read changes one row; marking all of them read changes all
        // three.
        assertEquals(1, store.readnotification(mine, "1"));
        assertEquals(3, store.readallnotification("1"));
        store.delete(mine);
        // After delete, get returns an empty ContentValues instead of throwing.
        assertEquals(0, store.get(mine).size());
        store.deleteAll();
        assertEquals("[]", titles(store.getData()));

        // The name is matched regardless of case, so BUDI updates the row inserted as Budi.
        long count = store.insertCount(3, "Budi");
        assertEquals(1, store.updateCount(count, 5, "BUDI"));
        Cursor counts = store.getCount();
        assertTrue(counts.moveToFirst());
        assertEquals(5, counts.getInt(counts.getColumnIndexOrThrow("count")));

        store.insertUser("Budi");
        Cursor users = store.getAllUser();
        assertTrue(users.moveToFirst());
        // The user name is stored lower-cased.
        assertEquals("budi", users.getString(users.getColumnIndexOrThrow("username")));

        // The fingerprint row is updated through the upper-case name and found again through the
        // lower-case one.
        long finger = store.insertFingerprint("Budi", "rahasia", "off", "pixel");
        assertEquals(1, store.updateFingerprint((int) finger, "BUDI", "on"));
        Cursor fingerprint = store.getUserFingerPrint("budi");
        assertTrue(fingerprint.moveToFirst());
        assertEquals("on", fingerprint.getString(fingerprint.getColumnIndexOrThrow("status")));
    }

    private static String titles(Cursor cursor) {
        StringBuilder titles = new StringBuilder("[");
        while (cursor.moveToNext()) {
            // A length over 1 means a title already follows "[", so the separator goes only
            // between items, giving for example "[Umum, Bonus]".
            titles.append(titles.length() > 1 ? ", " : "").append(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
        cursor.close();
        return titles.append("]").toString();
    }

    @Test
    public void appDatabaseHasNotificationAndNavigationTables() {
        // Opening the readable database runs DatabaseHelper's table creation, which must produce
        // both tables.
        Cursor tables = new DatabaseHelper(context).getReadableDatabase().rawQuery(
                "select name from sqlite_master where type = 'table' and name in (?, ?)", new String[]{"notification", "navigation"});
        assertEquals(2, tables.getCount());
        tables.close();
    }
}
