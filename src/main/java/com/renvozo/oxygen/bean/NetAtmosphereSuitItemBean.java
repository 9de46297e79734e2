/*
 * Holds an atmosphere item record from the network and converts it field by field into an
 * AtmosphereSuitItemBean. Integer codes become flags: download_type 2 means auto-download,
 * is_available 1 means available, status 0 means banned and is_particle 1 means particle. m_id
 * becomes the id, default_val becomes the alpha, and _id is not carried over.
 */
package com.renvozo.oxygen.bean;

@SuppressWarnings("unused")
public class NetAtmosphereSuitItemBean {

    private String _id;

    private String m_id;
    private String name;

    private String category_id;
    private int status;

    private int download_type;
    private int is_available;

    private String file;
    private String icon;
    private String md5;
    private int default_val;

    private int is_particle;

    public AtmosphereSuitItemBean toAtmosphereSuitItemBean() {
        AtmosphereSuitItemBean atmosphereSuitItemBean = new AtmosphereSuitItemBean();
        atmosphereSuitItemBean.setAutoDownload(download_type == 2);// 2 表示自动下载
        atmosphereSuitItemBean.setAvailable(is_available == 1); // 1 表示可用
        atmosphereSuitItemBean.setModelUrl(file);
        atmosphereSuitItemBean.setIconUrl(icon);
        atmosphereSuitItemBean.setType(category_id);
        atmosphereSuitItemBean.setId(m_id);
        // The name is added through addName rather than replacing an existing value.
        atmosphereSuitItemBean.addName(name);
        atmosphereSuitItemBean.setBan(status == 0); // status=0 表示封禁
        atmosphereSuitItemBean.setMd5(md5);
        atmosphereSuitItemBean.setAlpha(default_val);
        atmosphereSuitItemBean.setParticle(is_particle == 1);

        return atmosphereSuitItemBean;
    }
}
