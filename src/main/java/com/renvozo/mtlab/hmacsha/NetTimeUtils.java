/*
 * Fetches server time in the background and builds a signature from it. The constructor starts an
 * AsyncTask at once. doInBackground reads the Date header of an HTTPS response, reports the
 * seconds to the time listener on the worker thread, and signs with them, falling back to local
 * time on any error. onPostExecute hands the signature to the sign listener on the main thread.
 * Each listener field is read only when the task reaches it, so only listeners set by that point
 * are called.
 */
package com.renvozo.mtlab.hmacsha;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetTimeUtils {
  SignResultListener listener;
  NetTimeListener netTimeListener;

  /**
   * 获取时间
   */
  public NetTimeUtils(String key, String secret) {
    new NetAsyncTask(key, secret).execute();
  }

  public void setNetTimeListener(NetTimeListener netTimeListener) {
    this.netTimeListener = netTimeListener;
  }

  /**
   * 获取生成的授权码
   */
  public void setSignRelustListener(SignResultListener listener) {
    this.listener = listener;
  }

  class NetAsyncTask extends AsyncTask<Void, Void, String> {
    private String Key;
    private String secret;

    private NetAsyncTask(String Key, String secret) {
      this.Key = Key;
      this.secret = secret;
    }

    @Override
    protected String doInBackground(Void... params) {
      try {
        URL url = new URL("https://www.baidu.com");
        URLConnection uc = url.openConnection();
        uc.connect();
        long time = uc.getDate();
        if (uc instanceof HttpURLConnection) {
          ((HttpURLConnection) uc).disconnect();
        }
        if (netTimeListener != null) {
          netTimeListener.getTime(time / 1000);
        }
        // The listener and the sign both get seconds, so a Date of 5000000 ms becomes 5000.
        return HmacSHA1Sign.getSignResult(Key, secret, time / 1000);
      } catch (Exception e) {
        e.printStackTrace();
        if (netTimeListener != null) {
          netTimeListener.getTime(TimeUtils.getTime());
        }
        // On failure both the time listener and the sign use local time.
        return HmacSHA1Sign.getSignResult(Key, secret, TimeUtils.getTime());
      }
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      if (listener != null) {
        listener.getSignResult(s);
      }
    }
  }

  public static interface SignResultListener {
    public void getSignResult(String signResult);
  }

  public static interface NetTimeListener {
    public void getTime(long serverTime);
  }
}
