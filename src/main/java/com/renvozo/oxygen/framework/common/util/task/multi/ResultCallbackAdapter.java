/*
 * Adapts the two listener callbacks into one deliver call. Errors print their stack trace and
 * arrive as (null, e), and successes arrive as (list, null).
 */
package com.renvozo.oxygen.framework.common.util.task.multi;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * 转换之前的接口为新的接口
 */

public abstract class ResultCallbackAdapter<T> implements MultiTaskListener<T> {


    /**
     * 回调结果
     *
     * @param result 转换之后的结果列表
     * @param e      错误信息
     */
    public abstract void deliver(@Nullable List<T> result, @Nullable Throwable e);

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
        deliver(null, e);
    }

    @Override
    public void onSuccess(List<T> result) {
        deliver(result, null);
    }
}
