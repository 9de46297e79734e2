/*
 * Wraps one AdConfigBean in its data field as a result bean.
 */
package com.renvozo.oxygen.common.entity;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

public class AdConfigResultBean extends BaseBean {

    public AdConfigBean data;

}
