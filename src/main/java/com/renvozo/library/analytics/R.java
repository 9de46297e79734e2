package com.renvozo.library.analytics;

@SuppressWarnings("all")
public final class R {


    public static final class string {
        public static final int app_name = 0x7F0C0045;
        public static final int teemo_ab_aes_key = 0x7F0C01FE;
        public static final int teemo_app_key = 0x7F0C01FF;
        public static final int teemo_app_password = 0x7F0C0200;
        public static final int teemo_rsa_key = 0x7F0C0201;

        private string() {
        }
    }

    public static final class integer {
        public static final int teemo_ab_aes_version = 0x7F080005;
        public static final int teemo_et_version = 0x7F080006;

        private integer() {
        }
    }

}
