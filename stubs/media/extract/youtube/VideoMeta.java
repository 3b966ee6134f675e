/*
 * Stand-in for the stream-extraction library's video details (media.extract.youtube). The
 * stand-in server's stream list carries no details, so only the video id is known.
 */
package media.extract.youtube;

public class VideoMeta {

    private final String videoId;

    public VideoMeta(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
