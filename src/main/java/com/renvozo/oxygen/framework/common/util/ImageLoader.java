/*
 * Wraps Glide behind one shared instance. The URI helpers turn paths into strings Glide loads, the
 * options builders produce RequestOptions, and the display and load methods run the request.
 * displayBitmap draws straight into an ImageView, while loadDrawable and loadBitmap hand the
 * result to a ResourceCallback.
 */
package com.renvozo.oxygen.framework.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 应用的图片加载（Glide）：本地文件用 fileUri，assets 用 assetUri，网络图片直接用 URL
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public interface ResourceCallback {
        void onBitmapReady(Bitmap bitmap);

        void onDrawableReady(Drawable drawable);
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public static String fileUri(String path) {
        return "file://" + path;
    }

    public static String assetUri(String path) {
        return "file:///android_asset/" + path;
    }

    /**
     * 清空内存中的图片缓存，须在主线程调用
     */
    public static void clearImageCache(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * 加载中与失败时显示的图；资源id为0时不显示
     */
    public RequestOptions createRequestOptions(int placeholderRes, int errorRes) {
        // Each image is set only for a non-zero resource id; with both ids 0 the options stay
        // empty.
        RequestOptions options = new RequestOptions();
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            options = options.error(errorRes);
        }
        return options;
    }

    public RequestOptions buildOptions(int placeholderRes, int errorRes, boolean centerCrop) {
        RequestOptions options = createRequestOptions(placeholderRes, errorRes);
        return centerCrop ? options.centerCrop() : options;
    }

    public RequestOptions createResizedOptions(int placeholderRes, int errorRes, int width, int height) {
        return createRequestOptions(placeholderRes, errorRes).override(width, height);
    }

    public RequestOptions createOverrideOptions(int width, int height) {
        return new RequestOptions().override(width, height);
    }

    public void displayBitmap(ImageView imageView, String uri, RequestOptions options) {
        // Glide.with(imageView) ties the load to the view's host lifecycle, and into cancels any
        // earlier load on the same view.
        Glide.with(imageView).asBitmap().load(uri).apply(options).into(imageView);
    }

    public void loadDrawable(Context context, String uri, RequestOptions options, final ResourceCallback callback) {
        // A CustomTarget made without a size loads at the original size unless the options
        // override it. A failed load calls nothing on the callback.
        Glide.with(context).load(uri).apply(options).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                callback.onDrawableReady(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public void loadBitmap(Context context, Object source, final ResourceCallback callback) {
        // No options are applied, so the bitmap comes at full size; the source can be any model
        // Glide accepts, such as a String or a File.
        Glide.with(context).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onBitmapReady(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
