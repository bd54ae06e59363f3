/*
 * Opens the db_playlist database at version 1 and creates one table named by PlaylistDao, with an
 * integer primary key, a text title and an integer count.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the "db_playlist" file at schema version 1, apart from the songs in PlayerDbHelper's file.
 */
public class PlaylistDbHelper extends SQLiteOpenHelper {
    public PlaylistDbHelper(Context context) {
        super(context, "db_playlist", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + PlaylistDao.tableName + "("+
                PlaylistDao.columnId + " INTEGER PRIMARY KEY,"+
                PlaylistDao.columnTitle + " TEXT, "+
                PlaylistDao.columnCount + " INTEGER)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every playlist row and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + PlaylistDao.tableName);
        this.onCreate(db);
    }
}
