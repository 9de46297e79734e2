package com.renvozo.pushkit.sdk.info;

import java.io.Serializable;

/**
 * The popup a push message may carry ("pop": title, desc, buttons).
 */
public class PopInfo implements Serializable {
    public String title;
    public String desc;
    public String[] buttons;
}
