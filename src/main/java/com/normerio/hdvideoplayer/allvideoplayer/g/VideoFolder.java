/*
 * Holds a named video folder with its path, a checked flag and a list of video entries. Each entry
 * is a plain record of a video's title, path, duration, size, dates, thumbnail, folder name,
 * favorite flag, MIME type, modification time and resolution. Both classes only store values. The
 * folder owns a mutable list that starts empty and is handed out by reference, and no field is
 * validated or derived from another.
 */
package com.normerio.hdvideoplayer.allvideoplayer.g;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder can pass through Java serialization together with its list because ArrayList and
 * VideoItem are serializable too.
 */
public class VideoFolder implements Serializable {
    public boolean checked;
    private Long date;
    public String name;
    public String path;
    private String thumbnailPath;
    /**
     * Starts as an empty list, so getVideos returns a usable list unless a caller assigns null to
     * this public field.
     */
    public ArrayList<VideoItem> videos = new ArrayList<>();

    /**
     * Static nested, so items can be created and serialized without an enclosing folder.
     */
    public static class VideoItem implements Serializable {
        String dateAdded;
        long duration;
        String folderName;
        boolean isFavorite;
        String mimeType;
        Long modified;
        public String path;
        String resolution;
        public String size;
        String thumbnail;
        public String title;

        public VideoItem() {
        }

        /**
         * Sets every field except mimeType and isFavorite, which stay null and false until their
         * setters run.
         */
        public VideoItem(String title, String path, long duration, String size, String dateAdded, String thumbnail, String folderName, Long modified, String resolution) {
            this.title = title;
            this.path = path;
            this.duration = duration;
            this.size = size;
            this.dateAdded = dateAdded;
            this.thumbnail = thumbnail;
            this.folderName = folderName;
            this.modified = modified;
            this.resolution = resolution;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return this.duration;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getSize() {
            return this.size;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return this.mimeType;
        }

        public void setDateAdded(String dateAdded) {
            this.dateAdded = dateAdded;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getThumbnail() {
            return this.thumbnail;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public String getFolderName() {
            return this.folderName;
        }

        public void setFavorite(boolean favorite) {
            this.isFavorite = favorite;
        }

        public boolean isFavorite() {
            return this.isFavorite;
        }

        /**
         * Boxed Long, so it may be null, as the no-argument constructor leaves it.
         */
        public void setModified(Long modified) {
            this.modified = modified;
        }

        /**
         * Unboxing a null result into a primitive long throws NullPointerException.
         */
        public Long getModified() {
            return this.modified;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }
    }

    public String getName() {
        return this.name;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setThumbnailPath(String path) {
        this.thumbnailPath = path;
    }

    /**
     * Returns the live list, not a copy, so adding or removing items through it changes this
     * folder.
     */
    public ArrayList<VideoItem> getVideos() {
        return this.videos;
    }
}
