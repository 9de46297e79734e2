package com.renvozo.oxygen.common.api;

import com.renvozo.oxygen.framework.common.api.BaseApiRequest;

/**
 * The app's ad-config request; at start it only brings up the shared API client.
 */
public class AdConfigApi extends BaseApiRequest {

    public AdConfigApi() {
        super(null);
    }
}
