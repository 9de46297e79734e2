package com.renvozo.oxygen.framework.common.share.action;

import com.renvozo.libmtsns.framwork.b.b_2;

public class ShareResult {

    /**
     * Stays null until setResult is called, and reportResult forwards the holder as is.
     */
    private b_2 result;

    public b_2 getResult() {
        return result;
    }

    public void setResult(b_2 result) {
        this.result = result;
    }
}
