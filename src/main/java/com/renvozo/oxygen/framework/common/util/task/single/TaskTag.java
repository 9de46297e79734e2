package com.renvozo.oxygen.framework.common.util.task.single;

/**
 * 工作的标记
 */

public interface TaskTag {
}
