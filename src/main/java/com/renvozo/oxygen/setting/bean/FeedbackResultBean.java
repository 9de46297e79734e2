package com.renvozo.oxygen.setting.bean;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

/**
 * The answer to a posted feedback: {"data":ChatBean}, the stored message.
 */
public class FeedbackResultBean extends BaseBean {

    public ChatBean data;
}
