package com.renvozo.oxygen.selfie.data.entity;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

/**
 * 圣诞节活动H5入口数据实体类
 */

public class ChristmasH5DataBean extends BaseBean {
    //比例类型
    public int ratioType = 1;
    //合成活动标志
    public String setID;
}
