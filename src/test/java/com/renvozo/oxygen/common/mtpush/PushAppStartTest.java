package com.renvozo.oxygen.common.mtpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.common.mtpush.activity.PushSchemeActivity;
import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.setting.activity.FeedbackActivity;
import com.renvozo.pushkit.PushServers;
import com.renvozo.pushkit.server.PushServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class PushAppStartTest {
    private static final String MESSAGE = "{\"sdk_uri\":\"mtpushsdk://push?task_type=1\",\"id\":\"%s\",\"title\":\"Summer suit\",\"desc\":\"New suit out\",\"uri\":\"oxygen://%s\"}";
    private static PushServer server;

    /**
     * Before the app starts: the push servers, and the app's test configuration, with which the kit
     * uses its test hosts (plain http and tcp).
     */
    @BeforeClass
    public static void startServers() throws Exception {
        server = PushServers.start();
        try (FileWriter config = new FileWriter(new File(Environment.getExternalStorageDirectory(), "ConfigForTest_OXYGEN.xml"))) {
            config.write("<config/>");
        }
    }

    /** The test configuration would stay loaded for the later tests in this JVM (a device restarts the app). */
    @After
    public void dropTestConfiguration() {
        ReflectionHelpers.setStaticField(AppEnvironment.class, "testConfigFound", false);
    }

    /**
     * From the app's start: the token is registered and held by the server; a message published to
     * it is shown with its title and text and acknowledged once though sent twice; a payload that is
     * no push message is dropped.
     */
    @Test
    public void registersAndShowsMessagesOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID, the host none: the kit's device id is made from it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        String token = await(() -> {
            String registered = com.renvozo.pushkit.mtpush.PushConfig.getInstance().getToken(app);
            return server.uploadedTokens.contains(registered) ? registered : null;
        });

        server.publish(token, String.format(MESSAGE, "701", "opencamera?setID=12"));
        server.publish(token, String.format(MESSAGE, "701", "opencamera?setID=12"));
        server.publish(token, "{\"id\":\"702\",\"title\":\"Not a push\"}");
        server.publish(token, String.format(MESSAGE, "703", "feedback"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(manager).size() == 2 && server.acknowledged.size() >= 2 ? true : null);

        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Summer suit", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New suit out", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(new HashSet<>(Arrays.asList("701", "703")), new HashSet<>(server.acknowledged));
        assertEquals(2, server.acknowledged.size());

        // a tap opens PushSchemeActivity through the manifest's link filter, and it opens the
        // screen the link's host names: the camera with the push's suit, or the feedback chat
        for (Notification tapped : shadowOf(manager).getAllNotifications()) {
            Intent link = shadowOf(tapped.contentIntent).getSavedIntent();
            ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
            assertEquals(PushSchemeActivity.class.getName(), target.activityInfo.name);

            Robolectric.buildActivity(PushSchemeActivity.class, link).setup();
            Intent opened = shadowOf(app).getNextStartedActivity();
            if ("feedback".equals(link.getData().getHost())) {
                assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
            } else {
                assertEquals(SelfieCameraActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals("12", opened.getStringExtra("EXTRA_KEY_OXYGEN_SUIT_ID"));
            }
        }
    }

    /** A record link opens the camera for a clip; left without one, the link's screen closes too. */
    @Test
    public void aRecordLinkLeftWithoutAClipCloses() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oxygen://record?width=720&height=1280&duration=10"));
        PushSchemeActivity trampoline = Robolectric.buildActivity(PushSchemeActivity.class, link).setup().get();
        ShadowActivity.IntentForResult record = shadowOf(trampoline).getNextStartedActivityForResult();
        assertEquals(SelfieCameraActivity.class.getName(), record.intent.getComponent().getClassName());
        shadowOf(trampoline).receiveResult(record.intent, Activity.RESULT_CANCELED, null);
        assertTrue(trampoline.isFinishing());
    }

    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
