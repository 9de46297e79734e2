package com.renvozo.oxygen.framework.common.util.task.multi;

/**
 * 获取并转换之前结果
 */

public interface ResultAction<T> {

    /**
     * 获取任务的耗时操作结果，并转换成新的结果
     *
     * @return 转换后数据
     */
    T get();

}
