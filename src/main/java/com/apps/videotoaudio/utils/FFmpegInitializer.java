/*
 * Runs one audio extraction through the ffmpeg wrapper library and reports to a
 * VideoTrimmerActivity. The caller uses getInstance, then registerCallback, then beginExtraction,
 * which stores the cut parameters and asks the library to load its binary. When loading finishes
 * after a success, CommandMapper builds the argument array and executeBinary runs it, sending
 * begin, progress, error and completion calls to the registered activity. The callback is cleared
 * after each success or failure, so it has to be registered again before each run.
 */
package com.apps.videotoaudio.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.apps.videotoaudio.activities.VideoTrimmerActivity;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

public class FFmpegInitializer {


    public interface FFmpegMessenger {
        public void onError(String message);

        public void onConversionCompletion(String filepath);

        public void onUpdate(String message);

        public void onBegin();
    }

    /**
     * Created lazily; FFmpeg is bound to the Context from the first call only.
     */
    private static FFmpegInitializer fFmpegInitializer = null;
    private String TAG = getClass().getSimpleName();
    private static FFmpeg ffmpeg = null;
    /**
     * Set true by a successful load and read in onFinish. It stays true for later runs unless a
     * load fails.
     */
    boolean result = false;
    private VideoTrimmerActivity callbackActivity;
    private String sourcepath, format, startTime, endTime;

    public static FFmpegInitializer getInstance(Context c) {
        if (fFmpegInitializer == null) {
            fFmpegInitializer = new FFmpegInitializer();
            ffmpeg = FFmpeg.getInstance(c);
        }
        return fFmpegInitializer;
    }

    /**
     * Any activity that is not a VideoTrimmerActivity makes the cast throw; false comes back only
     * for null.
     */
    public boolean registerCallback(Activity a) {
        this.callbackActivity = (VideoTrimmerActivity) a;
        return this.callbackActivity != null;
    }

    /**
     * Returns true when starting the binary load threw nothing. An FFmpegNotSupportedException
     * gives false.
     */
    public boolean beginExtraction(String sourcepath, String format, String startTime, String endTime) {
        boolean noErrorOccurred = false;
        try {
            loadFFMpegBinary();
            this.sourcepath = sourcepath;
            this.format = format;
            this.startTime = startTime;
            this.endTime = endTime;
            noErrorOccurred = true;
        } catch (Exception e) {
            noErrorOccurred = false;
            e.printStackTrace();
        }
        return noErrorOccurred;
    }


    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d(TAG, "Starting up...");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "Success in loading binary");
                    result = true;
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished loading binary");
                    // onFinish follows both success and failure, so this guard keeps a failed load
                    // from running the command.
                    if (!result) return;
                    final String[] cmds = new CommandMapper().prepareCommand(sourcepath, format, startTime, endTime);
                    executeBinary(cmds);
                }

                @Override
                public void onFailure() {
                    Log.e(TAG, "Failed to load the FFmpeg Binary");
                    result = false;
                    // Reports the failure, then drops the reference, so another run needs
                    // registerCallback first.
                    callbackActivity.onError("Failed to begin Extraction");
                    callbackActivity = null;
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
            if (e.getMessage() != null)
                Log.e(TAG, e.getMessage());
            // Rethrown unchecked so that beginExtraction's catch turns it into a false return.
            throw new IllegalStateException(e);
        }
    }

    private void executeBinary(final String[] cmds) {
        try {
            ffmpeg.execute(cmds, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    callbackActivity.onBegin();
                }

                @Override
                public void onProgress(String message) {
                    callbackActivity.onUpdate(message);
                }

                @Override
                public void onFailure(String message) {
                    // The source at cmds[5] is deleted on failure as well as on success.
                    new FileHandler().removeFile(new File(cmds[5]));
                    callbackActivity.onError(message);
                    callbackActivity = null;
                }

                @Override
                public void onSuccess(String message) {
                    // cmds[5] is the source video copy passed after "-i"
                    Log.d(TAG, "Removing Video file onFinish ? : " + cmds[5]);
                    Log.d(TAG, "Has the mapped video been removed ? : " + new FileHandler().removeFile(new File(cmds[5])));
                    // The last argument is the output path that CommandMapper built in the app
                    // folder.
                    callbackActivity.onConversionCompletion(cmds[cmds.length - 1]);
                    callbackActivity = null;
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            if (e.getMessage() != null)
                Log.e(TAG, e.getMessage());
        }
    }


}
