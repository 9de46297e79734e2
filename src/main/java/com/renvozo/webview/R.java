package com.renvozo.webview;

public final class R {
  public static final class string {
    public static final int meitu_webview_choose_file=0x7f0c0100;
    public static final int meitu_webview_download_failed=0x7f0c0101;
    public static final int meitu_webview_pic_save_at=0x7f0c0102;
    public static final int meitu_webview_pic_save_pop=0x7f0c0103;
    public static final int meitu_webview_saving=0x7f0c0104;
    public static final int meitu_webview_start_download=0x7f0c0105;

    private string() {
    }
  }
  public static final class raw {
    public static final int lang_639_1=0x7f0b0000;

    private raw() {
    }
  }
}
