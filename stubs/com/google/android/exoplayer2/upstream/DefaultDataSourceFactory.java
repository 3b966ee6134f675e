// Stand-in for the ExoPlayer 2.4 API (com.google.android.exoplayer2; the served 2.19 has another API):
// opens a file path, a file:// Uri or an http(s):// Uri.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    URLConnection connection = new URL(uri.toString()).openConnection();
                    connection.setRequestProperty("User-Agent", userAgent);
                    return connection.getInputStream();
                }
                if (scheme == null || "file".equals(scheme)) {
                    return new FileInputStream(uri.getPath());
                }
                // Content and asset Uris end here with an error, while ExoPlayer's default data
                // source opens them through the context this stub ignores.
                throw new IOException("Unsupported uri: " + uri);
            }
        };
    }
}
