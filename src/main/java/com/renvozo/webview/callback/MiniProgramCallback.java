/*
 * Default handler for a request to open a mini program; it receives the parsed script model and
 * only writes an error log line.
 */
package com.renvozo.webview.callback;

import com.renvozo.webview.mtscript.MTCommandMiniProgramScript;
import com.renvozo.webview.utils.WebLogger;

public class MiniProgramCallback {
  public MiniProgramCallback() {
  }

  public void onOpenWeChatMiniProgram(MTCommandMiniProgramScript.Model Model) {
    WebLogger.error("CommonWebView", "call onOpenWeChatMiniProgram");
  }
}
