package com.renvozo.libmtsns.framwork.platform;

import com.renvozo.libmtsns.framwork.bean.ResultBean;

/**
 * Hears what a platform's actions do: start, result, progress and cancel, each with the action code.
 */
public abstract class PlatformActionListener {

    public void onStart(BasePlatform platform, int action) {
    }

    public abstract void onComplete(BasePlatform platform, int action, ResultBean result, Object... objects);

    public void onProgress(BasePlatform platform, int action, int snsCode) {
    }

    public void onCancel(BasePlatform platform, int action) {
    }
}
