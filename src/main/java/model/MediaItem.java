/*
 * One store item, built either empty and then filled through setters, or all at once through the
 * eight-argument constructor. Neither constructor sets title, so it stays null until setTitle is
 * called. dateString and duration have no setters, so an item built empty keeps them null and 0.
 */
package model;

/**
 * One picture or video of the media store. The id is the MediaStore _ID, which the tables keep as
 * media_id.
 */
public class MediaItem {
    private int id;
    private int mediaType;
    private long dateTaken;
    private String dateString;
    private String bucketId;
    private String bucketDisplayName;
    private String path;
    private long duration;
    private String title;

    public MediaItem() {
    }

    public MediaItem(int id, int mediaType, long dateTaken, String dateString, String bucketId, String bucketDisplayName, String path, long duration) {
        this.id = id;
        this.mediaType = mediaType;
        this.dateTaken = dateTaken;
        this.dateString = dateString;
        this.bucketId = bucketId;
        this.bucketDisplayName = bucketDisplayName;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Paired with setMediaId rather than a setId.
     */
    public int getId() {
        return id;
    }

    public void setMediaId(int mediaId) {
        this.id = mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getDateString() {
        return dateString;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * Returns bucketDisplayName under a shorter name; FileEntry's matching getter is
     * getBucketDisplayName.
     */
    public String getBucketName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
