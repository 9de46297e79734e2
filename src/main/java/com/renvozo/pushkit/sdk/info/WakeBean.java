package com.renvozo.pushkit.sdk.info;

import java.util.LinkedList;
import java.util.List;

/**
 * One app that the strategy asks to wake: its package and the wake type (1 service, 2 activity).
 */
public class WakeBean {
    public String pkg;
    public int type;

    /**
     * The tasks whose type is not the given one; null stays null.
     */
    public static List<WakeBean> clearExceptionTask(List<WakeBean> list, int type) {
        if (list == null) {
            return null;
        }
        List<WakeBean> kept = new LinkedList<>();
        for (WakeBean bean : list) {
            if (bean != null && bean.type != type) {
                kept.add(bean);
            }
        }
        return kept;
    }
}
