package com.renvozo.pushkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.server.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class PushKitTest {
    private static final String MESSAGE = "{\"sdk_uri\":\"mtpushsdk://push?task_type=1\",\"id\":\"%s\",\"title\":\"%s\",\"desc\":\"Hello\",\"uri\":\"oxygen://feedback\"}";

    private final List<PushInfo> pushes = new CopyOnWriteArrayList<>();

    /**
     * From MeituPush's entry points: the token is registered and uploaded, a message published to
     * it arrives once though sent twice, and a payload that is no push message is dropped.
     */
    @Test
    public void registersTokenAndReceivesMessagesOnce() throws Exception {
        PushServer server = PushServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID, the host none: the kit's device id is made from it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        app.registerReceiver(new MeituPushReceiver() {
            @Override
            protected void onReceiveToken(Context context, String token, PushChannel pushChannel) {
            }

            @Override
            protected void onPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
                pushes.add(pushInfo);
            }

            @Override
            protected void onClickedPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
            }
        }, new IntentFilter("com.renvozo.pushkit.action.1089a"));
        MeituPush.initContextAndSmallIcon(app, android.R.drawable.sym_def_app_icon);
        MeituPush.initAsync(new InitOptions(), true);

        String token = await(() -> server.uploadedTokens.isEmpty() ? null : server.uploadedTokens.iterator().next());
        server.publish(token, String.format(MESSAGE, "7", "First"));
        server.publish(token, String.format(MESSAGE, "7", "First"));
        server.publish(token, "{\"id\":\"8\",\"title\":\"Not a push\"}");
        server.publish(token, String.format(MESSAGE, "9", "Last"));
        await(() -> pushes.size() >= 2 ? true : null);

        assertEquals(2, pushes.size());
        assertEquals("First", pushes.get(0).title);
        assertEquals("Hello", pushes.get(0).desc);
        assertEquals("9", pushes.get(1).id);
    }

    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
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
