/*
 * isEnabled always returns false, so anything gated on it stays off.
 */
package com.renvozo.oxygen.framework.common.util;

/**
 * 特开支持开关设置
 */

public class FeatureToggle {
      public static boolean isEnabled(){
          return false;
      }
}
