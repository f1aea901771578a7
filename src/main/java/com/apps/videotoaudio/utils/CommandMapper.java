package com.apps.videotoaudio.utils;

import android.util.Log;

public class CommandMapper {

    private String TAG = getClass().getSimpleName();
    private String sep = " ";

    public CommandMapper() {

    }

    /**
     * Builds ffmpeg arguments that cut startTime to endTime, drop video and write 44.1 kHz stereo
     * at 192k into the app folder. The string is split on spaces, so no argument may contain one.
     * cmds[5] is the source and the last element is the output.
     */
    public String[] prepareCommand(String sourcepath, String format, String startTime, String endTime) {

        String m_destinationPath = FileHandler.getAppFolderPath();
        String filename = sourcepath.substring(sourcepath.lastIndexOf("/"));
        if (filename.lastIndexOf(".") != -1) {
            // Drops the extension after the last dot, so "/clip.mp4" becomes "/clip.", then
            // "/clip.mp3". The name keeps its leading slash.
            filename = filename.substring(0, filename.lastIndexOf(".") + 1);
        }
        format = format.toLowerCase();
        filename += format;
        StringBuilder builder = new StringBuilder();
        builder.append("-ss " + startTime).append(sep);
        builder.append("-to " + endTime).append(sep);
        builder.append("-i").append(sep);
        builder.append(sourcepath).append(sep);
        builder.append("-vn").append(sep);
        builder.append("-ar 44100").append(sep);
        builder.append("-ac 2").append(sep);
        builder.append("-ab 192k").append(sep);
        builder.append("-f " + format).append(sep);
        builder.append(m_destinationPath + filename);
        String cmds = builder.toString();
        Log.i(TAG, "Command : " + cmds);

        return cmds.split(sep);
    }
}
