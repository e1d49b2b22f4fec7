package com.selrelio.gifface;

public final class R {

    public static final class attr {
        public static final int angle = 2130772019;
        public static final int arrowHeight = 2130772020;
        public static final int arrowLocation = 2130772023;
        public static final int arrowPosition = 2130772021;
        public static final int arrowWidth = 2130772018;
        public static final int bubbleColor = 2130772022;
        public static final int isDynamic = 2130772063;
        public static final int pstsDividerColor = 2130772113;
        public static final int pstsDividerPadding = 2130772116;
        public static final int pstsIndicatorColor = 2130772111;
        public static final int pstsIndicatorHeight = 2130772114;
        public static final int pstsScrollOffset = 2130772118;
        public static final int pstsShouldExpand = 2130772120;
        public static final int pstsTabBackground = 2130772119;
        public static final int pstsTabPaddingLeftRight = 2130772117;
        public static final int pstsTextAllCaps = 2130772121;
        public static final int pstsUnderlineColor = 2130772112;
        public static final int pstsUnderlineHeight = 2130772115;
        public static final int qqEmoji_centered = 2130772030;
        public static final int qqEmoji_fillColor = 2130772031;
        public static final int qqEmoji_pageColor = 2130772032;
        public static final int qqEmoji_radius = 2130772033;
        public static final int qqEmoji_snap = 2130772034;
        public static final int qqEmoji_strokeColor = 2130772035;
        public static final int qqEmoji_strokeWidth = 2130772036;
        public static final int qqEmoji_vpiCirclePageIndicatorStyle = 2130771976;
    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 2131296263;
        public static final int default_circle_indicator_snap = 2131296264;
    }

    public static final class color {
        public static final int background_tab_pressed = 2131492877;
        public static final int default_circle_indicator_fill_color = 2131492921;
        public static final int default_circle_indicator_page_color = 2131492922;
        public static final int default_circle_indicator_stroke_color = 2131492923;
        public static final int indicator_color = 2131492989;
    }

    public static final class dimen {
        public static final int default_circle_indicator_radius = 2131165263;
        public static final int default_circle_indicator_stroke_width = 2131165264;
    }

    public static final class drawable {
        public static final int background_tab = 2130837591;
        public static final int emojibg = 2130837994;
        public static final int emojidel = 2130837995;
        public static final int emojidel_p = 2130837996;
        public static final int emojimenubg = 2130837997;
        public static final int emojimenubg_p = 2130837998;
        public static final int f_static_000 = 2130838008;
        public static final int f_static_001 = 2130838009;
        public static final int f_static_002 = 2130838010;
        public static final int f_static_003 = 2130838011;
        public static final int f_static_004 = 2130838012;
        public static final int f_static_005 = 2130838013;
        public static final int f_static_006 = 2130838014;
        public static final int f_static_007 = 2130838015;
        public static final int f_static_008 = 2130838016;
        public static final int f_static_009 = 2130838017;
        public static final int f_static_010 = 2130838018;
        public static final int f_static_011 = 2130838019;
        public static final int f_static_012 = 2130838020;
        public static final int f_static_013 = 2130838021;
        public static final int f_static_014 = 2130838022;
        public static final int f_static_015 = 2130838023;
        public static final int f_static_016 = 2130838024;
        public static final int f_static_017 = 2130838025;
        public static final int f_static_018 = 2130838026;
        public static final int f_static_019 = 2130838027;
        public static final int f_static_020 = 2130838028;
        public static final int f_static_021 = 2130838029;
        public static final int f_static_022 = 2130838030;
        public static final int f_static_023 = 2130838031;
        public static final int f_static_024 = 2130838032;
        public static final int f_static_025 = 2130838033;
        public static final int f_static_026 = 2130838034;
        public static final int f_static_027 = 2130838035;
        public static final int f_static_028 = 2130838036;
        public static final int f_static_029 = 2130838037;
        public static final int f_static_030 = 2130838038;
        public static final int f_static_031 = 2130838039;
        public static final int f_static_032 = 2130838040;
        public static final int f_static_033 = 2130838041;
        public static final int f_static_034 = 2130838042;
        public static final int f_static_035 = 2130838043;
        public static final int f_static_036 = 2130838044;
        public static final int f_static_037 = 2130838045;
        public static final int f_static_038 = 2130838046;
        public static final int f_static_039 = 2130838047;
        public static final int f_static_040 = 2130838048;
        public static final int f_static_041 = 2130838049;
        public static final int f_static_042 = 2130838050;
        public static final int f_static_043 = 2130838051;
        public static final int f_static_044 = 2130838052;
        public static final int f_static_045 = 2130838053;
        public static final int f_static_046 = 2130838054;
        public static final int f_static_047 = 2130838055;
        public static final int f_static_048 = 2130838056;
        public static final int f_static_049 = 2130838057;
        public static final int f_static_050 = 2130838058;
        public static final int f_static_051 = 2130838059;
        public static final int f_static_052 = 2130838060;
        public static final int f_static_053 = 2130838061;
        public static final int f_static_054 = 2130838062;
        public static final int f_static_055 = 2130838063;
        public static final int f_static_056 = 2130838064;
        public static final int f_static_057 = 2130838065;
        public static final int f_static_058 = 2130838066;
        public static final int f_static_059 = 2130838067;
        public static final int f_static_060 = 2130838068;
        public static final int f_static_061 = 2130838069;
        public static final int f_static_062 = 2130838070;
        public static final int f_static_063 = 2130838071;
        public static final int f_static_064 = 2130838072;
        public static final int f_static_065 = 2130838073;
        public static final int f_static_066 = 2130838074;
        public static final int f_static_067 = 2130838075;
        public static final int f_static_068 = 2130838076;
        public static final int f_static_069 = 2130838077;
        public static final int f_static_070 = 2130838078;
        public static final int f_static_071 = 2130838079;
        public static final int f_static_072 = 2130838080;
        public static final int f_static_073 = 2130838081;
        public static final int f_static_074 = 2130838082;
        public static final int f_static_075 = 2130838083;
        public static final int f_static_076 = 2130838084;
        public static final int f_static_077 = 2130838085;
        public static final int f_static_078 = 2130838086;
        public static final int f_static_079 = 2130838087;
        public static final int f_static_080 = 2130838088;
        public static final int f_static_081 = 2130838089;
        public static final int f_static_082 = 2130838090;
        public static final int f_static_083 = 2130838091;
        public static final int f_static_084 = 2130838092;
        public static final int f_static_085 = 2130838093;
        public static final int f_static_086 = 2130838094;
        public static final int f_static_087 = 2130838095;
        public static final int f_static_088 = 2130838096;
        public static final int f_static_089 = 2130838097;
        public static final int f_static_090 = 2130838098;
        public static final int f_static_091 = 2130838099;
        public static final int f_static_092 = 2130838100;
        public static final int f_static_093 = 2130838101;
        public static final int f_static_094 = 2130838102;
        public static final int f_static_095 = 2130838103;
        public static final int f_static_096 = 2130838104;
        public static final int f_static_097 = 2130838105;
        public static final int f_static_098 = 2130838106;
        public static final int f_static_099 = 2130838107;
        public static final int f_static_100 = 2130838108;
        public static final int f_static_101 = 2130838109;
        public static final int f_static_102 = 2130838110;
        public static final int f_static_103 = 2130838111;
        public static final int f_static_104 = 2130838112;
        public static final int f_static_105 = 2130838113;
        public static final int f_static_106 = 2130838114;
        public static final int ic_emoji_people_light = 2130838219;
        public static final int ic_emoji_people_light_activated = 2130838220;
        public static final int ic_emoji_people_light_normal = 2130838221;
        public static final int ic_emoji_recent_light = 2130838222;
        public static final int ic_emoji_recent_light_activated = 2130838223;
        public static final int ic_emoji_recent_light_normal = 2130838224;
        public static final int ic_no_emoji_history_light = 2130838233;
        public static final int sym_keyboard_delete_holo = 2130838674;
        public static final int tab_btn_bg_pressed = 2130838686;
    }

    public static final class id {
        public static final int back_space = 2131559314;
        public static final int bottom = 2131558556;
        public static final int child_pager = 2131559889;
        public static final int grid = 2131559311;
        public static final int imageView = 2131559310;
        public static final int indicator = 2131559890;
        public static final int left = 2131558557;
        public static final int no_recent = 2131559891;
        public static final int parent_pager = 2131559312;
        public static final int right = 2131558558;
        public static final int tabs = 2131559313;
        public static final int top = 2131558559;
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation = 2131361797;
    }

    public static final class layout {
        public static final int emoji_cell = 2130903219;
        public static final int emoji_grid = 2130903220;
        public static final int emoji_keyboard = 2130903221;
        public static final int tab_emoji_qq = 2130903363;
        public static final int tab_emoji_recent = 2130903364;
    }

    public static final class styleable {
        public static final int[] BubbleView = {2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023};
        public static final int BubbleView_angle = 1;
        public static final int BubbleView_arrowHeight = 2;
        public static final int BubbleView_arrowLocation = 5;
        public static final int BubbleView_arrowPosition = 3;
        public static final int BubbleView_arrowWidth = 0;
        public static final int BubbleView_bubbleColor = 4;
        public static final int[] CirclePageIndicator = {16842948, 16842964, 2130771968, 2130771978, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036};
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_qqEmoji_centered = 9;
        public static final int CirclePageIndicator_qqEmoji_fillColor = 10;
        public static final int CirclePageIndicator_qqEmoji_pageColor = 11;
        public static final int CirclePageIndicator_qqEmoji_radius = 12;
        public static final int CirclePageIndicator_qqEmoji_snap = 13;
        public static final int CirclePageIndicator_qqEmoji_strokeColor = 14;
        public static final int CirclePageIndicator_qqEmoji_strokeWidth = 15;
        public static final int[] Emojicon = {2130772063};
        public static final int Emojicon_isDynamic = 0;
        public static final int[] PagerSlidingTabStrip = {2130772111, 2130772112, 2130772113, 2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120, 2130772121};
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
    }
}
