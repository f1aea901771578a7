// Replacement for libffmpeg's execute callbacks (the served AAR runs only ffmpeg binaries built
// for Android devices); FFmpeg in this folder calls them on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line that ffmpeg printed. */
    public void onProgress(String message) {
    }

    /** Everything that ffmpeg printed, when it exited with 0. */
    public void onSuccess(String message) {
    }

    /** Everything that ffmpeg printed, when it failed or could not be run. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
