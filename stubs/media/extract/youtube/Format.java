/*
 * Stand-in for the stream-extraction library's format description (media.extract.youtube):
 * file extension, height (0 for audio only), frame rate and a quality rank (higher is better).
 */
package media.extract.youtube;

public class Format {

    private final String extension;
    private final int height;
    private final int fps;
    private final int quality;

    public Format(String extension, int height, int fps, int quality) {
        this.extension = extension;
        this.height = height;
        this.fps = fps;
        this.quality = quality;
    }

    public String getExtension() {
        return extension;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public int getQuality() {
        return quality;
    }
}
