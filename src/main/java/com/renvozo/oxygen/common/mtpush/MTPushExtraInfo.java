package com.renvozo.oxygen.common.mtpush;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

/**
 * Parsed from a push's extra JSON; a non-empty setID here overrides the one in the URI query.
 */
public class MTPushExtraInfo extends BaseBean {
    public String setID;
}
