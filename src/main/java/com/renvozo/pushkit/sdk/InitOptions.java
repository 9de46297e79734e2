/*
 * Collects the kit's init settings through setters that each return this, so calls chain, for
 * example new InitOptions().setFlavor(f).setShowLog(true). The getters hand each value back as it
 * was stored.
 */
package com.renvozo.pushkit.sdk;

import com.renvozo.pushkit.sdk.info.PushChannel;

import java.util.List;

/**
 * What the app hands to MeituPush.initAsync. Quiet hours stay -1 (not set) unless given.
 */
public class InitOptions {
    private String flavor;
    private String country;
    /**
     * False unless set, like useHttpSig.
     */
    private boolean showLog;
    private String appLang;
    private String gid;
    private String imei;
    /**
     * Stays 0 when setUid is never called.
     */
    private long uid;
    /**
     * -1 means no quiet hour was given. setStartHour and setEndHour store any value as it is, so
     * only the values -1 and 0 to 23 carry meaning only where the caller keeps to them.
     */
    private int startHour = -1;
    private int endHour = -1;
    private boolean useHttpSig;
    /**
     * Null unless set. The setter keeps the caller's list itself, so later changes to that list
     * show through getLazyInitList.
     */
    private List<PushChannel> lazyInitList;

    public InitOptions setFlavor(String flavor) {
        this.flavor = flavor;
        return this;
    }

    public InitOptions setCountry(String country) {
        this.country = country;
        return this;
    }

    public InitOptions setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public InitOptions setAppLang(String appLang) {
        this.appLang = appLang;
        return this;
    }

    public InitOptions setGID(String gid) {
        this.gid = gid;
        return this;
    }

    public InitOptions setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public InitOptions setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public InitOptions setStartHour(int startHour) {
        this.startHour = startHour;
        return this;
    }

    public InitOptions setEndHour(int endHour) {
        this.endHour = endHour;
        return this;
    }

    public InitOptions setUseHttpSig(boolean useHttpSig) {
        this.useHttpSig = useHttpSig;
        return this;
    }

    public InitOptions setLazyInitList(List<PushChannel> lazyInitList) {
        this.lazyInitList = lazyInitList;
        return this;
    }

    public String getFlavor() {
        return flavor;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Named get rather than is, unlike isUseHttpSig.
     */
    public boolean getShowLog() {
        return showLog;
    }

    public String getAppLang() {
        return appLang;
    }

    public String getGID() {
        return gid;
    }

    public String getImei() {
        return imei;
    }

    public long getUid() {
        return uid;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public boolean isUseHttpSig() {
        return useHttpSig;
    }

    public List<PushChannel> getLazyInitList() {
        return lazyInitList;
    }
}
