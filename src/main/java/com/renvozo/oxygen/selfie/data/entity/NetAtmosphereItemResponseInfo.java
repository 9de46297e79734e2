/*
 * Response wrapper whose data field maps string keys to lists of NetAtmosphereSuitItemBean. The
 * map is filled by Gson or by the constructor.
 */
package com.renvozo.oxygen.selfie.data.entity;

import com.google.gson.annotations.SerializedName;
import com.renvozo.oxygen.bean.NetAtmosphereSuitItemBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @des 服务器拉取产品动态表情主题返回的实体
 */

public class NetAtmosphereItemResponseInfo implements Serializable {

    /**
     * getNetBeans returns this same map, not a copy, so changes a caller makes to it are visible
     * here.
     */
    @SerializedName("data")
    private HashMap<String, ArrayList<NetAtmosphereSuitItemBean>> mNetBeans;

    public NetAtmosphereItemResponseInfo(HashMap<String, ArrayList<NetAtmosphereSuitItemBean>> netBeans) {
        mNetBeans = netBeans;
    }

    public HashMap<String, ArrayList<NetAtmosphereSuitItemBean>> getNetBeans() {
        return mNetBeans;
    }
}
