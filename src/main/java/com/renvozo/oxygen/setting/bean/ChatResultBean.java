package com.renvozo.oxygen.setting.bean;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

import java.util.List;

/**
 * The chat list answer: {"data":[ChatBean]}.
 */
public class ChatResultBean extends BaseBean {

    public List<ChatBean> data;
}
