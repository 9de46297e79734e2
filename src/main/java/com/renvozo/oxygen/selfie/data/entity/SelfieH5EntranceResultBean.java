/*
 * BaseBean subclass whose public data field holds one SelfieH5EntranceBean.
 */
package com.renvozo.oxygen.selfie.data.entity;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

public class SelfieH5EntranceResultBean extends BaseBean {
    public SelfieH5EntranceBean data;
}
