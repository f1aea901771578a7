// Small replacement for libffmpeg's FFmpeg: the served AAR runs only ffmpeg binaries built for
// Android devices, so this hands on to the ffmpeg program on the PATH (Debian's package).
// Work runs on a thread of its own; every callback is posted to the main thread, so it comes
// after the call that started it has returned.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean commandRunning;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null)
            instance = new FFmpeg();
        return instance;
    }

    /**
     * Succeeds when the ffmpeg program can be run.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // This never throws the declared FFmpegNotSupportedException, unlike the library, which
        // throws it on devices it cannot serve. An ffmpeg here that is missing or exits non-zero
        // is reported only through onFailure, and all four callbacks come in one posted task.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean runnable;
                try {
                    Process process = new ProcessBuilder(BINARY, "-version")
                            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                    runnable = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    runnable = false;
                }
                final boolean loaded = runnable;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                        if (loaded)
                            handler.onSuccess();
                        else
                            handler.onFailure();
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs ffmpeg with these arguments. Each line it prints (progress lines end with \r) goes to
     * onProgress; then onSuccess or onFailure with the whole output, by exit code; then onFinish.
     */
    public synchronized void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (commandRunning)
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        commandRunning = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean succeeded = false;
                try {
                    List<String> command = new ArrayList<>();
                    command.add(BINARY);
                    command.addAll(Arrays.asList(cmd));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    Reader reader = new InputStreamReader(process.getInputStream());
                    StringBuilder line = new StringBuilder();
                    int c;
                    while ((c = reader.read()) != -1) {
                        if (c == '\r' || c == '\n') {
                            publishLine(line, output, handler);
                        } else {
                            line.append((char) c);
                        }
                    }
                    publishLine(line, output, handler);
                    succeeded = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e.getMessage());
                }
                final String result = output.toString();
                final boolean success = succeeded;
                commandRunning = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success)
                            handler.onSuccess(result);
                        else
                            handler.onFailure(result);
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private void publishLine(StringBuilder line, StringBuilder output, final ExecuteBinaryResponseHandler handler) {
        if (line.length() == 0)
            return;
        final String text = line.toString();
        line.setLength(0);
        output.append(text).append('\n');
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onProgress(text);
            }
        });
    }
}
