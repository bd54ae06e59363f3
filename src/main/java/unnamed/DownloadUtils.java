package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * Checks made before AudioDownloadService fetches a track.
 */
public class DownloadUtils {

    /**
     * A download reads a URL, so it needs a connected network.
     */
    public static boolean canDownload(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which reads as false below.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Makes the named folder under external storage when it is absent; returns whether it exists.
     */
    public static boolean prepareFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        if (!folder.exists()) {
            // The result of mkdirs is not used. The existence check below decides, so a folder
            // made meanwhile by another caller still counts.
            folder.mkdirs();
        }
        return folder.exists();
    }
}
