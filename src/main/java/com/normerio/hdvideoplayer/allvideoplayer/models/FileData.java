/*
 * Namespace for search-row types; its one row type maps search-style names onto the inherited
 * VideoItem getters and setters, so no extra storage backs them.
 */
package com.normerio.hdvideoplayer.allvideoplayer.models;

import com.normerio.hdvideoplayer.allvideoplayer.g.VideoFolder;

/**
 * Rows of the search screen.
 */
public class FileData {

    /**
     * A search row is a VideoItem, so the player can take a list of them: videoName is the title,
     * filePath the path, id the media _ID that scanned items keep in duration, and sizeInBytes
     * the byte size that scanned items keep in modified.
     */
    public static class FileModel extends VideoFolder.VideoItem {
        /** The duration as shown in the row, e.g. "02 : 05". */
        public String duration;
        public String dateAdded;
        public String resolution;

        /**
         * Reads the inherited numeric duration, not the String field above, which is separate.
         */
        public long getId() {
            return getDuration();
        }

        public void setId(long id) {
            setDuration(id);
        }

        public String getVideoName() {
            return getTitle();
        }

        public void setVideoName(String videoName) {
            setTitle(videoName);
        }

        public String getFilePath() {
            return getPath();
        }

        /**
         * E.g. setSizeInBytes(1048576) stores 1048576 as the modified value, and this reads it
         * back from there.
         */
        public long getSizeInBytes() {
            return getModified();
        }

        public void setSizeInBytes(long sizeInBytes) {
            setModified(sizeInBytes);
        }
    }
}
