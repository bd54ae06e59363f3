package unnamed;

/**
 * One row of PlaylistDao.getAll(): the playlist and its live song count.
 */
public class Playlist {
    private int id;
    private String title;
    private int count;

    /**
     * All three fields are set together. A Playlist never passed through here reads 0, null and 0.
     */
    public void setValues(int id, String title, int count) {
        this.id = id;
        this.title = title;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
