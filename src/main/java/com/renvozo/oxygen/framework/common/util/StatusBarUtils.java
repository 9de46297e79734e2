/*
 * Makes an Activity's status bar translucent or coloured and pushes tagged views down by the
 * status bar height. setStatusBarMode picks a MIUI or Meizu reflection path when one succeeds and
 * platform flags otherwise. adjustViewTree then finds views by tag strings built from resources,
 * and each view's own tag prefix decides whether the height is added to top padding, top margin or
 * layout height. Both steps depend on isSupported(), and adjustments add to current values, so
 * repeating a call shifts a view again.
 */
package com.renvozo.oxygen.framework.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

  /**
   * Indexed like the adjust-type constants below: 0 padding, 1 margin, 2 height.
   */
  private static final int[] VIEW_TAG_RES_IDS =
      new int[] {R.string.adjust_status_bar_view_by_paddingTop,
          R.string.adjust_status_bar_view_by_marginTop,
          R.string.adjust_status_bar_view_by_height};
  /**
   * Equals 2, so adjustViewTree searches by the padding and margin strings only; the type applied
   * still comes from each found view's own tag prefix.
   */
  private static final int TAG_TYPE_COUNT = VIEW_TAG_RES_IDS.length - 1;
  private static final int PADDING_ADJUST = 0, MARGIN_ADJUST = 1, HEIGHT_ADJUST = 2;
  /**
   * Shared buffer reset on each findTaggedView call, so tree walks must not overlap across
   * threads.
   */
  private static StringBuilder tagBuilder = new StringBuilder();
  private static int statusBarHeight = 0;
  private static boolean setup = true;

  public static int getStatusBarHeight(Context context) {
    // Below KitKat nothing is cached and 0 is returned. Otherwise the system dimen is read; if it
    // is absent or 0, DeviceUtil.dip2px(25.0F) is cached, and a nonzero value is never looked up
    // again.
    if (statusBarHeight == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        statusBarHeight = context.getResources().getDimensionPixelOffset(resourceId);
      }
      if (statusBarHeight == 0) {
        statusBarHeight = DeviceUtil.dip2px(25.0F);
      }
    }
    return statusBarHeight;
  }

  /**
   * Builds the tag as the resource string, or as "<string>_<index>" when hasIndex is set. A
   * ViewGroup is searched by exact tag. A plain View is returned itself if its tag starts with any
   * of the three prefixes, only for the first tag id at index 0.
   */
  private static View findTaggedView(View view, int index, int resId, boolean hasIndex) {
    tagBuilder.setLength(0);
    tagBuilder.append(getStringById(resId, view.getContext()));
    if (hasIndex) {
      tagBuilder.append("_").append(index);
    }
    String target = tagBuilder.toString();
    if (view instanceof ViewGroup) {
      View target_view = ((ViewGroup) view).findViewWithTag(target);
      if (target_view != null) {
        return target_view;
      }
    } else {
      // getAdjustType gives 3 for a missing or unknown tag, so such a plain view is never
      // returned; the index and resId checks let a tagged one match only on the first pass of
      // adjustViewTree.
      if (getAdjustType(view) != 3 && index == 0 && resId == VIEW_TAG_RES_IDS[0]) {
        return view;
      }
    }
    return null;
  }

  public static String getStringById(int id, Context context) {
    return context.getString(id);
  }

  /**
   * 设置状态栏颜色
   *
   * @param activity activity
   * @param statusBarColor 状态栏颜色
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static void applyStatusBarColor(Activity activity, int statusBarColor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // True only when MIUI reflection worked; on M and up this path sets light-status-bar and
      // layout-fullscreen visibility, replacing earlier visibility bits, and sets no colour.
      if (setMiuiDarkMode(activity.getWindow(), true)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          activity.getWindow()
              .getDecorView()
              .setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          activity.getWindow()
              .setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                  WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
          activity.getWindow().setStatusBarColor(statusBarColor);
        }
      } else if (setMeizuDarkMode(activity.getWindow(), true)) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          activity.getWindow()
              .setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                  WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
          activity.getWindow().setStatusBarColor(statusBarColor);
        }
      } else {
        // Below Lollipop this path sets nothing before the flag added at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          activity.getWindow().setStatusBarColor(statusBarColor);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
          }
          activity.getWindow()
              .setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                  WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
      }
      // Every KitKat-and-up branch reaches this, so FLAG_TRANSLUCENT_STATUS ends up set whichever
      // path ran.
      setTransparentFlag(true, activity);
    }
  }

  /**
   * -1 as an ARGB int is 0xFFFFFFFF, opaque white, used by the paths that set a colour.
   */
  public static void setTranslucent(Activity activity, boolean addStatusFlag) {
    setStatusBarMode(activity, addStatusFlag, -1);
  }

  /**
   * Unsupported windows go fullscreen even when addStatusFlag is false.
   */
  public static void setStatusBarMode(Activity activity, boolean addStatusFlag, int statusBarColor) {
    if (isSupported()) {
      if (addStatusFlag) {
        applyStatusBarColor(activity, statusBarColor);
      }
    } else {
      //不支持时设为全屏
      activity.getWindow()
          .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  public static void adjustViewForStatusBar(View view) {
    adjustViewTree(view, false);
  }

  /**
   * A null view or type 3 matches no case. Margins change only for MarginLayoutParams. Example
   * with a 75px bar: top padding 10 becomes 85, and a second call makes it 160.
   */
  private static void applyPaddingAdjust(View view, int adjustType) {
    if (!isSupported() || view == null) {
      return;
    }
    switch (adjustType) {
      case PADDING_ADJUST:
        int pTop = view.getPaddingTop();
        view.setPadding(view.getPaddingLeft(), pTop + getStatusBarHeight(view.getContext()),
            view.getPaddingRight(), view.getPaddingBottom());
        break;
      case MARGIN_ADJUST:
        ViewGroup.LayoutParams original_lp = view.getLayoutParams();
        if (original_lp instanceof ViewGroup.MarginLayoutParams) {
          ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) original_lp;
          lp.setMargins(lp.leftMargin, lp.topMargin + getStatusBarHeight(view.getContext()),
              lp.rightMargin, lp.bottomMargin);
        }
        break;
      case HEIGHT_ADJUST:
        view.getLayoutParams().height += getStatusBarHeight(view.getContext());
        break;
    }
  }

  /**
   * hasIndex false looks up one exact tag per string; true walks name_0, name_1 and on until a
   * lookup fails, so with name_0 and name_2 only name_0 is adjusted. Null results pass through and
   * are ignored by applyPaddingAdjust.
   */
  public static void adjustViewTree(View view, boolean hasIndex) {
    if (!isSupported() || view == null) {
      return;
    }
    for (int i = 0; i < TAG_TYPE_COUNT; ++i) {
      int idx = 0;
      for (; ; ) {
        View target_view = findTaggedView(view, idx, VIEW_TAG_RES_IDS[i], hasIndex);
        applyPaddingAdjust(target_view, getAdjustType(target_view));
        if (target_view != null && hasIndex) {
          ++idx;
        } else {
          break;
        }
      }
    }
  }

  /**
   * Clears FLAG_FULLSCREEN through the attributes and FLAG_LAYOUT_NO_LIMITS through clearFlags;
   * FLAG_TRANSLUCENT_STATUS is left as it was.
   */
  public static void clearTranslucentFlag(Window win) {
    WindowManager.LayoutParams winParams = win.getAttributes();
    winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
    win.setAttributes(winParams);
    win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static void setTransparentFlag(boolean on, Activity act) {
    Window win = act.getWindow();
    WindowManager.LayoutParams winParams = win.getAttributes();
    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    if (on) {
      winParams.flags |= bits;
    } else {
      winParams.flags &= ~bits;
    }
    win.setAttributes(winParams);
  }

  public static boolean isSupported() {
    return DeviceUtil.isTallScreen() && setup;
  }

  /**
   * 通过反射设置 MIUI 状态栏深色模式
   */
  private static boolean setMiuiDarkMode(Window window, boolean dark) {
    boolean result = false;
    if (window != null) {
      Class<? extends Window> clazz = window.getClass();
      try {
        // Without this class the lookup throws; any exception is printed and false returned, so
        // the Meizu check runs next. The field is static, so the Class passed to getInt is
        // ignored; setExtraFlags takes value then mask, so dark false clears the bit.
        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        int darkModeFlag = field.getInt(layoutParams);
        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        result = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  private static int getAdjustType(View view) {
    // 3 means no adjustment; prefixes are tried padding, margin, height in that order, so a tag
    // matching several takes the first.
    int type = 3;
    if (view != null && view.getTag() != null && view.getTag() instanceof String) {
      String tagString = (String) view.getTag();
      if (tagString.startsWith(
          getStringById(R.string.adjust_status_bar_view_by_paddingTop, view.getContext()))) {
        type = 0;
      } else if (tagString.startsWith(
          getStringById(R.string.adjust_status_bar_view_by_marginTop, view.getContext()))) {
        type = 1;
      } else if (tagString.startsWith(
          getStringById(R.string.adjust_status_bar_view_by_height, view.getContext()))) {
        type = 2;
      }
    }
    return type;
  }

  /**
   * 通过反射设置 Meizu 状态栏深色图标
   */
  private static boolean setMeizuDarkMode(Window window, boolean dark) {
    boolean result = false;
    if (window != null) {
      try {
        WindowManager.LayoutParams lp = window.getAttributes();
        // The fields are private and made accessible; on builds lacking them getDeclaredField
        // throws, which yields false. The bit is static, hence getInt(null), and it is merged into
        // the window's flags and written back.
        Field darkFlag =
            WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
        darkFlag.setAccessible(true);
        meizuFlags.setAccessible(true);
        int bit = darkFlag.getInt(null);
        int value = meizuFlags.getInt(lp);
        if (dark) {
          value |= bit;
        } else {
          value &= ~bit;
        }
        meizuFlags.setInt(lp, value);
        window.setAttributes(lp);
        result = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }
}
