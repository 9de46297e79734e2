/*
 * Persists the signed-in Facebook user in a private preferences file. saveUserInfo stores the user
 * JSON and stamps the save time, readUser parses it back, and isUserExpired compares that stamp
 * with an interval.
 */
package com.renvozo.libmtsns.Facebook.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.libmtsns.Facebook.bean.FacebookUserBean;

import org.json.JSONObject;

/**
 * The signed-in Facebook user, kept in preferences with the time it was saved.
 */
public class FacebookUserStore {
    private static final String PREFS = "sns_facebook_user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static boolean isUserExpired(Context context, long interval) {
        long saved = prefs(context).getLong("saved_time", 0);
        // A stamp of 0, meaning never saved or cleared, never counts as expired. E.g. with a
        // 30-day interval of 2,592,000,000 ms, a user saved 31 days ago is expired.
        return saved > 0 && System.currentTimeMillis() - saved > interval;
    }

    public static void saveToken(Context context, String token) {
        // Token and name writes are asynchronous and leave the save time unchanged.
        prefs(context).edit().putString("token", token).apply();
    }

    public static void saveUserName(Context context, String name) {
        prefs(context).edit().putString("name", name).apply();
    }

    public static boolean saveUserInfo(Context context, String userInfo) {
        // commit writes synchronously and returns whether it succeeded, unlike the apply calls
        // elsewhere here.
        return prefs(context).edit().putString("user_info", userInfo)
                .putLong("saved_time", System.currentTimeMillis()).commit();
    }

    public static FacebookUserBean readUser(Context context) {
        return parseUser(prefs(context).getString("user_info", null));
    }

    /**
     * Null unless the JSON holds an id and a name.
     */
    public static FacebookUserBean parseUser(String userInfo) {
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(userInfo);
            FacebookUserBean user = new FacebookUserBean();
            // optString gives "" for an absent key, which the check below rejects.
            user.id = json.optString("id");
            user.name = json.optString("name");
            return TextUtils.isEmpty(user.id) || TextUtils.isEmpty(user.name) ? null : user;
        } catch (Exception e) {
            return null;
        }
    }
}
