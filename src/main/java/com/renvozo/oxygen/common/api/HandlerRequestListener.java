package com.renvozo.oxygen.common.api;

import com.renvozo.oxygen.framework.common.api.bean.ErrorBean;
import com.renvozo.oxygen.framework.common.api.exception.APIException;
import com.renvozo.oxygen.framework.common.api.interfaces.NewRequestListener;

/**
 * A request listener of a paged list: the caller hands the page on through the list's handler;
 * every callback does nothing unless overridden.
 */
public abstract class HandlerRequestListener<T> extends NewRequestListener<T> {

    /**
     * A page this much short of full still lets the user pull for more.
     */
    public static final int loadMoreThreshold = 0;

    protected final ListRefreshHandler handler;

    public HandlerRequestListener(ListRefreshHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, T result) {
    }

    @Override
    public void onApiError(ErrorBean error) {
    }

    @Override
    public void onError(APIException exception) {
    }
}
