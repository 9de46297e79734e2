package com.renvozo.pushkit.sdk.info;

import java.util.List;
import java.util.Map;

/**
 * The push server's answer to the channel strategy request.
 */
public class StrategyBean {
    public int code;
    public int[] channels;
    public boolean combine;
    public String host;
    public List<WakeBean> listWakes;
    public long t_then_wake;
    public Map<String, String> map;
}
