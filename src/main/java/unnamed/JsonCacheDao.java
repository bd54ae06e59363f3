/*
 * Caches raw JSON text per URL in a table opened through JsonCacheDbHelper, with a YES/NO flag per
 * row that marks it stale or fresh. open() must run first. getIdByUrl, getDataJson and needsUpdate
 * match rows by exact URL and read the newest one. save writes the flag as NO, and markAllStale
 * sets every row to YES. needsUpdate therefore stays false after a save until the next
 * markAllStale.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class JsonCacheDao {
    JsonCacheDbHelper dbHelper;
    SQLiteDatabase database;
    Context context; ContentResolver contentResolver;

    public static String columnId = "_id";
    public static String columnUpdate = "_update";
    public static String columnUrl = "_url";
    public static String columnDataJson = "_data_json";
    public static String tableName = "_data_json";

    public JsonCacheDao(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /* SQLite Connection Method */
    public void open(){
        dbHelper = new JsonCacheDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the highest _id for the URL, or -1 when there is none. save relies on -1 to choose
     * insert over update.
     */
    public int getIdByUrl(String url){
        String sql = "SELECT * FROM " + tableName + " WHERE "+
                columnUrl + "=? ORDER BY " + columnId + " DESC";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(url)});
        if(cursor.moveToFirst() && cursor != null){
            int id = cursor.getInt(cursor.getColumnIndex(columnId));
            cursor.close();
            return id;
        }
        cursor.close();
        return -1;
    }

    public String getDataJson(String url){
        String sql = "SELECT * FROM " + tableName + " WHERE "+
                columnUrl + "=? ORDER BY " + columnId + " DESC";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(url)});
        if(cursor.moveToFirst() && cursor != null){
            String dataJson = cursor.getString(cursor.getColumnIndex(columnDataJson));
            cursor.close();
            return dataJson;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns true when no row exists, so an uncached URL counts as needing a fetch. Only the
     * exact, case-sensitive text "YES" marks a cached row as stale.
     */
    public boolean needsUpdate(String url){
        String sql = "SELECT * FROM " + tableName + " WHERE "+
                columnUrl + "=? ORDER BY " + columnId + " DESC";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(url)});
        if(cursor.moveToFirst() && cursor != null){
            String update = cursor.getString(cursor.getColumnIndex(columnUpdate));
            cursor.close();
            return update.equals("YES");
        }
        cursor.close();
        return true;
    }

    /**
     * Example: the first save("a", json) inserts a row flagged NO. A second save("a", json2) finds
     * that row's id and overwrites it, so a URL keeps a single row as long as every write goes
     * through here.
     */
    public void save(String url, String dataJson){
        int id = getIdByUrl(url);
        if(id != -1){
            ContentValues values = new ContentValues();
            values.put(columnUrl, url);
            values.put(columnDataJson, dataJson);
            values.put(columnUpdate, "NO");
            // Updates only the newest row with this URL, which getIdByUrl found.
            database.update(tableName, values, columnId + "=" + id,null);
        }else{
            ContentValues values = new ContentValues();
            values.put(columnUrl, url);
            values.put(columnDataJson, dataJson);
            values.put(columnUpdate, "NO");
            database.insert(tableName, null, values);
        }
    }

    /**
     * Marks every cached entry stale without deleting any data, so getDataJson still returns the
     * old JSON until it is replaced.
     */
    public void markAllStale(){
        String query = "UPDATE " + tableName + " SET "+columnUpdate+" = 'YES'";
        database.execSQL(query);
    }

    /* Method close database */
    public void close() {
        if (database != null) database.close();
    }
}
