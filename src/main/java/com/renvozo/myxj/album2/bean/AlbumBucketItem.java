/*
 * Describes one album folder (bucket) with its id, name, path, item count and a thumbnail, and can
 * be passed between components as a Parcelable. The Parcel constructor reads the same six fields
 * that writeToParcel writes, in the same order. The modified time and thumb Uri are not parceled,
 * so they come back as 0 and null. Equality uses bucket id plus path, while the hash uses only the
 * id.
 */
package com.renvozo.myxj.album2.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AlbumBucketItem implements Parcelable {
    /**
     * Rebuilds items through the Parcel constructor, which must stay in step with writeToParcel.
     */
    public static final Creator<AlbumBucketItem> CREATOR = new Creator<AlbumBucketItem>() {

        @Override
        public AlbumBucketItem createFromParcel(Parcel in) {
            return new AlbumBucketItem(in);
        }

        @Override
        public AlbumBucketItem[] newArray(int size) {
            return new AlbumBucketItem[size];
        }
    };
    private int count;
    private long bucketId;
    private String bucketName;
    private String bucketPath;
    /**
     * Set only through setModifiedTime and not parceled.
     */
    private long timestamp;
    /**
     * Set only through setThumbUri and not parceled.
     */
    private Uri uri;
    private String thumbName;
    private String thumbPath;

    /**
     * Field order here must match writeToParcel: thumbName, thumbPath, bucketId, bucketName,
     * bucketPath, count.
     */
    public AlbumBucketItem(Parcel in) {
        this.thumbName = in.readString();
        this.thumbPath = in.readString();
        this.bucketId = in.readLong();
        this.bucketName = in.readString();
        this.bucketPath = in.readString();
        this.count = in.readInt();
    }

    public AlbumBucketItem(String thumbName, String thumb, long bucketId, String bucketName, String bucketPath, int count) {
        this.thumbName = thumbName;
        this.thumbPath = thumb;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.bucketPath = bucketPath;
        this.count = count;
    }

    public String getThumbName() {
        return this.thumbName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setModifiedTime(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setThumbUri(Uri uri) {
        this.uri = uri;
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public long getBucketId() {
        return this.bucketId;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlbumBucketItem)) {
            return false;
        }
        AlbumBucketItem that = (AlbumBucketItem) o;
        if (this.bucketId != that.bucketId) {
            return false;
        }
        // With the same id, the paths must also match; two null paths count as equal.
        if (this.bucketPath != null) {
            return this.bucketPath.equals(that.bucketPath);
        }
        if (that.bucketPath != null) {
            return false;
        }
        return true;
    }

    public String getBucketPath() {
        return this.bucketPath;
    }

    public long getModifiedTime() {
        return this.timestamp;
    }

    public Uri getThumbUri() {
        return this.uri;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, so id 5 hashes to 5.
        // Hashing only the id keeps equal items on equal hashes, since equals also requires the
        // same id.
        return (int) (this.bucketId ^ (this.bucketId >>> 32));
    }

    @Override
    public String toString() {
        // Labels itself ImageBucket and leaves out the modified time and Uri.
        return "ImageBucket{ThumbName='" + this.thumbName + '\'' + ", ThumbPath='" + this.thumbPath + '\'' + ", BucketId=" + this.bucketId + ", BucketName='" + this.bucketName + '\'' + ", BucketPath='" + this.bucketPath + '\'' + ", Count=" + this.count + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumbName);
        dest.writeString(this.thumbPath);
        dest.writeLong(this.bucketId);
        dest.writeString(this.bucketName);
        dest.writeString(this.bucketPath);
        dest.writeInt(this.count);
    }
}
