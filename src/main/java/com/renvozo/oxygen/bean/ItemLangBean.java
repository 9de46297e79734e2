/*
 * Holds one localised name, made of a language key and a text, optionally tied to a material id. A
 * static helper builds the fixed set of names for the "original / none" material.
 */
package com.renvozo.oxygen.bean;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

import java.util.ArrayList;

public class ItemLangBean extends BaseBean implements Cloneable {

    private String name;
    private String lang_key;

    private String materialId;

    public ItemLangBean() {
    }

    public ItemLangBean(String langKey, String name, String materialId) {
        this.lang_key = langKey;
        this.name = name;
        this.materialId = materialId;
    }

    /**
     * Builds a new list on every call, with five entries in the order en, zh, tw, jp, kor;
     * materialId stays null in each.
     */
    public static ArrayList<ItemLangBean> getOriginalMaterialItemLangBeans() {
        ArrayList<ItemLangBean> itemLangBeans = new ArrayList<>();

        ItemLangBean bean = new ItemLangBean();
        bean.setName("Original");
        bean.setLangKey("en");
        itemLangBeans.add(bean);

        ItemLangBean beanCN = new ItemLangBean();
        beanCN.setName("无");
        beanCN.setLangKey("zh");
        itemLangBeans.add(beanCN);

        ItemLangBean beanTW = new ItemLangBean();
        beanTW.setName("無");
        beanTW.setLangKey("tw");
        itemLangBeans.add(beanTW);

        ItemLangBean beanJP = new ItemLangBean();
        beanJP.setName("オリジナル");
        beanJP.setLangKey("jp");
        itemLangBeans.add(beanJP);

        ItemLangBean beanKOR = new ItemLangBean();
        beanKOR.setName("없음");
        beanKOR.setLangKey("kor");
        itemLangBeans.add(beanKOR);
        return itemLangBeans;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLangKey() {
        return lang_key;
    }

    public void setLangKey(String langKey) {
        this.lang_key = langKey;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    /**
     * Delegates to super.clone(). The class implements Cloneable, which Object.clone requires; its
     * fields are Strings, so the copy shares them.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Reads and writes the same field as getLangKey and setLangKey.
     */
    public String getLang_key() {
        return lang_key;
    }

    public void setLang_key(String lang_key) {
        this.lang_key = lang_key;
    }
}
