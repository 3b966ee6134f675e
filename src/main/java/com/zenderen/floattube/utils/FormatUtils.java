/*
 * Turns API values into display text: counts with the locale's digit grouping, ISO-8601 durations
 * through the shared FileUtils seconds formatter, API DateTime values as medium dates, and id
 * lists as comma-joined strings. formatDuration returns an empty string instead of throwing when
 * the input is null or does not match the pattern.
 */
package com.zenderen.floattube.utils;

import android.text.TextUtils;

import com.google.api.client.util.DateTime;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {
    // YouTube's ISO-8601 durations: PT4M13S, PT1H2M3S, P1DT2H3M4S, P0D.
    private static final Pattern ISO_DURATION =
            Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    /**
     * A count with grouped digits, e.g. 1234567 -> "1,234,567".
     */
    public static String formatCount(long count) {
        return NumberFormat.getIntegerInstance().format(count);
    }

    /**
     * An ISO-8601 duration as "m:ss" or "h:mm:ss", e.g. "PT1H2M3S" -> "1:02:03"; "" when null or
     * not a duration.
     */
    public static String formatDuration(String iso) {
        if (iso == null) {
            return "";
        }
        Matcher m = ISO_DURATION.matcher(iso);
        // matches() needs the whole string to fit the pattern, so input with extra text, such as
        // "PT4M13Sx", gives "".
        if (!m.matches()) {
            return "";
        }
        // Parts that are absent leave their groups null, and number counts those as 0. For
        // example, "P1DT2H" gives 86400 + 7200 = 93600 s, shown as "26:00:00" because days are
        // folded into hours.
        long seconds = number(m.group(1)) * 86400 + number(m.group(2)) * 3600
                + number(m.group(3)) * 60 + number(m.group(4));
        return FileUtils.formatSeconds(seconds);
    }

    private static long number(String digits) {
        return digits == null ? 0 : Long.parseLong(digits);
    }

    /**
     * A medium date in the device's locale, e.g. "Mar 5, 2021".
     */
    public static String formatDate(DateTime dateTime) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(dateTime.getValue()));
    }

    /**
     * The strings joined with commas, as the YouTube API takes a list of ids.
     */
    public static String join(List<String> list) {
        return TextUtils.join(",", list);
    }
}
