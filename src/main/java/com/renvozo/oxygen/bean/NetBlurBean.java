/*
 * Holds a blur-effect record from the network and converts it into a BlurBean. m_id becomes the
 * id, and integer codes become flags: download_type 2 means auto, is_internal, is_available and
 * is_visible equal to 1 mean true, and status 0 means banned.
 */
package com.renvozo.oxygen.bean;

import java.io.Serializable;

@SuppressWarnings("unused")
public class NetBlurBean implements Serializable {

    private String _id;
    private String m_id;

    private int download_type;
    private int is_internal;
    private int is_available;
    private String name;
    private String icon;
    private String file;
    private String md5;
    private int status;
    private int is_visible;

    public BlurBean toBlurBean() {
        BlurBean blurBean = new BlurBean();
        blurBean.setID(m_id);
        blurBean.setAutoDownload(download_type == 2);// 2 表示自动下载
        blurBean.setInternal(is_internal == 1);// 1 表示内置
        blurBean.setAvailable(is_available == 1); // 1 表示可用
        blurBean.setIconUrl(icon);
        blurBean.setModelUrl(file);
        blurBean.setName(name);
        blurBean.setVisible(is_visible == 1);
        blurBean.setBan(status == 0); // status=0 表示封禁
        blurBean.setMd5(md5);
        return blurBean;
    }
}
