/*
 * Resolves where downloads go, removes MediaStore rows for deleted files and formats lengths as
 * clock text. getDownloadFolder reads the folder from PlaybackSettings and falls back to a
 * PlayTube folder under the public Downloads directory. formatSeconds is shared with FormatUtils,
 * so millisecond and ISO durations come out in the same shape.
 */
package com.zenderen.floattube.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * The folder chosen in the settings, or Download/PlayTube on external storage.
     */
    public static String getDownloadFolder() {
        String folder = PlaybackSettings.getDownloadFolder();
        if (TextUtils.isEmpty(folder)) {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "PlayTube").getAbsolutePath();
        }
        return folder;
    }

    /**
     * Removes the MediaStore entry of a deleted file, so galleries and the folder list stop showing it.
     */
    public static void deleteFromMediaStore(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
    }

    /**
     * A length in milliseconds as "m:ss", or "h:mm:ss" from one hour up.
     */
    public static String formatDuration(int ms) {
        // Integer division drops the part below a second, e.g. 61999 ms becomes 61 s and then
        // "1:01".
        return formatSeconds(ms / 1000);
    }

    /**
     * The one duration formatter; FormatUtils.formatDuration uses it too.
     */
    static String formatSeconds(long seconds) {
        long hours = seconds / 3600;
        // Takes the remainder after whole hours, then whole minutes: 3723 s gives 1 hour, 2
        // minutes and 3 seconds, shown as "1:02:03". Below an hour the minutes are not padded, so
        // 65 s is "1:05".
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
