package com.renvozo.oxygen.framework.common.bean;

import java.io.Serializable;

/**
 * 数据Bean基类：可序列化，Bean可放入Intent与Bundle中传递
 */
public class BaseBean implements Serializable {
}
