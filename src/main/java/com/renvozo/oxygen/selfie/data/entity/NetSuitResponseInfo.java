/*
 * Serializable wrapper for the data list of NetSuitBean. The list is set through the constructor
 * or by Gson from the data key, and the getter returns the same reference.
 */
package com.renvozo.oxygen.selfie.data.entity;

import com.google.gson.annotations.SerializedName;
import com.renvozo.oxygen.bean.NetSuitBean;

import java.io.Serializable;
import java.util.List;

/**
 * @des 靠谱服务端返回套图集的数据实体
 */

public class NetSuitResponseInfo implements Serializable {

    @SerializedName("data")
    private List<NetSuitBean> mNetSuitBeans;

    public NetSuitResponseInfo(List<NetSuitBean> netSuitBeans) {
        mNetSuitBeans = netSuitBeans;
    }

    public List<NetSuitBean> getNetSuitBeans() {
        return mNetSuitBeans;
    }
}
