/*
 * Holds one picture or video from an album, with its bucket, id, name, path, times and a type
 * code, and is passed between screens as a Parcelable. The constructor used decides the type: the
 * seven-argument form makes an image, the eight-argument form a video with dateAdded, and the
 * id-only form type -1. Identity rests on imageId alone, so items with the same id are equal and
 * hash the same whatever their other fields. isPathValid picks its file check by type. The Uri is
 * not parceled and is null after unparceling.
 */
package com.renvozo.myxj.album2.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.myxj.album2.AlbumHelper;

public class AlbumMediaItem implements Parcelable {
    public static final Creator<AlbumMediaItem> CREATOR = new Creator<AlbumMediaItem>() {

        @Override
        public AlbumMediaItem createFromParcel(Parcel in) {
            return new AlbumMediaItem(in);
        }

        @Override
        public AlbumMediaItem[] newArray(int size) {
            return new AlbumMediaItem[size];
        }
    };
    /**
     * isImage tests for 0 and isVideo for 1; the id-only constructor sets -1, which is neither.
     */
    private int type = 0;
    private long bucketId;
    private String bucketName;
    private long imageId;
    private String imageName;
    private String imagePath;
    private Uri uri;
    private long modifiedTime;
    private long dateAdded;
    private int orientation;
    private int rank;

    /**
     * Image form: type 0, and dateAdded stays 0.
     */
    public AlbumMediaItem(long bucketId, String bucketName, long id, String name, String path, Uri uri, long modifiedTime) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.imageId = id;
        this.imageName = name;
        this.imagePath = path;
        this.uri = uri;
        this.dateAdded = 0;
        this.type = 0;
        this.modifiedTime = modifiedTime;
    }

    /**
     * Video form: the only constructor that sets type 1 and a dateAdded.
     */
    public AlbumMediaItem(long bucketId, String bucketName, long id, String name, String path, Uri uri, long dateAdded, long modifiedTime) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.imageId = id;
        this.imageName = name;
        this.imagePath = path;
        this.uri = uri;
        this.dateAdded = dateAdded;
        this.type = 1;
        this.modifiedTime = modifiedTime;
    }

    /**
     * Read order must match writeToParcel: bucketId, bucketName, imageId, imageName, imagePath,
     * dateAdded, type, modifiedTime, orientation, rank.
     */
    public AlbumMediaItem(Parcel in) {
        this.bucketId = in.readLong();
        this.bucketName = in.readString();
        this.imageId = in.readLong();
        this.imageName = in.readString();
        this.imagePath = in.readString();
        this.dateAdded = in.readLong();
        this.type = in.readInt();
        this.modifiedTime = in.readLong();
        this.orientation = in.readInt();
        this.rank = in.readInt();
    }

    /**
     * Only imageId is set, which is all equals and hashCode read, so this matches a full item with
     * the same id in lookups such as contains or indexOf.
     */
    public AlbumMediaItem(long imageId) {
        this.imageId = imageId;
        this.type = -1;
    }

    /**
     * Leaves type at its field default 0, so the item counts as an image with no path.
     */
    public AlbumMediaItem() {
    }

    /**
     * AlbumActivity uses this to point the item at a cropped cached copy; imageId is unchanged, so
     * equality is unaffected.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isVideo() {
        return this.type == 1;
    }

    public boolean isImage() {
        return this.type == 0;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getImageId() {
        return this.imageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlbumMediaItem)) {
            return false;
        }
        // Only imageId is compared; path, bucket and type are ignored.
        if (this.imageId != ((AlbumMediaItem) o).imageId) {
            return false;
        }
        return true;
    }

    public long getBucketId() {
        return this.bucketId;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * Images must pass AlbumHelper.isSupportedImage and videos AlbumHelper.isExistingFile. Any
     * other type, such as -1 from the id-only constructor, is reported valid without a check.
     */
    public boolean isPathValid() {
        if (isImage()) {
            return AlbumHelper.isSupportedImage(getImagePath());
        }
        if (isVideo()) {
            return AlbumHelper.isExistingFile(getImagePath());
        }
        return true;
    }

    @Override
    public int hashCode() {
        // XOR of the high and low 32 bits of imageId, so id 7 hashes to 7.
        return (int) (this.imageId ^ (this.imageId >>> 32));
    }

    @Override
    public String toString() {
        return "ImageInfo{BucketId=" + this.bucketId + ", BucketName='" + this.bucketName + '\'' + ", ImageId=" + this.imageId + ", ImageName='" + this.imageName + '\'' + ", ImagePath='" + this.imagePath + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten fields are written in the order the Parcel constructor reads them; uri is never
        // written.
        dest.writeLong(this.bucketId);
        dest.writeString(this.bucketName);
        dest.writeLong(this.imageId);
        dest.writeString(this.imageName);
        dest.writeString(this.imagePath);
        dest.writeLong(this.dateAdded);
        dest.writeInt(this.type);
        dest.writeLong(this.modifiedTime);
        dest.writeInt(this.orientation);
        dest.writeInt(this.rank);
    }
}
