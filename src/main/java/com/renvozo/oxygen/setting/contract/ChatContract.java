/*
 * Defines the contract for the feedback chat: the view callbacks the presenter uses to refresh or
 * append chats, show loading, errors and offline state, and report sent messages, plus the
 * presenter operations for loading history, fetching the latest replies, sending feedback and
 * adding a failed entry.
 */
package com.renvozo.oxygen.setting.contract;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.viewstate.view.ViewStateView;
import com.renvozo.oxygen.bean.Chat;

public interface ChatContract {
    interface ChatView extends ViewStateView {
        void refreshChats();

        void appendChat(Chat chat);

        void showLoading();

        void hideLoading();

        void notifyFeedbackSaved();

        void clearInput();

        void showOfflineTip();

        void showError(String tip);

        void onMessageSent(int statusCode, Chat chat);
    }

    abstract class ChatPresenter extends MvpPresenter<ChatView> {
        /**
         * Chat ids are floats here and in Chat.getId(), so paging passes a float id.
         */
        public abstract void loadChats(boolean clear, float lastChatID);

        public abstract void loadLatest();

        public abstract void sendFeedback(String content, String contact, boolean saveContact);

        public abstract void addFailedChat(String content);
    }
}
