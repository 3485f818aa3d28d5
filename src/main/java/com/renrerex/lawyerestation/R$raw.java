/*
 * Holds resource IDs for ten raw files, read as unparsed streams through
 * Resources.openRawResource.
 */
package com.renrerex.lawyerestation;

public final class R$raw {
    /**
     * The 0x12 type byte keeps these IDs apart from other resource classes; entries run 0 through
     * 9.
     */
    public static final int tabmenu_consult = 0x7f120000;
    public static final int tabmenu_message = 0x7f120001;
    public static final int tabmenu_reviewcenter = 0x7f120002;
    public static final int template_apply_close_case = 0x7f120003;
    public static final int template_publish_review = 0x7f120004;
    public static final int test_unit = 0x7f120005;
    public static final int user_profile = 0x7f120006;
    public static final int user_setting = 0x7f120007;
    public static final int usercenter_menu = 0x7f120008;
    public static final int workstation_menu = 0x7f120009;

    private R$raw() {
    }
}
