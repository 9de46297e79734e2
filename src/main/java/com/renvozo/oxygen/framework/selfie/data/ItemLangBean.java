/*
 * Holds a display name keyed by a language key, read and written through plain accessors; clone
 * hands copying to the superclass, which Cloneable permits at the Object level.
 */
package com.renvozo.oxygen.framework.selfie.data;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

public class ItemLangBean extends BaseBean implements Cloneable {

    private String lang_key;

    private String name;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getLang_key() {
        return lang_key;
    }

    public String getName() {
        return name;
    }

    public void setLang_key(String lang_key) {
        this.lang_key = lang_key;
    }

    public void setName(String name) {
        this.name = name;
    }
}
