// Replacement for libffmpeg's load callbacks (the served AAR runs only ffmpeg binaries built for
// Android devices); FFmpeg in this folder calls them on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
