/*
 * Runs the feedback chat. It fetches chat pages and new replies through ChatFeedbackApi, stores
 * them with DBHelper, and submits new feedback. Paged results go to the shared ListRefreshHandler
 * as messages. Latest replies are merged into the messages list it shares with the screen, and the
 * view is told to refresh. Before any server list is shown, an auto-reply chat is inserted after
 * every chat whose role is not 1. Sending checks the network first and turns any failure into a
 * local failed chat.
 */
package com.renvozo.oxygen.setting.presenter;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.Chat;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.common.api.ChatFeedbackApi;
import com.renvozo.oxygen.common.api.FeedbackInfo;
import com.renvozo.oxygen.common.api.HandlerRequestListener;
import com.renvozo.oxygen.common.api.ListRefreshHandler;
import com.renvozo.oxygen.framework.common.api.bean.ErrorBean;
import com.renvozo.oxygen.framework.common.api.exception.APIException;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.setting.bean.ChatBean;
import com.renvozo.oxygen.setting.bean.ChatResultBean;
import com.renvozo.oxygen.setting.bean.FeedbackResultBean;
import com.renvozo.oxygen.setting.contract.ChatContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatPresenterImpl extends ChatContract.ChatPresenter {

    private static final String TAG = "";

    /**
     * Receives the result messages from loadChats. It is also passed to every
     * HandlerRequestListener this class creates.
     */
    private ListRefreshHandler handler;
    /**
     * The same list the screen shows. loadLatest trims and extends it in place, and creates a new
     * one only if it is null.
     */
    private List<Chat> messages;
    /**
     * Built once on first use and then reused, so every inserted auto-reply is the same object,
     * with role 1 and id 0.
     */
    private Chat autoReplyChat = null;

    /**
     * Sorts chats by ascending id. A null chat or null id compares as equal to anything. Example:
     * ids 3.0 and 1.5 give a delta of 1.5, so the result is 1 and 1.5 sorts first.
     */
    Comparator<Chat> chatComparator = new Comparator<Chat>() {
        @Override
        public int compare(Chat chat1, Chat chat2) {
            if (chat1 != null && chat2 != null && chat1.getId() != null && chat2.getId() != null) {
                float delta = chat1.getId() - chat2.getId();
                if (delta > 0) {
                    return 1;
                } else if (delta < 0) {
                    return -1;
                }
            }
            return 0;
        }
    };

    /**
     * @param messages the chats the screen shows; the newest replies are merged into them
     */
    public ChatPresenterImpl(ListRefreshHandler handler, List<Chat> messages) {
        this.handler = handler;
        this.messages = messages;
    }

    /**
     * Scans from the end and returns the last index whose id equals messageId, or -1 for a null
     * list or no match.
     */
    private int indexOfChat(List<Chat> messages, float messageId) {
        if (messages == null) {
            return -1;
        }

        for (int i = messages.size() - 1; i >= 0; --i) {
            Chat chat = messages.get(i);
            if (chat.getId() != null && chat.getId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks backwards and inserts the auto-reply right after each chat that is null, has no role
     * or has a role other than 1. Inserting at i + 1 leaves the indexes still to be visited
     * unchanged. Example: roles [0, 1, 0] become [0, A, 1, 0, A]. The list is changed in place and
     * returned; null gives null.
     */
    private List<Chat> appendAutoReply(List<Chat> messages) {
        if (messages == null) {
            return null;
        }

        for (int i = messages.size() - 1; i >= 0; --i) {
            if (autoReplyChat == null) {
                autoReplyChat = new Chat();
                autoReplyChat.setContent(ResourceUtils.getString(R.string.setting_alert_auto_reply));
                autoReplyChat.setRole(1);
                autoReplyChat.setId(0.0f);
                autoReplyChat.setTime("");
            }
            Chat chat = messages.get(i);
            if (chat == null || chat.getRole() == null ||
                    chat.getRole() != 1) {
                messages.add(i + 1, autoReplyChat);
            }
        }
        return messages;
    }

    @Override
    public void loadChats(final boolean clearOnLoad, float lastChatID) {
        // Tells the handler whether this load replaces the list before any message is sent.
        handler.setClearOnLoad(clearOnLoad);
        ChatFeedbackApi api = new ChatFeedbackApi(null);
        api.requestChat(lastChatID, new HandlerRequestListener<ChatResultBean>(handler) {
            @Override
            public void markComplete(int responseCode, ChatResultBean bean) {
                ArrayList<Chat> chatList = null;

                if (bean != null && bean.data != null) {
                    chatList = new ArrayList<>();
                    for (ChatBean chatBean : bean.data) {
                        chatList.add(chatBean.toChat());
                    }
                }

                if (chatList != null) {
                    Debug.w("Test", Arrays.toString(chatList.toArray()) + "");
                    // Message 23 carries true when at least 20 minus loadMoreThreshold chats came
                    // back. It is sent before the list itself.
                    handler.obtainMessage(23, chatList.size() >= 20 - HandlerRequestListener.loadMoreThreshold).sendToTarget();

                    // Only a clearing load is saved. The save happens before sorting and
                    // appendAutoReply, so the stored rows never include the inserted auto-replies.
                    if (clearOnLoad) {
                        DBHelper.insertChat(chatList);
                    }

                    Collections.sort(chatList, chatComparator);
                    chatList = (ArrayList<Chat>) appendAutoReply(chatList);
                }
                // Message 1 is sent even when chatList is null, that is when the response or its
                // data was missing.
                handler.obtainMessage(1, chatList).sendToTarget();
            }

            @Override
            public void markError(APIException e) {
                super.markError(e);
                // Both error paths send message 7, and a clearing load also sends message 23 with
                // true.
                handler.obtainMessage(7).sendToTarget();

                if (clearOnLoad) {
                    handler.obtainMessage(23, true).sendToTarget();
                }
            }

            @Override
            public void onApiError(ErrorBean errorBean) {
                super.onApiError(errorBean);
                handler.obtainMessage(7).sendToTarget();

                if (clearOnLoad) {
                    handler.obtainMessage(23, true).sendToTarget();
                }
            }
        });
    }

    @Override
    public void loadLatest() {
        ChatFeedbackApi api = new ChatFeedbackApi(null);
        api.requestChat(-1.0f, new HandlerRequestListener<ChatResultBean>(handler) {
            @Override
            public void markComplete(int responseCode, ChatResultBean bean) {
                // In this callback the fetched replies are only saved to the database; merging
                // them into messages is left to onSuccess.
                if (bean == null) {
                    return;
                }
                if (bean.data != null && !bean.data.isEmpty()) {
                    ArrayList<Chat> chatList = new ArrayList<>();
                    for (ChatBean chatBean : bean.data) {
                        chatList.add(chatBean.toChat());
                    }

                    DBHelper.insertChat(chatList);
                }
            }

            @Override
            public void markError(APIException commonException) {
                super.markError(commonException);
                // On a request error the view still refreshes from what it already holds.
                ChatContract.ChatView view = getView();
                if (view != null) {
                    view.refreshChats();
                }
            }

            @Override
            public void onSuccess(int responseCode, ChatResultBean bean) {
                ArrayList<Chat> chatList = null;

                if (bean != null && bean.data != null) {
                    chatList = new ArrayList<>();
                    for (ChatBean chatBean : bean.data) {
                        chatList.add(chatBean.toChat());
                    }
                }

                if (chatList != null && chatList.size() > 0) {
                    try {
                        // After the ascending sort, index 0 holds the lowest fetched id, and that
                        // id is the merge point. A null id becomes Float.MAX_VALUE, which in
                        // practice finds no match.
                        Collections.sort(chatList, chatComparator);
                        float newestChatID = chatList.get(0).getId() == null ? Float.MAX_VALUE : chatList.get(0).getId();
                        if (messages == null) {
                            messages = new ArrayList<>();
                        }
                        int beginIndex = indexOfChat(messages, newestChatID);
                        List<Chat> newChatList;
                        // When the merge point is already in messages, everything from that index
                        // on is dropped and only the earlier chats are kept. Example: messages
                        // with ids [1, 2, 3] and fetched ids [3, 4] keep [1, 2] before the fetched
                        // chats are appended. Without a match nothing is dropped.
                        if (beginIndex >= 0 && beginIndex < messages.size()) {
                            List<Chat> subList = new ArrayList<>();
                            subList.addAll(messages.subList(0, beginIndex));
                            messages.clear();
                            messages.addAll(subList);

                            newChatList = (ArrayList<Chat>) appendAutoReply(chatList);
                        } else {
                            newChatList = (ArrayList<Chat>) appendAutoReply(chatList);
                        }
                        messages.addAll(newChatList);

                        Debug.e(newChatList.toString() + "");

                        ChatContract.ChatView chatView = getView();
                        if (chatView != null) {
                            chatView.refreshChats();
                        }
                    } catch (Exception e) {
                        Debug.e(TAG, ">>>read newest feedback reply error");
                        Debug.e(e);
                    }
                }
            }

            @Override
            public void onApiError(ErrorBean errorBean) {
                super.onApiError(errorBean);
            }
        });
    }

    @Override
    public void addFailedChat(String content) {
        // A local-only chat with role 0, id 0 and the failed flag, appended through the view so
        // the user sees the unsent text.
        Chat chat = new Chat();
        chat.setContent(content);
        chat.setRole(0);
        chat.setTime("");
        chat.setId(0.0f);
        chat.setChatFail(true);

        ChatContract.ChatView view = getView();
        if (view != null) {
            view.appendChat(chat);
        }
    }

    @Override
    public void sendFeedback(final String content, String contact, boolean saveContact) {
        // Offline, the text becomes a failed chat at once and nothing is submitted. The contact is
        // still stored if none was saved before.
        if (!NetworkUtils.isNetworkAvailable(OxygenApplication.getApplication())) {
            addFailedChat(content);
            ChatContract.ChatView view = getView();
            if (TextUtils.isEmpty(AppSettings.getInstance().getContactWay())) {
                AppSettings.getInstance().setContactWay(contact);
                if (view != null) {
                    view.showLoading();
                }
            }
            if (view != null) {
                view.showOfflineTip();
            }
            return;
        }

        FeedbackInfo feedback = new FeedbackInfo();
        feedback.collectDeviceInfo();
        feedback.setContent(content);
        // An empty contact is not attached. A non-empty one is stored as the default only when no
        // contact way is saved yet, and only then is loading shown.
        if (!TextUtils.isEmpty(contact)) {
            feedback.setContact(contact);
            if (TextUtils.isEmpty(AppSettings.getInstance().getContactWay())) {
                AppSettings.getInstance().setContactWay(contact);
                ChatContract.ChatView view = getView();
                if (view != null) {
                    view.showLoading();
                }
            }
        }

        // When saveContact is set, the passed contact overwrites the stored one whatever was saved
        // before.
        if (saveContact) {
            AppSettings.getInstance().setContactWay(contact);
            ChatContract.ChatView view = getView();
            if (view != null) {
                view.notifyFeedbackSaved();
            }
        }

        // The input is cleared before the request is sent, so the callbacks below must handle the
        // text through content.
        ChatContract.ChatView view = getView();
        if (view != null) {
            view.clearInput();
        }

        ChatFeedbackApi api = new ChatFeedbackApi(null);
        api.submitFeedback(feedback, new HandlerRequestListener<FeedbackResultBean>(handler) {
            @Override
            public void onSuccess(int responseCode, FeedbackResultBean bean) {
                Debug.e("hwz sendMessage postComplete");
                // A detached view ends the callback early, so loading is not hidden here.
                if (!isViewAttached()) {
                    return;
                }
                if (bean != null && bean.data != null) {
                    getView().onMessageSent(responseCode, bean.data.toChat());

                }
                getView().hideLoading();
            }

            @Override
            public void onApiError(ErrorBean errorBean) {
                super.onApiError(errorBean);
                Debug.e(TAG, ">>>>FeedbackAPI postAPIError");
                Debug.e("hwz sendMessage postAPIError");
                ChatContract.ChatView view = getView();
                if (view != null) {
                    view.showError(content);
                    view.hideLoading();
                }
            }

            @Override
            public void onError(APIException e) {
                super.onError(e);
                Debug.e(TAG, ">>>>FeedbackAPI postException");

                if (e != null && !TextUtils.isEmpty(e.getErrorType())) {
                    // The toast appears only when the exception has an error type, but the failed
                    // chat is added in every case.
                    ToastUtils.showCenterToast(getView(), ResourceUtils.getString(R.string.setting_alert_send_msg_error));
                }
                addFailedChat(content);
                Debug.e("hwz sendMessage postException");

                ChatContract.ChatView view = getView();
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }
}
