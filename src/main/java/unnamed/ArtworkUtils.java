package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalletia.musikblackpinkmp3.R;

/**
 * The album art that the player notification shows.
 */
public class ArtworkUtils {
    /**
     * Always the launcher icon, decoded again on each call, whatever the track.
     */
    public static Bitmap getArtwork(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }
}
