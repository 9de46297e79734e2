/*
 * Holds a suit record from the network and converts it into an OxygenSuitBean. m_id becomes the
 * id, and flags equal to NET_TRUE (1) mean true, while status 0 marks the suit as banned. A
 * textured suit (is_texture 1) is switched to movie mode. The download type is narrowed to 2 or 1.
 */
package com.renvozo.oxygen.bean;

import java.io.Serializable;

@SuppressWarnings("unused")
public class NetSuitBean implements Serializable {
    private static final int NET_TRUE = 1;

    private String _id;
    private String m_id;

    private String color;

    /**
     * 2 自动下载，其他按非自动处理
     */
    private int download_type;


    private int is_internal;
    private int is_available;
    private int is_texture;

    private String name;
    private String icon;
    private String conner_icon;
    private String conf_file;
    private String md5;

    private int status;
    private int is_visible;

    /**
     * @return 网络bean转成应用bean
     */
    public OxygenSuitBean toOxygenSuitBean() {

        OxygenSuitBean suitBean = new OxygenSuitBean();

        suitBean.setId(m_id);
        suitBean.setColor(color);
        suitBean.setItemName(name);
        // setMovieSuit is called only when is_texture is 1; otherwise the bean keeps its default
        // mode.
        if (is_texture == NET_TRUE) {
            suitBean.setMovieSuit();
        }

        suitBean.setIsAvailable(is_available == NET_TRUE);
        suitBean.setIsInternal(is_internal == NET_TRUE);
        // Example: 2 stays 2, while 0, 1 or 3 all become 1.
        if (download_type == 2) {
            suitBean.setDownloadType(2);
        } else {
            suitBean.setDownloadType(1);
        }

        suitBean.setIconUrl(icon);
        suitBean.setConnerIconUrl(conner_icon);
        suitBean.setConfigUrl(conf_file);
        suitBean.setVisible(is_visible == NET_TRUE);
        suitBean.setBan(status == 0); // status=0 表示封禁
        suitBean.setMd5(md5);

        return suitBean;
    }

    @Override
    public String toString() {
        // Lists only the fields shown here; md5, status and is_visible are left out.
        return "NetSuitBean{" +
                "_id='" + _id + '\'' +
                ", m_id='" + m_id + '\'' +
                ", download_type=" + download_type +
                ", is_internal=" + is_internal +
                ", is_available=" + is_available +
                ", is_texture=" + is_texture +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", conner_icon='" + conner_icon + '\'' +
                ", conf_file='" + conf_file + '\'' +
                ", color='" + color + '\'' +
                '}';
    }
}
