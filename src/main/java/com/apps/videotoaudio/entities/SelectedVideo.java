package com.apps.videotoaudio.entities;

import java.io.Serializable;

/**
 * A video picked in the gallery, or a saved clip in the app folder. Serializable, since it is
 * passed to VideoTrimmerActivity as the "Video" extra. Duration is stored as text.
 */
public class SelectedVideo implements Serializable {
    private String name;
    private String path;
    private String duration;
    private long size;
    private boolean selected;
    private String datetimestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDatetimestamp(String datetimestamp) {
        this.datetimestamp = datetimestamp;
    }
}
