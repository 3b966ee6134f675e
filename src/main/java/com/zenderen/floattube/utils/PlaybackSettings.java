/*
 * Reads and writes the player and download settings through the shared Prefs instance, with one
 * key per setting. The boolean settings go straight to Prefs. The size ratio is kept as text and
 * parsed back, with two thirds as the default when nothing is stored. The download folder is
 * returned exactly as stored, and FileUtils.getDownloadFolder supplies the fallback when it is
 * empty.
 */
package com.zenderen.floattube.utils;

import android.text.TextUtils;

import com.common.lib.utils.Prefs;

/**
 * The player and download settings, kept in Prefs.
 */
public class PlaybackSettings {
    /**
     * These key strings are what is saved on the device, so renaming one leaves any earlier saved
     * value unread.
     */
    private static final String KEY_PLAYTUBE_MODE = "playtube_mode";
    private static final String KEY_REPEAT_ONE = "repeat_one";
    private static final String KEY_PAUSE_ON_SCREEN_OFF = "pause_on_screen_off";
    private static final String KEY_PLAYER_SIZE_RATIO = "player_size_ratio";
    private static final String KEY_DOWNLOAD_FOLDER = "download_folder";

    public static void setPlayTubeMode(boolean playTubeMode) {
        Prefs.getInstance().putBoolean(KEY_PLAYTUBE_MODE, playTubeMode);
    }

    public static boolean isPlayTubeMode() {
        return Prefs.getInstance().getBoolean(KEY_PLAYTUBE_MODE);
    }

    public static void setRepeatOne(boolean repeatOne) {
        Prefs.getInstance().putBoolean(KEY_REPEAT_ONE, repeatOne);
    }

    public static boolean isRepeatOne() {
        return Prefs.getInstance().getBoolean(KEY_REPEAT_ONE);
    }

    public static void setPauseOnScreenOff(boolean pause) {
        Prefs.getInstance().putBoolean(KEY_PAUSE_ON_SCREEN_OFF, pause);
    }

    public static boolean isPauseOnScreenOff() {
        return Prefs.getInstance().getBoolean(KEY_PAUSE_ON_SCREEN_OFF);
    }

    /**
     * Stored as text, which gives back the same float, so the settings dialog can compare the
     * options' ratios with it.
     */
    public static void setPlayerSizeRatio(float ratio) {
        Prefs.getInstance().putString(KEY_PLAYER_SIZE_RATIO, String.valueOf(ratio));
    }

    /**
     * The player width as a fraction of the screen width; 2/3 (medium) until one is chosen.
     */
    public static float getPlayerSizeRatio() {
        String ratio = Prefs.getInstance().getString(KEY_PLAYER_SIZE_RATIO);
        // An empty or missing string gives 2/3. Any other text must parse as a float, e.g. "0.5"
        // gives 0.5f; text that is not a number makes Float.parseFloat throw.
        return TextUtils.isEmpty(ratio) ? 2f / 3 : Float.parseFloat(ratio);
    }

    public static void setDownloadFolder(String folder) {
        Prefs.getInstance().putString(KEY_DOWNLOAD_FOLDER, folder);
    }

    /**
     * The folder chosen in the settings, or null; FileUtils.getDownloadFolder gives the default.
     */
    public static String getDownloadFolder() {
        return Prefs.getInstance().getString(KEY_DOWNLOAD_FOLDER);
    }
}
