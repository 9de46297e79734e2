package com.renvozo.oxygen.setting.util;

import android.text.TextUtils;

import java.util.Locale;

import com.google.gson.Gson;
import com.renvozo.library.util.prefs.ConfigReader;
import com.renvozo.oxygen.selfie.data.entity.CoreUserContentBean;
import com.renvozo.oxygen.selfie.data.entity.CoreUserWindowInfo;

/**
 * The invitation window for core users: the window info kept under this app's settings (JSON
 * of CoreUserWindowInfo, its content by locale tag) and what the user did with it. A user who joined, or declined twice, is not asked
 * again.
 */
public class CoreUserController {

    private static final String TABLE = "core_user_sp_table";
    private static final String KEY_STATE = "KEY_OPERATING_STATE";
    private static final String KEY_WINDOW_INFO = "KEY_WINDOW_INFO";

    public interface ContentCallback {
        void onContentReceived(CoreUserContentBean contentBean);
    }

    public enum UserOperatingStateEnum {
        NONE("none"), JOINED("joined"), CANCEL_ONCE("cancel_once"), CANCEL_TWICE("cancel_twice");

        private final String description;

        UserOperatingStateEnum(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private ContentCallback contentCallback;

    public void setContentCallback(ContentCallback contentCallback) {
        this.contentCallback = contentCallback;
    }

    public static void saveOperatingState(UserOperatingStateEnum state) {
        ConfigReader.setString(TABLE, KEY_STATE, state.getDescription());
    }

    public static String getOperatingState() {
        return ConfigReader.getString(TABLE, KEY_STATE, UserOperatingStateEnum.NONE.getDescription());
    }

    /**
     * Hands the kept content in the user's language to the callback, unless the user joined or
     * declined twice.
     */
    public void checkCoreUserContent() {
        String state = getOperatingState();
        if (contentCallback == null || UserOperatingStateEnum.JOINED.getDescription().equals(state)
                || UserOperatingStateEnum.CANCEL_TWICE.getDescription().equals(state)) {
            return;
        }
        String json = ConfigReader.getString(TABLE, KEY_WINDOW_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        CoreUserWindowInfo info = new Gson().fromJson(json, CoreUserWindowInfo.class);
        if (info == null || info.getMultiLanguageContent() == null) {
            return;
        }
        CoreUserContentBean content = info.getMultiLanguageContent().get(Locale.getDefault().toLanguageTag());
        if (content != null) {
            contentCallback.onContentReceived(content);
        }
    }
}
