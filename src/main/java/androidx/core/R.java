package androidx.core;

public final class R {

    private R() {
    }

    public static final class styleable {
        public static final int[] ColorStateListItem;
        public static final int ColorStateListItem_alpha;
        public static final int ColorStateListItem_android_alpha;
        public static final int ColorStateListItem_android_color;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontVariationSettings;
        public static final int FontFamilyFont_android_fontWeight;
        public static final int FontFamilyFont_android_ttcIndex;
        public static final int FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontVariationSettings;
        public static final int FontFamilyFont_fontWeight;
        public static final int FontFamilyFont_ttcIndex;
        public static final int FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;
        public static final int GradientColorItem_android_color;
        public static final int GradientColorItem_android_offset;
        public static final int GradientColor_android_centerColor;
        public static final int GradientColor_android_centerX;
        public static final int GradientColor_android_centerY;
        public static final int GradientColor_android_endColor;
        public static final int GradientColor_android_endX;
        public static final int GradientColor_android_endY;
        public static final int GradientColor_android_gradientRadius;
        public static final int GradientColor_android_startColor;
        public static final int GradientColor_android_startX;
        public static final int GradientColor_android_startY;
        public static final int GradientColor_android_tileMode;
        public static final int GradientColor_android_type;

        private styleable() {
        }

        static {
            int[] attrs = new int[3];
            attrs[0] = 16843173;
            attrs[1] = 16843551;
            attrs[2] = 2130968615;
            ColorStateListItem = attrs;
            ColorStateListItem_android_color = 0;
            ColorStateListItem_android_alpha = 1;
            ColorStateListItem_alpha = 2;
            attrs = new int[6];
            attrs[0] = 2130968742;
            attrs[1] = 2130968743;
            attrs[2] = 2130968744;
            attrs[3] = 2130968745;
            attrs[4] = 2130968746;
            attrs[5] = 2130968747;
            FontFamily = attrs;
            FontFamily_fontProviderAuthority = 0;
            FontFamily_fontProviderCerts = 1;
            FontFamily_fontProviderFetchStrategy = 2;
            FontFamily_fontProviderFetchTimeout = 3;
            FontFamily_fontProviderPackage = 4;
            FontFamily_fontProviderQuery = 5;
            attrs = new int[10];
            attrs[0] = 16844082;
            attrs[1] = 16844083;
            attrs[2] = 16844095;
            attrs[3] = 16844143;
            attrs[4] = 16844144;
            attrs[5] = 2130968740;
            attrs[6] = 2130968748;
            attrs[7] = 2130968749;
            attrs[8] = 2130968750;
            attrs[9] = 2130969004;
            FontFamilyFont = attrs;
            FontFamilyFont_android_font = 0;
            FontFamilyFont_android_fontWeight = 1;
            FontFamilyFont_android_fontStyle = 2;
            FontFamilyFont_android_ttcIndex = 3;
            FontFamilyFont_android_fontVariationSettings = 4;
            FontFamilyFont_font = 5;
            FontFamilyFont_fontStyle = 6;
            FontFamilyFont_fontVariationSettings = 7;
            FontFamilyFont_fontWeight = 8;
            FontFamilyFont_ttcIndex = 9;
            attrs = new int[12];
            attrs[0] = 16843165;
            attrs[1] = 16843166;
            attrs[2] = 16843169;
            attrs[3] = 16843170;
            attrs[4] = 16843171;
            attrs[5] = 16843172;
            attrs[6] = 16843265;
            attrs[7] = 16843275;
            attrs[8] = 16844048;
            attrs[9] = 16844049;
            attrs[10] = 16844050;
            attrs[11] = 16844051;
            GradientColor = attrs;
            GradientColor_android_startColor = 0;
            GradientColor_android_endColor = 1;
            GradientColor_android_type = 2;
            GradientColor_android_centerX = 3;
            GradientColor_android_centerY = 4;
            GradientColor_android_gradientRadius = 5;
            GradientColor_android_tileMode = 6;
            GradientColor_android_centerColor = 7;
            GradientColor_android_startX = 8;
            GradientColor_android_startY = 9;
            GradientColor_android_endX = 10;
            GradientColor_android_endY = 11;
            attrs = new int[]{16843173, 16844052};
            GradientColorItem = attrs;
            GradientColorItem_android_color = 0;
            GradientColorItem_android_offset = 1;
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755272;
        public static final int TextAppearance_Compat_Notification_Info = 2131755273;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755275;
        public static final int TextAppearance_Compat_Notification_Time = 2131755278;
        public static final int TextAppearance_Compat_Notification_Title = 2131755280;
        public static final int Widget_Compat_NotificationActionContainer = 2131755398;
        public static final int Widget_Compat_NotificationActionText = 2131755399;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689880;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427430;
        public static final int notification_action_tombstone = 2131427431;
        public static final int notification_template_custom_big = 2131427438;
        public static final int notification_template_icon_group = 2131427439;
        public static final int notification_template_part_chronometer = 2131427443;
        public static final int notification_template_part_time = 2131427444;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361803;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296281;
        public static final int action_divider = 2131296283;
        public static final int action_image = 2131296284;
        public static final int action_text = 2131296290;
        public static final int actions = 2131296291;
        public static final int async = 2131296321;
        public static final int blocking = 2131296326;
        public static final int chronometer = 2131296374;
        public static final int forever = 2131296464;
        public static final int icon = 2131296487;
        public static final int icon_group = 2131296488;
        public static final int info = 2131296492;
        public static final int italic = 2131296496;
        public static final int line1 = 2131296511;
        public static final int line3 = 2131296512;
        public static final int normal = 2131296571;
        public static final int notification_background = 2131296572;
        public static final int notification_main_column = 2131296573;
        public static final int notification_main_column_container = 2131296574;
        public static final int right_icon = 2131296612;
        public static final int right_side = 2131296613;
        public static final int tag_transition_group = 2131296689;
        public static final int tag_unhandled_key_event_manager = 2131296690;
        public static final int tag_unhandled_key_listeners = 2131296691;
        public static final int text = 2131296697;
        public static final int text2 = 2131296698;
        public static final int time = 2131296706;
        public static final int title = 2131296707;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231086;
        public static final int notification_bg = 2131231087;
        public static final int notification_bg_low = 2131231088;
        public static final int notification_bg_low_normal = 2131231089;
        public static final int notification_bg_low_pressed = 2131231090;
        public static final int notification_bg_normal = 2131231091;
        public static final int notification_bg_normal_pressed = 2131231092;
        public static final int notification_icon_background = 2131231093;
        public static final int notification_template_icon_bg = 2131231094;
        public static final int notification_template_icon_low_bg = 2131231095;
        public static final int notification_tile_bg = 2131231096;
        public static final int notify_panel_notification_icon_bg = 2131231097;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165262;
        public static final int compat_button_inset_vertical_material = 2131165263;
        public static final int compat_button_padding_horizontal_material = 2131165264;
        public static final int compat_button_padding_vertical_material = 2131165265;
        public static final int compat_control_corner_material = 2131165266;
        public static final int compat_notification_large_icon_max_height = 2131165267;
        public static final int compat_notification_large_icon_max_width = 2131165268;
        public static final int notification_action_icon_size = 2131165357;
        public static final int notification_action_text_size = 2131165358;
        public static final int notification_big_circle_margin = 2131165359;
        public static final int notification_content_margin_start = 2131165360;
        public static final int notification_large_icon_height = 2131165361;
        public static final int notification_large_icon_width = 2131165362;
        public static final int notification_main_column_padding_top = 2131165363;
        public static final int notification_media_narrow_margin = 2131165364;
        public static final int notification_right_icon_size = 2131165365;
        public static final int notification_right_side_padding_top = 2131165366;
        public static final int notification_small_icon_background_padding = 2131165367;
        public static final int notification_small_icon_size_as_large = 2131165368;
        public static final int notification_subtext_size = 2131165369;
        public static final int notification_top_pad = 2131165370;
        public static final int notification_top_pad_large_text = 2131165371;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099744;
        public static final int notification_icon_bg_color = 2131099745;
        public static final int ripple_material_light = 2131099757;
        public static final int secondary_text_default_material_light = 2131099760;

        private color() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130968615;
        public static final int font = 2130968740;
        public static final int fontProviderAuthority = 2130968742;
        public static final int fontProviderCerts = 2130968743;
        public static final int fontProviderFetchStrategy = 2130968744;
        public static final int fontProviderFetchTimeout = 2130968745;
        public static final int fontProviderPackage = 2130968746;
        public static final int fontProviderQuery = 2130968747;
        public static final int fontStyle = 2130968748;
        public static final int fontVariationSettings = 2130968749;
        public static final int fontWeight = 2130968750;
        public static final int ttcIndex = 2130969004;

        private attr() {
        }
    }
}
