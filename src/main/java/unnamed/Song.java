/*
 * Mutable holder for one track's id, artist, title, lyrics, download path and URL. The DAOs fill
 * it from database rows and write it back through their insert methods. The id is a boxed Integer
 * that stays null until setId runs, so code that unboxes it to an int must set it first.
 */
package unnamed;

import java.io.Serializable;

public class Song implements Serializable {
    private Integer id;
    private String artist;
    private String title;
    private String lyrics;
    private String downloadPath;
    private String url;

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
