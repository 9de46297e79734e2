/*
 * Response wrapper holding the data list of NetAtmospherePackageBean. The constructor stores the
 * list and the getter returns it as the same reference, with no copying.
 */
package com.renvozo.oxygen.selfie.data.entity;

import com.google.gson.annotations.SerializedName;
import com.renvozo.oxygen.bean.NetAtmospherePackageBean;

import java.io.Serializable;
import java.util.List;

/**
 * @des 产品动态表情主题返回数据
 */

public class NetAtmospherePackageResponseInfo implements Serializable {

    @SerializedName("data")
    private List<NetAtmospherePackageBean> mNetBeans;

    public NetAtmospherePackageResponseInfo(List<NetAtmospherePackageBean> netBeans) {
        mNetBeans = netBeans;
    }

    public List<NetAtmospherePackageBean> getNetBeans() {
        return mNetBeans;
    }
}
