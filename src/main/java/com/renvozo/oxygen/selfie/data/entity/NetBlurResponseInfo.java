/*
 * Gson-mapped wrapper for the data list of NetBlurBean. There is no constructor argument or
 * setter, so only deserialization fills the list.
 */
package com.renvozo.oxygen.selfie.data.entity;

import com.google.gson.annotations.SerializedName;
import com.renvozo.oxygen.bean.NetBlurBean;

import java.util.List;

/**
 * @des 靠谱服务端返回背景虚化的数据实体
 */

public class NetBlurResponseInfo{

    @SerializedName("data")
    private List<NetBlurBean> mBlurBeans;

    public List<NetBlurBean> getBlurBeans() {
        return mBlurBeans;
    }
}
