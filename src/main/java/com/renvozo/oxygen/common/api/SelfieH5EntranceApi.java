/*
 * Fetches the camera's H5 entrance with a GET on the API host, not the service host that the
 * feedback calls use. It sends no OAuth data and no parameters, and the listener gets the reply.
 */
package com.renvozo.oxygen.common.api;

import com.renvozo.oxygen.framework.common.api.BaseApiRequest;
import com.renvozo.oxygen.framework.common.api.interfaces.NewRequestListener;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;

/**
 * The camera's H5 entrance ({"data":SelfieH5EntranceBean}).
 */
public class SelfieH5EntranceApi extends BaseApiRequest {

    public SelfieH5EntranceApi() {
        super(null);
    }

    public void requestEntrance(NewRequestListener listener) {
        doRequest(AppEnvironment.getApiHost() + "/o2cam/selfie/h5_entrance.json", null, null, "GET", listener);
    }
}
