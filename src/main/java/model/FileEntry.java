/*
 * A mutable bean filled field by field through setters, with only the default constructor, so any
 * field left unset stays 0 or null. It pairs each hidden copy with the path it came from and
 * carries the media store fields that place it in a bucket.
 */
package model;

/**
 * One hidden item of the hide table: the original path (_data), where unhiding restores it, and
 * the hidden copy (new_data).
 */
public class FileEntry {
    /**
     * Read back through getId, the same getter name MediaItem uses for its id, though the setter
     * here is setMediaId.
     */
    private int mediaId;
    private int mediaType;
    private long dateTaken;
    private String title;
    private String bucketId;
    private String bucketDisplayName;
    private String originalPath;
    private String path;

    public int getId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /**
     * The hidden copy.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
