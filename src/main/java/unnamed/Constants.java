package unnamed;

/**
 * Intent extra keys shared by the services and the screens.
 */
public class Constants {
    // The Song that AudioDownloadService is asked to download.
    public static final String EXTRA_TRACK = "EXTRA_TRACK";
    // The ArrayList<Song> and the start index that PlayerActivity hands to ExoPlayerService.
    public static final String EXTRA_PLAYLIST = "EXTRA_PLAYLIST";
    /**
     * Index into EXTRA_PLAYLIST of the first track to play. PlayerActivity reads 0 when it is
     * absent.
     */
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
}
