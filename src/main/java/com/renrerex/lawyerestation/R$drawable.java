/*
 * Maps each drawable resource name to the int ID that Android's resource lookups take, such as
 * Resources.getDrawable or ImageView.setImageResource, so code can refer to a drawable by name
 * rather than by number. Every value has the same top bytes, 0x7f07, and differs only in its low
 * 16-bit entry index. That index rises by exactly one per field, and the fields run in plain
 * string order of their names. There are no methods and no state beyond these constants, so
 * callers just read the fields and no call order applies. Each ID only means something against the
 * resource table packaged with the app.
 */
package com.renrerex.lawyerestation;

/**
 * Final, so no subclass can add or shadow constants. Every field below is static final and set
 * from an int literal, which makes it a compile-time constant. javac copies that number into each
 * class that reads the field. After a value here changes, every reading class must be recompiled
 * or it keeps the old ID. Because they are constants, these fields can also be used as switch case
 * labels.
 */
public final class R$drawable {
  /**
   * Split by Android's 0xPPTTEEEE layout, 0x7f070028 gives package byte 0x7f, type byte 0x07 and
   * entry index 0x0028, which is 40. Entries in this class begin at 40, not at zero, and every
   * field shares the type byte 0x07.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070028;

  /**
   * Logs and debuggers often print IDs in decimal. There, 0x7f070028 is 2131165224 and this field
   * is one more, 2131165225. The top byte 0x7f is below 0x80, so every value here is a positive
   * int.
   */
  public static final int abc_action_bar_item_background_material = 0x7f070029;

  public static final int abc_btn_borderless_material = 0x7f07002a;

  /**
   * Index arithmetic follows field order: this is the fourth field, so its value is 0x7f070028 + 3
   * = 0x7f07002b.
   */
  public static final int abc_btn_check_material = 0x7f07002b;

  public static final int abc_btn_check_material_anim = 0x7f07002c;

  /**
   * The suffixes _000 and _015 are only part of the names. This ID and the next differ by one
   * because the two names sort next to each other, not because of those numbers.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07002d;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07002e;

  public static final int abc_btn_colored_material = 0x7f07002f;

  public static final int abc_btn_default_mtrl_shape = 0x7f070030;

  public static final int abc_btn_radio_material = 0x7f070031;

  public static final int abc_btn_radio_material_anim = 0x7f070032;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070033;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070034;

  /**
   * Likewise the suffixes _00001 and _00012 have no bearing on the IDs, which are simply the
   * adjacent entries 0x35 and 0x36.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070035;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070036;

  public static final int abc_cab_background_internal_bg = 0x7f070037;

  public static final int abc_cab_background_top_material = 0x7f070038;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070039;

  public static final int abc_control_background_material = 0x7f07003a;

  public static final int abc_dialog_material_background = 0x7f07003b;

  public static final int abc_edit_text_material = 0x7f07003c;

  public static final int abc_ic_ab_back_material = 0x7f07003d;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07003e;

  public static final int abc_ic_clear_material = 0x7f07003f;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070040;

  public static final int abc_ic_go_search_api_material = 0x7f070041;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070042;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070043;

  public static final int abc_ic_menu_overflow_material = 0x7f070044;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070045;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070046;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070047;

  public static final int abc_ic_search_api_material = 0x7f070048;

  public static final int abc_ic_voice_search_api_material = 0x7f070049;

  public static final int abc_item_background_holo_dark = 0x7f07004a;

  public static final int abc_item_background_holo_light = 0x7f07004b;

  public static final int abc_list_divider_material = 0x7f07004c;

  public static final int abc_list_divider_mtrl_alpha = 0x7f07004d;

  public static final int abc_list_focused_holo = 0x7f07004e;

  public static final int abc_list_longpressed_holo = 0x7f07004f;

  public static final int abc_list_pressed_holo_dark = 0x7f070050;

  public static final int abc_list_pressed_holo_light = 0x7f070051;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070052;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f070053;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f070054;

  public static final int abc_list_selector_disabled_holo_light = 0x7f070055;

  public static final int abc_list_selector_holo_dark = 0x7f070056;

  public static final int abc_list_selector_holo_light = 0x7f070057;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070058;

  public static final int abc_popup_background_mtrl_mult = 0x7f070059;

  public static final int abc_ratingbar_indicator_material = 0x7f07005a;

  public static final int abc_ratingbar_material = 0x7f07005b;

  public static final int abc_ratingbar_small_material = 0x7f07005c;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07005d;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07005e;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07005f;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070060;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070061;

  public static final int abc_seekbar_thumb_material = 0x7f070062;

  public static final int abc_seekbar_tick_mark_material = 0x7f070063;

  public static final int abc_seekbar_track_material = 0x7f070064;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f070065;

  public static final int abc_spinner_textfield_background_material = 0x7f070066;

  public static final int abc_star_black_48dp = 0x7f070067;

  public static final int abc_star_half_black_48dp = 0x7f070068;

  public static final int abc_switch_thumb_material = 0x7f070069;

  public static final int abc_switch_track_mtrl_alpha = 0x7f07006a;

  public static final int abc_tab_indicator_material = 0x7f07006b;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07006c;

  public static final int abc_text_cursor_material = 0x7f07006d;

  public static final int abc_text_select_handle_left_mtrl = 0x7f07006e;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f07006f;

  public static final int abc_text_select_handle_right_mtrl = 0x7f070070;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070071;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f070072;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070073;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070074;

  public static final int abc_textfield_search_material = 0x7f070075;

  /**
   * Last of the abc_ fields. They span 0x7f070028 to 0x7f070076, which is 118 − 40 + 1 = 79 IDs,
   * the largest group here by first name segment.
   */
  public static final int abc_vector_test = 0x7f070076;

  /**
   * This is a different constant from m3_avd_hide_password at 0x7f0700d2. Ordering uses the whole
   * name, so the m3_ prefix places that entry 0xd2 − 0x77 = 91 places later.
   */
  public static final int avd_hide_password = 0x7f070077;

  public static final int avd_show_password = 0x7f070078;

  public static final int bg_dialog_album_items_background_easy_photos = 0x7f070079;

  public static final int bg_dialog_loading_easy_photos = 0x7f07007a;

  public static final int bg_menu_done_easy_photos = 0x7f07007b;

  public static final int bg_second_level_menu_easy_photos = 0x7f07007c;

  public static final int bg_seek_bar_alpha_easy_photos = 0x7f07007d;

  public static final int bg_select_false_easy_photos = 0x7f07007e;

  public static final int bg_select_false_unable_easy_photos = 0x7f07007f;

  public static final int bg_select_true_easy_photos = 0x7f070080;

  public static final int bg_selected_frame_easy_photos = 0x7f070081;

  public static final int bg_selected_frame_puzzle_easy_photos = 0x7f070082;

  public static final int bg_text_sticker_editor_easy_photos = 0x7f070083;

  /**
   * Sorting is plain string order of the full name, so the btn_ group follows straight after the
   * bg_ group. The last bg_ field holds 0x7f070083 and this one holds 0x7f070084.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f070084;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070085;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f070086;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070087;

  public static final int btn_radio_off_mtrl = 0x7f070088;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070089;

  public static final int btn_radio_on_mtrl = 0x7f07008a;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07008b;

  public static final int cell_bg = 0x7f07008c;

  public static final int design_fab_background = 0x7f07008d;

  public static final int design_ic_visibility = 0x7f07008e;

  public static final int design_ic_visibility_off = 0x7f07008f;

  public static final int design_password_eye = 0x7f070090;

  public static final int design_snackbar_background = 0x7f070091;

  public static final int gallery_album_overlay = 0x7f070092;

  public static final int gray_circle = 0x7f070093;

  /**
   * First of the ic_ fields, which run from 0x7f070094 through 0x7f0700c2, 47 in all.
   */
  public static final int ic_album_item_choose_easy_photos = 0x7f070094;

  public static final int ic_album_items_name_easy_photos = 0x7f070095;

  public static final int ic_arrow_back_black_24 = 0x7f070096;

  public static final int ic_arrow_back_easy_photos = 0x7f070097;

  public static final int ic_arrow_down_easy_photos = 0x7f070098;

  public static final int ic_arrow_up_easy_photos = 0x7f070099;

  public static final int ic_black_easy_photos = 0x7f07009a;

  public static final int ic_blue_easy_photos = 0x7f07009b;

  public static final int ic_camera = 0x7f07009c;

  public static final int ic_camera_easy_photos = 0x7f07009d;

  public static final int ic_clear_black_24 = 0x7f07009e;

  public static final int ic_clear_easy_photos = 0x7f07009f;

  public static final int ic_clock_black_24dp = 0x7f0700a0;

  public static final int ic_cyan_easy_photos = 0x7f0700a1;

  /**
   * Code must use this field's exact spelling. Only the int 0x7f0700a2 reaches the resource
   * lookup, so renaming the field alone would not change which drawable it selects.
   */
  public static final int ic_delete_easyy_photos = 0x7f0700a2;

  public static final int ic_deselect_all = 0x7f0700a3;

  public static final int ic_edit_easy_photos = 0x7f0700a4;

  public static final int ic_gray_easy_photos = 0x7f0700a5;

  public static final int ic_green_easy_photos = 0x7f0700a6;

  public static final int ic_keyboard_black_24dp = 0x7f0700a7;

  public static final int ic_m3_chip_check = 0x7f0700a8;

  public static final int ic_m3_chip_checked_circle = 0x7f0700a9;

  public static final int ic_m3_chip_close = 0x7f0700aa;

  public static final int ic_mtrl_checked_circle = 0x7f0700ab;

  public static final int ic_mtrl_chip_checked_black = 0x7f0700ac;

  public static final int ic_mtrl_chip_checked_circle = 0x7f0700ad;

  public static final int ic_mtrl_chip_close_circle = 0x7f0700ae;

  public static final int ic_notifications_easy_photos = 0x7f0700af;

  public static final int ic_orange_easy_photos = 0x7f0700b0;

  public static final int ic_play_easy_photos = 0x7f0700b1;

  public static final int ic_play_icon = 0x7f0700b2;

  public static final int ic_purple_easy_photos = 0x7f0700b3;

  public static final int ic_puzzle_corner_easy_photos = 0x7f0700b4;

  public static final int ic_puzzle_flip_easy_photos = 0x7f0700b5;

  public static final int ic_puzzle_mirror_easy_photos = 0x7f0700b6;

  public static final int ic_puzzle_padding_easy_photos = 0x7f0700b7;

  public static final int ic_puzzle_replace_easy_photos = 0x7f0700b8;

  public static final int ic_puzzle_rotate_easy_photos = 0x7f0700b9;

  public static final int ic_red_easy_photos = 0x7f0700ba;

  /**
   * A name that is a prefix of a longer one sorts first, which is why ic_search holds 0x7f0700bb
   * and ic_search_black_24 holds the next value.
   */
  public static final int ic_search = 0x7f0700bb;

  public static final int ic_search_black_24 = 0x7f0700bc;

  public static final int ic_select_all = 0x7f0700bd;

  public static final int ic_selector_easy_photos = 0x7f0700be;

  public static final int ic_selector_true_easy_photos = 0x7f0700bf;

  public static final int ic_settings_easy_photos = 0x7f0700c0;

  public static final int ic_white_easy_photos = 0x7f0700c1;

  public static final int ic_yelow_easy_photos = 0x7f0700c2;

  /**
   * The ic_ group comes before the icon_ group because, after the shared "ic", '_' (0x5F) is below
   * 'o' (0x6F). The five icon_file_ fields fill the unbroken range 0x7f0700c3 to 0x7f0700c7 only
   * because their names sort together. Code that reaches another of them by adding an offset to
   * this field depends on that order rather than on the names.
   */
  public static final int icon_file_doc = 0x7f0700c3;

  public static final int icon_file_pdf = 0x7f0700c4;

  public static final int icon_file_ppt = 0x7f0700c5;

  public static final int icon_file_unknown = 0x7f0700c6;

  public static final int icon_file_xls = 0x7f0700c7;

  /**
   * No field here is zero, and Android treats 0 as the absent resource ID (Resources.ID_NULL). So
   * a zero found in a variable meant to hold one of these means no drawable was set.
   */
  public static final int image_placeholder = 0x7f0700c8;

  public static final int jpush_btn_blue_bg = 0x7f0700c9;

  public static final int jpush_btn_grey_bg = 0x7f0700ca;

  public static final int jpush_cancel_btn_bg = 0x7f0700cb;

  public static final int jpush_close = 0x7f0700cc;

  public static final int jpush_ic_richpush_actionbar_back = 0x7f0700cd;

  public static final int jpush_ic_richpush_actionbar_divider = 0x7f0700ce;

  public static final int jpush_interstitial_bg = 0x7f0700cf;

  public static final int jpush_richpush_btn_selector = 0x7f0700d0;

  public static final int jpush_richpush_progressbar = 0x7f0700d1;

  /**
   * The digit '3' (0x33) is below every lowercase letter, so the m3_ names come before magic_ and
   * material_. They take the eleven IDs 0x7f0700d2 through 0x7f0700dc.
   */
  public static final int m3_avd_hide_password = 0x7f0700d2;

  public static final int m3_avd_show_password = 0x7f0700d3;

  public static final int m3_bottom_sheet_drag_handle = 0x7f0700d4;

  public static final int m3_password_eye = 0x7f0700d5;

  public static final int m3_popupmenu_background_overlay = 0x7f0700d6;

  public static final int m3_radiobutton_ripple = 0x7f0700d7;

  public static final int m3_selection_control_ripple = 0x7f0700d8;

  public static final int m3_tabs_background = 0x7f0700d9;

  public static final int m3_tabs_line_indicator = 0x7f0700da;

  public static final int m3_tabs_rounded_line_indicator = 0x7f0700db;

  public static final int m3_tabs_transparent_background = 0x7f0700dc;

  public static final int magic_indicator_simple_splitter = 0x7f0700dd;

  public static final int material_cursor_drawable = 0x7f0700de;

  public static final int material_ic_calendar_black_24dp = 0x7f0700df;

  public static final int material_ic_clear_black_24dp = 0x7f0700e0;

  public static final int material_ic_edit_black_24dp = 0x7f0700e1;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0700e2;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0700e3;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0700e4;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0700e5;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0700e6;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0700e7;

  /**
   * The md_ fields come before the mdtp_ ones because '_' (0x5F) is below 't'. The thirteen md_
   * entries end at 0x7f0700f4 and mdtp_ starts at 0x7f0700f5.
   */
  public static final int md_btn_selected = 0x7f0700e8;

  public static final int md_btn_selected_dark = 0x7f0700e9;

  public static final int md_btn_selector = 0x7f0700ea;

  public static final int md_btn_selector_dark = 0x7f0700eb;

  public static final int md_btn_selector_ripple = 0x7f0700ec;

  public static final int md_btn_selector_ripple_dark = 0x7f0700ed;

  public static final int md_btn_shape = 0x7f0700ee;

  public static final int md_item_selected = 0x7f0700ef;

  public static final int md_item_selected_dark = 0x7f0700f0;

  public static final int md_nav_back = 0x7f0700f1;

  public static final int md_selector = 0x7f0700f2;

  public static final int md_selector_dark = 0x7f0700f3;

  public static final int md_transparent = 0x7f0700f4;

  public static final int mdtp_done_background_color = 0x7f0700f5;

  public static final int mdtp_done_background_color_dark = 0x7f0700f6;

  public static final int mdtp_ic_chevron_left_black_24dp = 0x7f0700f7;

  public static final int mdtp_ic_chevron_right_black_24dp = 0x7f0700f8;

  public static final int mdtp_material_button_background = 0x7f0700f9;

  public static final int mdtp_material_button_selected = 0x7f0700fa;

  public static final int mdtp_month_arrow_background = 0x7f0700fb;

  public static final int mipush_notification = 0x7f0700fc;

  public static final int mipush_small_notification = 0x7f0700fd;

  /**
   * This is separate from m3_bottom_sheet_drag_handle at 0x7f0700d4. Similar names never share an
   * ID, and this one sits 0xfe − 0xd4 = 42 entries later.
   */
  public static final int mtrl_bottomsheet_drag_handle = 0x7f0700fe;

  public static final int mtrl_checkbox_button = 0x7f0700ff;

  public static final int mtrl_checkbox_button_checked_unchecked = 0x7f070100;

  public static final int mtrl_checkbox_button_icon = 0x7f070101;

  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f070102;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f070103;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f070104;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f070105;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f070106;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f070107;

  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f070108;

  public static final int mtrl_dialog_background = 0x7f070109;

  public static final int mtrl_dropdown_arrow = 0x7f07010a;

  public static final int mtrl_ic_arrow_drop_down = 0x7f07010b;

  public static final int mtrl_ic_arrow_drop_up = 0x7f07010c;

  public static final int mtrl_ic_cancel = 0x7f07010d;

  public static final int mtrl_ic_check_mark = 0x7f07010e;

  public static final int mtrl_ic_checkbox_checked = 0x7f07010f;

  public static final int mtrl_ic_checkbox_unchecked = 0x7f070110;

  public static final int mtrl_ic_error = 0x7f070111;

  public static final int mtrl_ic_indeterminate = 0x7f070112;

  public static final int mtrl_navigation_bar_item_background = 0x7f070113;

  public static final int mtrl_popupmenu_background = 0x7f070114;

  public static final int mtrl_popupmenu_background_overlay = 0x7f070115;

  /**
   * The ten mtrl_switch_thumb fields occupy 0x7f070116 to 0x7f07011f, and the bare name takes the
   * lowest of them.
   */
  public static final int mtrl_switch_thumb = 0x7f070116;

  public static final int mtrl_switch_thumb_checked = 0x7f070117;

  public static final int mtrl_switch_thumb_checked_pressed = 0x7f070118;

  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f070119;

  public static final int mtrl_switch_thumb_pressed = 0x7f07011a;

  public static final int mtrl_switch_thumb_pressed_checked = 0x7f07011b;

  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f07011c;

  public static final int mtrl_switch_thumb_unchecked = 0x7f07011d;

  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f07011e;

  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f07011f;

  public static final int mtrl_switch_track = 0x7f070120;

  public static final int mtrl_switch_track_decoration = 0x7f070121;

  public static final int mtrl_tabs_default_indicator = 0x7f070122;

  public static final int navigation_empty_icon = 0x7f070123;

  /**
   * After the shared "notif", 'i' is lower than 'y'. So all eleven notification_ fields
   * (0x7f070124 to 0x7f07012e) come before notify_panel_notification_icon_bg at 0x7f07012f.
   */
  public static final int notification_action_background = 0x7f070124;

  public static final int notification_bg = 0x7f070125;

  public static final int notification_bg_low = 0x7f070126;

  public static final int notification_bg_low_normal = 0x7f070127;

  public static final int notification_bg_low_pressed = 0x7f070128;

  public static final int notification_bg_normal = 0x7f070129;

  public static final int notification_bg_normal_pressed = 0x7f07012a;

  public static final int notification_icon_background = 0x7f07012b;

  public static final int notification_template_icon_bg = 0x7f07012c;

  public static final int notification_template_icon_low_bg = 0x7f07012d;

  public static final int notification_tile_bg = 0x7f07012e;

  public static final int notify_panel_notification_icon_bg = 0x7f07012f;

  public static final int progress_bar_easy_photos = 0x7f070130;

  public static final int ptr_rotate_arrow = 0x7f070131;

  /**
   * selector_add and selector_reduce are not adjacent, because selector_pickerview_btn sorts
   * between them. Their IDs, 0x7f070132 and 0x7f070134, therefore differ by two.
   */
  public static final int selector_add = 0x7f070132;

  public static final int selector_pickerview_btn = 0x7f070133;

  public static final int selector_reduce = 0x7f070134;

  public static final int selector_tabbar_customer = 0x7f070135;

  public static final int selector_tabbar_document = 0x7f070136;

  public static final int selector_tabbar_usercenter = 0x7f070137;

  public static final int selector_tabbar_workstation = 0x7f070138;

  public static final int selector_web_btn_left = 0x7f070139;

  public static final int selector_web_btn_right = 0x7f07013a;

  /**
   * The shape_bound_ entries (0x7f07013b to 0x7f070144) come before the shape_button_ ones
   * because, after the shared "bou", 'n' is below 't'.
   */
  public static final int shape_bound_badge = 0x7f07013b;

  public static final int shape_bound_case_number = 0x7f07013c;

  public static final int shape_bound_cell_bg_round = 0x7f07013d;

  public static final int shape_bound_consult_desc_bg = 0x7f07013e;

  public static final int shape_bound_consult_input = 0x7f07013f;

  public static final int shape_bound_consult_message_left = 0x7f070140;

  public static final int shape_bound_consult_message_right = 0x7f070141;

  public static final int shape_bound_consult_status = 0x7f070142;

  public static final int shape_bound_form_input = 0x7f070143;

  public static final int shape_bound_view_rectangle = 0x7f070144;

  public static final int shape_button_auth_alpha_background = 0x7f070145;

  public static final int shape_button_auth_login_by_phone = 0x7f070146;

  public static final int shape_button_consult_send = 0x7f070147;

  public static final int shape_button_dialog_input_cancel = 0x7f070148;

  public static final int shape_button_dialog_input_ensure = 0x7f070149;

  public static final int shape_button_form_assist_submit = 0x7f07014a;

  public static final int shape_button_form_send_verifycode = 0x7f07014b;

  public static final int shape_button_form_submit = 0x7f07014c;

  public static final int shape_button_logout = 0x7f07014d;

  public static final int shape_button_review_agree = 0x7f07014e;

  public static final int shape_button_review_disagree = 0x7f07014f;

  public static final int shape_dialog_input = 0x7f070150;

  public static final int shape_input_endline = 0x7f070151;

  public static final int shape_input_search = 0x7f070152;

  public static final int shape_workstation_header = 0x7f070153;

  public static final int slt_as_ios7_cancel_bt = 0x7f070154;

  public static final int slt_as_ios7_other_bt_bottom = 0x7f070155;

  public static final int slt_as_ios7_other_bt_middle = 0x7f070156;

  public static final int slt_as_ios7_other_bt_single = 0x7f070157;

  public static final int slt_as_ios7_other_bt_top = 0x7f070158;

  /**
   * This ID names a resource, not fixed pixels. When the app resolves it to a Drawable, Android
   * picks among any variants packaged for the current configuration, such as screen density or
   * night mode. So the same number can yield different images on different devices.
   */
  public static final int tab_gray = 0x7f070159;

  public static final int tab_white = 0x7f07015a;

  public static final int test_level_drawable = 0x7f07015b;

  public static final int thumb_seek_bar_alpha_easy_photos = 0x7f07015c;

  public static final int tooltip_frame_dark = 0x7f07015d;

  public static final int tooltip_frame_light = 0x7f07015e;

  public static final int umeng_socialize_back_icon = 0x7f07015f;

  public static final int umeng_socialize_btn_bg = 0x7f070160;

  public static final int umeng_socialize_copy = 0x7f070161;

  public static final int umeng_socialize_copyurl = 0x7f070162;

  public static final int umeng_socialize_delete = 0x7f070163;

  public static final int umeng_socialize_edit_bg = 0x7f070164;

  public static final int umeng_socialize_fav = 0x7f070165;

  public static final int umeng_socialize_menu_default = 0x7f070166;

  public static final int umeng_socialize_more = 0x7f070167;

  public static final int umeng_socialize_share_music = 0x7f070168;

  public static final int umeng_socialize_share_video = 0x7f070169;

  public static final int umeng_socialize_share_web = 0x7f07016a;

  public static final int umeng_socialize_wechat = 0x7f07016b;

  /**
   * Last entry, 0x7f07016c, whose index is 0x016c = 364. The fields therefore cover indexes 40
   * through 364: 325 IDs, one per declared field, with no gaps.
   */
  public static final int umeng_socialize_wxcircle = 0x7f07016c;

  /**
   * Private and empty, so no instance can be created; callers read the fields statically instead.
   */
  private R$drawable() {}
}
