package com.renvozo.oxygen.common.api;

import com.renvozo.oxygen.framework.common.api.ApiParams;
import com.renvozo.oxygen.framework.common.api.BaseApiRequest;
import com.renvozo.oxygen.framework.common.api.bean.OauthBean;
import com.renvozo.oxygen.framework.common.api.interfaces.NewRequestListener;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;

/**
 * The feedback server: the chat list ({"data":[ChatBean]}) and posting a feedback
 * ({"data":ChatBean}).
 */
public class ChatFeedbackApi extends BaseApiRequest {

    private static final String PATH = "/o2cam/feedback";

    public ChatFeedbackApi(OauthBean oauth) {
        super(oauth);
    }

    /**
     * The newest page of the chat, or with a last id of 0 or more the page before that id.
     */
    public void requestChat(float lastId, NewRequestListener listener) {
        ApiParams params = new ApiParams();
        params.put("max_id", String.valueOf((long) lastId));
        doRequest(AppEnvironment.getServiceHost() + PATH + "/chat.json", null, params, "GET", listener);
    }

    public void submitFeedback(FeedbackInfo feedback, NewRequestListener listener) {
        doRequest(AppEnvironment.getServiceHost() + PATH + "/submit.json", null, feedback.toParams(), "POST", listener);
    }
}
