package com.renvozo.flycamera.engine;

import android.support.annotation.NonNull;

/**
 * 媒体引擎内部状态
 * <p>
 * 状态按声明顺序递增：THREAD_QUITED < THREAD_RUNNING < GL_CREATED
 */
public enum State {
    /**
     * 线程已退出状态
     */
    THREAD_QUITED("THREAD_QUITED"),
    /**
     * 线程运行状态
     */
    THREAD_RUNNING("THREAD_RUNNING"),
    /**
     * GL 创建完成状态
     */
    GL_CREATED("GL_CREATED");

    private String mName;

    State(String name) {
        mName = name;
    }

    /**
     * 获取状态名
     *
     * @return 状态名
     */
    public String getName() {
        return mName;
    }

    /**
     * 判断当前状态是否达到由参数传入的最小状态
     *
     * @param minimumState 所需要的最小状态
     *
     * @return 当前状态是否达到最小状态
     */
    public boolean isAtLeast(@NonNull State minimumState) {
        // compareTo follows declaration order, so reordering the constants changes every isAtLeast
        // result.
        return this.compareTo(minimumState) >= 0;
    }
}
