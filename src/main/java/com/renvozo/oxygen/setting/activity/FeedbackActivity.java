/*
 * Runs a feedback chat screen where the user types a message and a contact, hands them to a chat
 * presenter, and sees history and replies in a pull-to-refresh list. History is first read from
 * the local database on a background task, sorted by id, interleaved with a canned auto-reply, and
 * then shown. Later results reach showChats through the main-looper handler given to the
 * presenter, and they are placed before the rows already shown. The activity, its adapter and the
 * presenter all share the one chats list, and the adapter adds a welcome row in front of it. A
 * global layout listener infers the soft keyboard from the visible window height and drives a
 * touch mask and a sliding contact bar. FeedbackPushEvent arrivals during a send are held in a
 * flag and replayed once loading ends.
 */
package com.renvozo.oxygen.setting.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.Chat;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.common.api.ListDataAdapter;
import com.renvozo.oxygen.common.api.ListRefreshHandler;
import com.renvozo.oxygen.common.activity.AbsOxygenMvpBaseActivity;
import com.renvozo.oxygen.event.FeedbackPushEvent;
import com.renvozo.oxygen.framework.common.util.StringUnicodeUtils;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.StatusBarUtils;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.widget.dialog.CommonDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.framework.common.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.oxygen.framework.common.widget.pulltorefresh.PullToRefreshListView;
import com.renvozo.oxygen.selfie.util.SelfieCameraLauncher;
import com.renvozo.oxygen.setting.contract.ChatContract;
import com.renvozo.oxygen.setting.presenter.ChatPresenterImpl;
import com.renvozo.oxygen.setting.util.DateUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackActivity extends AbsOxygenMvpBaseActivity implements View.OnClickListener, ChatContract.ChatView {
    private static final String TAG = FeedbackActivity.class.getName();
    private View touchMask;
    private Button sendButton;
    private PullToRefreshListView listView;
    /**
     * The single list behind the adapter. newPresenter hands this same object to the presenter, so
     * both act on one list. List row n shows element n - 1, because row 0 is the welcome message.
     */
    private List<Chat> chats = new ArrayList<>();
    private EditText messageInput;
    private EditText contactInput;
    private InputMethodManager inputMethodManager = null;
    private ChatAdapter adapter;
    /**
     * Limit on the trimmed message length. The message watcher rolls back any edit that pushes the
     * trimmed text past it.
     */
    private final int maxMessageLength = 500;
    private View contentView;
    /**
     * Set by the layout listener on every global layout. It is true when the visible frame is
     * shorter than the root view by more than a quarter of its height.
     */
    private boolean keyboardVisible = false;
    /**
     * True until the first batch of chats is shown. showChats clears it, and initWindow and
     * onNewIntent set it again, so the next load replaces the list instead of prepending to it.
     */
    private boolean firstLoad = true;
    private RelativeLayout contactBar;
    /**
     * Tracks whether showContactBar has run since the last hideContactBar. The layout listener
     * uses it to start an animation only when the keyboard state changes, not on every layout
     * pass.
     */
    private boolean contactBarShown = false;
    /**
     * True when no stored contact way exists at creation. In that case sendMessage requires a
     * typed contact.
     */
    private boolean isLoggedOut = false;
    private LoadingDialog loadingDialog;
    private ObjectAnimator showContactBarAnimator;
    private ObjectAnimator hideContactBarAnimator;
    private final int animationDuration = 800;//动画时常
    /**
     * Any text change sets it. notifyFeedbackSaved and showLoading clear it. While it is false and
     * the user is not logged out, sendMessage uses the stored contact way.
     */
    private boolean contactEdited = false;//是否联系方式被修改
    /**
     * True between clearInput and hideLoading. While it is set, onEvent only records
     * pendingRefresh.
     */
    private boolean sending = false;
    /**
     * Records a push event that arrived during a send, so that hideLoading can replay it.
     */
    private boolean pendingRefresh = false;
    /**
     * Read from the launching intent's "extral_push" extra. When it is true, closing the screen
     * opens the selfie camera first.
     */
    private boolean fromPush = false;
    /**
     * Infers the soft keyboard from the window's visible frame. Example: a root height of 2000 and
     * a visible frame of 0..1100 give a difference of 900, which is above 2000 / 4 = 500, so the
     * keyboard counts as shown. A frame of 80..2000 gives a difference of 80, so it counts as
     * hidden.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            contentView.getWindowVisibleDisplayFrame(rect);
            int screenHeight = contentView.getRootView().getHeight();
            int heightDifference = screenHeight - (rect.bottom - rect.top);
            int resultHeight = screenHeight;
            if (heightDifference > (resultHeight / 4)) {
                keyboardVisible = true;
            } else {
                keyboardVisible = false;
            }

            // While the keyboard is up, the mask covers the list so that a tap on it closes the
            // keyboard. The contactBarShown checks stop the bar animations from restarting on each
            // layout.
            if (keyboardVisible) {
                touchMask.setVisibility(View.VISIBLE);
                if (!contactBarShown) {
                    contactBar.setVisibility(View.VISIBLE);
                    showContactBar();
                }
            } else {
                touchMask.setVisibility(View.GONE);
                if (contactBarShown) {
                    hideContactBar();
                }
            }
        }
    };

    /**
     * Only an explicit true enables pulling from the top. Both null and false disable pulling.
     */
    private void setPullMode(Boolean enable) {
        PullToRefreshListView pullToRefreshLayout = listView;

        if (enable != null && enable) {
            pullToRefreshLayout.setMode(PullToRefreshBase.ModeEnum.PULL_FROM_START);
        } else {
            pullToRefreshLayout.setMode(PullToRefreshBase.ModeEnum.DISABLED);
        }
    }

    /**
     * ALWAYS_SCROLL makes the list jump to its last row on every data change. NORMAL follows new
     * rows only when the last row is already visible. The null check lets this run before the list
     * view is found.
     */
    private void setTranscriptMode(boolean alwaysScroll) {
        if (listView != null) {
            if (alwaysScroll) {
                listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else {
                listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        }
    }

    /**
     * Inserts the shared auto-reply chat right after every chat whose role is not 1. It walks from
     * the end, so each insert at i + 1 leaves lower indices unchanged. Example: roles [0, 1, 0]
     * become [0, R, 1, 0, R]. The list is changed in place and returned, and a null list comes
     * back as null.
     */
    private List<Chat> appendAutoReply(List<Chat> chats) {
        if (chats == null) {
            return null;
        }

        int listSize = chats.size();
        for (int i = listSize - 1; i >= 0; i--) {
            // The reply chat is built once, and the same instance is inserted at every spot. Its
            // empty time hides the time label when getView draws it.
            if (autoReplyChat == null) {
                autoReplyChat = new Chat();
                autoReplyChat.setContent(getString(R.string.setting_alert_auto_reply));
                autoReplyChat.setRole(1);
                autoReplyChat.setId(0f);
                autoReplyChat.setTime("");
            }

            Chat current = chats.get(i);
            // A null chat or a chat with a null role falls through to the insert as well, so it
            // also gets a reply after it.
            if (current != null && current.getRole() != null && current.getRole() == 1) {//非自己发送的 都要加载自动回复的样式
                continue;
            }

            chats.add(i + 1, autoReplyChat);
        }

        return chats;
    }

    /**
     * On the first load the presenter gets -1. Otherwise it gets the id of the topmost chat from
     * getLastChatId, which is 0 when the list is empty or that id is null.
     */
    private void loadChats(boolean isFirstLoad) {
        float maxTimestamp = -1;
        if (adapter != null && !isFirstLoad) {
            maxTimestamp = adapter.getLastChatId();
        }
        ((ChatContract.ChatPresenter) this.getPresenter()).loadChats(isFirstLoad, maxTimestamp);
    }

    /**
     * Creates the loading dialog lazily and returns early when it is already showing, so repeated
     * calls reuse and show a single dialog.
     */
    private void showLoading2() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already closed.
     */
    private void hideLoading2() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Orders chats by ascending id. A null chat or a null id on either side compares as equal.
     * Example: ids 5 and 3 give sub = 2 and return 1, so the chat with id 3 sorts first.
     */
    Comparator<Chat> chatComparator = new Comparator<Chat>() {
        @Override
        public int compare(Chat lhs, Chat rhs) {
            if (lhs == null || rhs == null || lhs.getId() == null || rhs.getId() == null) {
                return 0;
            }

            float sub = lhs.getId() - rhs.getId();

            if (sub > 0) {
                return 1;
            } else if (sub < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Reads all stored chats on a background task and sorts them there, adding the auto-replies on
     * the same task. The callback then replaces the adapter's list and jumps to the bottom. An
     * empty or null database result returns null, which the callback ignores, so the list stays as
     * it is.
     */
    private void loadHistory() {
        TaskManager.getInstance().submit(new SyncTask("setting-feedback-getAllChats") {
            @Override
            public Object execute() {
                List<Chat> chats = DBHelper.getAllChats();

                if (chats != null && chats.size() > 0) {
                    // Sorting must come before appendAutoReply, because replies are placed by
                    // position after each of the user's chats.
                    Collections.sort(chats, chatComparator);
                    chats = appendAutoReply(chats);
                } else {
                    return null;
                }

                return chats;
            }
        }, new TaskCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object chats) {
                if (chats == null || adapter == null) {
                    return;
                }

                // Passing true clears whatever the list held before, so this result replaces any
                // chats already loaded instead of merging with them.
                adapter.updateChats((List<Chat>) chats, true);

                // adapter.getCount() - 1 is the last row, counting the welcome row at position 0.
                listView.getRefreshableView().setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Wires the input, scroll, refresh and layout listeners. It reads touchMask, contactInput,
     * sendButton, listView, messageInput and contentView, so it must run only after all of them
     * are found.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        touchMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so hiding the keyboard does not
                // swallow the event.
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && inputMethodManager != null && messageInput != null) {
                    inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change marks the contact as edited, including text set from code.
                contactEdited = true;
            }
        });
        sendButton.setOnClickListener(this);
        listView.setOnScrollListener(scrollListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // When offline, the spinner stops and pulling is re-enabled at once, so the user
                // can pull again to retry.
                if (!com.renvozo.library.util.network.NetworkUtils.isNetworkAvailable(FeedbackActivity.this)) {
                    listView.onRefreshComplete();
                    setPullMode(true);
                    showOfflineTip();
                    return;
                }
                // firstLoad decides whether the presenter gets -1 or the current top chat's id.
                loadChats(firstLoad);
            }
        });

        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down this stops any list fling, switches to always-scroll and notifies
                // the adapter, so the list stays on its last row while the keyboard opens.
                // Returning false keeps the normal focus and cursor handling.
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    FeedbackActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.getRefreshableView().smoothScrollBy(0, 0);
                            setTranscriptMode(true);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                return false;
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            private String lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Captures the text before every change, so an over-long edit can be rolled back
                // to it.
                lastText = messageInput.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the trimmed length counts, so leading and trailing spaces do not use up the
                // limit. Example: a 3-character paste into 498 characters gives 501, which is
                // above 500, so with a plain caret the field returns to the 498 characters.
                String newText = editable.toString();
                newText = newText.trim();
                selectionStart = messageInput.getSelectionStart();
                selectionEnd = messageInput.getSelectionEnd();
                if (newText.length() > maxMessageLength) {
                    if (selectionStart == selectionEnd) {
                        // setText runs this watcher again on the restored text before it returns.
                        // The cursor is then moved to the end.
                        messageInput.setText(lastText);
                    } else {
                        // With a selection, the range from one character before its start up to
                        // its end is cut from the editable, and the field is reset to what
                        // remains.
                        editable.delete(selectionStart - 1, selectionEnd);
                        messageInput.setText(editable.toString());
                    }
                    messageInput.setSelection(messageInput.length());
                    showAlert(getString(R.string.setting_alert_words_limit));
                }
            }
        });

        // This listener is removed again in onDestroy.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Makes the bar visible, then starts hideContactBarAnimator, which moves translationY from 0
     * to the contact-bar height. Clearing the listeners on showContactBarAnimator drops the end
     * callback that hideContactBar adds, so a running hide cannot set the bar back to GONE.
     */
    private void showContactBar() {
        contactBar.setVisibility(View.VISIBLE);
        contactBarShown = true;
        contactBar.clearAnimation();
        showContactBarAnimator.removeAllListeners();
        hideContactBarAnimator.start();
    }

    /**
     * Starts showContactBarAnimator, which moves translationY from the bar height back to 0, and
     * sets the bar to GONE when it ends. Each call adds another listener, and those listeners stay
     * until showContactBar clears them.
     */
    private void hideContactBar() {
        contactBarShown = false;
        contactBar.clearAnimation();

        showContactBarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                contactBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showContactBarAnimator.start();
    }

    /**
     * Picks the contact. It uses the typed contact when logged out or after an edit, and an empty
     * value there stops the send with an alert. Otherwise it uses the stored contact way. The
     * empty-message check runs on the escaped text. The input is cleared right after the hand-off
     * to the presenter, before any result arrives.
     */
    private void sendMessage() {
        String contact = "";

        if (isLoggedOut || contactEdited) {
            contact = contactInput.getText().toString().trim();
            if (TextUtils.isEmpty(contact)) {
                showAlert(getString(R.string.setting_alert_empty_contact));
                return;
            }
        } else {
            contact = AppSettings.getInstance().getContactWay();
        }

        String message = messageInput.getText().toString();
        message = StringUnicodeUtils.escapeInvalidXml(message);

        if (TextUtils.isEmpty(message) || message.trim().length() == 0) {
            showAlert(getString(R.string.setting_alert_empty_msg));
            return;
        }

        ((ChatContract.ChatPresenter) this.getPresenter()).sendFeedback(message, contact, contactEdited);

        messageInput.setText("");
    }

    /**
     * Bound to the main looper, so its cases run on the UI thread after the base class handling.
     * Message 1 carries an ArrayList of chats for showChats. Message 23 carries a Boolean for
     * setPullMode, and a null Boolean is ignored.
     */
    ListRefreshHandler handler = new ListRefreshHandler<Chat>(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    ArrayList<Chat> chats = (ArrayList<Chat>) msg.obj;
                    showChats(chats);
                    break;

                }
                case 23: {
                    Boolean enable = (Boolean) msg.obj;
                    if (enable != null) {
                        setPullMode(enable);
                    }
                    break;
                }
            }
        }
    };

    /**
     * A push-launched screen opens the selfie camera before it finishes. Otherwise the screen just
     * finishes.
     */
    private void closeActivity() {
        if (fromPush) {
            SelfieCameraLauncher.startSelfieCamera(this);
        }
        finish();
    }

    /**
     * Gives the presenter the UI-thread handler and the same chats list object that the adapter
     * reads. createPresenter calls this.
     */
    public ChatContract.ChatPresenter newPresenter() {
        return new ChatPresenterImpl(handler, chats);
    }

    /**
     * Acts only when scrolling stops. Resting on the last row turns always-scroll on, so new chats
     * stay in view. Resting higher turns it off, so incoming chats do not pull the reader away.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    Debug.e(TAG, "to the end");
                    setTranscriptMode(true);
                } else {
                    setTranscriptMode(false);
                    Debug.e(TAG, "un end");
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Created lazily by appendAutoReply and reused for each insertion there. onMessageSent builds
     * its own reply object instead.
     */
    private Chat autoReplyChat = null;

    /**
     * Shows the sent chat followed by a fresh auto-reply row, then saves the chat and clears the
     * edited flag. Nothing happens when the chat or the adapter is null. Only the chat is stored,
     * not the reply, so replies in history come from appendAutoReply.
     */
    @Override
    public void onMessageSent(int retCode, Chat chat) {
        if (null != chat && null != adapter) {
            Debug.e("状态码：" + retCode + ",发送返回的：" + chat.toString());

            // Turns each two-backslash-u sequence into a single backslash-u. This happens before
            // both display and storage, so both use the form that unescapeUnicode reads in
            // getView.
            chat.setContent(chat.getContent().replace("\\\\u", "\\u"));//还原字符串

            adapter.addChat(chat);

            Chat autoReply = new Chat();
            autoReply.setContent(getString(R.string.setting_alert_auto_reply));
            autoReply.setRole(1);
            autoReply.setId(0f);
            autoReply.setTime("");
            adapter.addChat(autoReply);

            refreshChats();

            // The chat is saved after the adapter update, with its restored content.
            DBHelper.insertChat(chat);
            Debug.e("xyq sendMessage postComplete insertFinish");
            notifyFeedbackSaved();
        }
    }

    @Override
    public void appendChat(final Chat chat) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.addChat(chat);

                    refreshChats();
                }
            }
        });
    }

    @Override
    public void showError(final String message) {
        new CommonDialog.Builder(this)
                .setMessage(R.string.setting_alert_send_msg_error)
                .setCancelable(true).setCanceledOnTouchOutside(false)
                .setPositiveButton(R.string.setting_alert_know, new CommonDialog.PositiveListener() {
                    @Override
                    public void onAction() {
                        ((ChatContract.ChatPresenter) FeedbackActivity.this.getPresenter()).addFailedChat(message);
                    }
                })
                .create().show();
    }

    /**
     * Ends any running pull-to-refresh, hands the chats to the adapter and clears firstLoad. The
     * next load therefore prepends to the list.
     */
    public void showChats(List<Chat> chats) {
        if (listView != null && listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        if (adapter != null) {
            // A firstLoad value of true replaces the list. A value of false places the new chats
            // before the current ones.
            adapter.updateChats(chats, firstLoad);
        }

        if (firstLoad) {
            firstLoad = false;
        }
    }

    /**
     * After OK, waits 50 ms, then focuses the contact field and toggles the soft keyboard. The
     * same callback runs for every alert, including the length-limit and empty-message ones.
     */
    public void showAlert(String message) {
        new CommonDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, new CommonDialog.PositiveListener() {
                    @Override
                    public void onAction() {
                        contactInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contactInput.requestFocus();
                                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }, 50);
                    }
                })
                .setCancelable(true).setCanceledOnTouchOutside(false)
                .create().show();
    }

    @Override
    protected void initWindow() {
        StatusBarUtils.setTranslucent(this, false);
        StatusBarUtils.clearTranslucentFlag(getWindow());
        EventBus.getDefault().register(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        firstLoad = true;
    }

    @Override
    public MvpPresenter createPresenter() {
        return this.newPresenter();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.setting_feed_back_activity);
    }

    @Override
    protected void initData2() {
        touchMask = findViewById(R.id.view_transet);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(getString(R.string.setting_feedback));

        contactBar = (RelativeLayout) findViewById(R.id.rlayout_contact_bar);
        contactInput = (EditText) findViewById(R.id.edit_contact);

        // Both animators move translationY between 0 and the contact-bar height dimension over
        // animationDuration milliseconds.
        hideContactBarAnimator = ObjectAnimator.ofFloat(contactBar, "translationY", 0, getResources().getDimension(R.dimen.setting_feed_back_contact_height)).setDuration(animationDuration);
        showContactBarAnimator = ObjectAnimator.ofFloat(contactBar, "translationY", getResources().getDimension(R.dimen.setting_feed_back_contact_height), 0).setDuration(animationDuration);

        listView = (PullToRefreshListView) findViewById(R.id.listview_feedback);
        listView.setCurMode(PullToRefreshBase.ModeEnum.PULL_FROM_START);
        listView.setRefreshing();
        setTranscriptMode(true);
        setPullMode(true);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        sendButton = (Button) findViewById(R.id.btn_send);
        messageInput = (EditText) findViewById(R.id.edit_send_message);
        // The first child of the content frame is the inflated layout root, and the layout
        // listener measures the window through it.
        contentView = ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0);

        handler.attachListView(listView);

        bindListeners();

        loadHistory();
    }

    @Override
    public void refreshChats() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTranscriptMode(true);
                adapter.notifyDataSetChanged();
            }
        }, 50L);
    }

    @Override
    public void notifyFeedbackSaved() {
        contactEdited = false;
    }

    @Override
    public void showLoading() {
        hideContactBar();
        isLoggedOut = false;
        contactEdited = false;
    }

    @Override
    public void hideLoading() {
        Debug.e("xyq finishSendingMessage");
        hideLoading2();
        sending = false;
        // A FeedbackPushEvent that arrived during the send is replayed now.
        if (pendingRefresh) {
            Debug.e("xyq finishSendingMessage onEvent");
            onEvent(null);
        }
    }

    @Override
    public void clearInput() {
        sending = true;
        showLoading2();
    }

    /**
     * Adapter over the activity's chats list, with one extra welcome row at position 0. It has two
     * view types: left for the welcome row and role-1 chats, right for everything else.
     */
    class ChatAdapter extends ListDataAdapter<Chat> {
        private final int viewTypeCount = 2;
        private final int viewTypeLeft = 0;
        private final int viewTypeRight = 1;

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getCount() {
            // Example: three chats give four rows at positions 0 to 3, and position 3 shows
            // chats.get(2).
            if (chats == null) {
                return 0;
            }
            return chats.size() + 1;
        }

        @Override
        public Object getItem(int position) {

            return chats.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return viewTypeLeft;
            }

            Chat chat = chats.get(position - 1);
            Integer role = chat.getRole();
            if (role != null && role == 1) {
                return viewTypeLeft;
            } else {
                return viewTypeRight;
            }
        }

        @Override
        public void setItems(ArrayList<Chat> items) {

        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Chat chat = null;

            if (position == 0) {
                chat = createWelcomeChat();
            } else {
                chat = chats.get(position - 1);
            }

            int type = getItemViewType(position);
            ChatViewHolder holder;
            if (convertView == null) {
                holder = new ChatViewHolder();
                if (type == viewTypeLeft) {
                    convertView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.setting_chat_list_item_left, null);
                } else {
                    convertView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.setting_chat_list_item_right, null);
                    holder.resendButton = (ImageButton) convertView.findViewById(R.id.imgbtn_chat_send_error);
                }

                holder.timeView = (TextView) convertView.findViewById(R.id.label_send_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.label_chat_content);
                holder.spaceView = (View) convertView.findViewById(R.id.chat_item_space_view);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            // Chats with an empty time, such as the welcome and auto-reply rows, hide the time
            // label. Today's chats show only the time of day, and older chats show a full date and
            // time.
            if (TextUtils.isEmpty(chat.getTime())) {
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                if (DateUtils2.isToday(chat.getTime())) {
                    holder.timeView.setText(DateUtils2.formatTimeOfDay(chat.getTime()));
                } else {
                    holder.timeView.setText(DateUtils2.formatDateTime(chat.getTime()));
                }
            }

            if (holder.resendButton != null) {
                // INVISIBLE rather than GONE keeps the button's space, so rows with and without a
                // failure line up.
                if (chat.getChatFail() != null && chat.getChatFail()) {
                    holder.resendButton.setVisibility(View.VISIBLE);
                } else {
                    holder.resendButton.setVisibility(View.INVISIBLE);
                }

                final Chat current = chat;
                final String content = chat.getContent();
                // The listener is set again on every bind, so it captures the chat now shown in
                // this recycled row.
                holder.resendButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new CommonDialog
                                .Builder(FeedbackActivity.this)
                                .setMessage(R.string.setting_alert_send_msg_error)
                                .setNegativeButton(R.string.common_cancel, (DialogInterface.OnClickListener) null)
                                .setPositiveButton(R.string.setting_resend, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Resending reads the contact field, not the stored
                                        // contact. Without one the failed message stays.
                                        String contact = contactInput.getText().toString().trim();
                                        if (TextUtils.isEmpty(contact)) {
                                            showAlert(getString(R.string.setting_alert_empty_contact));
                                            return;
                                        }
                                        // The failed chat is removed from the list before the same
                                        // content is sent again.
                                        chats.remove(current);
                                        ((ChatContract.ChatPresenter) FeedbackActivity.this.getPresenter()).sendFeedback(content, contact, contactEdited);

                                        listView.getRefreshableView().smoothScrollBy(0, 0);
                                        setTranscriptMode(true);
                                        adapter.notifyDataSetChanged();

                                    }
                                })
                                .setCancelable(true).setCanceledOnTouchOutside(false).create().show();
                    }
                });
            }

            holder.contentView.setText(StringUnicodeUtils.unescapeUnicode(chat.getContent()));

            // The spacer shows only under the last row, which is at position getCount() - 1.
            if (position + 1 == getCount()) {
                holder.spaceView.setVisibility(View.VISIBLE);
            } else {
                holder.spaceView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Returns the id of the topmost chat, or 0 when the list is empty or that id is null.
         */
        public float getLastChatId() {
            if (chats != null && chats.size() > 0) {
                Float id = chats.get(0).getId();
                if (id != null) {
                    return id;
                }
            }

            return 0;
        }

        /**
         * Appends to the end of the list, which is the bottom row, and notifies at once.
         */
        public void addChat(Chat chat) {
            if (chats == null) {
                chats = new ArrayList<>();
            }
            chats.add(chat);
            this.notifyDataSetChanged();
        }

        /**
         * Places the incoming chats before the existing ones, and clears the existing ones first
         * on a first load. Example: current [C, D] plus incoming [A, B] gives [A, B, C, D]. An
         * empty or null input only notifies, which after a first-load clear leaves just the
         * welcome row.
         */
        public void updateChats(List<Chat> chats, boolean isFirstLoad) {
            if (FeedbackActivity.this.chats == null) {
                FeedbackActivity.this.chats = new ArrayList<>();
            }

            if (isFirstLoad) {
                FeedbackActivity.this.chats.clear();
            }

            if (chats == null || chats.size() <= 0) {
                this.notifyDataSetChanged();
                return;
            }

            List<Chat> clone = new ArrayList<>();
            clone.addAll(FeedbackActivity.this.chats);
            FeedbackActivity.this.chats.clear();
            FeedbackActivity.this.chats.addAll(chats);
            FeedbackActivity.this.chats.addAll(clone);

            this.notifyDataSetChanged();
        }

        class ChatViewHolder {
            TextView timeView;
            TextView contentView;
            ImageButton resendButton;
            View spaceView;
        }
    }

    /**
     * Built anew each time row 0 is bound. Role 1 puts it on the left, and the empty time hides
     * its time label.
     */
    public Chat createWelcomeChat() {
        Chat welcome = new Chat();
        welcome.setContent(getString(R.string.setting_alert_welcome));
        welcome.setRole(1);
        welcome.setTime("");
        welcome.setId(0f);
        return welcome;
    }

    @Override
    public void showOfflineTip() {
        ToastUtils.showCenterToast(this, getString(R.string.common_network_error_tip));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        if (isRepeatClick(300)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_send:
                sendMessage();
                break;
            case R.id.btn_cancel:
                closeActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String contact = AppSettings.getInstance().getContactWay();

        if (TextUtils.isEmpty(contact)) {
            isLoggedOut = true;
        } else {
            isLoggedOut = false;
            contactInput.setText(contact);
        }

        fromPush = getIntent().getBooleanExtra("extral_push", false);
    }

    @Override
    protected void onDestroy() {
        if (layoutListener != null) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(FeedbackPushEvent event) {
        Debug.e("xyq onEvent");
        pendingRefresh = true;
        if (sending) {
            return;
        }
        pendingRefresh = false;
        ((ChatContract.ChatPresenter) FeedbackActivity.this.getPresenter()).loadLatest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debug.e(TAG, ">>>onNewIntent");
        firstLoad = true;
        refreshChats();
        listView.setCurMode(PullToRefreshBase.ModeEnum.PULL_FROM_START);
        listView.setRefreshing();
    }

    @Override
    protected void onResume() {
        if (!com.renvozo.library.util.network.NetworkUtils.isNetworkAvailable(this)) {
            showOfflineTip();
        }
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
