/*
 * Puts a window into sticky immersive mode on KitKat and later, hiding the navigation bar and
 * laying content out under the system bars. A null window or an older API level leaves the window
 * unchanged.
 */
package com.renvozo.oxygen.framework.common.util;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersiveUtils {
  private static int statusBarColor = Color.BLACK;

  /**
   * 设置沉浸式的flag，可以让整个应用content全屏展示。
   * 需要注意，4.4以下不能使用SYSTEM_UI_FLAG_IMMERSIVE
   *
   * @param window 需要设置的Window
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static void setImmersiveFlags(Window window) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
    if (window == null) return;
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    // When StatusBarUtils reports no support, the status bar is hidden too and made translucent;
    // otherwise it stays visible while content draws behind it.
    if (!StatusBarUtils.isSupported()) {
      // 不支持状态栏处理时直接隐藏状态栏
      flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    View decorView = window.getDecorView();
    decorView.setSystemUiVisibility(flag);
  }

}
