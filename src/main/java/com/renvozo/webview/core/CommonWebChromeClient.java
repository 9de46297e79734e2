/*
 * Chrome client for an X5 web view that sends page file-picker requests through a system chooser,
 * passes command prompts from JavaScript to handlers, and moves fullscreen video views into the
 * web view's parent. onShowFileChooser or openFileChooser store the page's callback and call
 * startChooser, which launches a gallery chooser with optional camera capture intents. The host
 * must forward the activity result to onActivityResult, which answers the stored callback with the
 * picked or captured file and clears it; codes 680 and 681 go to the camera and album scripts
 * instead. setWebView must be called before any chooser or custom view is shown, since both use
 * the stored view.
 */
package com.renvozo.webview.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.webview.R;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.mtscript.SaveToClientScript;
import com.renvozo.webview.utils.CameraFileUtils;
import com.renvozo.webview.utils.WebLogger;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonWebChromeClient extends WebChromeClient {

  /**
   * Set through setWebView; its parent hosts fullscreen custom views and its commandHandler
   * receives prompt commands.
   */
  private CommonWebView webView;
  /**
   * Path handed to camera apps as EXTRA_OUTPUT; onActivityResult falls back to it when the result
   * Intent has no data URI, and clears it after a 693 or 694 result.
   */
  private String cameraImagePath;
  /**
   * Fullscreen view currently attached to the web view's parent, or null when none is shown; set
   * and cleared together with customViewCallback.
   */
  private View customView;
  /**
   * Pending single-file callback for request code 693, answered once and then nulled in
   * onActivityResult.
   */
  private ValueCallback<Uri> uploadMessage;
  /**
   * Pending multi-file callback for request code 694; onActivityResult answers it with an array,
   * empty when nothing was chosen.
   */
  private ValueCallback<Uri[]> uploadMessageArray;
  private IX5WebChromeClient.CustomViewCallback customViewCallback;

  /**
   * Returns true below API 23 or when the manifest does not request CAMERA, otherwise the runtime
   * grant state. If reading the package info throws, the result stays false, so startChooser
   * leaves the camera intents out.
   */
  @TargetApi(23)
  private boolean hasCameraPermission(Context context) {
    boolean permission = false;
    if (Build.VERSION.SDK_INT < 23) {
      // 6.0下以下不需要访问照相机权限
      permission = true;
    } else {
      // 检查Manifest中是否声明了相机权限
      try {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
            PackageManager.GET_PERMISSIONS);
        boolean isNeedCheckCameraPermission = false;
        if (packageInfo.requestedPermissions != null) {
          for (String permissionStr : packageInfo.requestedPermissions) {
            if (Manifest.permission.CAMERA.equals(permissionStr)) {
              isNeedCheckCameraPermission = true;
              break;
            }
          }
        }

        if (isNeedCheckCameraPermission) {    // 需要判断有无权限
          permission = context.checkPermission(Manifest.permission.CAMERA,
              Process.myPid(), Process.myUid())
              == PackageManager.PERMISSION_GRANTED;
        } else {  // 不需要判断有无权限，直接设为有权限
          permission = true;
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    return permission;
  }

  public CommonWebView getWebView() {
    return webView;
  }

  /**
   * Request codes 693 and 694 answer the pending file chooser callbacks; 680 and 681 forward
   * camera or album results to their scripts; other codes do nothing. The early returns skip the
   * cameraImagePath reset at the end.
   */
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == 693) {
      if (uploadMessage == null) {
        return;
      }

      Uri sourceUri = null;
      if (resultCode == Activity.RESULT_OK) {
        sourceUri = data == null ? null : data.getData();

        // 未返回数据时使用拍照输出的文件
        if (sourceUri == null && cameraImagePath != null) {
          File file = new File(cameraImagePath);
          if (file.exists()) {
            // Only an existing file is used, so a capture that wrote nothing still yields a null
            // URI.
            sourceUri = Uri.fromFile(file);
            WebLogger.log(cameraImagePath);
          }
        }

        // Exceptions from the page callback are logged and swallowed so the callback is still
        // cleared below.
        try {
          uploadMessage.onReceiveValue(sourceUri);
        } catch (Exception e) {
          WebLogger.warn("CommonWebChromeClient", "mUploadMessage.onReceiveValue failure");
          e.printStackTrace();
        }
      } else {
        try {
          uploadMessage.onReceiveValue(null);
        } catch (Exception e) {
          WebLogger.warn("CommonWebChromeClient", "mUploadMessage.onReceiveValue failure");
          e.printStackTrace();
        }
      }
      // Clearing makes each callback single-use; a second result with the same code hits the null
      // check and returns.
      uploadMessage = null;
    } else if (requestCode == 694) {
      if (uploadMessageArray == null) {
        return;
      }

      Uri sourceUri = null;
      if (resultCode == Activity.RESULT_OK) {
        sourceUri = data == null ? null : data.getData();


        // 未返回数据时使用拍照输出的文件
        if (sourceUri == null && cameraImagePath != null) {
          File file = new File(cameraImagePath);
          if (file.exists()) {
            sourceUri = Uri.fromFile(file);
            WebLogger.log(cameraImagePath);
          }
        }

        try {
          // Example: no data and no camera file gives new Uri[0] rather than null for this
          // callback.
          if (sourceUri != null) {
            uploadMessageArray.onReceiveValue(new Uri[]{sourceUri});
          } else {
            uploadMessageArray.onReceiveValue(new Uri[0]);
          }
        } catch (Exception e) {
          WebLogger.warn("CommonWebChromeClient", "mUploadMessage.onReceiveValue failure");
          e.printStackTrace();
        }
      } else {
        try {
          uploadMessageArray.onReceiveValue(new Uri[0]);
        } catch (Exception e) {
          WebLogger.warn("CommonWebChromeClient", "mUploadMessage.onReceiveValue failure");
          e.printStackTrace();
        }
      }
      uploadMessageArray = null;
    } else {
      // Camera and album results from script-started intents; they leave the chooser state alone
      // and return before cameraImagePath is reset.
      if (requestCode == 680) {
        if (resultCode == Activity.RESULT_OK) {
          // No URI is passed for camera results, whereas album results also need non-null data.
          MTCommandOpenCameraScript.onCameraResult(getWebView(), null);
        }
      } else if (requestCode == 681) {
        if (resultCode == Activity.RESULT_OK && data != null) {
          MTCommandOpenAlbumScript.onAlbumResult(getWebView(), data.getData());
        }
      }
      return;
    }

    // Reached only after a 693 or 694 result was delivered, so a stale capture path can't be
    // reused by the next chooser.
    cameraImagePath = null;
  }

  protected void startChooser(int requestCode, String acceptType) {
    if (TextUtils.isEmpty(acceptType)) {
      acceptType = "image/*";
    }

    String action = acceptType.startsWith("video") ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
    Context context = webView.getContext();
    if (context instanceof Activity) {
      List<Intent> cameraIntents = null;
      // 如果拥有拍照权限才能加入此Intent
      if (hasCameraPermission(context)) {
        cameraIntents = new ArrayList<>();
        Intent cameraIntent = new Intent(action);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(cameraIntent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
          // One output path is shared by all capture intents and is created only if some activity
          // can handle the capture action.
          cameraImagePath = acceptType.startsWith("video") ? CameraFileUtils.createVideoPath() : CameraFileUtils.createImagePath();
          for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent i = new Intent(cameraIntent);
            // The output file is passed as the URI from CameraFileUtils, and the grant flags let
            // the camera app write to it.
            i.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileUtils.getUriForFile(webView, new File(cameraImagePath)));
            i.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // An explicit component makes each chooser entry target exactly one camera activity.
            i.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            i.setPackage(packageName);

            cameraIntents.add(i);
          }
        }
      }

      Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
      galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
      galleryIntent.setType(acceptType);

      String title = context.getString(R.string.meitu_webview_choose_file);
      Intent chooserIntent = Intent.createChooser(galleryIntent, title);
      if (cameraIntents != null && cameraIntents.size() > 0) {
        // 添加照相机选项
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
            cameraIntents.toArray(new Parcelable[0]));
      }

      ((Activity) context).startActivityForResult(chooserIntent, requestCode);
    } else {
      // Without an Activity nothing can be started, so a RESULT_CANCELED with null data makes
      // onActivityResult answer the pending callback with null or an empty array and clear it.
      onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
    }
  }

  public void setWebView(CommonWebView webView) {
    this.webView = webView;
  }

  /**
   * Hook for subclasses to react to entering or leaving fullscreen; the base class only logs.
   */
  protected void onWebViewFullScreen(boolean isFullScreen) {
    WebLogger.info("CommonWebChromeClient", "onWebViewRequestFullScreen " + isFullScreen);
  }

  /**
   * Reverses onShowCustomView: detaches the fullscreen view from the web view's parent, notifies
   * the engine through the saved callback and shows the web view again. Does nothing when no
   * custom view is attached.
   */
  @Override
  public void onHideCustomView() {
    if (customView != null) {
      customView.setVisibility(View.GONE);
      onWebViewFullScreen(false);
      ((ViewGroup) webView.getParent()).removeView(customView);
      customView = null;
      if (customViewCallback != null) {
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
      }

      webView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Command-protocol messages go to the web view's command handler, and two fixed MTJs messages
   * trigger saving with defaultValue as the payload. Handled prompts are cancelled and return true
   * so the engine shows no prompt dialog; any other message gets the default prompt behavior.
   */
  @Override
  public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
    if (CommandProtocol.isCommand(message)) {
      if (this.webView != null && this.webView.commandHandler != null) {
        this.webView.commandHandler.handleCommand(message, defaultValue);
      }

      // Cancelled even when no handler is set, so command messages never reach the default prompt.
      jsPromptResult.cancel();
      return true;
    }

    if ("MTJs:saveToClient".equals(message)) {
      SaveToClientScript.saveToClient(defaultValue);
    } else if ("MTJs:saveShareImage".equals(message)) {
      MTCommandSharePhotoScript.saveShareImage(defaultValue);
    } else {
      return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    jsPromptResult.cancel();
    return true;
  }

  /**
   * Only one custom view at a time: a second request is refused at once by calling its callback's
   * onCustomViewHidden.
   */
  @Override
  public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    if (customView != null) {
      callback.onCustomViewHidden();
    } else {
      webView.setVisibility(View.GONE);
      // 全屏时隐藏状态栏
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
      }

      onWebViewFullScreen(true);
      // The custom view is added to the web view's parent, which must be a ViewGroup;
      // onHideCustomView removes it from the same parent.
      ViewGroup customViewLayout = (ViewGroup) webView.getParent();
      customViewLayout.addView(view);
      customView = view;
      customViewCallback = callback;
      customViewLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
    String acceptType = "image/*";
    if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
        && fileChooserParams.getAcceptTypes().length > 0) {
      acceptType = fileChooserParams.getAcceptTypes()[0];
    }

    uploadMessageArray = filePathCallback;
    startChooser(694, acceptType);
    return true;
  }

  /**
   * Single-file entry point; stores the callback under request code 693 before opening the
   * chooser.
   */
  @Override
  public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
    uploadMessage = filePathCallback;
    startChooser(693, acceptType);
  }
}
