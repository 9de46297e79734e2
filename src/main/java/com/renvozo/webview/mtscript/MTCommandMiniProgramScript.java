package com.renvozo.webview.mtscript;

/**
 * The WeChat mini-program command. Only its model, which MiniProgramCallback receives, is in this
 * tree; no page command opens a mini program here.
 */
public class MTCommandMiniProgramScript {

    public static class Model {
    }
}
