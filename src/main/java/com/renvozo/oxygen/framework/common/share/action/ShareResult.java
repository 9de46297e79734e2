/*
 * Holds the ResultBean a share action passes to the reporter; it is null until set.
 */
package com.renvozo.oxygen.framework.common.share.action;

import com.renvozo.libmtsns.framwork.bean.ResultBean;

public class ShareResult {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }
}
