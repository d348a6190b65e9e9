/*
 * An immutable record with no setters: each is built once per run and only read afterwards. It
 * carries the bucket's display name, not its id.
 */
package model;

/**
 * A run of consecutive items of one bucket, as GalleryUtils.loadMoments groups them.
 */
public class Moment {
    private String bucketName;
    private String path;
    private int count;
    private long date;

    public Moment(String bucketName, String path, int count, long date) {
        this.bucketName = bucketName;
        this.path = path;
        this.count = count;
        this.date = date;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public long getDate() {
        return date;
    }
}
