/*
 * Plain holder for one gallery video's name, path, duration, size and selection flag.
 */
package com.apps.videotoaudio.entities;

public class GalleryVideo {
    public String name;
    public String path;
    public String duration;
    public long size;
    public boolean isSelected;
}
