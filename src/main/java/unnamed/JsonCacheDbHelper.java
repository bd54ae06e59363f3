/*
 * Opens the db_json_cache database at version 1 and creates its single table, whose column names
 * come from JsonCacheDao, with an integer primary key and three text columns.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the "db_json_cache" file at schema version 1 for JsonCacheDao.
 */
public class JsonCacheDbHelper extends SQLiteOpenHelper {
    public JsonCacheDbHelper(Context context) {
        super(context, "db_json_cache", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + JsonCacheDao.tableName + "("+
                JsonCacheDao.columnId + " INTEGER PRIMARY KEY,"+
                JsonCacheDao.columnUpdate + " TEXT, "+
                JsonCacheDao.columnUrl + " TEXT, "+
                JsonCacheDao.columnDataJson + " TEXT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with every cached row, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + JsonCacheDao.tableName);
        this.onCreate(db);
    }
}
