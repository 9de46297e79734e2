/*
 * Plain public-field record of a permission: package name, permission string, version code, and a
 * type of SYSTEM or APP.
 */
package com.renvozo.oxygen.common.bean;

public class CameraPermission {
    // 默认版本号(-1)
    public int versionCode = -1;
    public String mPkgName;
    public PermissionTypeEnum mPermissionType;
    public String permissionStr;

    public enum PermissionTypeEnum {
        // 系统，App
        SYSTEM, APP
    }
}
