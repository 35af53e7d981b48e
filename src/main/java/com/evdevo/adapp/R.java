package com.evdevo.adapp;

public final class R {
    private R() { }

    public static final class color {
        private color() { }

        public static int ic_launcher_background = 0x7f020004;
    }

    public static final class drawable {
        private drawable() { }

        public static int ic_launcher_foreground = 0x7f040007;
        public static int zx_06940c02 = 0x7f040015;
        public static int zx_077adc37 = 0x7f040016;
        public static int zx_0a68fe59 = 0x7f040017;
        public static int zx_0a6f874e = 0x7f040018;
        public static int zx_0b5ecbe8 = 0x7f040019;
        public static int zx_0bf4a8fc = 0x7f04001a;
        public static int zx_0c5b4aa2 = 0x7f04001b;
        public static int zx_0c97f74f = 0x7f04001c;
        public static int zx_0d0c903c = 0x7f04001d;
        public static int zx_0d19d71a = 0x7f04001e;
        public static int zx_0f13613e = 0x7f04001f;
        public static int zx_10175044 = 0x7f040020;
        public static int zx_1062e907 = 0x7f040021;
        public static int zx_153ecd13 = 0x7f040022;
        public static int zx_176809c3 = 0x7f040023;
        public static int zx_17b69560 = 0x7f040024;
        public static int zx_19277ac4 = 0x7f040025;
        public static int zx_1d34230e = 0x7f040026;
        public static int zx_1d88260a = 0x7f040027;
        public static int zx_1e173b19 = 0x7f040028;
        public static int zx_1fffe09d = 0x7f040029;
        public static int zx_20bdf68f = 0x7f04002a;
        public static int zx_236b3bb1 = 0x7f04002b;
        public static int zx_23e2c7a7 = 0x7f04002c;
        public static int zx_27a6de9e = 0x7f04002d;
        public static int zx_283b0afe = 0x7f04002e;
        public static int zx_2966cda2 = 0x7f04002f;
        public static int zx_2d5333ea = 0x7f040030;
        public static int zx_2e214411 = 0x7f040031;
        public static int zx_31fa493c = 0x7f040032;
        public static int zx_3343feeb = 0x7f040033;
        public static int zx_33a86a04 = 0x7f040034;
        public static int zx_34fff5ea = 0x7f040035;
        public static int zx_3592dcaa = 0x7f040036;
        public static int zx_383c9200 = 0x7f040037;
        public static int zx_393b0345 = 0x7f040038;
        public static int zx_39f35d36 = 0x7f040039;
        public static int zx_3b681d91 = 0x7f04003a;
        public static int zx_3b8045ba = 0x7f04003b;
        public static int zx_42da681d = 0x7f04003c;
        public static int zx_444fd2d8 = 0x7f04003d;
        public static int zx_4498228b = 0x7f04003e;
        public static int zx_46a76de8 = 0x7f04003f;
        public static int zx_4749b705 = 0x7f040040;
        public static int zx_48e6778c = 0x7f040041;
        public static int zx_495c1a4a = 0x7f040042;
        public static int zx_4b6f6cf6 = 0x7f040043;
        public static int zx_4b9b39d3 = 0x7f040044;
        public static int zx_4bcfb1da = 0x7f040045;
        public static int zx_54f44159 = 0x7f040046;
        public static int zx_562858d8 = 0x7f040047;
        public static int zx_5923f50c = 0x7f040048;
        public static int zx_5ade12d6 = 0x7f040049;
        public static int zx_5bdbddbc = 0x7f04004a;
        public static int zx_5cf6cc40 = 0x7f04004b;
        public static int zx_5ede64d6 = 0x7f04004c;
        public static int zx_5ef5940d = 0x7f04004d;
        public static int zx_60219fcb = 0x7f04004e;
        public static int zx_611e81a4 = 0x7f04004f;
        public static int zx_626ed579 = 0x7f040050;
        public static int zx_65d5e2bb = 0x7f040051;
        public static int zx_6abf16c6 = 0x7f040052;
        public static int zx_6caac4d4 = 0x7f040053;
        public static int zx_6d9f3151 = 0x7f040054;
        public static int zx_6e746ab0 = 0x7f040055;
        public static int zx_708fc9fc = 0x7f040056;
        public static int zx_7120b310 = 0x7f040057;
        public static int zx_7329df09 = 0x7f040058;
        public static int zx_752afbad = 0x7f040059;
        public static int zx_7556c84f = 0x7f04005a;
        public static int zx_764b8298 = 0x7f04005b;
        public static int zx_782898b3 = 0x7f04005c;
        public static int zx_7a91777c = 0x7f04005d;
        public static int zx_7b637346 = 0x7f04005e;
        public static int zx_7fd20681 = 0x7f04005f;
        public static int zx_829aaf4b = 0x7f040060;
        public static int zx_837816f7 = 0x7f040061;
        public static int zx_8394aa18 = 0x7f040062;
        public static int zx_891f60de = 0x7f040063;
        public static int zx_8d161398 = 0x7f040064;
        public static int zx_8fbb0ec8 = 0x7f040065;
        public static int zx_905f6ccf = 0x7f040066;
        public static int zx_915e356a = 0x7f040067;
        public static int zx_92a9da03 = 0x7f040068;
        public static int zx_9556a355 = 0x7f040069;
        public static int zx_96e3deac = 0x7f04006a;
        public static int zx_9ade179f = 0x7f04006b;
        public static int zx_9be0559c = 0x7f04006c;
        public static int zx_9e8385dd = 0x7f04006d;
        public static int zx_a3a64469 = 0x7f04006e;
        public static int zx_a43d35a5 = 0x7f04006f;
        public static int zx_a48facd0 = 0x7f040070;
        public static int zx_a5cc362c = 0x7f040071;
        public static int zx_a854c554 = 0x7f040072;
        public static int zx_a94b91af = 0x7f040073;
        public static int zx_a9586c37 = 0x7f040074;
        public static int zx_adca28c9 = 0x7f040075;
        public static int zx_aeab47dc = 0x7f040076;
        public static int zx_aec6809e = 0x7f040077;
        public static int zx_afb665d8 = 0x7f040078;
        public static int zx_b162cd83 = 0x7f040079;
        public static int zx_b58bd370 = 0x7f04007a;
        public static int zx_b6d02118 = 0x7f04007b;
        public static int zx_b7833db1 = 0x7f04007c;
        public static int zx_b972827f = 0x7f04007d;
        public static int zx_b9eec81f = 0x7f04007e;
        public static int zx_ba657dc9 = 0x7f04007f;
        public static int zx_bc5e4a6b = 0x7f040080;
        public static int zx_bc7303fc = 0x7f040081;
        public static int zx_bd4c8186 = 0x7f040082;
        public static int zx_bf86825f = 0x7f040083;
        public static int zx_bfd0f8a6 = 0x7f040084;
        public static int zx_bfe663fd = 0x7f040085;
        public static int zx_c0b54e17 = 0x7f040086;
        public static int zx_c1090dd1 = 0x7f040087;
        public static int zx_c10d6d23 = 0x7f040088;
        public static int zx_c3752fb3 = 0x7f040089;
        public static int zx_c48fef7f = 0x7f04008a;
        public static int zx_c5d03f7b = 0x7f04008b;
        public static int zx_c62042f4 = 0x7f04008c;
        public static int zx_c8e53588 = 0x7f04008d;
        public static int zx_c94f80c3 = 0x7f04008e;
        public static int zx_cc9a8b0a = 0x7f04008f;
        public static int zx_cddcdb2e = 0x7f040090;
        public static int zx_cdf633ba = 0x7f040091;
        public static int zx_d0b7d920 = 0x7f040092;
        public static int zx_d534294a = 0x7f040093;
        public static int zx_d6aad8d5 = 0x7f040094;
        public static int zx_d7b219b3 = 0x7f040095;
        public static int zx_dc8932a4 = 0x7f040096;
        public static int zx_dcbb3958 = 0x7f040097;
        public static int zx_dcf96c8c = 0x7f040098;
        public static int zx_de3611c9 = 0x7f040099;
        public static int zx_ded27139 = 0x7f04009a;
        public static int zx_df743a67 = 0x7f04009b;
        public static int zx_e0027868 = 0x7f04009c;
        public static int zx_e07c378b = 0x7f04009d;
        public static int zx_e218594a = 0x7f04009e;
        public static int zx_e2b912fe = 0x7f04009f;
        public static int zx_e34b726e = 0x7f0400a0;
        public static int zx_e59b4525 = 0x7f0400a1;
        public static int zx_e59cbd44 = 0x7f0400a2;
        public static int zx_e67b8839 = 0x7f0400a3;
        public static int zx_e8210611 = 0x7f0400a4;
        public static int zx_e82480b5 = 0x7f0400a5;
        public static int zx_e9b639b6 = 0x7f0400a6;
        public static int zx_eaac6317 = 0x7f0400a7;
        public static int zx_ee1d0151 = 0x7f0400a8;
        public static int zx_ee91b20a = 0x7f0400a9;
        public static int zx_ef71aba4 = 0x7f0400aa;
        public static int zx_efb651f1 = 0x7f0400ab;
        public static int zx_f25f230d = 0x7f0400ac;
        public static int zx_f2cd92df = 0x7f0400ad;
        public static int zx_f3984153 = 0x7f0400ae;
        public static int zx_f3a15de8 = 0x7f0400af;
        public static int zx_f6e3c625 = 0x7f0400b0;
        public static int zx_f7079599 = 0x7f0400b1;
        public static int zx_f898258d = 0x7f0400b2;
        public static int zx_f8e684bd = 0x7f0400b3;
        public static int zx_fa8fa0de = 0x7f0400b4;
        public static int zx_fb6a7878 = 0x7f0400b5;
        public static int zx_fe4cd601 = 0x7f0400b6;
        public static int zx_ff07a1cc = 0x7f0400b7;
    }

    public static final class mipmap {
        private mipmap() { }

        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() { }

        public static int app_name = 0x7f090001;
        public static int module_desc = 0x7f090049;
    }

    public static final class style {
        private style() { }

        public static int Theme_ZhuanXin = 0x7f0a000a;
        public static int Theme_ZhuanXin_App = 0x7f0a000b;
        public static int Theme_ZhuanXin_Splash = 0x7f0a000c;
    }
}
