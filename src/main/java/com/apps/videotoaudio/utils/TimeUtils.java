package com.apps.videotoaudio.utils;

import java.util.Locale;

public class TimeUtils {

    /**
     * Milliseconds as HH:MM:SS, whole seconds only (65000 gives "00:01:05"). ffmpeg reads the same
     * text for -ss and -to, so it holds no space.
     */
    public static String getTimeString(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
