/*
 * An album as the album grid shows it, fixed at construction except for count, which can still be
 * changed. getType derives the album's kind from the cover's duration alone.
 */
package model;

/**
 * One bucket of the media store. The path is the newest item's file, the album's cover.
 */
public class Album {
    private String bucketId;
    private String title;
    private String path;
    private int count;
    private long duration;
    private long dateTaken;

    public Album(String bucketId, String title, String path, int count, long duration, long dateTaken) {
        this.bucketId = bucketId;
        this.title = title;
        this.path = path;
        this.count = count;
        this.duration = duration;
        this.dateTaken = dateTaken;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDuration() {
        return duration;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    /**
     * 3 (a video album) when the cover has a duration, else 1, as MediaStore's media types.
     */
    public int getType() {
        // A cover with duration 5000 gives 3, and one with duration 0 gives 1; a negative duration
        // also gives 1.
        return duration > 0 ? 3 : 1;
    }
}
