/*
 * Opens and creates the player database used by CurrentTrackDao, DownloadedTrackDao,
 * PlaylistSongDao and the TrackMp3Contract table. onCreate builds four tables with the same song
 * columns, and the playlist-song table also has a playlist id. onUpgrade drops and recreates all
 * four tables, so raising the version passed to super erases all stored tracks and playlist songs.
 * Table and column names come from static fields in the DAO and contract classes. Changing one of
 * those fields changes the schema only for databases created afterwards.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayerDbHelper extends SQLiteOpenHelper {
    Context context;
    public PlayerDbHelper(Context context) {
        // At version 1, onCreate runs only when the database file doesn't exist yet. A higher
        // number later triggers onUpgrade.
        super(context, "db_mp3_player", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid. Inserts without an id get a new one,
        // normally one above the current maximum, which is why ORDER BY _id DESC lists the newest
        // rows first.
        db.execSQL("CREATE  TABLE " + TrackMp3Contract.tableName + "("+
                TrackMp3Contract.columnId + " INTEGER PRIMARY KEY,"+
                TrackMp3Contract.columnSongId + " INTEGER, " +
                TrackMp3Contract.columnTitle + " TEXT, "+
                TrackMp3Contract.columnArtist + " TEXT, "+
                TrackMp3Contract.columnLyrics + " TEXT, "+
                TrackMp3Contract.columnDownloadPath + " TEXT, "+
                TrackMp3Contract.columnUrl + " TEXT)"
        );

        // Uses TrackMp3Contract's column names, which hold the same strings that CurrentTrackDao
        // reads.
        db.execSQL("CREATE  TABLE " + CurrentTrackDao.tableName + "("+
                TrackMp3Contract.columnId + " INTEGER PRIMARY KEY,"+
                TrackMp3Contract.columnSongId + " INTEGER, " +
                TrackMp3Contract.columnTitle + " TEXT, "+
                TrackMp3Contract.columnArtist + " TEXT, "+
                TrackMp3Contract.columnLyrics + " TEXT, "+
                TrackMp3Contract.columnDownloadPath + " TEXT, "+
                TrackMp3Contract.columnUrl + " TEXT)"
        );

        db.execSQL("CREATE  TABLE " + DownloadedTrackDao.tableName + "("+
                TrackMp3Contract.columnId + " INTEGER PRIMARY KEY,"+
                TrackMp3Contract.columnSongId + " INTEGER, " +
                TrackMp3Contract.columnTitle + " TEXT, "+
                TrackMp3Contract.columnArtist + " TEXT, "+
                TrackMp3Contract.columnLyrics + " TEXT, "+
                TrackMp3Contract.columnDownloadPath + " TEXT, "+
                TrackMp3Contract.columnUrl + " TEXT)"
        );

        db.execSQL("CREATE  TABLE " + PlaylistSongDao.tableName + "("+
                PlaylistSongDao.columnId + " INTEGER PRIMARY KEY,"+
                PlaylistSongDao.columnSongId + " INTEGER, " +
                PlaylistSongDao.columnPlaylistId + " INTEGER, " +
                PlaylistSongDao.columnTitle + " TEXT, "+
                PlaylistSongDao.columnArtist + " TEXT, "+
                PlaylistSongDao.columnLyrics + " TEXT, "+
                PlaylistSongDao.columnDownloadPath + " TEXT, "+
                PlaylistSongDao.columnUrl + " TEXT)"
        );

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all four tables, so onCreate can create them again.
        db.execSQL("DROP TABLE IF EXISTS " + TrackMp3Contract.tableName);
        db.execSQL("DROP TABLE IF EXISTS " + CurrentTrackDao.tableName);
        db.execSQL("DROP TABLE IF EXISTS " + DownloadedTrackDao.tableName);
        db.execSQL("DROP TABLE IF EXISTS " + PlaylistSongDao.tableName);
        // onUpgrade runs inside the helper's upgrade transaction, so callers get the database back
        // at the new version with empty tables.
        this.onCreate(db);
    }

}
