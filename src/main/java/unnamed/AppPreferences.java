/*
 * Static getters and setters over one private SharedPreferences file, each keyed by a string
 * constant written inline in its method. Each setter opens an editor, writes one key and returns
 * the result of commit(). That call blocks the calling thread until the write is stored, and it
 * reports true only if the write succeeded. Each getter reads its key with its own default, so a
 * value that was never set yields false, 0, 1, 10 or null, depending on the method. Nothing is
 * cached in the class, and every call fetches the preferences object from the Context again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public static boolean setSaveLoadingMp3(Context ctx, boolean isLoading) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE).edit();
        editor.putBoolean("save_LoadingMp3", isLoading);
        return editor.commit();
    }

    public static boolean setShufflePlay(Context ctx, boolean isShufflePlay) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_shuffle_play", isShufflePlay);
        return editor.commit();
    }

    public static boolean isShufflePlay(Context ctx) {
        SharedPreferences settings;
        boolean isShufflePlay;
        settings = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE);
        // The default is false, so shuffle is off until setShufflePlay(true) has been committed.
        isShufflePlay = settings.getBoolean("is_shuffle_play", false);
        return isShufflePlay;
    }

    /**
     * Stores an int mode rather than a boolean. getReplayingPlay falls back to 1 when nothing was
     * stored.
     */
    public static boolean setReplayingPlay(Context ctx, int type) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE).edit();
        editor.putInt("is_replaying_play", type);
        return editor.commit();
    }

    public static int getReplayingPlay(Context ctx) {
        SharedPreferences settings;
        int type;
        settings = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE);
        // The default is 1, so a fresh install reads mode 1, not 0.
        type = settings.getInt("is_replaying_play", 1);
        return type;
    }

    /**
     * The date is an int, so whatever encoding callers use must fit in 32 bits. getLastPlayedDate
     * returns 0 when nothing was stored.
     */
    public static boolean setLastPlayedDate(Context ctx, int date) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE).edit();
        editor.putInt("last_played_date", date);
        return editor.commit();
    }

    public static int getLastPlayedDate(Context ctx) {
        SharedPreferences settings;
        int date;
        settings = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE);
        // 0 means no date has been recorded yet.
        date = settings.getInt("last_played_date", 0);
        return date;
    }

    public static boolean setTagFragment(Context ctx, int fragment) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE).edit();
        editor.putInt("tag_fragment", fragment);
        return editor.commit();
    }

    /**
     * Overwrites the count with num rather than adding to it. To count a launch, read
     * getNumLaunch, add one and write the result back.
     */
    public static boolean setNumLaunch(Context ctx, int num) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE).edit();
        editor.putInt("num_launch", num);
        return editor.commit();
    }

    public static int getNumLaunch(Context ctx) {
        SharedPreferences settings;
        int number;
        settings = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE);
        // Returns 0 before the first setNumLaunch commit.
        number = settings.getInt("num_launch", 0);
        return number;
    }

    public static boolean setIs5Stars(Context ctx, boolean is) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_5_stars", is);
        return editor.commit();
    }

    public static boolean is5Stars(Context ctx) {
        SharedPreferences settings;
        boolean is5Stars;
        settings = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE);
        // The default is false until setIs5Stars(true) is committed.
        is5Stars = settings.getBoolean("is_5_stars", false);
        return is5Stars;
    }

    public static boolean setApiPlayerSoundcloud(Context ctx, String api) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE).edit();
        editor.putString("api_player_soundcloud", api);
        return editor.commit();
    }

    public static String getApiPlayerSoundcloud(Context ctx) {
        SharedPreferences settings;
        String api;
        settings = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE);
        // Returns null when no value was stored, so callers must handle a missing API string
        // before using it.
        api = settings.getString("api_player_soundcloud", null);
        return api;
    }

    public static boolean setNumberOfExistsDownload(Context ctx, int num) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE).edit();
        // This key string and the one in getNumberOfExistsDownload must stay identical, spelling
        // included, or the getter falls back to its default.
        editor.putInt("NeumberOfExistsDownload", num);
        return editor.commit();
    }

    public static int getNumberOfExistsDownload(Context ctx) {
        SharedPreferences settings;
        int number;
        settings = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE);
        // The default is 10, not 0, when nothing has been stored.
        number = settings.getInt("NeumberOfExistsDownload", 10);
        return number;
    }

    public static String getStartAppId(Context ctx) {
        SharedPreferences settings;
        String val;
        settings = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE);
        // Returns null while the StartAppID key is absent. This class only reads that key and
        // never writes it.
        val = settings.getString("StartAppID", null);
        return val;
    }

    public static boolean isStartAppIdUsed(Context ctx) {
        SharedPreferences settings;
        boolean val;
        settings = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE);
        // Returns false when the key is absent. As with StartAppID, this class only reads it.
        val = settings.getBoolean("StartAppID_IsUse", false);
        return val;
    }

    public static boolean setShowMessageToApp(Context ctx, boolean isShow) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE).edit();
        editor.putBoolean("showMessageToAPP", isShow);
        return editor.commit();
    }

    public static boolean isShowMessageToApp(Context ctx) {
        SharedPreferences settings;
        boolean confirmed;
        settings = ctx.getSharedPreferences("com.jalletia.musikblackpinkmp3", Context.MODE_PRIVATE);
        // The default is false, so the message flag stays off until setShowMessageToApp(true)
        // commits.
        confirmed = settings.getBoolean("showMessageToAPP", false);
        return confirmed;
    }
}
