/*
 * Data access for the table of downloaded tracks in the PlayerDbHelper database. After open(),
 * callers can insert Song rows, list or search them newest first, and look up a stored file path
 * by song id or URL. They can also check whether a song is downloaded, and delete a row together
 * with its file. Path lookups and isDownloaded count a row only if the file it names still exists.
 * Files removed outside this class therefore make them report null or false, while the table stays
 * unchanged. CurrentTrackDao and PlaylistSongDao open their own instance of this class to fill in
 * download paths.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

public class DownloadedTrackDao {
    PlayerDbHelper dbHelper;
    SQLiteDatabase database;
    Context context; ContentResolver contentResolver;

    public static String columnId = "_id";
    public static String columnSongId = "_id_lagu";
    public static String columnTitle = "_title";
    public static String columnArtist = "_artist";
    public static String columnDownloadPath = "_download_path";
    public static String columnUrl = "_url";
    public static String columnLyrics = "_lirik";
    public static String tableName = "_track_downloaded_mp3";

    public DownloadedTrackDao(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /* SQLite Connection Method */
    public void open(){
        dbHelper = new PlayerDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 on failure. Nothing stops two rows from sharing a song id, and
     * the id lookups then check the first row that SQLite returns.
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
     * Lists rows newest first by row id. An empty table gives an empty list, not null.
     */
    public ArrayList<Song> getAll() {
        String sql = "SELECT * FROM " + tableName + " ORDER BY " + columnId + " DESC";
        return cursorToList(database.rawQuery(sql, null));
    }
    
    /**
     * The keyword is bound as a parameter with % on both sides. For example, "lisa" matches any
     * artist or title that contains it, and SQLite LIKE ignores case for ASCII letters. A null
     * keyword becomes the text "%null%".
     */
    public ArrayList<Song> search(String keyword) {
        String sql = "SELECT * FROM " + tableName + " WHERE "+
                columnArtist+ " LIKE ?" + " OR "+
                columnTitle+ " LIKE ?" +
                " ORDER BY " + columnId + " DESC";
        String pattern = "%" + keyword + "%";
        return cursorToList(database.rawQuery(sql, new String[]{pattern, pattern}));
    }

    /**
     * Reads the path first, because the path can't be found once the row is gone. The file is
     * removed only if getPathBySongId confirms it exists, and a false result or exception from
     * delete is ignored. Deletes every row with that song id and returns true if at least one
     * went.
     */
    public boolean deleteBySongId(int id){
        String path = getPathBySongId(id);
        if(path != null){
            File file = new File(path);
            if(file.exists()){
                try {
                    file.delete();
                } catch (Exception e){}
            }
        }
        return database.delete(tableName, columnSongId + "=" + id, null) > 0;
    }

    public String getPathBySongId(int id){
        String sql = "SELECT * FROM " + tableName + " WHERE "+
                columnSongId + "='"+id+ "'";
        Cursor cursor = database.rawQuery(sql,null);
        // Only the first matching row is checked. A stored path whose file has been removed yields
        // null, just as a missing row does.
        if(cursor.moveToFirst()){
            ArrayList<Song> songs =  cursorToList(cursor);
            Song song = songs.get(0);
            if(song.getDownloadPath() != null){
                if(new File(song.getDownloadPath()).exists()){
                    return song.getDownloadPath();
                }
            }
        }
        cursor.close();
        return null;
    }

    public String getPathByUrl(String url){
        String sql = "SELECT * FROM " + tableName + " WHERE "+
                columnUrl + "=?";
        // String.valueOf turns a null url into the text "null", so a null argument searches for
        // that literal string.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(url)});
        if(cursor.moveToFirst()){
            ArrayList<Song> songs =  cursorToList(cursor);
            Song song = songs.get(0);
            if(song.getDownloadPath() != null){
                if(new File(song.getDownloadPath()).exists()){
                    return song.getDownloadPath();
                }
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Runs the same lookup as getPathBySongId but returns a flag. The result is true only when the
     * row has a path and that file exists on disk now.
     */
    public boolean isDownloaded(int id){
        String sql = "SELECT * FROM " + tableName + " WHERE "+
                columnSongId + "='"+id+ "'";
        Cursor cursor = database.rawQuery(sql,null);
        if(cursor.moveToFirst()){
            ArrayList<Song> songs =  cursorToList(cursor);
            Song song = songs.get(0);
            if(song.getDownloadPath() != null){
                if(new File(song.getDownloadPath()).exists()){
                    return true;
                }
            }
        }
        cursor.close();
        return false;
    }

    /* Utility Method */
    private ArrayList<Song> cursorToList(Cursor cursor){
        ArrayList<Song> songs = new ArrayList<Song>();
        if(cursor.moveToFirst() && cursor != null){
            do{
                Song song = new Song();
                song.setId(cursor.getInt(cursor.getColumnIndex(columnSongId)));
                song.setTitle(cursor.getString(cursor.getColumnIndex(columnTitle)));
                song.setLyrics(cursor.getString(cursor.getColumnIndex(columnLyrics)));
                song.setArtist(cursor.getString(cursor.getColumnIndex(columnArtist)));
                song.setDownloadPath(cursor.getString(cursor.getColumnIndex(columnDownloadPath)));
                song.setUrl(cursor.getString(cursor.getColumnIndex(columnUrl)));
                songs.add(song);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return songs;
    }

    /* Method close database */
    public void close() {
        if (database != null) database.close();
    }
}
