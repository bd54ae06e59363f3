/*
 * Data access for the songs that belong to playlists, stored in the PlayerDbHelper database with
 * each row tagged by its playlist id. After open(), songs can be inserted into a playlist, listed
 * newest first, counted, renamed, or deleted one at a time or per playlist. cursorToList reads
 * rows back and replaces the stored download path with whatever DownloadedTrackDao reports for the
 * song id. PlaylistDao calls countSongs for each playlist it lists.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PlaylistSongDao {
    PlayerDbHelper dbHelper;
    SQLiteDatabase database;
    Context context; ContentResolver contentResolver;

    public static String columnId = "_id";
    public static String columnSongId = "_id_lagu";
    public static String columnPlaylistId = "_id_playlist";
    public static String columnTitle = "_title";
    public static String columnArtist = "_artist";
    public static String columnDownloadPath = "_download_path";
    public static String columnUrl = "_url";
    public static String columnLyrics = "_lirik";
    public static String tableName = "_track_playlist_song_mp3";

    /**
     * Leaves context and contentResolver null, and open() passes that context to PlayerDbHelper.
     * Any database work therefore needs the Context constructor.
     */
    public PlaylistSongDao() {
    }

    public PlaylistSongDao(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /* SQLite Connection Method */
    public void open(){
        dbHelper = new PlayerDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Each call adds a row, so the same song can appear in one playlist more than once. Returns
     * the row id, or -1 on failure.
     */
    public Long insert(Song song, int playlistId){

        ContentValues values = new ContentValues();
        values.put(columnSongId, song.getId());
        values.put(columnPlaylistId, playlistId);
        values.put(columnTitle, song.getTitle());
        values.put(columnArtist, song.getArtist());
        values.put(columnDownloadPath, song.getDownloadPath());
        values.put(columnUrl, song.getUrl());
        values.put(columnLyrics, song.getLyrics());
        return database.insert(tableName, null, values);
    }

    /**
     * Matches on both the song id and the playlist id, so other playlists that hold the same song
     * keep their title. A negative songId does nothing.
     */
    public void updateTitle(String title, int playlistId, int songId){
        if(songId >= 0){
            ContentValues values = new ContentValues();
            values.put(columnTitle, title);
            database.update(tableName, values, columnSongId + "=" + songId + " AND "+ columnPlaylistId + "=" + playlistId, null);
        }
    }

    public ArrayList<Song> getSongsByPlaylist(int playlistId) {
        String sql = "SELECT * FROM " + tableName + " WHERE "+
                columnPlaylistId + "=" + playlistId +
                " ORDER BY " + columnId + " DESC";
        return cursorToList(database.rawQuery(sql, null));
    }

    /**
     * Counts by loading every matching row into a Song, with one download-path lookup per song. An
     * unknown playlist gives 0.
     */
    public int countSongs(int playlistId) {
        String sql = "SELECT * FROM " + tableName + " WHERE "+ columnPlaylistId + "=" + playlistId;
        return cursorToList(database.rawQuery(sql, null)).size();
    }

    /**
     * Removes every row of that song in that playlist, duplicates included, and returns true if
     * any existed.
     */
    public boolean deleteSong(int playlistId, int songId){
       return database.delete(tableName, columnSongId+"="+songId+" AND "+columnPlaylistId+"="+playlistId, null) > 0;
    }

    /**
     * Returns false when the playlist had no songs, which is not an error.
     */
    public boolean deletePlaylist(int playlistId){
        return database.delete(tableName, columnPlaylistId+"="+playlistId, null) > 0;
    }

    /* Utility Method */
    private ArrayList<Song> cursorToList(Cursor cursor){
        ArrayList<Song> songs = new ArrayList<Song>();
        DownloadedTrackDao downloadedTrackDao = new DownloadedTrackDao(context);
        downloadedTrackDao.open();
        if(cursor.moveToFirst() && cursor != null){
            do{
                Song song = new Song();
                song.setId(cursor.getInt(cursor.getColumnIndex(columnSongId)));
                song.setTitle(cursor.getString(cursor.getColumnIndex(columnTitle)));
                song.setLyrics(cursor.getString(cursor.getColumnIndex(columnLyrics)));
                song.setArtist(cursor.getString(cursor.getColumnIndex(columnArtist)));
                // A song that isn't downloaded, or whose file was deleted, gets a null path here
                // even if its row stored one.
                song.setDownloadPath(downloadedTrackDao.getPathBySongId(song.getId()));
                song.setUrl(cursor.getString(cursor.getColumnIndex(columnUrl)));
                songs.add(song);
            }while (cursor.moveToNext());
        }
        cursor.close();
        downloadedTrackDao.close();
        return songs;
    }

    /* Method close database */
    public void close() {
        if (database != null) database.close();
    }

}
