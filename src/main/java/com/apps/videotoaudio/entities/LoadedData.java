/*
 * Keeps one shared store of gallery videos and their thumbnail bitmaps, reached through
 * getInstance. The first getInstance call creates both collections, so every other method relies
 * on getInstance having been called first. The getters return the live collections, not copies, so
 * callers can change them directly.
 */
package com.apps.videotoaudio.entities;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadedData {

    private static LoadedData loadedData;
    private static HashMap<String, Bitmap> list_thumbnails = null;
    private static List<GalleryVideo> list_videos = null;

    public static boolean isLoading;

    public static LoadedData getInstance() {

        if (loadedData == null) {

            list_thumbnails = new HashMap<>(1);
            list_videos = new ArrayList<>(1);

            loadedData = new LoadedData();
        }

        return loadedData;
    }

    public List<GalleryVideo> getListVideos() {
        return list_videos;
    }

    public HashMap<String, Bitmap> getListThumbnails() {
        return list_thumbnails;
    }

    public Bitmap getThumbnail(String video_name) {
        return list_thumbnails.get(video_name);
    }

    public void addVideo(GalleryVideo video) {
        list_videos.add(video);
    }

    /**
     * Thumbnails are keyed by video name, so a second bitmap under the same name replaces the
     * first, and getThumbnail returns null for a name never added.
     */
    public void addBitmap(String video_name, Bitmap bitmap) {
        list_thumbnails.put(video_name, bitmap);
    }
}
