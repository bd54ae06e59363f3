/*
 * Data access for the current-track table in the database that PlayerDbHelper opens. open() must
 * run before insert or findBySongId, because both use the database field it sets, and close()
 * releases that field. cursorToList turns rows into Song objects but takes each download path from
 * DownloadedTrackDao rather than from this table. A song therefore gets a path only if a
 * downloaded row exists and its file is still on disk.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CurrentTrackDao {
    PlayerDbHelper dbHelper;
    SQLiteDatabase database;
    Context context; ContentResolver contentResolver;

    /**
     * These column names must keep the same strings as TrackMp3Contract, because PlayerDbHelper
     * creates this table with the contract's names.
     */
    public static String columnId = "_id";
    public static String columnSongId = "_id_lagu";
    public static String columnTitle = "_title";
    public static String columnArtist = "_artist";
    public static String columnDownloadPath = "_download_path";
    public static String columnUrl = "_url";
    public static String columnLyrics = "_lirik";
    public static String tableName = "_track_current";

    public CurrentTrackDao(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /* SQLite Connection Method */
    public void open(){
        dbHelper = new PlayerDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Copies every Song field into a new row and returns the new row id, or -1 if SQLite's insert
     * fails. The song id has no uniqueness constraint, so inserting the same song twice gives two
     * rows.
     */
    public Long insert(Song song){

        ContentValues values = new ContentValues();
        values.put(columnSongId, song.getId());
        values.put(columnTitle, song.getTitle());
        values.put(columnArtist, song.getArtist());
        values.put(columnDownloadPath, song.getDownloadPath());
        values.put(columnUrl, song.getUrl());
        values.put(columnLyrics, song.getLyrics());
        return database.insert(tableName, null, values);
    }

    /**
     * ORDER BY _id DESC puts the newest row first, so when one song id has several rows, the most
     * recently inserted one is returned. Returns null when nothing matches.
     */
    public Song findBySongId(int id){
        String sql = "SELECT * FROM " + tableName + " WHERE "+
                columnSongId + "="+id+ " ORDER BY " + columnId + " DESC";
        Cursor cursor = database.rawQuery(sql,null);
        if(cursor.moveToFirst() && cursor != null){
            ArrayList<Song> songs =  cursorToList(cursor);
            // cursorToList reads from the first row and closes the cursor itself, so this branch
            // returns without closing it here.
            return songs.get(0);
        }
        cursor.close();
        return null;
    }
    /* Utility Method */
    private ArrayList<Song> cursorToList(Cursor cursor){
        ArrayList<Song> songs = new ArrayList<Song>();
        // Opens a second connection for the path lookups and closes it after the loop, so each
        // call costs one extra open and close.
        DownloadedTrackDao downloadedTrackDao = new DownloadedTrackDao(context);
        downloadedTrackDao.open();
        if(cursor.moveToFirst() && cursor != null){
            do{
                Song song = new Song();
                song.setId(cursor.getInt(cursor.getColumnIndex(columnSongId)));

                song.setTitle(cursor.getString(cursor.getColumnIndex(columnTitle)));
                song.setTitle(cursor.getString(cursor.getColumnIndex(columnTitle)));
                song.setLyrics(cursor.getString(cursor.getColumnIndex(columnLyrics)));
                song.setArtist(cursor.getString(cursor.getColumnIndex(columnArtist)));

                // Ignores this table's _download_path column. The path comes from the downloaded
                // table and is null when that row is missing or its file no longer exists.
                song.setDownloadPath(
                        downloadedTrackDao.getPathBySongId(song.getId()));

                song.setUrl(cursor.getString(cursor.getColumnIndex(columnUrl)));

                songs.add(song);
            }while (cursor.moveToNext());
            cursor.close();
        }
        downloadedTrackDao.close();
        return songs;
    }

    /* Method close database */
    public void close() {
        if (database != null) database.close();
    }
}
