/*
 * Stand-in for the WeChat platform (its SDK is not served): web pages (WebpageRequest), GIF emotions
 * (EmotionRequest) and images (ImageRequest) go to the WeChat app by ACTION_SEND when it is
 * installed; the result carries whether it went to the moments.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renvozo.libmtsns.AppSharePlatform;

public class PlatformWeixin extends AppSharePlatform {

    public PlatformWeixin(Activity activity) {
        super(activity, "com.tencent.mm");
    }

    @Override
    protected void handleAction(Params params) {
        if (params instanceof WebpageRequest) {
            sendToApp(params, ((WebpageRequest) params).text + " " + ((WebpageRequest) params).url,
                    ((WebpageRequest) params).imagePath, ((WebpageRequest) params).toMoments);
        } else if (params instanceof ImageRequest) {
            sendToApp(params, ((ImageRequest) params).text, ((ImageRequest) params).imagePath,
                    ((ImageRequest) params).toMoments);
        } else if (params instanceof EmotionRequest) {
            sendToApp(params, ((EmotionRequest) params).text, ((EmotionRequest) params).imagePath, false);
        }
    }

    public static class EmotionRequest extends ShareParams {
        public boolean showToastOnError;
        public String title;

        @Override
        protected int getType() {
            return 3003;
        }
    }

    public static class ImageRequest extends ShareParams {
        public boolean showToastOnError;
        public boolean toMoments;
        public String title;

        @Override
        protected int getType() {
            return 3002;
        }
    }

    public static class WebpageRequest extends ShareParams {
        public boolean showToastOnError;
        public String url;
        public Bitmap thumbnail;
        public boolean toMoments;
        public String description;

        @Override
        protected int getType() {
            return 3001;
        }
    }
}
