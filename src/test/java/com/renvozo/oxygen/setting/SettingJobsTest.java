package com.renvozo.oxygen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.Chat;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.common.activity.CommonWebviewActivity;
import com.renvozo.oxygen.common.activity.LicenseWebViewActivity;
import com.renvozo.oxygen.common.activity.UserProtocolWebViewActivity;
import com.renvozo.oxygen.event.FeedbackPushEvent;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.ApplicationConfigureParser;
import com.renvozo.oxygen.framework.common.util.JsonKeyProvider;
import com.renvozo.oxygen.framework.common.widget.pulltorefresh.PullToRefreshListView;
import com.renvozo.oxygen.server.UpdateFeedbackServer;
import com.renvozo.oxygen.setting.activity.FeedbackActivity;
import com.renvozo.oxygen.setting.activity.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

/**
 * The jobs of the settings screen against the replacement update and feedback server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    private UpdateFeedbackServer server;
    private final String channel = AppEnvironment.getChannel();
    private final String serviceHost = AppEnvironment.getServiceHost();

    @Before
    public void startServer() throws Exception {
        server = new UpdateFeedbackServer(JsonKeyProvider.getContentKey());
        setServiceHost(server.getHost());
    }

    @After
    public void stopServer() {
        server.stop();
        AppEnvironment.channel = channel;
        setServiceHost(serviceHost);
    }

    /** What the app's test configuration file does with its "service_host" item. */
    private static void setServiceHost(String host) {
        ApplicationConfigureParser.getConfigParsers().get("service_host").parse(host);
    }

    /** Each switch stores its setting, and the app reads it back. */
    @Test
    public void togglesStoreTheirSettings() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        boolean acne = AppSettings.getAcneSwitch();
        boolean watermark = AppSettings.getAutoAddWatermark();
        boolean original = AppSettings.getSaveOriginalImage();
        boolean nevus = AppSettings.getNevusSwitch();
        for (int id : new int[]{R.id.setting_beauty_acne, R.id.setting_beauty_nevus,
                R.id.sbtn_setting_add_water_marker, R.id.setting_if_save_ori}) {
            ((CompoundButton) activity.findViewById(id)).toggle();
        }
        assertEquals(!acne, AppSettings.getAcneSwitch());
        assertEquals(!nevus, AppSettings.getNevusSwitch());
        assertEquals(!watermark, AppSettings.getAutoAddWatermark());
        assertEquals(!original, AppSettings.getSaveOriginalImage());
    }

    /**
     * A newer version offers the update; its confirm downloads the APK the server names, and the
     * finished download opens the installer.
     */
    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        // off Google Play the app downloads the APK itself
        ApplicationConfigureParser.getConfigParsers().get("channel_id").parse("test");
        String apk = server.getHost() + "/o2cam/oxygen-9.0.0.apk";
        server.holdUpdate("9.0.0", "New filters", apk);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(activity, R.id.setting_version_rl);
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals("New filters", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.btn_positive).performClick();

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = AppSettings.getUpgradeDownloadId();
        assertEquals(apk, shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());

        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(activity.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED).setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** The same version answers "latest"; with the server down the check reports the network. */
    @Test
    public void sameVersionIsLatestAndServerDownIsANetworkError() throws Exception {
        server.holdUpdate("1.0.0", "Nothing new", server.getHost() + "/o2cam/oxygen.apk");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(activity, R.id.setting_version_rl);
        assertEquals(activity.getString(R.string.setting_version_latest), awaitToast());

        server.stop();
        ShadowToast.reset();
        click(activity, R.id.setting_version_rl);
        assertEquals(activity.getString(R.string.common_network_error_tip), awaitToast());
    }

    /**
     * Opening the chat loads what the server holds; a message is posted, shown and stored; an
     * empty one is refused; a new reply comes in when a feedback push arrives; a Russian message
     * with a line break pasted from a word processor (a vertical tab) shows as typed.
     */
    @Test
    public void feedbackIsLoadedSentAndRepliedTo() throws Exception {
        server.reply("Hello from support");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        await(() -> listShows(activity, "Hello from support") ? true : null);
        assertEquals(1, DBHelper.getAllChats().size());

        ((TextView) activity.findViewById(R.id.edit_contact)).setText("me@example.com");
        click(activity, R.id.btn_send);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.getFeedbacks().isEmpty());

        ((TextView) activity.findViewById(R.id.edit_send_message)).setText("The flash is too dark");
        click(activity, R.id.btn_send);
        await(() -> DBHelper.getAllChats().size() == 2 ? true : null);
        assertEquals("me@example.com", server.getFeedbacks().get(0).get("contact"));
        assertEquals("The flash is too dark", DBHelper.getAllChats().get(0).getContent());
        assertTrue(listShows(activity, "The flash is too dark"));

        server.reply("Thanks, fixed in the next version");
        EventBus.getDefault().post(new FeedbackPushEvent());
        List<Chat> chats = await(() -> DBHelper.getAllChats().size() == 3 ? DBHelper.getAllChats() : null);
        assertEquals("Thanks, fixed in the next version", chats.get(0).getContent());
        assertTrue(listShows(activity, "Thanks, fixed in the next version"));

        String pasted = "Привет!\u000BВспышка слишком тёмная";
        ((TextView) activity.findViewById(R.id.edit_send_message)).setText(pasted);
        click(activity, R.id.btn_send);
        await(() -> DBHelper.getAllChats().size() == 4 ? true : null);
        assertTrue(listShows(activity, pasted));
    }

    /** A message the server did not take stays with a resend button; resent without a contact, it stays. */
    @Test
    public void aFailedMessageStaysWhenResentWithoutAContact() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        server.stop();
        ((TextView) activity.findViewById(R.id.edit_contact)).setText("me@example.com");
        ((TextView) activity.findViewById(R.id.edit_send_message)).setText("The flash is too dark");
        click(activity, R.id.btn_send);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview_feedback)).getRefreshableView();
        View row = await(() -> list.getAdapter().getCount() > 0 ? list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list) : null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgbtn_chat_send_error).getVisibility());

        ((TextView) activity.findViewById(R.id.edit_contact)).setText("");
        row.findViewById(R.id.imgbtn_chat_send_error).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(activity.getString(R.string.setting_alert_empty_contact),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertTrue(listShows(activity, "The flash is too dark"));
    }

    /** Dragging the chat down from its top and letting go loads the older messages. */
    @Test
    public void pullingTheChatDownLoadsOlderMessages() throws Exception {
        for (int i = 1; i <= 25; i++) {
            server.reply("Reply " + i);
        }
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.listview_feedback);
        await(() -> listShows(activity, "Reply 25") && !pull.isRefreshing() ? true : null);
        assertFalse(listShows(activity, "Reply 1"));

        // the user scrolls up to the first row, then drags down and lets go
        pull.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long time = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 360; y += 100) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time += 50, MotionEvent.ACTION_MOVE, 100, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 360, 0));
        await(() -> listShows(activity, "Reply 1") ? true : null);
    }

    /** Terms of use, privacy and rating open the pages they name. */
    @Test
    public void opensLicencePrivacyAndRating() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(activity, R.id.setting_license_rl);
        Intent licence = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseWebViewActivity.class.getName(), licence.getComponent().getClassName());
        assertEquals("http://api.vendor.example/public/libraries_we_use.html",
                licence.getStringExtra(CommonWebviewActivity.EXTRA_LINK_URL));
        click(activity, R.id.setting_privacy_rl);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProtocolWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(activity.getString(R.string.about_user_agreement_url),
                privacy.getStringExtra(CommonWebviewActivity.EXTRA_LINK_URL));
        click(activity, R.id.setting_linke_us);
        // the channel is Google Play, so its store page opens
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Clicks are taken one per half second (isRepeatClick), and toasts too. */
    private static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(600);
        activity.findViewById(id).performClick();
    }

    private static boolean listShows(Activity activity, String text) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview_feedback)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.label_chat_content)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static String awaitToast() throws InterruptedException {
        Toast toast = await(ShadowToast::getLatestToast);
        return ((TextView) toast.getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
