/*
 * Reads the device MediaStore through a ContentResolver to build album buckets and lists of image
 * and video items, and deletes single media rows by id. A bucket is one entry per bucket_id, with
 * a count and a thumbnail. Public entry points switch on an integer type code to choose images
 * with or without GIFs, videos alone, or both. Combined results come from querying the image and
 * video tables separately and folding the video data into the image results through
 * mergeBucketItem. Per-bucket counts come from a count(_id) column grouped by bucket_id and read
 * by its position in the projection. Most query helpers return null instead of throwing when the
 * context, resolver, cursor or query fails, and close their cursor in a finally block; the id -100
 * stands for a synthetic bucket spanning every row.
 */
package com.renvozo.myxj.album2.interpolator;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Holds only static methods and no fields beyond the log tag, so calls can come in any order; each
 * query reads the live MediaStore, so results reflect the table at the moment of the call.
 */
public class MediaUtils {
    /**
     * Log tag passed to Debug.log when video items are listed in getVideoMediaItems.
     */
    private static final String TAG = "b";

    /**
     * Looks up one bucket by id in the image table and, when videos are wanted, also in the video
     * table. If only one side finds the bucket, that item is returned as it is. If both do, the
     * video count is added into the image item and the image item is returned, taking the video's
     * thumbnail when the video is newer. With isIncludeVideo false the image lookup alone decides
     * the result, which may be null.
     */
    private static AlbumBucketItem getMergedBucketItem(Context context, long bucketId, boolean isIncludeVideo) {
        AlbumBucketItem merge = getImageBucketById(context, bucketId);
        if (!isIncludeVideo) {
            return merge;
        }
        AlbumBucketItem video = getVideoBucketById(context, bucketId);
        if (video == null) {
            return merge;
        } else if (merge == null) {
            return video;
        } else {
            mergeBucketItem(merge, video);
            return merge;
        }
    }

    /**
     * Chooses a single-folder lookup by type code: 0 and 3 query images, 1 queries videos, and 2
     * and 5 merge both; any other code gives null without touching the resolver. Codes 0 and 3
     * give the same result here because the folder query applies no GIF filter.
     */
    public static AlbumBucketItem getBucketByFolderType(Context context, String path, int folderType) {
        if (folderType == 0 || folderType == 3) {
            return getImageBucketByFolder(context, path);
        } else if (folderType == 1) {
            return getVideoBucketByFolder(context, path);
        } else if (folderType == 2 || folderType == 5) {
            return getMergedBucketByFolder(context, path, true);
        } else {
            return null;
        }
    }

    /**
     * Despite the parameter name, the argument is compared for equality with _data, so it must be
     * a full file path. The result is the matching MP4 row with the highest _id, or null when
     * there is none or the query fails.
     */
    public static AlbumMediaItem getVideoMediaItem(Context context, String bucket_id) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }
        AlbumMediaItem item = null;
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            String[] projection = {"date_modified", "duration", "bucket_id", "bucket_display_name", "_id", "_data",
                    "_display_name"};
            // Accepts only the two MP4 mime types, a size above zero and a positive duration, so
            // rows without a known duration are left out.
            String where = "_data=? and " + "mime_type" + " IN " + "('video/mp4','video/ext-mp4')"
                    + " and " + "_size" + ">? and "
                    + "duration" + ">0";
            // Bound in order to the two placeholders: the path for _data, then "0" for the size
            // bound.
            String[] args = {String.valueOf(bucket_id), "0"};
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, args,
                    "_id" + " DESC");
            if (cursor != null) {
                // Only the first row is read; with the descending _id order, that is the most
                // recently inserted match.
                if (cursor.moveToFirst()) {
                    String label = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String bucketPath = cursor.getString(cursor.getColumnIndex("_data"));
                    String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                    // Content URI for the row, built by appending its _id to the video collection
                    // URI.
                    Uri uri = ContentUris.withAppendedId(videoUri, imageId);
                    long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    long time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    long bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
                    // Built with the duration argument, unlike the image form in
                    // getImageMediaItem.
                    item = new AlbumMediaItem(bucketId, label, imageId, name, bucketPath, uri, duration, time);
                }
            }
        } catch (Exception e) {
            // A failing query is only printed, and the method returns whatever item holds, which
            // is null unless the row was fully read.
            e.printStackTrace();
        } finally {
            // Closes the cursor on both the normal and the failing path; the isClosed check avoids
            // closing it twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Finds the newest image whose _data starts with the given prefix and has no further slash
     * after it. The argument is used as a raw LIKE prefix with no separator added, so it should
     * end with a slash. With "/a/b/", "/a/b/x.jpg" is kept, while "/a/b/c/x.jpg" also matches
     * "/a/b/%/%" and is dropped. WBMP images and zero-size rows are always excluded; GIFs are
     * excluded only when isIncludeGif is false.
     */
    public static AlbumMediaItem getImageMediaItem(Context context, String bucket_id, boolean isIncludeGif) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }
        AlbumMediaItem item = null;
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            String[] projection = {"date_modified", "bucket_id", "bucket_display_name", "_id", "_data", "_display_name"};
            String where;
            String[] args;
            if (isIncludeGif) {
                where = "_data" + " LIKE ? AND " + "_data" + " NOT LIKE ? and "
                        + "mime_type" + "!=? and " + "_size" + ">?";
                // Arguments follow the placeholder order: the two path patterns, the excluded mime
                // type, then the size bound.
                ArrayList<String> argList = new ArrayList<>();
                argList.add(bucket_id + "%");
                argList.add(bucket_id + "%/%");
                argList.add("image/vnd.wap.wbmp");
                argList.add("0");
                args = new String[argList.size()];
                argList.toArray(args);
            } else {
                where = "_data" + " LIKE ? AND " + "_data" + " NOT LIKE ? and "
                        + "mime_type" + "!=? and " + "mime_type" + "!=? and "
                        + "_size" + ">?";
                // Same order, with GIF added as a second excluded mime type, giving five arguments
                // for five placeholders.
                ArrayList<String> argList = new ArrayList();
                argList.add(bucket_id + "%");
                argList.add(bucket_id + "%/%");
                argList.add("image/vnd.wap.wbmp");
                argList.add("image/gif");
                argList.add("0");
                args = new String[argList.size()];
                argList.toArray(args);
            }

            // Sorted by descending _id, so the first row is the most recently inserted match.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, args, "_id" + " DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String label = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                    Uri uri = ContentUris.withAppendedId(imageUri, imageId);
                    long time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    long bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
                    // Built without a duration, unlike the video form in getVideoMediaItem.
                    item = new AlbumMediaItem(bucketId, label, imageId, name, path, uri, time);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Returns the directory part of a file path; for example, "/sdcard/DCIM/a.jpg" gives
     * "/sdcard/DCIM". Null or empty input gives null, as does a path that File.getParent finds no
     * parent for. Any exception is also turned into null.
     */
    private static String getParentPath(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return null;
            } else {
                File file = new File(filePath);
                return file.getParent();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lists one bucket per bucket_id for MP4 videos with a positive duration. Each bucket holds a
     * representative row's name, path and URI, the bucket's name and parent folder, and its video
     * count. Returns null if the context, resolver or query fails, and an empty list when the
     * cursor has no rows.
     */
    private static ArrayList<AlbumBucketItem> getVideoBuckets(Context context) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        } else {
            ArrayList<AlbumBucketItem> Buckets = null;
            Cursor cursor = null;

            try {
                String[] projection = {"_id", "date_modified", "_display_name", "_data", "bucket_id",
                        "bucket_display_name", "duration", "count(_id)"};
                // The text closes the parenthesis the selection is placed in and reopens one
                // around bucket_id, so the query gains GROUP BY bucket_id. Together with
                // count(_id) in the projection, this yields one row per bucket carrying its number
                // of videos.
                String selection = "mime_type" + " IN " + "('video/mp4','video/ext-mp4')"
                        + " and " + "duration" + ">0 ) GROUP BY (bucket_id";
                // No placeholders are used, so an empty argument array is passed.
                String[] selectionArgs = new String[0];
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, "title");
                if (cursor != null) {
                    // The list is created only once the cursor exists, so a null cursor yields
                    // null while a cursor with no rows yields an empty list.
                    Buckets = new ArrayList();

                    while (cursor.moveToNext()) {
                        long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                        long bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
                        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        // count(_id) is read by position: it is the eighth projection entry, index
                        // 7, and getColumnIndex is not used for it.
                        int size = cursor.getInt(7);
                        String bucketPath = cursor.getString(cursor.getColumnIndex("_data"));
                        // Folder that holds the representative file, or null when its path is
                        // empty.
                        String parent = getParentPath(bucketPath);
                        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageId);
                        long time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                        AlbumBucketItem _bean = new AlbumBucketItem(name, bucketPath, bucketId, bucketName, parent, size);
                        // The modified time and thumbnail URI come from the representative row.
                        // They later decide which bucket supplies the thumbnail in mergeBucketItem
                        // and addAllPicturesBucket.
                        _bean.setModifiedTime(time);
                        _bean.setThumbUri(uri);
                        Buckets.add(_bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure discards any partly filled list, so callers get null instead of an
                // incomplete result.
                Buckets = null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

            }

            return Buckets;
        }
    }

    /**
     * Maps a type code to a bucket list: 0 is images with GIFs, 3 images without GIFs, 5 images
     * without GIFs plus videos, 2 images with GIFs plus videos, 1 videos alone, and anything else
     * null. isPrivate is passed on as the flag that prepends the all-pictures bucket. For code 1
     * it is ignored and the video list is returned unsorted.
     */
    public static ArrayList<AlbumBucketItem> getBuckets(Context context, int type, boolean isPrivate) {
        if (type == 0) {
            return buildBuckets(context, false, true, isPrivate);
        } else if (type == 1) {
            return getVideoBuckets(context);
        } else if (type == 3) {
            return buildBuckets(context, false, false, isPrivate);
        } else if (type == 5) {
            return buildBuckets(context, true, false, isPrivate);
        } else {
            return type == 2 ? buildBuckets(context, true, true, isPrivate) : null;
        }
    }

    /**
     * Uses the same type codes as getBuckets to pick which tables and mime types to list for one
     * bucket; the id -100 selects every row of the chosen tables. Code 1 returns videos alone in
     * descending _id order, while codes 2 and 5 merge both tables by modified time.
     */
    public static ArrayList<AlbumMediaItem> getMediaItems(Context context, long selectedBucketId, int selectType) {
        if (selectType == 0) {
            return getMergedMediaItems(context, selectedBucketId, false, true);
        } else if (selectType == 1) {
            return getVideoMediaItems(context, selectedBucketId);
        } else if (selectType == 3) {
            return getMergedMediaItems(context, selectedBucketId, false, false);
        } else if (selectType == 5) {
            return getMergedMediaItems(context, selectedBucketId, true, false);
        } else {
            return selectType == 2 ? getMergedMediaItems(context, selectedBucketId, true, true) : null;
        }
    }

    /**
     * Lists image items first and, when videos are included, appends the video items and re-sorts
     * the combined list. A null from either side counts as absent: if the image query gave null,
     * the video list is returned as it came, and the reverse also holds, with no re-sorting in
     * either case.
     */
    public static ArrayList<AlbumMediaItem> getMergedMediaItems(Context context, long selectedBucketId, boolean isIncludeVideo, boolean isIncludeGif) {
        ArrayList<AlbumMediaItem> mediaItems = getImageMediaItems(context, selectedBucketId, isIncludeGif);
        if (!isIncludeVideo) {
            return mediaItems;
        }
        ArrayList<AlbumMediaItem> mediaItemList = getVideoMediaItems(context, selectedBucketId);
        if (mediaItems == null) {
            return mediaItemList;
        } else if (mediaItemList == null) {
            return mediaItems;
        } else {
            // Video items are appended to the image list itself, which is then sorted and
            // returned.
            mediaItems.addAll(mediaItemList);
            // newest first
            Collections.sort(mediaItems, new Comparator<AlbumMediaItem>() {
                // Returns -1 when the left item is newer, 1 when it is older and 0 on a tie; for
                // example, times 200 and 100 give -1, so the 200 item comes first.
                // Collections.sort is stable, so ties keep their order from the concatenation:
                // images before videos, each in descending _id order.
                public int compareMediaItemsByDate(AlbumMediaItem _lhs, AlbumMediaItem _rhs) {
                    long dateLhs = _lhs.getModifiedTime();
                    long dateRhs = _rhs.getModifiedTime();
                    if (dateLhs > dateRhs) {
                        return -1;
                    } else {
                        return dateLhs < dateRhs ? 1 : 0;

                    }
                }

                @Override
                public int compare(AlbumMediaItem _lhs, AlbumMediaItem _rhs) {
                    return compareMediaItemsByDate(_lhs, _rhs);
                }
            });
            return mediaItems;
        }
    }

    /**
     * Lists one bucket per bucket_id for non-empty images, using the same GROUP BY construction as
     * getVideoBuckets, ordered by bucket_display_name. WBMP images are never counted; GIFs are
     * counted only when isScanGif is true.
     */
    private static ArrayList<AlbumBucketItem> getImageBuckets(Context context, boolean isScanGif) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }

        ArrayList<AlbumBucketItem> Buckets = null;
        Cursor cursor = null;
        try {
            String[] projection = {"_id", "date_modified", "_display_name", "_data", "bucket_id", "bucket_display_name", "count(_id)"};
            String where;
            String[] whereArgs;
            if (isScanGif) {
                where = "_size" + ">0 AND " + "mime_type" + "!=?"
                        + ") GROUP BY (bucket_id";
                // One placeholder, one argument.
                whereArgs = new String[]{"image/vnd.wap.wbmp"};
            } else {
                where = "_size" + ">0 AND " + "mime_type" + "!=? and "
                        + "mime_type" + "!=?"
                        + ") GROUP BY (bucket_id";
                // Both mime types are excluded by inequality, so their order in the array only has
                // to fill the two placeholders.
                whereArgs = new String[]{"image/gif", "image/vnd.wap.wbmp"};
            }

            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, where, whereArgs, "bucket_display_name");
            if (cursor != null) {
                Buckets = new ArrayList();
                while (cursor.moveToNext()) {
                    long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                    long bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
                    String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    // Index 6 is count(_id), the last of the seven projection entries.
                    int size = cursor.getInt(6);

                    String bucketPath = cursor.getString(cursor.getColumnIndex("_data"));
                    String parent = getParentPath(bucketPath);

                    long time = cursor.getLong(cursor.getColumnIndex("date_modified"));

                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                    AlbumBucketItem _bean = new AlbumBucketItem(name, bucketPath, bucketId, bucketName, parent, size);
                    _bean.setThumbUri(uri);
                    _bean.setModifiedTime(time);
                    Buckets.add(_bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the result is null, not a partial list.
            Buckets = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return Buckets;
    }

    /**
     * Builds the bucket list from image buckets, optionally merged with video buckets, sorted by
     * sortBuckets, and optionally headed by the all-pictures bucket. With videos excluded, an
     * empty or null image list gives null at once. With videos included but no video buckets, the
     * image list is sorted alone, so a null image list still ends as null.
     */
    private static ArrayList<AlbumBucketItem> buildBuckets(Context context, boolean isIncludeVideo, boolean isScanGif, boolean isAddAllPicBucket) {
        ArrayList<AlbumBucketItem> imageBuckets = getImageBuckets(context, isScanGif);
        if ((imageBuckets == null || imageBuckets.size() == 0) && !isIncludeVideo) {
            return null;
        }

        ArrayList<AlbumBucketItem> mergeBucketItems;
        if (isIncludeVideo) {
            ArrayList<AlbumBucketItem> videoBuckets = getVideoBuckets(context);
            if (videoBuckets != null && videoBuckets.size() != 0) {
                // If the image query gave null, the video list stands alone; otherwise
                // mergeBucketLists folds in the video buckets that equal an image bucket and
                // appends the rest.
                mergeBucketItems = imageBuckets == null ? videoBuckets : mergeBucketLists(imageBuckets, videoBuckets);
                // Sorting runs on the merged list, so video-only buckets take their place among
                // the image buckets by name.
                mergeBucketItems = sortBuckets(mergeBucketItems);
            } else {
                mergeBucketItems = sortBuckets(imageBuckets);
            }
        } else {
            mergeBucketItems = sortBuckets(imageBuckets);
        }

        if (isAddAllPicBucket) {
            // Runs after sorting, so the all-pictures entry lands at index 0 ahead of the priority
            // folders; addAllPicturesBucket does nothing for a null or empty list.
            addAllPicturesBucket(mergeBucketItems);
        }

        return mergeBucketItems;
    }

    /**
     * Returns a new list holding every image bucket, followed by each video bucket that has no
     * equal image bucket, judged by AlbumBucketItem.equals. Video buckets that do match are folded
     * into the image bucket object itself. The new list shares those objects with imageBuckets, so
     * the caller's image items change in place.
     */
    private static ArrayList<AlbumBucketItem> mergeBucketLists(ArrayList<AlbumBucketItem> imageBuckets, ArrayList<AlbumBucketItem> videoBuckets) {
        ArrayList<AlbumBucketItem> mergeBuckets = new ArrayList();
        mergeBuckets.addAll(imageBuckets);
        for (int i = 0; i < videoBuckets.size(); ++i) {
            if (!mergeBucketInto(imageBuckets, videoBuckets.get(i))) {
                mergeBuckets.add(videoBuckets.get(i));
            }
        }

        return mergeBuckets;
    }

    /**
     * Adds the source count into the destination; for example, 4 images plus 2 videos gives 6.
     * When the source is strictly newer, such as 150 against 100, the destination takes its
     * modified time and its thumbnail name, path and URI. On equal times the destination keeps its
     * own. Only dstBucket is changed.
     */
    private static void mergeBucketItem(AlbumBucketItem dstBucket, AlbumBucketItem srcBucket) {
        dstBucket.setCount(dstBucket.getCount() + srcBucket.getCount());
        // the newer bucket provides the thumbnail
        if (srcBucket.getModifiedTime() > dstBucket.getModifiedTime()) {
            dstBucket.setModifiedTime(srcBucket.getModifiedTime());
            dstBucket.setThumbName(srcBucket.getThumbName());
            dstBucket.setThumbPath(srcBucket.getThumbPath());
            dstBucket.setThumbUri(srcBucket.getThumbUri());
        }
    }

    /**
     * Prepends a synthetic bucket with id -100. Its count is the sum over all buckets, and its
     * thumbnail name and path come from the newest bucket. For example, buckets with counts 3 and
     * 5 and times 10 and 20 give a bucket of 8 showing the second bucket's thumbnail. A null or
     * empty list is left untouched.
     */
    private static void addAllPicturesBucket(ArrayList<AlbumBucketItem> mergeBucketItems) {
        if (mergeBucketItems != null) {
            if (mergeBucketItems.size() != 0) {
                // Starts from the first bucket, and only a strictly newer bucket replaces it, so
                // on equal times the earliest one in list order wins.
                AlbumBucketItem item = mergeBucketItems.get(0);
                int totalCount = 0;
                Iterator<AlbumBucketItem> iterator = mergeBucketItems.iterator();

                while (iterator.hasNext()) {
                    AlbumBucketItem bucketItem = iterator.next();
                    totalCount += bucketItem.getCount();
                    if (item.getModifiedTime() < bucketItem.getModifiedTime()) {
                        item = bucketItem;
                    }
                }

                // -100 is the id of the "all pictures" bucket
                AlbumBucketItem allItem = new AlbumBucketItem(item.getThumbName(), item.getThumbPath(), -100L,
                        ResourceUtils.getString(R.string.album2_thumb_bucket_name_all_pictures), null, totalCount);
                // Inserted at index 0, so it heads the already sorted list.
                mergeBucketItems.add(0, allItem);
            }
        }
    }

    /**
     * Routes the item's id to the video or image delete according to isVideo; a null app or item
     * returns false without any query.
     */
    public static boolean deleteMediaItem(Application app, AlbumMediaItem item) {
        if (app != null && item != null) {
            return item.isVideo() ? deleteVideo(app, item.getImageId()) : deleteImage(app, item.getImageId());
        } else {
            return false;
        }
    }

    /**
     * Deletes the row whose _id equals mediaId from the external image table and reports whether
     * at least one row was removed. A null context or resolver, or any exception, gives false.
     */
    public static boolean deleteImage(Context context, long mediaId) {
        if (context == null) {
            return false;
        } else {
            try {
                ContentResolver resolver = context.getContentResolver();
                if (resolver == null) {
                    return false;
                }

                String where = "_id" + "=?";
                // The id is bound as a string argument instead of being joined into the where
                // text.
                String[] whereArgs = new String[]{"" + mediaId};
                int numRowsUpdated = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, whereArgs);
                return numRowsUpdated > 0;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Folds videoBucket into the first image bucket equal to it and returns true, so at most one
     * image bucket is updated per call. Returns false when none is equal, in which case
     * mergeBucketLists adds the video bucket as a separate entry.
     */
    private static boolean mergeBucketInto(ArrayList<AlbumBucketItem> imageBuckets, AlbumBucketItem videoBucket) {
        for (int i = 0; i < imageBuckets.size(); ++i) {
            if (imageBuckets.get(i).equals(videoBucket)) {
                mergeBucketItem(imageBuckets.get(i), videoBucket);
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the id lookup by type code: 0 and 3 query images only, 2 and 5 merge images with
     * videos, 1 queries videos only, and others give null. Codes that differ only in GIF handling
     * behave the same here, because the id queries apply no mime filter on images.
     */
    public static AlbumBucketItem getBucketById(Context context, long bucketId, int folderType) {
        switch (folderType) {
            case 0:
            case 3:
                return getMergedBucketItem(context, bucketId, false);
            case 2:
            case 5:
                return getMergedBucketItem(context, bucketId, true);
            case 1:
                return getVideoBucketById(context, bucketId);
            default:
                return null;
        }
    }

    /**
     * Same code mapping as getBucketById, but matching files directly inside dirPath; 0 and 3 both
     * call the image lookup, which applies no GIF filter.
     */
    public static AlbumBucketItem getBucketByPathType(Context context, String dirPath, int areaType) {
        switch (areaType) {
            case 0:
            case 3:
                return getImageBucketByPath(context, dirPath);
            case 2:
            case 5:
                return getMergedBucketByPath(context, dirPath, true);
            case 1:
                return getVideoBucketByPath(context, dirPath);
            default:
                return null;
        }
    }

    /**
     * Looks up the image bucket first and the video bucket second, and returns whichever exists.
     * When both exist, the video is folded into the image one by mergeBucketItem.
     * getBucketByPathType, its only caller here, passes true, so the video lookup runs.
     */
    private static AlbumBucketItem getMergedBucketByPath(Context context, String dirPath, boolean isIncludeVideo) {
        AlbumBucketItem merge = getImageBucketByPath(context, dirPath);
        if (!isIncludeVideo) {
            return merge;
        }
        AlbumBucketItem video = getVideoBucketByPath(context, dirPath);
        if (video == null) {
            return merge;
        } else if (merge == null) {
            return video;
        } else {
            mergeBucketItem(merge, video);
            return merge;
        }
    }

    /**
     * Returns the _data of the image with the highest _id among files directly inside dirPath.
     * Returns null when none match or the cursor is null. The MAX(_id) aggregate collapses the
     * matches into one row, and SQLite fills the bare _data and _id columns from the row holding
     * that maximum.
     */
    public static String getLatestImagePath(Context context, String dirPath) {
        String path = null;
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {"_data", "_id", "MAX(_id)"};
        // dirPath/% keeps everything below the folder, and the NOT LIKE on dirPath/%/% drops files
        // in subfolders; for /a/b, /a/b/x.jpg stays and /a/b/c/x.jpg is removed.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                "_data" + " like ? and _data not like ?",
                new String[]{dirPath + "/%", dirPath + "/%/%"}, "bucket_display_name");
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex("_data"));
            cursor.moveToNext();
        }

        cursor.close();
        return path;
    }

    /**
     * Lists the non-empty, non-WBMP images of one bucket, or of every bucket when bucketId is
     * -100, newest _id first; GIFs are dropped when isIncludeGif is false. Returns null on a null
     * context, resolver or cursor, or on failure, and an empty list when nothing matches.
     */
    private static ArrayList<AlbumMediaItem> getImageMediaItems(Context context, long bucketId, boolean isIncludeGif) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }

        ArrayList<AlbumMediaItem> items = null;
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // -100 marks the all-pictures bucket; for it the bucket_id clause and its argument are
        // both left out, so the query spans every bucket.
        boolean isAllPicBucket = -100L == bucketId;
        Cursor cursor = null;
        try {
            String[] projection = {"date_modified", "bucket_id", "bucket_display_name", "_id", "_data", "_display_name"};
            String where;
            String[] args;
            if (isIncludeGif) {
                where = (isAllPicBucket ? "" : "bucket_id=? and ") + "mime_type" + "!=? and "
                        + "_size" + ">?";
                // Arguments must follow placeholder order, so the bucket id, present only for a
                // real bucket, goes first. Bucket 7 gives "7", the WBMP type and "0", while -100
                // gives just the WBMP type and "0".
                ArrayList<String> argList = new ArrayList();
                if (!isAllPicBucket) {
                    argList.add(String.valueOf(bucketId));
                }

                argList.add("image/vnd.wap.wbmp");
                argList.add("0");
                args = new String[argList.size()];
                argList.toArray(args);
            } else {
                where = (isAllPicBucket ? "" : "bucket_id=? and ") + "mime_type" + "!=? and "
                        + "mime_type" + "!=? and "
                        + "_size" + ">?";
                // Same pattern with GIF as a second excluded type: four arguments for a real
                // bucket, three for -100.
                ArrayList<String> argList = new ArrayList();
                if (!isAllPicBucket) {
                    argList.add(String.valueOf(bucketId));
                }

                argList.add("image/vnd.wap.wbmp");
                argList.add("image/gif");
                argList.add("0");
                args = new String[argList.size()];
                argList.toArray(args);
            }

            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, args, "_id" + " DESC");
            if (cursor != null) {
                items = new ArrayList();
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                    Uri uri = ContentUris.withAppendedId(imageUri, imageId);
                    long time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    // Each item takes the requested bucketId, not the row's bucket_id, so items
                    // listed for -100 all carry -100, while name holds each row's own bucket name.
                    items.add(new AlbumMediaItem(bucketId, name, imageId, displayName, path, uri, time));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            items = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return items;
    }

    /**
     * Orders buckets alphabetically by name, then lifts priority folders to the front in this
     * order: Camera or its listed alternative name, 100MEDIA in any case, Screenshots or its
     * alternative, and DCIM in any case. The rest follow in name order. A null list, or one of
     * size 0 or 1, is returned unchanged; otherwise the same list object is refilled and returned.
     */
    private static ArrayList<AlbumBucketItem> sortBuckets(ArrayList<AlbumBucketItem> buckets) {
        if (buckets != null && buckets.size() > 1) {
            // LinkedHashSet keeps insertion order and ignores a second add of an equal bucket, so
            // a bucket already placed by an earlier group is not placed again; equality follows
            // AlbumBucketItem's equals and hashCode.
            LinkedHashSet<AlbumBucketItem> sortedBuckets = new LinkedHashSet();
            Collections.sort(buckets, new Comparator<AlbumBucketItem>() {
                public int compareBucketItemsByName(AlbumBucketItem _lhs, AlbumBucketItem _rhs) {
                    // A null bucket or null name sorts after every named bucket.
                    String lhsName = _lhs != null ? _lhs.getBucketName() : null;
                    String rhsName = _rhs != null ? _rhs.getBucketName() : null;
                    if (lhsName != null && rhsName != null) {
                        // compareTo is case-sensitive, so uppercase names sort before lowercase
                        // ones; for example, "Zoo" comes before "apps".
                        return lhsName.compareTo(rhsName);
                    }

                    return lhsName != null ? -1 : (rhsName != null ? 1 : 0);
                }

                @Override
                public int compare(AlbumBucketItem _lhs, AlbumBucketItem _rhs) {
                    return compareBucketItemsByName(_lhs, _rhs);
                }
            });

            int i;
            String name;
            for (i = 0; i < buckets.size(); ++i) {
                name = buckets.get(i).getBucketName();
                if (!TextUtils.isEmpty(name)) {
                    // Exact, case-sensitive match for the first priority group.
                    if (name.equals("Camera") || name.equals("相册")) {
                        sortedBuckets.add(buckets.get(i));
                    }
                }
            }

            for (i = 0; i < buckets.size(); ++i) {
                name = buckets.get(i).getBucketName();
                if (!TextUtils.isEmpty(name)) {
                    // Matched ignoring case, unlike the Camera and Screenshots groups.
                    if (name.equalsIgnoreCase("100MEDIA")) {
                        sortedBuckets.add(buckets.get(i));
                    }
                }
            }

            for (i = 0; i < buckets.size(); ++i) {
                name = buckets.get(i).getBucketName();
                if (!TextUtils.isEmpty(name)) {
                    if (name.equals("Screenshots") || name.equals("截屏")) {
                        sortedBuckets.add(buckets.get(i));
                    }
                }
            }

            for (i = 0; i < buckets.size(); ++i) {
                name = buckets.get(i).getBucketName();
                if (!TextUtils.isEmpty(name)) {
                    if (name.equalsIgnoreCase("DCIM")) {
                        sortedBuckets.add(buckets.get(i));
                    }
                }
            }

            // Remaining buckets are added in the name order produced by the sort.
            for (i = 0; i < buckets.size(); ++i) {
                if (!sortedBuckets.contains(buckets.get(i))) {
                    sortedBuckets.add(buckets.get(i));
                }
            }

            // The caller's list is cleared and refilled in place, so any other reference to it
            // sees the new order.
            buckets.clear();
            buckets.addAll(sortedBuckets);
        }

        return buckets;
    }

    /**
     * Works like deleteImage against the external video table: true only when at least one row
     * with the given _id was deleted.
     */
    public static boolean deleteVideo(Context context, long mediaId) {
        if (context == null) {
            return false;
        } else {
            try {
                ContentResolver resolver = context.getContentResolver();
                if (resolver == null) {
                    return false;
                }
                String where = "_id" + "=?";
                String[] whereArgs = new String[]{"" + mediaId};
                int numRowsUpdated = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, whereArgs);
                return numRowsUpdated > 0;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Reads the grouped row for one bucket_id in the video table, keeping only videos with a
     * positive duration; the count column is index 6. No mime or size filter applies here, unlike
     * getVideoBuckets, so every video type with a duration is counted.
     */
    private static AlbumBucketItem getVideoBucketById(Context context, long bucketId) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }

        AlbumBucketItem item = null;
        Cursor cursor = null;
        try {
            String[] projection = {"_id", "date_modified", "_display_name", "_data", "bucket_display_name", "duration", "count(_id)"};
            // Uses the same GROUP BY construction as getVideoBuckets; with one bucket_id in the
            // filter at most one group comes back, and only the first row is read.
            String where = "bucket_id" + " = ? and " + "duration" + ">0"
                    + " ) GROUP BY (bucket_id";
            String[] whereArgs = new String[]{"" + bucketId};
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, where, whereArgs, "title");
            if (cursor != null && cursor.moveToNext()) {
                long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                String bucketPath = cursor.getString(cursor.getColumnIndex("_data"));
                String parent = getParentPath(bucketPath);
                String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                int size = cursor.getInt(6);
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageId);
                long time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                // The bucket id comes from the argument, not the cursor, since the projection has
                // no bucket_id column.
                item = new AlbumBucketItem(name, bucketPath, bucketId, bucketName, parent, size);
                item.setModifiedTime(time);
                item.setThumbUri(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Reads the video bucket for files directly inside path that have a positive duration, as one
     * grouped row whose count is index 7. A null path returns null before any query, and only the
     * first group returned is read.
     */
    private static AlbumBucketItem getVideoBucketByPath(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (context == null) {
            return null;
        } else {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            } else {
                AlbumBucketItem item = null;
                Cursor cursor = null;
                try {
                    String[] projection = {"_id", "date_modified", "_display_name", "_data", "bucket_id", "bucket_display_name", "duration", "count(_id)"};
                    String where = "_data" + " LIKE ? AND " + "_data" + " NOT LIKE ? and "
                            + "duration" + ">0 ) GROUP BY (bucket_id";
                    String[] whereArgs = new String[]{path + "/%", path + "/%/%"};
                    cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection, where, whereArgs, "title");
                    if (cursor != null && cursor.moveToNext()) {
                        long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                        String bucketPath = cursor.getString(cursor.getColumnIndex("_data"));
                        String parent = getParentPath(bucketPath);
                        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        long bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
                        int size = cursor.getInt(7);
                        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageId);
                        long time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                        item = new AlbumBucketItem(name, bucketPath, bucketId, bucketName, parent, size);
                        item.setModifiedTime(time);
                        item.setThumbUri(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                return item;
            }
        }
    }

    /**
     * Folder-based counterpart of getMergedBucketByPath that combines the image and video folder
     * lookups the same way; unlike the path lookups, these set no modified time on their items.
     */
    private static AlbumBucketItem getMergedBucketByFolder(Context context, String folderPath, boolean isIncludeVideo) {
        AlbumBucketItem merge = getImageBucketByFolder(context, folderPath);
        if (!isIncludeVideo) {
            return merge;
        }
        AlbumBucketItem video = getVideoBucketByFolder(context, folderPath);
        if (video == null) {
            return merge;
        } else if (merge == null) {
            return video;
        } else {
            mergeBucketItem(merge, video);
            return merge;
        }
    }

    /**
     * Returns a single item for bucketPath by type code: 0 is images with GIFs, 3 images without,
     * and 1 videos. Codes 2 and 5 try images first and fall back to the video lookup only when no
     * image matches, so a path with both kinds yields the image. The image lookup reads bucketPath
     * as a LIKE prefix, while the video lookup reads it as an exact file path.
     */
    public static AlbumMediaItem getMediaItemByPath(Context context, String bucketPath, int folderType) {
        switch (folderType) {
            case 0:
                return getImageMediaItem(context, bucketPath, true);
            case 3:
                return getImageMediaItem(context, bucketPath, false);
            case 2: {
                AlbumMediaItem item = getImageMediaItem(context, bucketPath, true);
                if (item == null) {
                    item = getVideoMediaItem(context, bucketPath);
                }
                return item;
            }
            case 5: {
                AlbumMediaItem item = getImageMediaItem(context, bucketPath, false);
                if (item == null) {
                    item = getVideoMediaItem(context, bucketPath);
                }
                return item;
            }
            case 1:
                return getVideoMediaItem(context, bucketPath);
            default:
                return null;
        }
    }

    /**
     * Reads one grouped row of non-empty images for bucketId, with the count at index 5. For -100
     * the selection and arguments stay null, so no GROUP BY is added and count(_id) folds the
     * whole image table into one row. That row's count is the total number of images, its name is
     * the all-pictures string, its parent is empty, and no size filter applies.
     */
    private static AlbumBucketItem getImageBucketById(Context context, long bucketId) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        }

        AlbumBucketItem item = null;
        Cursor cursor = null;
        try {
            String[] projection = {"_id", "date_modified", "_display_name", "_data", "bucket_display_name", "count(_id)"};
            String where = null;
            String[] whereArgs = null;
            // Only a real bucket id gets the size filter, the bucket_id placeholder and the
            // grouping suffix.
            if (bucketId != -100L) {
                where = "_size" + ">0 AND "
                        + "bucket_id" + " = ?"
                        + ") GROUP BY (bucket_id";
                whereArgs = new String[]{"" + bucketId};
            }
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, where, whereArgs, "bucket_display_name");
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                    String bucketPath = cursor.getString(cursor.getColumnIndex("_data"));
                    String bucketName;
                    String parent;
                    if (bucketId != -100L) {
                        bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        parent = getParentPath(bucketPath);
                    } else {
                        // The all-pictures bucket takes its name from resources instead of from a
                        // row, since the single aggregated row spans every bucket.
                        bucketName = ResourceUtils.getString(R.string.album2_thumb_bucket_name_all_pictures);
                        parent = "";
                    }
                    int size = cursor.getInt(5);
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                    long time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    item = new AlbumBucketItem(name, bucketPath, bucketId, bucketName, parent, size);
                    item.setModifiedTime(time);
                    item.setThumbUri(uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Reads the grouped row of non-empty images directly inside path, with the count at index 6.
     * The modified time and thumbnail URI are set, so the item can take part in mergeBucketItem's
     * time comparison. A null path, context or resolver returns null.
     */
    private static AlbumBucketItem getImageBucketByPath(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (context == null) {
            return null;
        } else {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            } else {
                AlbumBucketItem item = null;
                Cursor cursor = null;
                try {
                    String[] projection = {"_id", "date_modified", "_display_name", "_data", "bucket_id", "bucket_display_name", "count(_id)"};
                    String where = "_size" + ">0 AND " + "_data" + " LIKE ? AND "
                            + "_data" + " NOT LIKE ?"
                            + ") GROUP BY (bucket_id";
                    String[] whereArgs = new String[]{path + "/%", path + "/%/%"};
                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, where, whereArgs, "bucket_display_name");
                    if (cursor != null && cursor.moveToNext()) {
                        long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                        String bucketPath = cursor.getString(cursor.getColumnIndex("_data"));
                        String parent = getParentPath(bucketPath);
                        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        long bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
                        int size = cursor.getInt(6);
                        long time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                        item = new AlbumBucketItem(name, bucketPath, bucketId, bucketName, parent, size);
                        item.setModifiedTime(time);
                        item.setThumbUri(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                return item;
            }
        }
    }

    /**
     * Works like getVideoBucketByPath but without a modified-time column: the projection omits
     * date_modified, and the count is index 6.
     */
    private static AlbumBucketItem getVideoBucketByFolder(Context context, String folderPath) {
        if (folderPath == null) {
            return null;
        }
        if (context == null) {
            return null;
        } else {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            } else {
                AlbumBucketItem item = null;
                Cursor cursor = null;
                try {
                    String[] projection = {"_id", "_display_name", "_data", "bucket_id", "bucket_display_name", "duration", "count(_id)"};
                    String where = "_data" + " LIKE ? AND "
                            + "_data" + " NOT LIKE ? "
                            + "AND " + "duration" + ">0 ) GROUP BY (bucket_id";
                    String[] whereArgs = new String[]{folderPath + "/%", folderPath + "/%/%"};
                    cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection, where, whereArgs, "title");
                    if (cursor != null && cursor.moveToNext()) {
                        long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                        String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        // Parent of the representative file, for example /a/b for /a/b/x.mp4,
                        // which is the folder the query was limited to.
                        String bucketPath = getParentPath(path);
                        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        long bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
                        int count = cursor.getInt(6);
                        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageId);
                        item = new AlbumBucketItem(displayName, path, bucketId, bucketName, bucketPath, count);
                        item.setThumbUri(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                }

                return item;
            }
        }
    }

    /**
     * Lists MP4 videos with a positive duration and non-zero size for one bucket, or for all
     * buckets when the id is -100, in descending _id order, logging each row's mime type. Returns
     * null on a null context, resolver or cursor, or on failure.
     */
    private static ArrayList<AlbumMediaItem> getVideoMediaItems(Context context, long bucketId) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return null;
        } else {
            ArrayList<AlbumMediaItem> items = null;

            Cursor cursor = null;
            try {
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {"date_modified", "duration", "bucket_id", "bucket_display_name", "_id", "_data", "_display_name", "mime_type"};
                boolean isAllPicBucket = -100L == bucketId;
                String where = (isAllPicBucket ? "" : "bucket_id=? and ") + "mime_type" + " IN "
                        + "('video/mp4','video/ext-mp4')" + " and "
                        + "_size" + ">? and "
                        + "duration" + ">0";
                // The argument layout follows the optional bucket clause: "7" and "0" for bucket
                // 7, or just "0" for -100.
                String[] args = isAllPicBucket ? new String[]{"0"} : new String[]{String.valueOf(bucketId), "0"};
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, args,
                        "_id" + " DESC");
                if (cursor != null) {
                    items = new ArrayList();
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                        Uri uri = ContentUris.withAppendedId(videoUri, imageId);
                        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                        long time = cursor.getLong(cursor.getColumnIndex("date_modified"));
                        String mineType = cursor.getString(cursor.getColumnIndex("mime_type"));
                        Debug.log(TAG, displayName + "MediaUtils.refreshVideoMedia: " + mineType);
                        // As with images, each item stores the requested bucketId, not the row's
                        // own bucket_id.
                        items.add(new AlbumMediaItem(bucketId, name, imageId, displayName, path, uri, duration, time));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                items = null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

            }

            return items;
        }
    }

    /**
     * Folder counterpart of getImageBucketByPath, with no size or mime filter and no modified
     * time; the count is index 5 of the six-entry projection. A null folderPath returns null
     * before the resolver is touched.
     */
    private static AlbumBucketItem getImageBucketByFolder(Context context, String folderPath) {
        if (folderPath == null) {
            return null;
        }
        if (context == null) {
            return null;
        } else {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            } else {
                AlbumBucketItem item = null;
                Cursor cursor = null;
                try {
                    String[] projection = {"_id", "_display_name", "_data", "bucket_id", "bucket_display_name", "count(_id)"};
                    String selection = "_data" + " LIKE ? AND "
                            + "_data" + " NOT LIKE ?"
                            + ") GROUP BY (bucket_id";
                    String[] selectionArgs = new String[]{folderPath + "/%", folderPath + "/%/%"};
                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, "bucket_display_name");
                    if (cursor != null && cursor.moveToNext()) {
                        long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        String bucketPath = getParentPath(path);
                        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        long bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
                        int count = cursor.getInt(5);
                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                        item = new AlbumBucketItem(name, path, bucketId, bucketName, bucketPath, count);
                        item.setThumbUri(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                return item;
            }
        }
    }
}
