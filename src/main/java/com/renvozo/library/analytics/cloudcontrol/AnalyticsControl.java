package com.renvozo.library.analytics.cloudcontrol;

import com.renvozo.library.analytics.TeemoEvent;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent;

/**
 * 针对内部动态命令集合进行规范约束，抽取出最小可依赖接口。
 */
public interface AnalyticsControl {

    void setChannel(String channel);

    /**
     * 触发事件
     *
     * @param eventId 事件 ID
     * @param params  参数可以是多个，传 0 到多个
     */
    void onEvent(String eventId, BaseEvent.Param... params);

    /**
     * 触发根据服务端返回的 tag 进行事件过滤的事件。
     *
     * @param eventId 事件 ID
     * @param params  参数可以是 0 到多个
     */
    void onEventWithTag(String eventId, BaseEvent.Param... params);

    /**
     * 设置事件是否上报
     *
     * @param enable  是否开启
     * @param switchs 需要设置的开关
     */
    void setSwitcher(boolean enable, Switcher... switchs);

    /**
     * 设置事件是否上报
     *
     * @param enable  是否开启
     * @param switchs 需要设置的开关
     */
    void setSwitcherLocal(boolean enable, Switcher... switchs);

    void setListener(TeemoEvent listener);

    /**
     * 获取 sessionID
     *
     * @return sessionID
     */
    String getSessionId();

    /**
     * 设置 sessionID
     *
     * @param sessionId sessionID
     */
    @Deprecated
    void setSessionId(String sessionId);
}
