package com.renvozo.libmtsns.framwork.bean;

import android.content.Context;

import com.renvozo.oxygen.R;

/**
 * The result of a platform action: 0 success, -1001 handed to the platform's app, -1002 needs
 * sign-in, -1004 nothing to share, -1005 network error, -1006 app missing or refused, -1008
 * cancelled, -1011 failed.
 */
public class ResultBean {
    private final int resultCode;
    private final String msg;

    public ResultBean(int resultCode, String msg) {
        this.resultCode = resultCode;
        this.msg = msg;
    }

    public static ResultBean create(Context context, int resultCode) {
        int msgId;
        switch (resultCode) {
            case 0:
                msgId = R.string.sns_success;
                break;
            case -1002:
                msgId = R.string.sns_authorize_need;
                break;
            case -1004:
            case -1030:
                msgId = R.string.sns_share_nothing;
                break;
            case -1008:
                msgId = R.string.sns_cancel;
                break;
            default:
                msgId = R.string.sns_fail;
                break;
        }
        return new ResultBean(resultCode, context == null ? "" : context.getString(msgId));
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }
}
