/*
 * Refreshes a shared network time, in Unix seconds, from the Date header of an HTTPS response.
 * NET_TIME starts at local time. Each intent refetches only when the current clock is more than an
 * hour past NET_TIME, and it falls back to local time on any error.
 */
package com.renvozo.mtlab.hmacsha;

import android.app.IntentService;
import android.content.Intent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetTimeIntentService extends IntentService {
    public static long NET_TIME = TimeUtils.getTime();

    public NetTimeIntentService() {
        this("netTimeService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     */
    public NetTimeIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 同步进行，会阻塞其他请求
        if (System.currentTimeMillis() / 1000 - NET_TIME > 3600) {
            URLConnection uc = null;
            try {
                URL url = new URL("https://www.baidu.com");
                uc = url.openConnection();
                uc.connect();
                long time = uc.getDate();
                NET_TIME = time / 1000;
            } catch (Exception e) {
                e.printStackTrace();
                NET_TIME = TimeUtils.getTime();
            } finally {
                if (uc instanceof HttpURLConnection) {
                    ((HttpURLConnection) uc).disconnect();
                }
            }
        }
    }
}
