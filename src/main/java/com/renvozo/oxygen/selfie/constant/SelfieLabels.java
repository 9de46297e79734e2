/*
 * Maps a photo trigger type and a post-save action to fixed label strings, returning null whenever
 * no label applies.
 */
package com.renvozo.oxygen.selfie.constant;

import com.renvozo.oxygen.selfie.contract.IPictureConfirmContract;

/**
 * 拍照触发方式与保存操作的标签文案
 */

public class SelfieLabels {

    /**
     * 获取拍照触发方式的标签
     * @param triggerType int 触发类型
     * @return 标签, 未知类型时为null
     */
    public static String getTakePictureLabel(int triggerType){
        String label = null;
        // Types 1 to 4 each have a label; any other value, including 0 and negatives, goes to the
        // default branch and returns null.
        switch (triggerType){
            case 1:
                label = "拍照按钮";
                break;
            case 2:
                label = "展开功能栏时拍照";
                break;
            case 3:
                label = "音量键拍照";
                break;
            case 4:
                label = "触屏拍照";
                break;
            default:
                break;
        }

        return label;
    }


    /**
     * Only TO_CONTINUE and TO_SHARE get a label; TO_H5 and a null argument both return null, and
     * the == comparisons mean a null argument raises no exception.
     */
    public static String getSaveActionLabel(IPictureConfirmContract.ActionAfterSaveImageEnum actionAfterSaveImageEnum) {
        String label = null;
        if(actionAfterSaveImageEnum == IPictureConfirmContract.ActionAfterSaveImageEnum.TO_CONTINUE){
            label = "确认保存";
        }else if(actionAfterSaveImageEnum == IPictureConfirmContract.ActionAfterSaveImageEnum.TO_SHARE){
            label = "分享并保存";
        }
        return label;
    }

}
