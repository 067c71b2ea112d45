package com.melsatro.model;

/**
 * One song of the media store. The stable id is only set by lists that need fixed item ids, such
 * as the playlist that can be reordered.
 */
public class Song {
    private long id;
    private String title;
    private String artistName;
    private long albumId;
    private long duration;
    private String path;
    private long stableId;

    public Song(long id, String title, String artistName, long albumId, long duration, String path) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.albumId = albumId;
        this.duration = duration;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public long getStableId() {
        return stableId;
    }

    public void setStableId(long stableId) {
        this.stableId = stableId;
    }
}
