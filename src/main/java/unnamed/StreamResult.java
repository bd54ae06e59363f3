/*
 * Serializable holder for one playable stream, with a title, a stream URL, a cover image URL and a
 * quality label. Every field starts as null until its setter runs.
 */
package unnamed;

import java.io.Serializable;

public class StreamResult implements Serializable {
    private String quality;
    private String streamUrl;
    private String title;
    private String coverUrl;

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
