package com.raltafen.wallgallery;

public final class R {
    public static final class array {
        public static final int hor_align_names=0x7f070004;
        public static final int hor_align_prefix=0x7f070005;
        public static final int image_fit_names=0x7f070000;
        public static final int image_fit_prefix=0x7f070001;
        public static final int page_layout_names=0x7f070002;
        public static final int page_layout_prefix=0x7f070003;
        public static final int vert_align_names=0x7f070006;
        public static final int vert_align_prefix=0x7f070007;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher_wallgallery=0x7f020000;
    }
    public static final class id {
        public static final int adLayout=0x7f080000;
        public static final int adView=0x7f080001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int place_holder=0x7f050000;
    }
    public static final class string {
        public static final int admob_pub_id=0x7f060002;
        public static final int app_settings_title=0x7f060001;
        public static final int app_title=0x7f060000;
        public static final int default_entry=0x7f060006;
        public static final int default_fit=0x7f060005;
        public static final int default_hor_align=0x7f06000d;
        public static final int default_hor_align_entry=0x7f06000e;
        public static final int default_page_layout=0x7f060009;
        public static final int default_page_layout_entry=0x7f06000a;
        public static final int default_vert_align=0x7f060011;
        public static final int default_vert_align_entry=0x7f060012;
        public static final int hor_align_summary=0x7f06000c;
        public static final int hor_align_title=0x7f06000b;
        public static final int image_fit_summary=0x7f060004;
        public static final int image_fit_title=0x7f060003;
        public static final int page_layout_summary=0x7f060008;
        public static final int page_layout_title=0x7f060007;
        public static final int vert_align_summary=0x7f060010;
        public static final int vert_align_title=0x7f06000f;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int wallgallery=0x7f040001;
    }
}
