/*
 * Stand-in for the stream-extraction library (media.extract.youtube) that finds a video's stream
 * URLs. It asks the stand-in server (system property playtube.stream.url, see
 * standin.StandInServer) for the video's stream list instead of reading the watch page.
 */
package media.extract.youtube;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public abstract class StreamExtractor {

    public StreamExtractor(Context context) {
    }

    /** Called on the main thread; both arguments are null when the streams could not be had. */
    public abstract void onExtractionComplete(SparseArray<StreamFile> ytFiles, VideoMeta videoMeta);

    /**
     * Reads the link's v parameter and fetches its streams on a background thread. The two flags
     * are accepted and not used: the list is the server's.
     */
    public void extract(final String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<StreamFile> files = null;
                VideoMeta meta = null;
                try {
                    // Only a link with a v parameter gives an id here, so a short link or a bare
                    // id yields null and is reported as (null, null), though the extraction
                    // library reads those forms too.
                    String videoId = Uri.parse(youtubeLink).getQueryParameter("v");
                    files = fetch(videoId);
                    meta = files == null ? null : new VideoMeta(videoId);
                } catch (Exception e) {
                    files = null; // reported as (null, null)
                }
                final SparseArray<StreamFile> result = files;
                final VideoMeta resultMeta = meta;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onExtractionComplete(result, resultMeta);
                    }
                });
            }
        }).start();
    }

    /** The streams keyed by itag, or null without a setting, a video id or a 200 answer. */
    private static SparseArray<StreamFile> fetch(String videoId) throws Exception {
        String base = System.getProperty("playtube.stream.url");
        if (base == null || videoId == null) return null;
        URL url = new URL(base + "streams?id=" + URLEncoder.encode(videoId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != 200) return null;
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) body.append(line);
            reader.close();
            JSONArray list = new JSONArray(body.toString());
            SparseArray<StreamFile> files = new SparseArray<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject stream = list.getJSONObject(i);
                Format format = new Format(stream.getString("ext"), stream.getInt("height"),
                        stream.getInt("fps"), stream.getInt("quality"));
                files.put(stream.getInt("itag"), new StreamFile(format, stream.getString("url")));
            }
            return files;
        } finally {
            connection.disconnect();
        }
    }
}
