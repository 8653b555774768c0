/*
 * Stores the app's local notifications, unread counts, user names and fingerprint records in
 * SQLite, across two separate database files. The inner helper owns notification.db with four
 * fixed tables; the later instance methods open it through the helper on each call and return a
 * cursor, a row id, an affected-row count or a ContentValues. The methods between the
 * new-notification markers instead open SLABDB-1.db through the Context and keep one table per
 * user, named by notifTable, which CreateNotifDb must create before the other methods in that
 * group query it. The static userid, set by setUser, decides which rows getData, getCount and
 * getUser return.
 */
package idn.dewa.wlb2c.slotasiabet.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SLABDB {

    /**
     * File used only by the per-user notif_ tables, opened directly with
     * Context.openOrCreateDatabase rather than through the helper.
     */
    public static final String DATABASE_NAME = "SLABDB-1.db";
    public static final int DATABASE_VERSION = 0;

    /**
     * Helper for notification.db; each helper-based method asks it for a readable or writable
     * database on every call.
     */
    private SQLiteOpenHelper _openHelper;
    /**
     * Set by openDatabase and by the helper's onCreate; close() calls close on it, so it must have
     * been set first or close() throws NullPointerException.
     */
    SQLiteDatabase dbase;
    /**
     * Static, so one value is shared by every SLABDB instance; holds the lowercased name given to
     * setUser.
     */
    static String userid;

    public SLABDB(Context context)
    {

        _openHelper = new SimpleSQLiteOpenHelper(context);

    }
    /**
     * Gets the writable database through the helper, which creates notification.db and its tables
     * on first use.
     */
    public void openDatabase(){
        dbase = _openHelper.getWritableDatabase();
    }
    public void close() {
        dbase.close();
    }
    // Helper for the separate "notification.db" database (notification, count, user, fingerprint tables)
    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper{

        SimpleSQLiteOpenHelper(Context context){
            // Fixed file name and version 1, separate from DATABASE_NAME and DATABASE_VERSION
            // above.
            super(context,"notification.db",null,1);
        }
        /**
         * Runs once, when notification.db does not yet exist; every column except the integer keys
         * and count is text, so flags such as isRead and dates are stored as strings.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            String sqlNotification ="create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)";
            db.execSQL(sqlNotification);
            String sqlCount ="create table count (_id integer primary key autoincrement, count integer, user text)";
            db.execSQL(sqlCount);

            String sqlUser ="create table user (_id integer primary key autoincrement, username text)";
            db.execSQL(sqlUser);
            String sqlFinger = "create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)";
            db.execSQL(sqlFinger);
            // Keeps the new handle so close() has something to close even if openDatabase was not
            // called.
            dbase = db;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

    /// new notification
    private SQLiteDatabase db;

    /**
     * Wraps the name in backticks and doubles any backtick inside, so the result stays one quoted
     * identifier: user a`b gives `notif_a``b`, and a null user gives `notif_null` through
     * String.valueOf.
     */
    private static String notifTable(String user){
        return "`notif_" + String.valueOf(user).replace("`", "``") + "`";
    }
    /**
     * Creates the user's table only if missing, so calling it again for the same user is harmless.
     * id is the primary key and messageID is unique, so an insert repeating either fails with a
     * constraint exception.
     */
    public void CreateNotifDb(Context c,String user){

        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String q = "CREATE TABLE IF NOT EXISTS "+notifTable(user)+" "+
                "(`id` int(255), " +
                "`messageID` VARCHAR(255) not null unique ," +
                "`title` VARCHAR(255)," +
                "`content` longtext," +
                "`isLink` int(2)," +
                "`LinkURI` longtext, " +
                "`is_read` int(2),"+
                "`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"+
                "PRIMARY KEY (`id`));";
        db.execSQL(q);
        db.close();
    }

    /**
     * Counts rows whose is_read is 0, which is how InsertNotif stores new rows, and returns that
     * unread number.
     */
    public int CountNotif(Context c,String user){
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor i = db.rawQuery("SELECT count(*) FROM "+notifTable(user)+" WHERE `is_read` = '0'",null);
        i.moveToFirst();
        return i.getInt(0);
    }

    /**
     * WHERE 1 matches every row, so this is the user's total, read or not.
     */
    public int CountAllNotif(Context c,String user){
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor i = db.rawQuery("SELECT count(*) FROM "+notifTable(user)+" WHERE 1",null);
        i.moveToFirst();
        return i.getInt(0);
    }


    /**
     * True when the user's table has no rows; the <= 0 test also covers a zero count.
     */
    public boolean isNotifEmpty(Context c,String user){
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor e = db.rawQuery("SELECT count(*) FROM "+notifTable(user)+" ",null);
        e.moveToFirst();
        if(e.getInt(0) <= 0){
            return true;
        }
        return false;
    }


    /**
     * Returns the largest id in the user's table, or 0 when it has no rows; the count query runs
     * first so an empty table never reaches the ORDER BY query.
     */
    public int getlastidnotif(Context c,String user){
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor e = db.rawQuery("SELECT count(*) FROM "+notifTable(user)+" ",null);
        e.moveToFirst();
        if(e.getInt(0) > 0){
            // Sorting by id descending with LIMIT 1 picks the highest id, not the newest date.
            Cursor i = db.rawQuery("SELECT `id` FROM "+notifTable(user)+" WHERE 1 ORDER BY `id` DESC LIMIT 1;",null);
            i.moveToFirst();
            if(i == null){
                return 0;
            }else{
                return i.getInt(0);
            }
        }
        return 0;
    }

    //insert new notification
    public void InsertNotif(Context c,String user,int id,String title,String content,String isLink,String LinkURI,String messageID) throws Exception{
        // Every value is bound as a string through String.valueOf, so a null title or link is
        // stored as the text null; is_read is always set to 0 and date takes its CURRENT_TIMESTAMP
        // default.
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("INSERT INTO "+notifTable(user)+" (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES (?,?,?,?,?,'0',?)",
                new Object[]{String.valueOf(id),String.valueOf(title),String.valueOf(content),String.valueOf(isLink),String.valueOf(LinkURI),String.valueOf(messageID)});
        db.close();
    }
    //read notif
    public List<String[]> readNotif(Context c,String user,int start){
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Despite its name, start is the row count: LIMIT 0,10 returns the 10 rows with the
        // highest ids.
        String q = "SELECT * FROM "+notifTable(user)+" WHERE 1 ORDER BY `id` DESC LIMIT 0,"+start+";";
        Cursor i = db.rawQuery(q,null);
        i.moveToFirst();
        List<String[]> rows = new ArrayList();
        i.moveToFirst();
        while(!i.isAfterLast()){
            // Column positions follow the CREATE TABLE order; index 1, messageID, is skipped.
            int id = i.getInt(0);
            String title = i.getString(2);
            String cont = i.getString(3);
            int isL = i.getInt(4);
            String luri = i.getString(5);
            int isRead = i.getInt(6);
            String date = i.getString(7);
            // Each row becomes seven strings: id, title, content, isLink, LinkURI, is_read, date.
            rows.add(new String[]{Integer.toString(id),title,cont,Integer.toString(isL),luri,Integer.toString(isRead),date});
            i.moveToNext();
        }
        return rows;
    }

    public List<String[]> nextNotif(Context c,String user,int start,int after){
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Skips after rows, then takes start rows: after=10 and start=10 give the 11th to 20th
        // highest ids, the page that follows readNotif(…, 10).
        String q = "SELECT * FROM "+notifTable(user)+" WHERE 1 ORDER BY `id` DESC LIMIT "+after+","+(start)+";";
        Log.d("MIME",q);
        Cursor i = db.rawQuery(q,null);
        i.moveToFirst();
        List<String[]> rows = new ArrayList();
        i.moveToFirst();
        while(!i.isAfterLast()){
            int id = i.getInt(0);
            String title = i.getString(2);
            String cont = i.getString(3);
            int isL = i.getInt(4);
            String luri = i.getString(5);
            int isRead = i.getInt(6);
            String date = i.getString(7);
            rows.add(new String[]{Integer.toString(id),title,cont,Integer.toString(isL),luri,Integer.toString(isRead),date});
            i.moveToNext();
        }
        return rows;
    }

    //load notif
    public String[ ] loadnotif (Context c,String user,int id) {
        // Expects a row with this id; with none, moveToFirst fails and the getString calls throw.
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String consulta = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM "+notifTable(user)+" WHERE `id` = "+id;
        Cursor i = db.rawQuery(consulta,null);
        i.moveToFirst();
        // Returns title, content, isLink and LinkURI as strings, in that order.
        String [] data = new String[]{i.getString(0),i.getString(1),i.getString(2),i.getString(3)};
        i.close();
        db.close();
        return data;
    }

    public void readednotif (Context c,String user,int id){
        db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Marks one row read; CountNotif then stops counting it.
        String consulta = "UPDATE "+notifTable(user)+" SET `is_read` = '1' WHERE `id` = "+id;
        db.execSQL(consulta);
    }

    //// end of new notification

    public Cursor getData()
    {
        // Returns every notification addressed to userid or to everyone (empty target), newest
        // date first; dates are text, so ordering is by string comparison.
        SQLiteDatabase database = _openHelper.getReadableDatabase();
        if(database == null){
            return null;
        }else {
            String query="SELECT * FROM notification WHERE target = ? OR target = '' ORDER BY date DESC";
            Log.e("userrrr", userid);

            return database.rawQuery(query, new String[]{String.valueOf(userid)});
        }
    }

    /**
     * Returns the count rows stored for the current userid.
     */
    public Cursor getCount()
    {
        SQLiteDatabase database = _openHelper.getReadableDatabase();
        if(database == null){
            return null;
        }
        String query="SELECT * FROM count WHERE user = ?";
        return database.rawQuery(query, new String[]{String.valueOf(userid)});
    }
    /**
     * Returns the count rows whose user is the empty string, kept apart from any named user.
     */
    public Cursor getCountNull()
    {
        SQLiteDatabase database = _openHelper.getReadableDatabase();
        if(database == null){
            return null;
        }
        // Matches user = '' literally, not rows where user is NULL.
        String query="SELECT * FROM count WHERE user = ''";
        return database.rawQuery(query, null);
    }

    /**
     * Looks up the current userid in the user table; insertUser and setUser both lowercase, so the
     * match ignores the case the name was given in.
     */
    public Cursor getUser()
    {
        SQLiteDatabase database = _openHelper.getReadableDatabase();
        if(database == null){
            return null;
        }
        String query="SELECT * FROM user WHERE username = ?";
        return database.rawQuery(query, new String[]{String.valueOf(userid)});
    }

    /**
     * Returns every stored user row regardless of userid.
     */
    public Cursor getAllUser()
    {
        SQLiteDatabase database = _openHelper.getReadableDatabase();
        if(database == null){
            return null;
        }
        String query="SELECT * FROM user";
        return database.rawQuery(query, null);
    }


    /**
     * Copies one notification into a ContentValues under the keys id, title, message, imageurl and
     * date; with no matching row the result is empty, not null.
     */
    public ContentValues get(long id)
    {
        SQLiteDatabase database = _openHelper.getReadableDatabase();
        if(database == null)
            return null;
        ContentValues result = new ContentValues();

        String query = "select _id, title, body, imgntf, date from notification where _id = ?";

        Cursor cursor = database.rawQuery(query,
                new String[]
                        {
                                String.valueOf(id)
                        });

        // moveToNext on a fresh cursor moves to the first row, so this reads at most one row.
        if (cursor.moveToNext())
        {
            result.put("id", cursor.getLong(0));
            result.put("title", cursor.getString(1));
            result.put("message", cursor.getString(2));
            result.put("imageurl", cursor.getString(3));
            result.put("date", cursor.getString(4));

        }

        cursor.close();
        // Closes the helper's database after copying, unlike the methods that return a cursor.
        database.close();
        return result;

    }

    /**
     * The lookup name is lowercased to match how insertFingerprint stores it; the caller owns and
     * must close the returned cursor.
     */
    public Cursor getUserFingerPrint(String username){
        SQLiteDatabase database = _openHelper.getReadableDatabase();
        if(database == null){
            return null;
        }
        String query="SELECT * FROM fingerprint WHERE username=?";
        return database.rawQuery(query,new String[]{username.toLowerCase()});
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, -1 if the insert fails, or 0 if no
     * database is available.
     */
    public long insertFingerprint(String username, String password, String status, String device){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null){
            return 0;
        }
        ContentValues cv = new ContentValues();
        cv.put("username",username.toLowerCase());
        cv.put("password",password);
        cv.put("status",status);
        cv.put("device",device);
        // Passwords and other values are stored as given; only username is lowercased.
        long c = db.insert("fingerprint",null,cv);
        db.close();
        return c;
    }

    /**
     * Changes only status, and only when both _id and the lowercased username match; returns the
     * number of rows updated.
     */
    public long updateFingerprint(int _id, String username, String status){
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null){
            return 0;
        }
        ContentValues cv = new ContentValues();
        Log.e("status",status);
        cv.put("status",status);
        // _id is an int and goes straight into the WHERE text, while username is bound as a
        // parameter.
        long rows = db.update("fingerprint",cv,"_id="+_id+" AND username=?",new String[]{username.toLowerCase()});
        db.close();
        return rows;
    }

    /**
     * Writes one row of the notification table and returns its row id; isTitle fills the title
     * column.
     */
    public long insertData(String messageId,String target,String isTitle, String body, String webbody,String isLink,String LinkURI,String type,String imgNtf, String NotifMessage,String isRead, String date)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null)
        {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("messageId",messageId);
        values.put("target",target);
        values.put("title",isTitle);
        values.put("body",body);
        values.put("webbody",webbody);
        values.put("isLink",isLink);
        values.put("LinkURI",LinkURI);
        values.put("type",type);
        values.put("imgNtf",imgNtf);
        values.put("NotifMessage",NotifMessage);
        values.put("isRead",isRead);
        values.put("date",date);

        long id = db.insert("notification", null, values);
        db.close();
        return id;
    }

    /**
     * Stores a count for a lowercased user name; nothing stops a second row for the same user.
     */
    public long insertCount(Integer count,String user)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null)
        {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("count",count);
        // Lowercased so getCount, which matches the lowercased userid, finds it.
        values.put("user",user.toLowerCase());

        long id = db.insert("count", null, values);
        db.close();
        return id;
    }

    /**
     * Adds a lowercased user name and returns its row id; the same name can be added more than
     * once.
     */
    public long insertUser(String user)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null)
        {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("username",user.toLowerCase());
        long id = db.insert("user", null, values);
        Log.e("userid", String.valueOf(id));
        db.close();
        return id;
    }

    /**
     * Rewrites count for the row with this _id whose user matches the lowercased name, and returns
     * how many rows changed, 0 when none match.
     */
    public long updateCount(long _id, long count, String user)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null)
        {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("_id",_id);
        values.put("count",count);
        values.put("user",user.toLowerCase());
        // _id is also put back into values with the same value, so the row's key does not change.
        long id = db.update("count", values, "_id="+_id+" AND user=?", new String[]{user.toLowerCase()});
        db.close();
        return id;
    }

    /**
     * Returns a cursor over the notification row with this _id without closing the database; the
     * caller must close the cursor.
     */
    public Cursor loadnotification (long id) {

        SQLiteDatabase database = _openHelper.getWritableDatabase();
        if (database == null) {
            return null;
        }
        // The id is written as a quoted literal; SQLite compares it with the integer _id column
        // after converting it.
        String q = "SELECT * FROM notification WHERE _id = '"+id+"'";
        return database.rawQuery(q,null);


    }

    /**
     * Sets isRead to the given string on one notification row and returns how many rows changed.
     */
    public long readnotification (long id, String isread) {

        SQLiteDatabase database = _openHelper.getWritableDatabase();
        if (database == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("isRead",isread);

        long f = database.update("notification", values, "_id = ?",new String[] {String.valueOf(id)});
        database.close();
        return f;

    }

    /**
     * A null WHERE clause updates every notification row, including those targeted at other users.
     */
    public long readallnotification (String isread) {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null)
        {
            return 0;
        }
        ContentValues values = new ContentValues();

        values.put("isRead",isread);


        // Returns the number of rows changed, which is the whole table size.
        long f = db.update("notification", values, null,null);
        db.close();
        return f;

    }

    /**
     * Removes one notification row by _id; the helper returns no count here.
     */
    public void delete(long id)
    {
        SQLiteDatabase database = _openHelper.getWritableDatabase();

        if (database == null)
            return;

        database.delete("notification", "_id = ?",
                new String[]
                        {
                                String.valueOf(id)
                        });
        database.close();
    }

    /**
     * Removes every notification row for all targets, leaving count, user and fingerprint
     * untouched.
     */
    public void deleteAll()
    {
        SQLiteDatabase database = _openHelper.getWritableDatabase();

        if (database == null)
            return;

        database.delete("notification", null, null);
        database.close();

    }

    /**
     * Lowercases the name before storing it, so a null argument throws NullPointerException and
     * the value stays unchanged.
     */
    public static void setUser(String user) {
        userid = user.toLowerCase();
    }
}
