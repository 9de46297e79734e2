/*
 * Carries a single string value in a bean extending BaseBean.
 */
package com.renvozo.oxygen.common.entity;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

public class AdConfigBean extends BaseBean {

    public String value;

}
