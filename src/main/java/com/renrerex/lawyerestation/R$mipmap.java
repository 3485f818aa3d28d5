/*
 * Holds the integer identifiers of the app's mipmap image resources, one public static final int
 * per image name. Java code passes these constants, such as R$mipmap.ic_launcher, to Android APIs
 * that take a resource ID instead of a file path. The values are compile-time constants shared
 * read-only, and the class holds no other state and cannot be instantiated.
 */
package com.renrerex.lawyerestation;

/**
 * Final, with only static constants and a private constructor, so it works purely as a namespace
 * for the IDs.
 */
public final class R$mipmap {
    /**
     * Each value follows the Android resource ID layout 0xPPTTEEEE. The top byte 0x7f marks the
     * application package, the next byte 0x0f is the type slot every constant here shares, and the
     * low 16 bits are the entry index, so actionsheet_bg_ios6 is entry 0.
     */
    public static final int actionsheet_bg_ios6 = 0x7f0f0000;
    public static final int actionsheet_bottom_normal = 0x7f0f0001;
    public static final int actionsheet_bottom_pressed = 0x7f0f0002;
    public static final int actionsheet_cancel_bt_bg = 0x7f0f0003;
    public static final int actionsheet_middle_normal = 0x7f0f0004;
    public static final int actionsheet_middle_pressed = 0x7f0f0005;
    public static final int actionsheet_other_bt_bg = 0x7f0f0006;
    public static final int actionsheet_single_normal = 0x7f0f0007;
    public static final int actionsheet_single_pressed = 0x7f0f0008;
    public static final int actionsheet_top_normal = 0x7f0f0009;
    public static final int actionsheet_top_pressed = 0x7f0f000a;
    /**
     * Values here rise by one in alphabetical order of name, so adding a name earlier in that
     * order would move every later value. Compare against these constants, never against saved raw
     * integers.
     */
    public static final int add_enable = 0x7f0f000b;
    public static final int add_unable = 0x7f0f000c;
    public static final int announce = 0x7f0f000d;
    public static final int arrow_right = 0x7f0f000e;
    public static final int auth_background = 0x7f0f000f;
    public static final int auth_phone = 0x7f0f0010;
    public static final int auth_wechat = 0x7f0f0011;
    public static final int btn_back = 0x7f0f0012;
    public static final int camera = 0x7f0f0013;
    public static final int case_change = 0x7f0f0014;
    public static final int case_close = 0x7f0f0015;
    public static final int case_close_date = 0x7f0f0016;
    public static final int case_close_flow = 0x7f0f0017;
    public static final int case_close_style = 0x7f0f0018;
    public static final int case_letter = 0x7f0f0019;
    public static final int case_withdraw = 0x7f0f001a;
    public static final int choice_selected = 0x7f0f001b;
    public static final int choice_unselect = 0x7f0f001c;
    /**
     * An ID is only an int handle; turning it into a drawable needs a Context or Resources call.
     * Passing it to an API that expects another resource type, such as a string ID, fails at run
     * time, not at compile time.
     */
    public static final int clock = 0x7f0f001d;
    public static final int country = 0x7f0f001e;
    public static final int court = 0x7f0f001f;
    public static final int default_avatar = 0x7f0f0020;
    public static final int default_launch = 0x7f0f0021;
    public static final int document = 0x7f0f0022;
    public static final int file = 0x7f0f0023;
    public static final int file_delete = 0x7f0f0024;
    public static final int file_excel = 0x7f0f0025;
    public static final int file_exe = 0x7f0f0026;
    public static final int file_html = 0x7f0f0027;
    public static final int file_image = 0x7f0f0028;
    public static final int file_mp4 = 0x7f0f0029;
    public static final int file_pages = 0x7f0f002a;
    public static final int file_pdf = 0x7f0f002b;
    public static final int file_picker = 0x7f0f002c;
    public static final int file_ppt = 0x7f0f002d;
    public static final int file_psd = 0x7f0f002e;
    public static final int file_rtf = 0x7f0f002f;
    public static final int file_txt = 0x7f0f0030;
    public static final int file_unknown = 0x7f0f0031;
    public static final int file_word = 0x7f0f0032;
    public static final int file_xml = 0x7f0f0033;
    public static final int flag = 0x7f0f0034;
    public static final int ic_controller_easy_photos = 0x7f0f0035;
    public static final int ic_delete_easy_photos = 0x7f0f0036;
    public static final int ic_editor_easy_photos = 0x7f0f0037;
    /**
     * Resources.getIdentifier("ic_launcher", "mipmap", packageName) returns this same value at run
     * time, so images can also be reached by name string. Renaming an image breaks such lookups
     * without a compile error.
     */
    public static final int ic_launcher = 0x7f0f0038;
    public static final int ic_mirror_easy_photos = 0x7f0f0039;
    public static final int ic_rotate_easy_photos = 0x7f0f003a;
    public static final int icon = 0x7f0f003b;
    public static final int index_header = 0x7f0f003c;
    public static final int location_selected = 0x7f0f003d;
    public static final int map_location = 0x7f0f003e;
    public static final int menu_case = 0x7f0f003f;
    public static final int menu_casecheckin = 0x7f0f0040;
    public static final int menu_consult = 0x7f0f0041;
    public static final int menu_office = 0x7f0f0042;
    public static final int menu_review = 0x7f0f0043;
    public static final int menu_village = 0x7f0f0044;
    public static final int message_delete = 0x7f0f0045;
    public static final int message_edit = 0x7f0f0046;
    public static final int mine_calculator = 0x7f0f0047;
    public static final int mine_header = 0x7f0f0048;
    public static final int mine_personal = 0x7f0f0049;
    public static final int mine_service = 0x7f0f004a;
    public static final int mine_setting = 0x7f0f004b;
    public static final int msg = 0x7f0f004c;
    /**
     * Paired states such as msg and msg_active, or the tabbar _normal and _highlight names, are
     * separate IDs. Showing another state means swapping the ID, since nothing here links the two.
     */
    public static final int msg_active = 0x7f0f004d;
    public static final int personal = 0x7f0f004e;
    public static final int phone = 0x7f0f004f;
    public static final int phone_active = 0x7f0f0050;
    public static final int picker_file = 0x7f0f0051;
    public static final int picker_image = 0x7f0f0052;
    public static final int picker_photo = 0x7f0f0053;
    public static final int plus = 0x7f0f0054;
    public static final int redpoint = 0x7f0f0055;
    public static final int reduce_enable = 0x7f0f0056;
    public static final int reduce_unable = 0x7f0f0057;
    public static final int searchbar = 0x7f0f0058;
    public static final int select_check = 0x7f0f0059;
    public static final int select_uncheck = 0x7f0f005a;
    public static final int station_easy_review = 0x7f0f005b;
    public static final int station_quick_case = 0x7f0f005c;
    public static final int station_smart_letter = 0x7f0f005d;
    public static final int tabbar_customer_highlight = 0x7f0f005e;
    public static final int tabbar_customer_normal = 0x7f0f005f;
    public static final int tabbar_document_highlight = 0x7f0f0060;
    public static final int tabbar_document_normal = 0x7f0f0061;
    public static final int tabbar_index_highlight = 0x7f0f0062;
    public static final int tabbar_index_normal = 0x7f0f0063;
    public static final int tabbar_usercenter_highlight = 0x7f0f0064;
    public static final int tabbar_usercenter_normal = 0x7f0f0065;
    public static final int view = 0x7f0f0066;
    public static final int view_active = 0x7f0f0067;
    public static final int village_work_edit = 0x7f0f0068;
    public static final int web_left = 0x7f0f0069;
    public static final int web_left_unable = 0x7f0f006a;
    public static final int web_right = 0x7f0f006b;
    public static final int web_right_unable = 0x7f0f006c;
    /**
     * 0x7f0f006d is entry 109, so the class holds 110 identifiers in all; a name sorting after
     * this one would take 0x7f0f006e.
     */
    public static final int workstation_header_highlight = 0x7f0f006d;

    /**
     * Blocks instantiation; every member is static, so callers read the fields straight from the
     * class.
     */
    private R$mipmap() {
    }
}
