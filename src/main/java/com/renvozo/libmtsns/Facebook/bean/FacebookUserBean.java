/*
 * A Facebook user's id and name, as FacebookUserStore.parseUser fills them.
 */
package com.renvozo.libmtsns.Facebook.bean;

public class FacebookUserBean {
    public String id;
    public String name;
}
