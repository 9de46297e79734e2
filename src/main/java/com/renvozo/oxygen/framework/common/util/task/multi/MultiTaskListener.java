package com.renvozo.oxygen.framework.common.util.task.multi;

import java.util.List;

/**
 * 对多个任务结果进行操作
 */

public interface MultiTaskListener<T> {

    /**
     * 出错时回调
     *
     * @param e 出错内容
     */
    void onError(Throwable e);

    /**
     * 成功时回调，返回要收集的结果
     *
     * @param results 结果List
     */
    void onSuccess(List<T> results);
}
