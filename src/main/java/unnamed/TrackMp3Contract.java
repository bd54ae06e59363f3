/*
 * Static table and column names for the track table. PlayerDbHelper uses these column names for
 * that table and for the current and downloaded track tables.
 */
package unnamed;

public class TrackMp3Contract {
    public static String columnId = "_id";
    public static String columnSongId = "_id_lagu";
    public static String columnTitle = "_title";
    public static String columnArtist = "_artist";
    public static String columnDownloadPath = "_download_path";
    public static String columnUrl = "_url";
    public static String columnLyrics = "_lirik";
    public static String tableName = "_track_mp3";
}
