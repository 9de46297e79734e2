/*
 * Stores oxygen suit selections and one-off UI flags as entries in a single ConfigReader store
 * named by SP. The selected suit id and the seek-bar type use fixed keys. Per-suit atmosphere
 * lists, makeup lists and two alpha values use keys built by formatting the suit id into a
 * template, and the lists are stored as Gson JSON of OxygenSuitItemBean. saveSuitId and the
 * seek-bar pair add a "_CONFIRM" suffix to the key when needConfirmSelect is false, while the list
 * and alpha savers write nothing in that case. Readers return a fixed default, null or
 * Integer.MIN_VALUE when nothing usable is stored.
 */
package com.renvozo.oxygen.selfie.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.ConfigReader;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.util.GsonProvider;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;

import java.util.List;
import java.util.Locale;

public class OxygenSuitSpHelper {
    /**
     * Every key below lives in this one store, so renaming the store or any key leaves values
     * saved under the old name unreadable.
     */
    private static final String SP = "SP_OxygenSuitSPManger";
    private static final String KEY_OXYGEN_SUIT_ID = "KEY_OXYGEN_SUIT_ID";
    private static final String KEY_OXYGEN_SUIT_SEEK_BAR_TYPE = "KEY_OXYGEN_SUIT_SEEK_BAR_TYPE";
    /**
     * These templates take the suit id through %s, so each suit gets its own entry; for id "7" the
     * makeup list key becomes KEY_OXYGEN_SUIT_MAKEUP_DATA_7.
     */
    private static final String KEY_OXYGEN_SUIT_MAKEUP_DATA_ = "KEY_OXYGEN_SUIT_MAKEUP_DATA_%s";
    private static final String KEY_OXYGEN_SUIT_MAKEUP_ALPHA_ = "KEY_OXYGEN_SUIT_MAKEUP_ALPHA_%s";
    private static final String KEY_OXYGEN_SUIT_ATMOSPHERE_DATA_ = "KEY_OXYGEN_SUIT_ATMOSPHERE_DATA_%s";
    private static final String KEY_OXYGEN_SUIT_ALPHA_ = "KEY_OXYGEN_SUIT_ALPHA_%s";
    private static final String KEY_NEED_SHOW_MOVIE_SPLASH = "KEY_NEED_SHOW_MOVIE_SPLASH";
    private static final String KEY_IS_CHRISTMAS_OXYGEN_SUIT_SHOWED = "KEY_IS_CHRISTMAS_OXYGEN_SUIT_SHOWED";
    private static final String KEY_IS_GREETING_CARD_DIALOG_SHOWED = "KEY_IS_GREETING_CARD_DIALOG_SHOWED";
    private static final String KEY_NEED_SHOW_MOVIE_DIALOG = "KEY_NEED_SHOW_MOVIE_DIALOG";
    private static final String KEY_SHOW_MOVIE_SUIT_IN_KIT = "KEY_SHOW_MOVIE_SUIT_IN_KIT";
    private static final String KEY_MOVIE_SUIT_NEW = "KEY_MOVIE_SUIT_NEW";

    /**
     * Reads only the unsuffixed key, so an id saved with needConfirmSelect false (the _CONFIRM
     * slot) is never returned here; "001" comes back when nothing was saved.
     */
    public static String getOxygenSuitId() {
        return ConfigReader.getString(SP,
                KEY_OXYGEN_SUIT_ID,
                "001");
    }

    /**
     * With needConfirmSelect true the id goes to KEY_OXYGEN_SUIT_ID, which getOxygenSuitId reads;
     * with false it goes to KEY_OXYGEN_SUIT_ID_CONFIRM instead.
     */
    public static void saveSuitId(String suitId, boolean needConfirmSelect) {
        String conformation = "";
        if (!needConfirmSelect) {
            conformation = "_CONFIRM";
        }

        ConfigReader.putString(SP,
                KEY_OXYGEN_SUIT_ID
                        + conformation,
                suitId);
    }

    /**
     * Does nothing unless needConfirmSelect is true and the bean is non-null, so it only ever
     * writes the slot that getOxygenSuitId reads.
     */
    public static void saveSuitIdFromBean(OxygenSuitBean oxygenSuitBean, boolean needConfirmSelect) {
        if (!needConfirmSelect) {
            return;
        }

        if (oxygenSuitBean == null) {
            return;
        }

        saveSuitId(oxygenSuitBean.getId(),
                needConfirmSelect);
    }

    /**
     * Both seek-bar methods pick the slot by the same rule, so a value is read back only with the
     * same needConfirmSelect it was saved with; an unset slot reads as true.
     */
    public static void saveSeekBarType(boolean seekBarType, boolean needConfirmSelect) {
        String conformation = "";
        if (!needConfirmSelect) {
            conformation = "_CONFIRM";
        }

        ConfigReader.putBoolean(SP,
                KEY_OXYGEN_SUIT_SEEK_BAR_TYPE
                        + conformation,
                seekBarType);
    }

    public static boolean getSeekBarType(boolean needConfirmSelect) {
        String conformation = "";
        if (!needConfirmSelect) {
            conformation = "_CONFIRM";
        }

        return ConfigReader.getBoolean(SP,
                KEY_OXYGEN_SUIT_SEEK_BAR_TYPE
                        + conformation,
                true);
    }

    /**
     * Writes only when needConfirmSelect is true, so the JSON lands in the unsuffixed per-suit key
     * that getAtmosphereData reads.
     */
    public static void saveAtmosphereData(String oxygenSuitId, List<OxygenSuitItemBean> oxygenSuitItemBeens, boolean needConfirmSelect) {
        if (!needConfirmSelect) {
            return;
        }

        String data = null;
        try {
            // A serialization exception is logged and leaves data null, so the emptiness check
            // below skips the write and any list stored earlier stays in place.
            data = GsonProvider.getInstance().getGson().toJson(oxygenSuitItemBeens);
        } catch (Exception e) {
            Debug.logException(e);
        }

        String conformation = "";
        if (!needConfirmSelect) {
            conformation = "_CONFIRM";
        }


        if (!TextUtils.isEmpty(data)) {

            ConfigReader.putString(SP,
                    String.format(KEY_OXYGEN_SUIT_ATMOSPHERE_DATA_, oxygenSuitId)
                            + conformation,
                    data);
        }
    }

    /**
     * needConfirmSelect is not consulted; the unsuffixed key is always read. Returns null when the
     * value is missing, empty (as after clearAtmosphereData) or fails to parse, because items
     * stays null when fromJson throws.
     */
    public static List<OxygenSuitItemBean> getAtmosphereData(String oxygenSuitId, boolean needConfirmSelect) {
        String data = ConfigReader.getString(SP,
                "" + String.format(KEY_OXYGEN_SUIT_ATMOSPHERE_DATA_, oxygenSuitId),
                null);

        if (TextUtils.isEmpty(data)) {
            return null;
        }

        List<OxygenSuitItemBean> items = null;
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // OxygenSuitItemBean objects rather than untyped maps.
            items = GsonProvider.getInstance().getGson().fromJson(data, new TypeToken<List<OxygenSuitItemBean>>() {
            }.getType());
        } catch (Exception e) {
            Debug.logException(e);
        }

        return items;
    }

    /**
     * Stores getAlpha() only for a non-null, downloaded suit that has a native bean, and only when
     * needConfirmSelect is true; any failed check silently skips the write.
     */
    public static void saveSuitAlpha(OxygenSuitBean oxygenSuitBean, boolean needConfirmSelect) {

        if (!needConfirmSelect) {
            return;
        }

        if (oxygenSuitBean == null) {
            return;
        }

        if (!oxygenSuitBean.isDownloaded()) {
            return;
        }

        if (oxygenSuitBean.getNativeOxygenSuitBean() == null) {
            return;
        }

        String conformation = "";
        if (!needConfirmSelect) {
            conformation = "_CONFIRM";
        }

        ConfigReader.putInt(SP,
                String.format(KEY_OXYGEN_SUIT_ALPHA_, oxygenSuitBean.getId())
                        + conformation,
                oxygenSuitBean.getAlpha());
    }

    /**
     * Looks up the unsuffixed alpha key whatever needConfirmSelect is. Integer.MIN_VALUE is
     * returned both for a null bean and for a suit with no saved alpha, so callers can tell "no
     * value" by that sentinel.
     */
    public static int getSuitAlpha(OxygenSuitBean oxygenSuitBean, boolean needConfirmSelect){


        if (oxygenSuitBean == null) {
            return Integer.MIN_VALUE;
        }

        return ConfigReader.getInt(SP,
                "" + String.format(Locale.getDefault(), KEY_OXYGEN_SUIT_ALPHA_, oxygenSuitBean.getId()),
                Integer.MIN_VALUE);
    }

    /**
     * Mirrors saveAtmosphereData on the makeup template: it writes only when needConfirmSelect is
     * true and serialization gives non-empty text.
     */
    public static void saveMakeupData(String oxygenSuitId, List<OxygenSuitItemBean> oxygenSuitItemBeens, boolean needConfirmSelect) {
        if (!needConfirmSelect) {
            return;
        }

        String data = null;
        try {
            data = GsonProvider.getInstance().getGson().toJson(oxygenSuitItemBeens);
        } catch (Exception e) {
            Debug.logException(e);
        }

        String conformation = "";
        if (!needConfirmSelect) {
            conformation = "_CONFIRM";
        }


        if (!TextUtils.isEmpty(data)) {

            ConfigReader.putString(SP,
                    String.format(KEY_OXYGEN_SUIT_MAKEUP_DATA_, oxygenSuitId)
                            + conformation,
                    data);
        }
    }

    /**
     * Same read path as getAtmosphereData but on the makeup key: null on missing, empty or
     * unparsable data.
     */
    public static List<OxygenSuitItemBean> getMakeupData(String oxygenSuitId, boolean needConfirmSelect) {
        String data = ConfigReader.getString(SP,
                "" + String.format(KEY_OXYGEN_SUIT_MAKEUP_DATA_ , oxygenSuitId),
                null);

        if (TextUtils.isEmpty(data)) {
            return null;
        }

        List<OxygenSuitItemBean> items = null;
        try {
            items = GsonProvider.getInstance().getGson().fromJson(data, new TypeToken<List<OxygenSuitItemBean>>() {
            }.getType());
        } catch (Exception e) {
            Debug.logException(e);
        }

        return items;
    }

    /**
     * Same guards as saveSuitAlpha, storing getMakeUpAlpha() under the per-suit makeup alpha key.
     */
    public static void saveMakeupAlpha(OxygenSuitBean oxygenSuitBean, boolean needConfirmSelect) {

        if (!needConfirmSelect) {
            return;
        }

        if (oxygenSuitBean == null) {
            return;
        }

        if (!oxygenSuitBean.isDownloaded()) {
            return;
        }

        if (oxygenSuitBean.getNativeOxygenSuitBean() == null) {
            return;
        }

        String conformation = "";
        if (!needConfirmSelect) {
            conformation = "_CONFIRM";
        }

        ConfigReader.putInt(SP,
                String.format(KEY_OXYGEN_SUIT_MAKEUP_ALPHA_, oxygenSuitBean.getId())
                        + conformation,
                oxygenSuitBean.getMakeUpAlpha());
    }

    /**
     * Reads the unsuffixed makeup alpha key, giving Integer.MIN_VALUE for a null bean or when
     * nothing was stored.
     */
    public static int getMakeupAlpha(OxygenSuitBean oxygenSuitBean, boolean needConfirmSelect){


        if (oxygenSuitBean == null) {
            return Integer.MIN_VALUE;
        }

        String conformation = "";
        if (!needConfirmSelect) {
            conformation = "_CONFIRM";
        }

        return ConfigReader.getInt(SP,
                String.format(Locale.getDefault(), KEY_OXYGEN_SUIT_MAKEUP_ALPHA_, oxygenSuitBean.getId()),
                Integer.MIN_VALUE);
    }

    /**
     * Writes empty strings rather than removing keys, which the getters treat as absent and answer
     * with null; both the plain and the _CONFIRM slot are blanked.
     */
    public static void clearAtmosphereData(String suitId) {
        ConfigReader.putString(SP,
                "" + String.format(KEY_OXYGEN_SUIT_ATMOSPHERE_DATA_, suitId),
                "");

        ConfigReader.putString(SP,
                String.format(KEY_OXYGEN_SUIT_ATMOSPHERE_DATA_, suitId)
                        + "_CONFIRM",
                "");
    }

    /**
     * Defaults differ per flag: the splash and show-in-kit flags read true when unset, and the
     * movie dialog flag reads false.
     */
    public static void saveNeedShowMovieSplash(boolean showMovieSplash) {
        ConfigReader.putBoolean(SP, KEY_NEED_SHOW_MOVIE_SPLASH, showMovieSplash);
    }

    public static boolean isNeedShowMovieSplash() {
        return ConfigReader.getBoolean(SP, KEY_NEED_SHOW_MOVIE_SPLASH, true);
    }

    public static void saveNeedShowMovieDialog(boolean showMovieDialog) {
        ConfigReader.putBoolean(SP, KEY_NEED_SHOW_MOVIE_DIALOG, showMovieDialog);
    }

    public static boolean isNeedShowMovieDialog() {
        return ConfigReader.getBoolean(SP, KEY_NEED_SHOW_MOVIE_DIALOG, false);
    }

    /**
     * Whether the movie kit carries the new-material mark.
     */
    public static void setMovieSuitNew(boolean movieSuitNew) {
        ConfigReader.putBoolean(SP, KEY_MOVIE_SUIT_NEW, movieSuitNew);
    }

    public static void saveShowMovieSuitInKit(boolean showMovieSuitInKit) {
        ConfigReader.putBoolean(SP, KEY_SHOW_MOVIE_SUIT_IN_KIT, showMovieSuitInKit);
    }

    public static boolean isShowMovieSuitInKit() {
        return ConfigReader.getBoolean(SP, KEY_SHOW_MOVIE_SUIT_IN_KIT, true);
    }

    /**
     * The Christmas and greeting-card flags start false, and nothing in this class sets them back
     * once a mark method has stored true.
     */
    public static boolean isChristmasSuitShowed() {
        return ConfigReader.getBoolean(SP, KEY_IS_CHRISTMAS_OXYGEN_SUIT_SHOWED, false);
    }

    public static void markChristmasSuitShowed() {
        ConfigReader.putBoolean(SP, KEY_IS_CHRISTMAS_OXYGEN_SUIT_SHOWED, true);
    }

    public static boolean isGreetingCardDialogShowed() {
        return ConfigReader.getBoolean(SP, KEY_IS_GREETING_CARD_DIALOG_SHOWED, false);
    }

    public static void markGreetingCardDialogShowed() {
        ConfigReader.putBoolean(SP, KEY_IS_GREETING_CARD_DIALOG_SHOWED, true);
    }


}
