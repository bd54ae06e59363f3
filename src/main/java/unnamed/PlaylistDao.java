/*
 * Data access for playlist rows (id, title and a count column) in the database opened by
 * PlaylistDbHelper. getAll builds Playlist objects whose song count comes live from
 * PlaylistSongDao.countSongs, not from the _count column. insert sets that column to 0, and
 * nothing here changes it. delete removes only the playlist row. Its songs are kept in
 * PlaylistSongDao's table, which deletePlaylist clears separately.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class PlaylistDao {
    PlaylistDbHelper dbHelper;
    SQLiteDatabase database;
    Context context; ContentResolver contentResolver;

    public static String columnId = "_id";
    public static String columnTitle = "_title";
    public static String columnCount = "_count";
    public static String tableName = "_track_playlists";

    public PlaylistDao(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /* SQLite Connection Method */
    public void open(){
        dbHelper = new PlaylistDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    public Long insert(String title){
        ContentValues values = new ContentValues();
        values.put(columnTitle, title);
        values.put(columnCount, 0);
        return database.insert(tableName, null, values);
    }

    /**
     * Negative ids are ignored. A non-negative id with no matching row updates nothing and raises
     * no error.
     */
    public void rename(String title, int playlistId){
        if(playlistId >= 0){
            ContentValues values = new ContentValues();
            values.put(columnTitle, title);
            database.update(tableName, values, columnId + "=" + playlistId, null);
        }
    }

    public ArrayList<Playlist> getAll() {
        String sql = "SELECT * FROM " + tableName + " ORDER BY " + columnId + " DESC";
        return cursorToList(database.rawQuery(sql, null));
    }

    /**
     * Returns true when a row was deleted and false for an unknown id.
     */
    public boolean delete(int playlistId){
        return database.delete(tableName, columnId + "=" + playlistId, null) > 0;
    }

    /* Utility Method */
    private ArrayList<Playlist> cursorToList(Cursor cursor){
        // Keeps one PlaylistSongDao open for the whole loop. For N playlists that means N count
        // queries, and each count also opens a DownloadedTrackDao and looks up one path per song.
        PlaylistSongDao songDao = new PlaylistSongDao(context);
        songDao.open();

        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        if(cursor.moveToFirst() && cursor != null){
            do{
                Playlist playlist = new Playlist();
                int id = cursor.getInt(cursor.getColumnIndex(columnId));
                String title = cursor.getString(cursor.getColumnIndex(columnTitle));
                int countSongs = songDao.countSongs(id);
                Log.d("tess", String.valueOf(cursor.getPosition()));
                playlist.setValues(id, title, countSongs);

                playlists.add(playlist);
            }while (cursor.moveToNext());
        }
        cursor.close();
        songDao.close();
        return playlists;
    }

    /* Method close database */
    public void close() {
        if (database != null) database.close();
    }
}
