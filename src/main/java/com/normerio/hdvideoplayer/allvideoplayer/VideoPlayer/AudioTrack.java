/*
 * A plain holder with no logic of its own: a track index and a display name, written and read only
 * through the setters and getters, starting as 0 and null until set.
 */
package com.normerio.hdvideoplayer.allvideoplayer.VideoPlayer;

/**
 * One audio track of the playing file: its index in the player's full track list and the name
 * the track dialog shows.
 */
public class AudioTrack {
    private int trackIndex;
    private String name;

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
