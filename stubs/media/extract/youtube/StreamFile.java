/*
 * Stand-in for the stream-extraction library's stream entry (media.extract.youtube): one stream
 * of a video, its format and its URL, as StreamExtractor hands it over.
 */
package media.extract.youtube;

public class StreamFile {

    private final Format format;
    private final String url;

    public StreamFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public Format getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
