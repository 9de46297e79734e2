/*
 * Stand-in for the QQ platform (its SDK is not served): images (ImageRequest, 1009), web pages
 * (WebpageRequest, 1010), image lists (ImageListRequest) and videos (VideoRequest, 1012) go to the
 * QQ app by ACTION_SEND when it is installed.
 */
package com.renvozo.libmtsns.Tencent;

import android.app.Activity;

import com.renvozo.libmtsns.AppSharePlatform;

import java.util.ArrayList;

public class PlatformTencent extends AppSharePlatform {

    public PlatformTencent(Activity activity) {
        super(activity, "com.tencent.mobileqq");
    }

    @Override
    protected void handleAction(Params params) {
        if (params instanceof WebpageRequest) {
            sendToApp(params, ((WebpageRequest) params).title + " " + ((WebpageRequest) params).url,
                    ((WebpageRequest) params).imagePath, ((WebpageRequest) params).platformType);
        } else if (params instanceof ImageRequest) {
            sendToApp(params, ((ImageRequest) params).summary, ((ImageRequest) params).imagePath,
                    ((ImageRequest) params).platformType);
        } else if (params instanceof ImageListRequest) {
            // An image list sends its summary and URL with only the first image path, or no media
            // when the list is empty. It passes 2 as the extra object, where web pages and images
            // pass their own platformType.
            sendToApp(params, ((ImageListRequest) params).summary + " " + ((ImageListRequest) params).url,
                    ((ImageListRequest) params).imagePaths.isEmpty() ? null : ((ImageListRequest) params).imagePaths.get(0), 2);
        } else if (params instanceof VideoRequest) {
            sendToApp(params, ((VideoRequest) params).summary, ((VideoRequest) params).videoPath);
        }
    }

    public static class ImageListRequest extends Params {
        public String title;
        public String summary;
        public String url;
        public ArrayList<String> imagePaths;
        public boolean showToastOnError;

        @Override
        public int getAction() {
            return 1010;
        }
    }

    public static class ImageRequest extends ShareParams {
        public int platformType;
        public String summary;
        public boolean showToastOnError;

        @Override
        protected int getType() {
            return 1009;
        }
    }

    public static class WebpageRequest extends ShareParams {
        public int platformType;
        public String title;
        public String summary;
        public String url;
        public boolean showToastOnError;

        @Override
        protected int getType() {
            return 1010;
        }
    }

    public static class VideoRequest extends Params {
        public String summary;
        public String videoPath;
        public boolean showToastOnError;

        @Override
        public int getAction() {
            return 1012;
        }
    }
}
