/*
 * Holds the tokens returned by an authorization step, their expiry value and an optional
 * SuggestionBean of suggested profile data, through plain getters and setters.
 */
package com.renvozo.oxygen.framework.common.api.bean;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

/**
 * 授权后返回的Token相应机制
 */
public class OauthBean extends BaseBean {

    /**
     * 访问Api或者相关操作的正常Token
     */
    private String access_token = "";

    /**
     * 访问 token 的过期时间
     */
    private long expires_at;

    /**
     * 初次登录成功后的绑定Token
     */
    private String initial_bind_token = "";

    /**
     * 初次登录的 token
     */
    private String initial_login_token = "";

    /**
     * 建议的头像/昵称等信息
     */
    private SuggestionBean suggested_data;

    /**
     * The three token strings start as empty strings, so a new bean returns "" rather than null
     * until something assigns null; suggested_data starts null, so check getSuggestedData before
     * use.
     */
    public String getAccessToken() {
        return access_token;
    }

    public long getExpiresAt() {
        return expires_at;
    }

    public String getInitialBindToken() {
        return initial_bind_token;
    }

    public String getInitialLoginToken() {
        return initial_login_token;
    }

    public SuggestionBean getSuggestedData() {
        return suggested_data;
    }

    /**
     * Field names keep the snake_case form; a field-reflecting mapper such as Gson matches JSON
     * keys to these field names, not to the camelCase accessors.
     */
    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public void setExpiresAt(long expires_at) {
        this.expires_at = expires_at;
    }

    public void setInitialBindToken(String initial_bind_token) {
        this.initial_bind_token = initial_bind_token;
    }

    public void setInitialLoginToken(String initial_login_token) {
        this.initial_login_token = initial_login_token;
    }

    public void setSuggestedData(SuggestionBean suggested_data) {
        this.suggested_data = suggested_data;
    }
}
