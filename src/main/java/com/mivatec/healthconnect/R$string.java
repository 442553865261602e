/*
 * Defines a fixed table of named int constants, grouped loosely by name prefix, for other code to
 * use as identifiers. The class keeps no state and has no methods. Every field is a static final
 * int set from a literal, so each is a compile-time constant that the Java compiler copies into
 * any class that reads it. Changing a value here therefore does not reach already compiled callers
 * until they are rebuilt. The private constructor and the final modifier leave the named fields as
 * the class's only use.
 */
package com.mivatec.healthconnect;

/**
 * Final, with only a private constructor, so the class can be neither subclassed nor instantiated;
 * every member is reached statically, as in R$string.Heartrate. Because the fields are constant
 * variables, they are legal as case labels in a switch over an int, and they fold into other
 * constant expressions.
 */
public final class R$string {
    /**
     * From here through wf_unit_mph the values rise strictly from one declaration to the next. The
     * gaps between neighbours vary, so no value may be derived from another by arithmetic. Here
     * Basic_Workout is 2131951669 and Cool_Down is 2131951739, a step of 70, while Distance_Goal
     * to Duration_Goal is a step of 8. Each identifier must be used by its name, never by offset.
     */
    public static final int Basic_Workout = 2131951669;
    public static final int Cool_Down = 2131951739;
    public static final int Distance_Goal = 2131951780;
    public static final int Duration_Goal = 2131951788;
    public static final int Elevation_Goal = 2131951796;
    public static final int Energy_Goal = 2131951800;
    public static final int Goal_not_reached = 2131951885;
    /**
     * Health_Connect (2131951920) sits just above Healt_Connect_Sync (2131951917), which is
     * declared much further down. The two names differ by a single letter, so a maintainer looking
     * one up must match the spelling exactly. Both spellings stand as written.
     */
    public static final int Health_Connect = 2131951920;
    public static final int Heartrate = 2131951930;
    public static final int Interval = 2131951977;
    /**
     * Main_goal_reached and the later tts_main_goal_reached are separate constants with different
     * values, 2131952006 and 2131953136. Passing one where the other is expected still compiles,
     * because both are plain ints.
     */
    public static final int Main_goal_reached = 2131952006;
    public static final int None = 2131952065;
    public static final int Pace = 2131952097;
    public static final int Ready_to_start_workout = 2131952149;
    public static final int Speed = 2131952257;
    public static final int Mivatec_Training = 2131952279;
    public static final int Mivatec_Workout = 2131952280;
    public static final int Training_finshed = 2131952383;
    public static final int Warmup = 2131952443;
    public static final int Workout_deleted = 2131952476;
    public static final int Workout_finished = 2131952478;
    /**
     * The abc_ run is contiguous. abc_action_bar_home_description is 2131952497 and
     * abc_toolbar_collapse_description is 2131952523, a span of 26 covering all 27 names, so no
     * value inside that range is unassigned in this class.
     */
    public static final int abc_action_bar_home_description = 2131952497;
    public static final int abc_action_bar_up_description = 2131952498;
    public static final int abc_action_menu_overflow_description = 2131952499;
    public static final int abc_action_mode_done = 2131952500;
    public static final int abc_activity_chooser_view_see_all = 2131952501;
    public static final int abc_activitychooserview_choose_application = 2131952502;
    public static final int abc_capital_off = 2131952503;
    public static final int abc_capital_on = 2131952504;
    public static final int abc_menu_alt_shortcut_label = 2131952505;
    public static final int abc_menu_ctrl_shortcut_label = 2131952506;
    public static final int abc_menu_delete_shortcut_label = 2131952507;
    public static final int abc_menu_enter_shortcut_label = 2131952508;
    public static final int abc_menu_function_shortcut_label = 2131952509;
    public static final int abc_menu_meta_shortcut_label = 2131952510;
    public static final int abc_menu_shift_shortcut_label = 2131952511;
    public static final int abc_menu_space_shortcut_label = 2131952512;
    public static final int abc_menu_sym_shortcut_label = 2131952513;
    public static final int abc_prepend_shortcut_label = 2131952514;
    public static final int abc_search_hint = 2131952515;
    public static final int abc_searchview_description_clear = 2131952516;
    public static final int abc_searchview_description_query = 2131952517;
    public static final int abc_searchview_description_search = 2131952518;
    public static final int abc_searchview_description_submit = 2131952519;
    public static final int abc_searchview_description_voice = 2131952520;
    public static final int abc_shareactionprovider_share_with = 2131952521;
    public static final int abc_shareactionprovider_share_with_application = 2131952522;
    public static final int abc_toolbar_collapse_description = 2131952523;
    /**
     * The step from abc_toolbar_collapse_description (2131952523) to androidx_startup (2131952530)
     * is 7. This is one example of the uneven spacing that rules out computing identifiers from
     * their neighbours.
     */
    public static final int androidx_startup = 2131952530;
    public static final int appbar_scrolling_view_behavior = 2131952533;
    public static final int bottom_sheet_behavior = 2131952555;
    public static final int bottomsheet_action_collapse = 2131952556;
    public static final int bottomsheet_action_expand = 2131952557;
    public static final int bottomsheet_action_expand_halfway = 2131952558;
    public static final int bottomsheet_drag_handle_clicked = 2131952559;
    public static final int bottomsheet_drag_handle_content_description = 2131952560;
    /**
     * bpm and tts_beats_per_minute are distinct constants, 2131952561 and 2131953096. Code that
     * swaps one for the other gets a different identifier with no compile-time warning, since both
     * are int.
     */
    public static final int bpm = 2131952561;
    public static final int call_notification_answer_action = 2131952572;
    public static final int call_notification_answer_video_action = 2131952573;
    public static final int call_notification_decline_action = 2131952574;
    public static final int call_notification_hang_up_action = 2131952575;
    public static final int call_notification_incoming_text = 2131952576;
    public static final int call_notification_ongoing_text = 2131952577;
    public static final int call_notification_screening_text = 2131952578;
    public static final int character_counter_content_description = 2131952580;
    public static final int character_counter_overflowed_content_description = 2131952581;
    public static final int character_counter_pattern = 2131952582;
    public static final int clear_text_end_icon_content_description = 2131952587;
    public static final int copy = 2131952607;
    public static final int error_a11y_label = 2131952631;
    public static final int error_icon_content_description = 2131952634;
    public static final int expand_button_title = 2131952636;
    public static final int exposed_dropdown_menu_content_description = 2131952637;
    public static final int fab_transformation_scrim_behavior = 2131952638;
    public static final int fab_transformation_sheet_behavior = 2131952639;
    public static final int feet = 2131952645;
    /**
     * The five global_settings_user_ constants run without gaps from 2131952663 to 2131952667.
     * Their names end in _key, unlike the neighbouring entries. They are still plain ints here,
     * with nothing in this class tying them to any storage.
     */
    public static final int global_settings_user_birthday_key = 2131952663;
    public static final int global_settings_user_gender_key = 2131952664;
    public static final int global_settings_user_hrzones_key = 2131952665;
    public static final int global_settings_user_maxhr_key = 2131952666;
    public static final int global_settings_user_size_float_key = 2131952667;
    public static final int hide_bottom_view_on_scroll_behavior = 2131952675;
    public static final int icon_content_description = 2131952683;
    public static final int item_view_role_description = 2131952686;
    public static final int kJ = 2131952687;
    public static final int kcal = 2131952688;
    public static final int km = 2131952689;
    public static final int m = 2131952693;
    public static final int m3_exceed_max_badge_text_suffix = 2131952694;
    public static final int m3_ref_typeface_brand_medium = 2131952695;
    public static final int m3_ref_typeface_brand_regular = 2131952696;
    public static final int m3_ref_typeface_plain_medium = 2131952697;
    public static final int m3_ref_typeface_plain_regular = 2131952698;
    public static final int m3_sys_motion_easing_emphasized = 2131952699;
    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131952700;
    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131952701;
    public static final int m3_sys_motion_easing_emphasized_path_data = 2131952702;
    public static final int m3_sys_motion_easing_legacy = 2131952703;
    public static final int m3_sys_motion_easing_legacy_accelerate = 2131952704;
    public static final int m3_sys_motion_easing_legacy_decelerate = 2131952705;
    public static final int m3_sys_motion_easing_linear = 2131952706;
    public static final int m3_sys_motion_easing_standard = 2131952707;
    public static final int m3_sys_motion_easing_standard_accelerate = 2131952708;
    public static final int m3_sys_motion_easing_standard_decelerate = 2131952709;
    /**
     * The material_ run is contiguous from 2131952715 to 2131952736, which is 22 names over a span
     * of 21. The mtrl_ run that follows begins at 2131952742, leaving a gap of 6 after
     * material_timepicker_text_input_mode_description.
     */
    public static final int material_clock_display_divider = 2131952715;
    public static final int material_clock_toggle_content_description = 2131952716;
    public static final int material_hour_24h_suffix = 2131952717;
    public static final int material_hour_selection = 2131952718;
    public static final int material_hour_suffix = 2131952719;
    public static final int material_minute_selection = 2131952720;
    public static final int material_minute_suffix = 2131952721;
    public static final int material_motion_easing_accelerated = 2131952722;
    public static final int material_motion_easing_decelerated = 2131952723;
    public static final int material_motion_easing_emphasized = 2131952724;
    public static final int material_motion_easing_linear = 2131952725;
    public static final int material_motion_easing_standard = 2131952726;
    public static final int material_slider_range_end = 2131952727;
    public static final int material_slider_range_start = 2131952728;
    public static final int material_slider_value = 2131952729;
    public static final int material_timepicker_am = 2131952730;
    public static final int material_timepicker_clock_mode_description = 2131952731;
    public static final int material_timepicker_hour = 2131952732;
    public static final int material_timepicker_minute = 2131952733;
    public static final int material_timepicker_pm = 2131952734;
    public static final int material_timepicker_select_time = 2131952735;
    public static final int material_timepicker_text_input_mode_description = 2131952736;
    public static final int mi = 2131952737;
    /**
     * The mtrl_ run covers 62 names with consecutive values from 2131952742 through
     * mtrl_timepicker_confirm at 2131952803, a span of 61.
     */
    public static final int mtrl_badge_numberless_content_description = 2131952742;
    public static final int mtrl_checkbox_button_icon_path_checked = 2131952743;
    public static final int mtrl_checkbox_button_icon_path_group_name = 2131952744;
    public static final int mtrl_checkbox_button_icon_path_indeterminate = 2131952745;
    public static final int mtrl_checkbox_button_icon_path_name = 2131952746;
    public static final int mtrl_checkbox_button_path_checked = 2131952747;
    public static final int mtrl_checkbox_button_path_group_name = 2131952748;
    public static final int mtrl_checkbox_button_path_name = 2131952749;
    public static final int mtrl_checkbox_button_path_unchecked = 2131952750;
    public static final int mtrl_checkbox_state_description_checked = 2131952751;
    public static final int mtrl_checkbox_state_description_indeterminate = 2131952752;
    public static final int mtrl_checkbox_state_description_unchecked = 2131952753;
    public static final int mtrl_chip_close_icon_content_description = 2131952754;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131952755;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131952756;
    public static final int mtrl_picker_a11y_next_month = 2131952757;
    public static final int mtrl_picker_a11y_prev_month = 2131952758;
    public static final int mtrl_picker_announce_current_range_selection = 2131952759;
    public static final int mtrl_picker_announce_current_selection = 2131952760;
    public static final int mtrl_picker_announce_current_selection_none = 2131952761;
    public static final int mtrl_picker_cancel = 2131952762;
    public static final int mtrl_picker_confirm = 2131952763;
    public static final int mtrl_picker_date_header_selected = 2131952764;
    public static final int mtrl_picker_date_header_title = 2131952765;
    public static final int mtrl_picker_date_header_unselected = 2131952766;
    public static final int mtrl_picker_day_of_week_column_header = 2131952767;
    public static final int mtrl_picker_end_date_description = 2131952768;
    public static final int mtrl_picker_invalid_format = 2131952769;
    public static final int mtrl_picker_invalid_format_example = 2131952770;
    public static final int mtrl_picker_invalid_format_use = 2131952771;
    public static final int mtrl_picker_invalid_range = 2131952772;
    public static final int mtrl_picker_navigate_to_current_year_description = 2131952773;
    public static final int mtrl_picker_navigate_to_year_description = 2131952774;
    public static final int mtrl_picker_out_of_range = 2131952775;
    public static final int mtrl_picker_range_header_only_end_selected = 2131952776;
    public static final int mtrl_picker_range_header_only_start_selected = 2131952777;
    public static final int mtrl_picker_range_header_selected = 2131952778;
    public static final int mtrl_picker_range_header_title = 2131952779;
    public static final int mtrl_picker_range_header_unselected = 2131952780;
    public static final int mtrl_picker_save = 2131952781;
    public static final int mtrl_picker_start_date_description = 2131952782;
    public static final int mtrl_picker_text_input_date_hint = 2131952783;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131952784;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131952785;
    public static final int mtrl_picker_text_input_day_abbr = 2131952786;
    public static final int mtrl_picker_text_input_month_abbr = 2131952787;
    public static final int mtrl_picker_text_input_year_abbr = 2131952788;
    public static final int mtrl_picker_today_description = 2131952789;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131952790;
    public static final int mtrl_picker_toggle_to_day_selection = 2131952791;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131952792;
    public static final int mtrl_picker_toggle_to_year_selection = 2131952793;
    public static final int mtrl_switch_thumb_group_name = 2131952794;
    public static final int mtrl_switch_thumb_path_checked = 2131952795;
    public static final int mtrl_switch_thumb_path_morphing = 2131952796;
    public static final int mtrl_switch_thumb_path_name = 2131952797;
    public static final int mtrl_switch_thumb_path_pressed = 2131952798;
    public static final int mtrl_switch_thumb_path_unchecked = 2131952799;
    public static final int mtrl_switch_track_decoration_path = 2131952800;
    public static final int mtrl_switch_track_path = 2131952801;
    public static final int mtrl_timepicker_cancel = 2131952802;
    public static final int mtrl_timepicker_confirm = 2131952803;
    /**
     * not_set is 2131952808, five above mtrl_timepicker_confirm. After it the spacing is irregular
     * again: 14 to password_toggle_content_description, then consecutive values through
     * path_password_strike_through.
     */
    public static final int not_set = 2131952808;
    public static final int password_toggle_content_description = 2131952822;
    public static final int path_password_eye = 2131952823;
    public static final int path_password_eye_mask_strike_through = 2131952824;
    public static final int path_password_eye_mask_visible = 2131952825;
    public static final int path_password_strike_through = 2131952826;
    public static final int preference_copied = 2131952852;
    /**
     * remaining (2131952862) is declared between preference_copied and search_menu_title, and its
     * value lies between theirs. That fits the strictly rising order of this block.
     */
    public static final int remaining = 2131952862;
    public static final int search_menu_title = 2131952879;
    public static final int searchbar_scrolling_view_behavior = 2131952880;
    public static final int searchview_clear_text_content_description = 2131952881;
    public static final int searchview_navigation_content_description = 2131952882;
    /**
     * The step from searchview_navigation_content_description (2131952882) to
     * side_sheet_accessibility_pane_title (2131953032) is 150, the largest jump in the ascending
     * block. The permission_ constants declared at the end do not fall in this jump. They fall
     * lower, between 2131952826 and 2131952852.
     */
    public static final int side_sheet_accessibility_pane_title = 2131953032;
    public static final int side_sheet_behavior = 2131953033;
    public static final int status_bar_notification_info_overflow = 2131953076;
    public static final int summary_collapsed_preference_list = 2131953078;
    /**
     * The tts_ run is fully contiguous: tts_Heartrate_hard is 2131953090 and tts_workout_finished
     * is 2131953206, a span of 116 over 117 names. The names within it mix upper- and lower-case
     * starts, such as tts_Heartrate_hard beside tts_heartrate. Each is a separate constant, so
     * case matters when choosing one.
     */
    public static final int tts_Heartrate_hard = 2131953090;
    public static final int tts_Heartrate_light = 2131953091;
    public static final int tts_Heartrate_maximum = 2131953092;
    public static final int tts_Heartrate_moderate = 2131953093;
    public static final int tts_Heartrate_verylight = 2131953094;
    public static final int tts_above_target = 2131953095;
    public static final int tts_beats_per_minute = 2131953096;
    public static final int tts_below_target = 2131953097;
    public static final int tts_climbing = 2131953098;
    public static final int tts_distance = 2131953099;
    public static final int tts_drive_fast = 2131953100;
    public static final int tts_drive_moderate = 2131953101;
    public static final int tts_drive_slowly = 2131953102;
    public static final int tts_duration = 2131953103;
    public static final int tts_ein = 2131953104;
    public static final int tts_eine = 2131953105;
    /**
     * tts_empty_string is an identifier like the others, with the value 2131953106. This class
     * gives no content for it, so callers must not treat the int itself as empty or zero.
     */
    public static final int tts_empty_string = 2131953106;
    public static final int tts_energyconsumtion = 2131953107;
    public static final int tts_feet = 2131953108;
    public static final int tts_feet_ru = 2131953109;
    public static final int tts_foot = 2131953110;
    public static final int tts_goal = 2131953111;
    public static final int tts_goal_climbing = 2131953112;
    public static final int tts_goal_distance = 2131953113;
    public static final int tts_goal_duration = 2131953114;
    public static final int tts_goal_energy = 2131953115;
    public static final int tts_goal_interval = 2131953116;
    public static final int tts_goal_reached = 2131953117;
    public static final int tts_heartrate = 2131953118;
    public static final int tts_hike_fast = 2131953119;
    public static final int tts_hike_moderate = 2131953120;
    public static final int tts_hike_slowly = 2131953121;
    public static final int tts_hold_speed = 2131953122;
    /**
     * tts_hour, tts_hours, tts_hours_ru and tts_one_hour are four distinct constants with four
     * different values. Choosing among such singular, plural and suffixed names is left entirely
     * to the calling code.
     */
    public static final int tts_hour = 2131953123;
    public static final int tts_hours = 2131953124;
    public static final int tts_hours_ru = 2131953125;
    public static final int tts_kilocalorie = 2131953126;
    public static final int tts_kilocalories = 2131953127;
    public static final int tts_kilocalories_ru = 2131953128;
    public static final int tts_kilojoule = 2131953129;
    public static final int tts_kilojoules = 2131953130;
    public static final int tts_kilojoules_ru = 2131953131;
    public static final int tts_kilometer = 2131953132;
    public static final int tts_kilometers = 2131953133;
    public static final int tts_kilometers_per_hour = 2131953134;
    public static final int tts_kilometers_ru = 2131953135;
    public static final int tts_main_goal_reached = 2131953136;
    public static final int tts_meter = 2131953137;
    public static final int tts_meters = 2131953138;
    public static final int tts_meters_ru = 2131953139;
    public static final int tts_mile = 2131953140;
    public static final int tts_miles = 2131953141;
    public static final int tts_miles_per_hour = 2131953142;
    public static final int tts_miles_ru = 2131953143;
    public static final int tts_minute = 2131953144;
    public static final int tts_minutes = 2131953145;
    public static final int tts_minutes_per_kilometer = 2131953146;
    public static final int tts_minutes_per_mile = 2131953147;
    public static final int tts_minutes_ru = 2131953148;
    public static final int tts_move_fast = 2131953149;
    public static final int tts_move_moderate = 2131953150;
    public static final int tts_move_slowly = 2131953151;
    public static final int tts_next_interval = 2131953152;
    public static final int tts_no_heartrate_signal = 2131953153;
    public static final int tts_no_pace = 2131953154;
    public static final int tts_one_hour = 2131953155;
    public static final int tts_one_kilocalorie = 2131953156;
    public static final int tts_one_kilojoule = 2131953157;
    public static final int tts_one_kilometer = 2131953158;
    public static final int tts_one_mile = 2131953159;
    public static final int tts_one_minute = 2131953160;
    public static final int tts_one_second = 2131953161;
    public static final int tts_pace = 2131953162;
    public static final int tts_per_kilometer = 2131953163;
    public static final int tts_per_mile = 2131953164;
    public static final int tts_reached = 2131953165;
    public static final int tts_row_fast = 2131953166;
    public static final int tts_row_moderate = 2131953167;
    public static final int tts_row_slowly = 2131953168;
    public static final int tts_run_fast = 2131953169;
    public static final int tts_run_moderate = 2131953170;
    public static final int tts_run_slowly = 2131953171;
    public static final int tts_sail_fast = 2131953172;
    public static final int tts_sail_moderate = 2131953173;
    public static final int tts_sail_slowly = 2131953174;
    public static final int tts_second = 2131953175;
    public static final int tts_seconds = 2131953176;
    public static final int tts_seconds_ru = 2131953177;
    public static final int tts_slowdown = 2131953178;
    public static final int tts_speed = 2131953179;
    public static final int tts_speed_fast = 2131953180;
    public static final int tts_speed_moderate = 2131953181;
    public static final int tts_speed_slow = 2131953182;
    public static final int tts_speedup = 2131953183;
    public static final int tts_sport_has_no_energy = 2131953184;
    public static final int tts_start_cooldown = 2131953185;
    public static final int tts_start_interval = 2131953186;
    public static final int tts_start_warmup = 2131953187;
    public static final int tts_start_workout = 2131953188;
    /**
     * tts_startet, like Training_finshed, tts_energyconsumtion and Healt_Connect_Sync, is spelled
     * as it stands. References elsewhere must use the same spelling or they will not compile.
     */
    public static final int tts_startet = 2131953189;
    public static final int tts_surf_fast = 2131953190;
    public static final int tts_surf_moderate = 2131953191;
    public static final int tts_surf_slowly = 2131953192;
    public static final int tts_swim_fast = 2131953193;
    public static final int tts_swim_moderate = 2131953194;
    public static final int tts_swim_slowly = 2131953195;
    public static final int tts_to = 2131953196;
    public static final int tts_training_completed = 2131953197;
    public static final int tts_training_finished = 2131953198;
    /**
     * tts_unit_km_per_h (2131953200) and wf_unit_km_per_h (2131953254) share a suffix but are
     * separate constants. Likewise tts_unit_mph (2131953202) and wf_unit_mph (2131953261).
     */
    public static final int tts_unit_km = 2131953199;
    public static final int tts_unit_km_per_h = 2131953200;
    public static final int tts_unit_mi = 2131953201;
    public static final int tts_unit_mph = 2131953202;
    public static final int tts_walk_fast = 2131953203;
    public static final int tts_walk_moderate = 2131953204;
    public static final int tts_walk_slowly = 2131953205;
    public static final int tts_workout_finished = 2131953206;
    public static final int v7_preference_off = 2131953210;
    public static final int v7_preference_on = 2131953211;
    /**
     * The wf_ values are not contiguous: wf_unit_km_per_h is 2131953254 and wf_unit_min_per_km is
     * 2131953259, a step of 5. The other three wf_ values are consecutive.
     */
    public static final int wf_unit_km_per_h = 2131953254;
    public static final int wf_unit_min_per_km = 2131953259;
    public static final int wf_unit_min_per_mi = 2131953260;
    public static final int wf_unit_mph = 2131953261;
    /**
     * From here to the end the declaration order no longer follows value order, so the class is
     * not sorted by value as a whole. Data_Sync is 2131951749, which falls between Cool_Down
     * (2131951739) and Distance_Goal (2131951780) above. Each value here still lands in a gap of
     * the earlier block and matches none of its values, so all identifiers in the class stay
     * distinct. A new constant must also avoid every existing value.
     */
    public static final int Data_Sync = 2131951749;
    public static final int Healt_Connect_Sync = 2131951917;
    public static final int Notification_description = 2131952074;
    /**
     * Syncronizing is 2131952332, which falls between Mivatec_Workout (2131952280) and
     * Training_finshed (2131952383). Its spelling is likewise used exactly as written.
     */
    public static final int Syncronizing = 2131952332;
    /**
     * default_permission_name is 2131952617, which places it between copy (2131952607) and
     * error_a11y_label (2131952631). It is not in the range of the permission_ run that follows,
     * despite the shared word in its name.
     */
    public static final int default_permission_name = 2131952617;
    /**
     * The ten permission_ constants are consecutive from 2131952828 to 2131952837. They fill part
     * of the gap between path_password_strike_through (2131952826) and preference_copied
     * (2131952852), leaving 2131952827 and 2131952838 through 2131952851 unused by this class.
     */
    public static final int permission_body_fat = 2131952828;
    public static final int permission_distance = 2131952829;
    public static final int permission_elevation_gained = 2131952830;
    public static final int permission_exercise = 2131952831;
    public static final int permission_exercise_route = 2131952832;
    public static final int permission_heart_rate = 2131952833;
    public static final int permission_height = 2131952834;
    public static final int permission_speed = 2131952835;
    public static final int permission_total_calories_burned = 2131952836;
    public static final int permission_weight = 2131952837;

    /**
     * Private and empty, so no instance can be created even by code in this package. Together with
     * the final class modifier, this keeps the static constants as the class's only use.
     */
    private R$string() {
    }
}
