/*
 * Maps 1,651 names to int constants whose values rise by one per field in declaration order, from
 * 2131951616 at the first field to 2131953266 at the last. The class has no state, no methods and
 * no instances: a caller reads a field and passes the number to a resource lookup, so the int is
 * only a key and never the text. Because every field is a static final int set from a literal,
 * Java treats each one as a compile-time constant. The compiler copies the value into every class
 * that reads it, and the field may serve as a switch case label or an annotation argument.
 */
package com.mivatec;

/**
 * Being final and having only a private constructor, the class can be neither subclassed nor
 * instantiated, so the static fields are its whole surface. Reading one of these constant fields
 * does not trigger class initialization, because the compiler has already put the literal value
 * into the caller.
 */
public final class R$string {
  /**
   * Every member is static, so nothing needs an instance. Keeping the constructor private stops
   * other classes from compiling new R$string(), though reflection could still call it.
   */
  private R$string() {}

  /**
   * Every later value can be worked out as this value plus the number of fields declared in
   * between. For example, About is 2131951616 + 1 and Accept is 2131951616 + 3. The last field
   * sits 1,650 above this one, far inside int range, so that arithmetic cannot overflow. Callers
   * carry a copy of the literal, not a link to this field, so if the number here changes, classes
   * compiled against the old number keep using it until they are recompiled.
   */
  public static final int API_not_connected = 2131951616;

  /**
   * Java names are case-sensitive, so About (2131951617) and the lowercase about further down
   * (2131952524) are two separate constants 907 apart. Typing the wrong case compiles without
   * error and resolves a different resource.
   */
  public static final int About = 2131951617;

  /**
   * Absolute (2131951618) and Speed_Absolute (2131952258) are unrelated numbers. Each name maps to
   * its own ID even where the names overlap.
   */
  public static final int Absolute = 2131951618;

  /**
   * Accept at 2131951619 and the lowercase accept at 2131952526 are as separate as About and
   * about. Only the exact spelling picks one of them.
   */
  public static final int Accept = 2131951619;

  public static final int Activate_Sensor_Support = 2131951620;

  public static final int Activated = 2131951621;

  public static final int Activated_for_Trainings = 2131951622;

  public static final int Activated_for_Workouts = 2131951623;

  public static final int Active_premium_subscription_needed = 2131951624;

  /**
   * Add_Equipment (2131951625) and Add_Interval (2131951626) are adjacent only because nothing is
   * declared between them. A field added between them would push Add_Interval and every later
   * value up by one.
   */
  public static final int Add_Equipment = 2131951625;

  public static final int Add_Interval = 2131951626;

  public static final int Add_a_picture = 2131951627;

  public static final int Add_at_least_one_workout_value = 2131951628;

  public static final int Add_your_first_interval_training = 2131951629;

  public static final int Add_your_first_piece_of_equipment_now = 2131951630;

  public static final int Add_your_first_weekly_monthly_yearly_goal = 2131951631;

  public static final int Add_your_first_workout_goal = 2131951632;

  public static final int Additional_Distance = 2131951633;

  public static final int Adipose = 2131951634;

  public static final int Adipose_Measurement = 2131951635;

  public static final int Advanced_split_table = 2131951636;

  public static final int Advertising = 2131951637;

  public static final int Advertising_deactivated = 2131951638;

  public static final int Age = 2131951639;

  public static final int Alarms_reminders = 2131951640;

  public static final int All = 2131951641;

  /**
   * An_error_has_occurred (2131951642), Error (2131951814), Internal_error (2131951975) and
   * Unknown_error (2131952405) are four distinct IDs. Choosing among them changes only which int a
   * caller passes on.
   */
  public static final int An_error_has_occurred = 2131951642;

  public static final int App_restart_with_internet_needed = 2131951643;

  public static final int Ask_me_later = 2131951644;

  public static final int Ask_music_play_to_reduce_volume = 2131951645;

  public static final int Audio_Preferences = 2131951646;

  public static final int Audio_off = 2131951647;

  public static final int Audio_on = 2131951648;

  public static final int Audio_output_while_recording = 2131951649;

  public static final int Automatic_Backup = 2131951650;

  public static final int Automatic_Backup_details = 2131951651;

  public static final int Automatic_Pause = 2131951652;

  public static final int Automatic_backup_expired = 2131951653;

  public static final int Automatic_pause_expired = 2131951654;

  /**
   * Avg_Heart_Rate_short, Avg_Pace_short and Avg_Speed_short hold 2131951655, 2131951656 and
   * 2131951657. Avg_Heart_Rate_short sits far from Max_Heart_Rate_short (2131952011) and
   * Min_Heart_Rate_short (2131952023), so the three heart-rate summaries do not form a run of IDs.
   */
  public static final int Avg_Heart_Rate_short = 2131951655;

  public static final int Avg_Pace_short = 2131951656;

  public static final int Avg_Speed_short = 2131951657;

  /**
   * BMI at 2131951658 is an int key like every other field here. No calculation or category
   * boundary is held in this class.
   */
  public static final int BMI = 2131951658;

  /**
   * BPM (2131951659) and the lowercase bpm (2131952561) differ only in case and are 902 apart.
   * Tts_beats_per_minute (2131953096) is a third separate ID.
   */
  public static final int BPM = 2131951659;

  public static final int Back = 2131951660;

  public static final int Backup = 2131951661;

  public static final int Backup_and_restore_not_available = 2131951662;

  public static final int Backup_recommended = 2131951663;

  public static final int Backup_running = 2131951664;

  public static final int Badge = 2131951665;

  public static final int Badges = 2131951666;

  public static final int Badges_list_empty_message = 2131951667;

  /**
   * Base is 2131951668, the lowercase base is 2131952539, and base_nl follows base at 2131952540.
   * Base and base are not neighbours.
   */
  public static final int Base = 2131951668;

  public static final int Basic_Workout = 2131951669;

  public static final int BatteryManagerSetupHint = 2131951670;

  /**
   * Beep (2131951671), Beep_1 (2131951672), Beep_2 (2131951673) and Beep_volume (2131951674) run
   * in a row. Beep_2 = Beep_1 + 1 holds only while no field is declared between them.
   */
  public static final int Beep = 2131951671;

  /**
   * Beep_1 is Beep + 1. Any code that picks Beep_n by adding n to Beep would depend on that
   * adjacency rather than on the names.
   */
  public static final int Beep_1 = 2131951672;

  public static final int Beep_2 = 2131951673;

  public static final int Beep_volume = 2131951674;

  public static final int Beta_test_plan = 2131951675;

  public static final int Billing_Description_Runalyze = 2131951676;

  public static final int Billing_Dwecription_HealthConnect = 2131951677;

  public static final int Billing_For_more_information_see_help = 2131951678;

  /**
   * The three Billing_For_more_information_see_help fields take 2131951678, 2131951679 and
   * 2131951680. The shorter For_more_information_see_help has its own ID, 2131951841, so none of
   * them aliases another.
   */
  public static final int Billing_For_more_information_see_help_huawei_v2 = 2131951679;

  public static final int Billing_For_more_information_see_help_v2 = 2131951680;

  /**
   * The thirteen BindableViewAdaptert_ fields fill 2131951681 through 2131951693 in name order:
   * two UnitTextView entries, then the ValueTextView ones sorted by suffix.
   */
  public static final int BindableViewAdaptert_UnitTextView_Heartrate = 2131951681;

  public static final int BindableViewAdaptert_UnitTextView_Satellites = 2131951682;

  public static final int BindableViewAdaptert_ValueTextView_Duration = 2131951683;

  public static final int BindableViewAdaptert_ValueTextView_Duration_short = 2131951684;

  /**
   * The GPSSource trio is LOCATION 2131951685, NMEA 2131951686 and UNDEFINED 2131951687. That is
   * name order, so an enum ordinal added to the LOCATION value gives the right field only if the
   * enum declares the same three in the same order.
   */
  public static final int BindableViewAdaptert_ValueTextView_GPSSource_LOCATION = 2131951685;

  public static final int BindableViewAdaptert_ValueTextView_GPSSource_NMEA = 2131951686;

  public static final int BindableViewAdaptert_ValueTextView_GPSSource_UNDEFINED = 2131951687;

  /**
   * The GPSState four are GPSBADFIX 2131951688, GPSFIX 2131951689, GPSOFF 2131951690 and GPSON
   * 2131951691. They are sorted by spelling, not by any on/off/fix progression, so a state index
   * must be mapped field by field.
   */
  public static final int BindableViewAdaptert_ValueTextView_GPSState_GPSBADFIX = 2131951688;

  public static final int BindableViewAdaptert_ValueTextView_GPSState_GPSFIX = 2131951689;

  public static final int BindableViewAdaptert_ValueTextView_GPSState_GPSOFF = 2131951690;

  public static final int BindableViewAdaptert_ValueTextView_GPSState_GPSON = 2131951691;

  public static final int BindableViewAdaptert_ValueTextView_Heartrate = 2131951692;

  public static final int BindableViewAdaptert_ValueTextView_Satellites = 2131951693;

  /**
   * Bluetooth_not_available (2131951694) and Bluetooth_not_enabled (2131951695) are adjacent
   * distinct keys. A caller that shows either must choose by its own condition, since nothing here
   * links the two.
   */
  public static final int Bluetooth_not_available = 2131951694;

  public static final int Bluetooth_not_enabled = 2131951695;

  public static final int Body = 2131951696;

  public static final int Body_Measurement = 2131951697;

  /**
   * Its value 2131951698 is one above Body_Measurement and one below CSV_Export. It follows only
   * from where the field is declared, not from how it is spelled.
   */
  public static final int Zalretec_external_data_hint = 2131951698;

  /**
   * CSV_Export, CSV_Export_Error, CSV_Export_Finished and CSV_Export_in_progress take 2131951699
   * to 2131951702. The GPX_Export quartet repeats those suffixes at 2131951849 to 2131951852,
   * exactly 150 higher. For example, CSV_Export_Error + 150 = 2131951850 = GPX_Export_Error. That
   * offset holds only for these four pairs.
   */
  public static final int CSV_Export = 2131951699;

  public static final int CSV_Export_Error = 2131951700;

  public static final int CSV_Export_Finished = 2131951701;

  public static final int CSV_Export_in_progress = 2131951702;

  /**
   * CSV_Import, CSV_Import_Finished and CSV_Import_in_progress are 2131951703 to 2131951705.
   * GPX_Import has only GPX_Import and GPX_Import_Finished (2131951855, 2131951856), and
   * TCX_Import likewise only two (2131952337, 2131952338), so an in_progress counterpart cannot be
   * computed for the other formats.
   */
  public static final int CSV_Import = 2131951703;

  public static final int CSV_Import_Finished = 2131951704;

  public static final int CSV_Import_in_progress = 2131951705;

  public static final int CSV_file_error = 2131951706;

  /**
   * CSV_file_format_error_in_line (2131951707) and CSV_no_timestamp_error_in_line (2131951710) are
   * separate keys three apart. CSV_file_import_error and CSV_file_not_found sit between them.
   */
  public static final int CSV_file_format_error_in_line = 2131951707;

  public static final int CSV_file_import_error = 2131951708;

  public static final int CSV_file_not_found = 2131951709;

  public static final int CSV_no_timestamp_error_in_line = 2131951710;

  /**
   * CSV_nothing_to_export is 2131951711, GPX_nothing_to_export is 2131951859 and
   * TCX_nothing_to_export is 2131952339. The gaps (148 and 480) differ from the 150 and 484
   * between the Export quartets, so one offset does not serve every suffix.
   */
  public static final int CSV_nothing_to_export = 2131951711;

  public static final int Cadence_and_Speed_Sensor = 2131951712;

  public static final int Calculated_body_fat_percentage = 2131951713;

  public static final int CalendarWeek_short = 2131951714;

  /**
   * Calorie (2131951715), Joule (2131951985), kcal (2131952688) and kJ (2131952687) are four
   * unrelated IDs. Note that kJ comes one below kcal because of name order.
   */
  public static final int Calorie = 2131951715;

  public static final int Camera = 2131951716;

  public static final int Can_not_share_broken_image = 2131951717;

  public static final int Can_not_share_empty_photo_or_map = 2131951718;

  public static final int Can_not_share_uncomplete_map = 2131951719;

  public static final int Can_not_show_broken_image = 2131951720;

  /**
   * Cancel (2131951721) and Canceled (2131951722) are adjacent. Dialog_cancel (2131952619),
   * mtrl_picker_cancel (2131952762) and mtrl_timepicker_cancel (2131952802) are further
   * cancel-named keys. Each is its own ID, and none stands in for another.
   */
  public static final int Cancel = 2131951721;

  public static final int Canceled = 2131951722;

  /**
   * Celsius (2131951723) and Fahrenheit (2131951822) are 99 apart. The wf_unit_degree_celsius and
   * wf_unit_degree_fahrenheit pair, by contrast, are adjacent at 2131953245 and 2131953246.
   */
  public static final int Celsius = 2131951723;

  public static final int Change_Permissions = 2131951724;

  public static final int Claves = 2131951725;

  public static final int Clean_up = 2131951726;

  public static final int Click_for_selection_long_press_for_edit = 2131951727;

  public static final int Click_to_select_training_or_workout_goal = 2131951728;

  public static final int Climb = 2131951729;

  public static final int Cloudy = 2131951730;

  public static final int Code = 2131951731;

  public static final int Configure = 2131951732;

  public static final int Configure_the_metronome = 2131951733;

  public static final int Configure_the_voice_output = 2131951734;

  public static final int Congratulation = 2131951735;

  public static final int Congratulations_you_reached_your_goal = 2131951736;

  public static final int Connect = 2131951737;

  public static final int Continue = 2131951738;

  /**
   * Cool_Down is 2131951739 and Warmup is 2131952443. The spoken keys tts_start_cooldown
   * (2131953185) and tts_start_warmup (2131953187) have tts_start_interval between them, so the
   * two families do not line up by any fixed offset.
   */
  public static final int Cool_Down = 2131951739;

  public static final int Copyright_Openstreetmap = 2131951740;

  public static final int Could_not_connect_error = 2131951741;

  public static final int Countdown_to_Start = 2131951742;

  public static final int Crop = 2131951743;

  public static final int Cyclic_Data_Sync = 2131951744;

  public static final int Dark_theme = 2131951745;

  public static final int Dashboard = 2131951746;

  public static final int Data = 2131951747;

  public static final int Data_Backup_Restore_and_Migration = 2131951748;

  public static final int Data_Sync = 2131951749;

  public static final int Data_Sync_successful = 2131951750;

  public static final int Date = 2131951751;

  public static final int Deactivated = 2131951752;

  public static final int Delete = 2131951753;

  public static final int Delete_Badge = 2131951754;

  public static final int Delete_all_Measures = 2131951755;

  public static final int Delete_all_body_measure_data = 2131951756;

  public static final int Delete_piece_of_equipment = 2131951757;

  public static final int Delete_sync_warning = 2131951758;

  public static final int Descent = 2131951759;

  public static final int Details = 2131951760;

  /**
   * Developer_Mode, _Activated, _off and _on hold 2131951761 to 2131951764, and Developer_error
   * follows at 2131951765. Off is one below on here, as in the other off/on pairs.
   */
  public static final int Developer_Mode = 2131951761;

  public static final int Developer_Mode_Activated = 2131951762;

  public static final int Developer_Mode_off = 2131951763;

  public static final int Developer_Mode_on = 2131951764;

  public static final int Developer_error = 2131951765;

  public static final int Diagram_Preferences = 2131951766;

  /**
   * The four Dialog_Warning_GPS_ fields are NoSignal 2131951767, NoSignal_NoInternet 2131951768,
   * Off 2131951769 and PoorSignal 2131951770. They are ordered by name, not by signal quality.
   */
  public static final int Dialog_Warning_GPS_NoSignal = 2131951767;

  public static final int Dialog_Warning_GPS_NoSignal_NoInternet = 2131951768;

  public static final int Dialog_Warning_GPS_Off = 2131951769;

  public static final int Dialog_Warning_GPS_PoorSignal = 2131951770;

  public static final int Digital_Elevation_Model_data = 2131951771;

  public static final int Disabled = 2131951772;

  public static final int Disclaimer = 2131951773;

  public static final int Disconnect = 2131951774;

  public static final int Display_always_on = 2131951775;

  public static final int Display_always_on_expired = 2131951776;

  public static final int Display_as = 2131951777;

  /**
   * Distance is 2131951778, while Distance_Goal, Duration_Goal, Elevation_Goal and Energy_Goal are
   * 2131951780, 2131951788, 2131951796 and 2131951800. The goal kinds are spread out by the fields
   * sorted between them, so no base-plus-index lookup covers them.
   */
  public static final int Distance = 2131951778;

  public static final int Distance_Duration_Axis = 2131951779;

  public static final int Distance_Goal = 2131951780;

  public static final int Do_you_like_Mivatec = 2131951781;

  /**
   * Dont_remimd_me_never_again (2131951782) and Dont_remind_me_again (2131951783) are two distinct
   * names, to be used exactly as spelled. A caller that means one and types the other still
   * compiles.
   */
  public static final int Dont_remimd_me_never_again = 2131951782;

  public static final int Dont_remind_me_again = 2131951783;

  public static final int Drive_contents_too_large = 2131951784;

  public static final int Drive_external_storage_required = 2131951785;

  public static final int Drive_resource_not_available = 2131951786;

  /**
   * Duration (2131951787), Duration_Goal (2131951788), Duration_Pause (2131951789) and
   * Duration_Recording (2131951790) share a prefix and are consecutive only through name sorting.
   */
  public static final int Duration = 2131951787;

  public static final int Duration_Goal = 2131951788;

  public static final int Duration_Pause = 2131951789;

  public static final int Duration_Recording = 2131951790;

  public static final int E_Mail = 2131951791;

  public static final int Edit = 2131951792;

  public static final int Edit_Goal = 2131951793;

  public static final int Edit_Workout = 2131951794;

  public static final int Elevation = 2131951795;

  public static final int Elevation_Goal = 2131951796;

  public static final int Elevation_threshold = 2131951797;

  public static final int Energy = 2131951798;

  public static final int EnergyManagementWarningDialogue = 2131951799;

  public static final int Energy_Goal = 2131951800;

  public static final int Enter_a_name_for_this_goal = 2131951801;

  public static final int Equipment = 2131951802;

  public static final int Equipment_Brand = 2131951803;

  public static final int Equipment_Details = 2131951804;

  public static final int Equipment_Editor = 2131951805;

  public static final int Equipment_Model = 2131951806;

  public static final int Equipment_Name = 2131951807;

  public static final int Equipment_Tracker = 2131951808;

  public static final int Equipment_Tracker_Description = 2131951809;

  public static final int Equipment_Type = 2131951810;

  public static final int Equipment_name_already_existing = 2131951811;

  public static final int Equipment_notification = 2131951812;

  public static final int Equipment_notification_description = 2131951813;

  /**
   * Error at 2131951814 is just one key among several error-named ones. Its value has no meaning
   * as a status code.
   */
  public static final int Error = 2131951814;

  public static final int Error_could_not_find_ressources = 2131951815;

  public static final int Excellent = 2131951816;

  public static final int Existing = 2131951817;

  public static final int Exit = 2131951818;

  public static final int Expired_on = 2131951819;

  /**
   * The weight-category keys scatter widely: Extreme_Underweight 2131951820, Morbidly_Obese
   * 2131952029, Normal_weight 2131952067, Obese 2131952081, Overwight 2131952096 and Underweight
   * 2131952402. Sorting them by ID gives name order, not body-mass order, so a category index
   * needs an explicit table.
   */
  public static final int Extreme_Underweight = 2131951820;

  public static final int Facebook = 2131951821;

  public static final int Fahrenheit = 2131951822;

  public static final int Failed = 2131951823;

  public static final int Fantastic = 2131951824;

  /**
   * Fast (2131951825), the lowercase fast (2131952643) and Speed_Fast (2131952259) are three
   * separate IDs. Picking one by case or prefix selects a different resource each time.
   */
  public static final int Fast = 2131951825;

  public static final int Feedback = 2131951826;

  public static final int Feedback_Contact = 2131951827;

  public static final int Feedback_explanition_text = 2131951828;

  public static final int Feedback_explanition_text_v3 = 2131951829;

  public static final int Female = 2131951830;

  public static final int File_Paths = 2131951831;

  public static final int File_Viewer = 2131951832;

  public static final int File_access_change_dialog = 2131951833;

  public static final int Fileselector_Activity_ToastNoFileSelected = 2131951834;

  /**
   * Filter_Off (2131951835) is one below Filter_On (2131951836). The off-then-on layout recurs in
   * Audio_off/Audio_on, Off/On, TTS_audio_off/on, TTS_voice_output_off/on,
   * Switch_off/Switch_on_Voice_Output, v7_preference_off/on and abc_capital_off/on. In each of
   * those pairs on = off + 1.
   */
  public static final int Filter_Off = 2131951835;

  public static final int Filter_On = 2131951836;

  public static final int Finalizing = 2131951837;

  public static final int Fitness = 2131951838;

  public static final int Five_stars_for_Mivatec = 2131951839;

  public static final int For_indoor_sports_only_duration_goals_can_be_selected = 2131951840;

  public static final int For_more_information_see_help = 2131951841;

  /**
   * The weekday keys are Friday 2131951842, Monday 2131952026, Saturday 2131952178, Sunday
   * 2131952313, Thursday 2131952365, Tuesday 2131952391 and Wednesday 2131952458. Their IDs rise
   * in alphabetical order, so mapping a day-of-week number to a field cannot be done by adding an
   * offset to any one of them.
   */
  public static final int Friday = 2131951842;

  /**
   * Full_Marathon (2131951843) and Half_Marathon (2131951915) are 72 apart. Nothing here ties
   * either to a distance value.
   */
  public static final int Full_Marathon = 2131951843;

  public static final int GPSDialogue_internet_warning = 2131951844;

  public static final int GPSDialogue_receive = 2131951845;

  public static final int GPSDialogue_unknown = 2131951846;

  public static final int GPS_Settings = 2131951847;

  public static final int GPS_off = 2131951848;

  public static final int GPX_Export = 2131951849;

  public static final int GPX_Export_Error = 2131951850;

  public static final int GPX_Export_Finished = 2131951851;

  public static final int GPX_Export_in_progress = 2131951852;

  public static final int GPX_File_does_not_exist = 2131951853;

  public static final int GPX_Format_Error = 2131951854;

  public static final int GPX_Import = 2131951855;

  public static final int GPX_Import_Finished = 2131951856;

  /**
   * GPX_TCX_Elevation_threshold (2131951857) and Elevation_threshold (2131951797) are separate
   * keys, as are the settings fields for the elevation threshold further down.
   */
  public static final int GPX_TCX_Elevation_threshold = 2131951857;

  public static final int GPX_TCX_Export = 2131951858;

  public static final int GPX_nothing_to_export = 2131951859;

  public static final int Gender = 2131951860;

  public static final int General_Preferences = 2131951861;

  public static final int Get_it_on_Google_Play = 2131951862;

  public static final int Goal = 2131951863;

  public static final int Goal_Details = 2131951864;

  /**
   * The Goal_Duration_ keys run 10_min 2131951865, 1_h 2131951866, 1_h_30_min 2131951867, 20_min
   * 2131951868, 2_h 2131951869, 30_min 2131951870 and 40_min 2131951871. These are in name order,
   * so 20_min has a larger ID than 1_h. A list sorted by these ints would not be sorted by
   * duration.
   */
  public static final int Goal_Duration_10_min = 2131951865;

  public static final int Goal_Duration_1_h = 2131951866;

  public static final int Goal_Duration_1_h_30_min = 2131951867;

  public static final int Goal_Duration_20_min = 2131951868;

  public static final int Goal_Duration_2_h = 2131951869;

  public static final int Goal_Duration_30_min = 2131951870;

  public static final int Goal_Duration_40_min = 2131951871;

  public static final int Goal_Editor = 2131951872;

  /**
   * The Goal_Energy_ keys follow name order: 1000 at 2131951873, then 1200, 1400, 1800 and 2000 up
   * to 2131951877, then 200 at 2131951878, 400 at 2131951879 and 800 at 2131951880. So
   * Goal_Energy_200_kcal has a larger ID than Goal_Energy_2000_kcal, and the ID cannot stand in
   * for the amount.
   */
  public static final int Goal_Energy_1000_kcal = 2131951873;

  public static final int Goal_Energy_1200_kcal = 2131951874;

  public static final int Goal_Energy_1400_kcal = 2131951875;

  public static final int Goal_Energy_1800_kcal = 2131951876;

  public static final int Goal_Energy_2000_kcal = 2131951877;

  public static final int Goal_Energy_200_kcal = 2131951878;

  public static final int Goal_Energy_400_kcal = 2131951879;

  public static final int Goal_Energy_800_kcal = 2131951880;

  public static final int Goal_Intervals = 2131951881;

  public static final int Goal_Name = 2131951882;

  /**
   * Goal_has_no_interval (2131951883) and Goal_name_must_not_be_empty (2131951884) are message
   * keys only. The checks they report are not in this class.
   */
  public static final int Goal_has_no_interval = 2131951883;

  public static final int Goal_name_must_not_be_empty = 2131951884;

  public static final int Goal_not_reached = 2131951885;

  public static final int Goal_reached_notification = 2131951886;

  public static final int Goal_reached_notification_description = 2131951887;

  public static final int Goals = 2131951888;

  /**
   * Goals_and_trainings_cant_be_changed_while_recording_a_workout (2131951889) and
   * Goals_cant_be_changed_while_recording_a_workout (2131951890) are neighbours with overlapping
   * names. Each must be referenced by its full exact name.
   */
  public static final int Goals_and_trainings_cant_be_changed_while_recording_a_workout = 2131951889;

  public static final int Goals_cant_be_changed_while_recording_a_workout = 2131951890;

  public static final int Good_GPS = 2131951891;

  public static final int GoogleDrive_login_long_description = 2131951892;

  public static final int GoogleFit_login_long_description = 2131951893;

  public static final int GoogleFit_login_short_description = 2131951894;

  public static final int Google_App_Drive = 2131951895;

  public static final int Google_Drive_Storage_Full = 2131951896;

  public static final int Google_Drive_Sync_needs_reconnect = 2131951897;

  public static final int Google_Drive_needs_reconnect = 2131951898;

  public static final int Google_Drive_sync_error = 2131951899;

  public static final int Google_Drive_sync_successful = 2131951900;

  public static final int Google_Fit = 2131951901;

  public static final int Google_Play = 2131951902;

  public static final int GpsDialogue_location = 2131951903;

  public static final int GpsDialogue_location_internet = 2131951904;

  public static final int GpsDialogue_mode = 2131951905;

  public static final int GpsDialogue_mode_internet = 2131951906;

  public static final int GpsDialogue_receive_internet = 2131951907;

  public static final int Grant_camera_permission = 2131951908;

  public static final int Grant_file_permission = 2131951909;

  public static final int Grant_permission = 2131951910;

  public static final int Grant_permissions = 2131951911;

  public static final int Great = 2131951912;

  /**
   * HRS_connection_failed (2131951913) and HR_Sensor_off (2131951914) sort ahead of Half_Marathon
   * because uppercase letters come before lowercase in the ordering these names follow, which is
   * why the two HR-prefixed fields are not next to Heart_Rate_Sensor (2131951926).
   */
  public static final int HRS_connection_failed = 2131951913;

  public static final int HR_Sensor_off = 2131951914;

  public static final int Half_Marathon = 2131951915;

  /**
   * The four Healt_Connect_ fields take 2131951916 to 2131951919, and the next field,
   * Health_Connect, takes 2131951920. The two spellings are different identifiers, and a reference
   * must use whichever one it means.
   */
  public static final int Healt_Connect_Permissions = 2131951916;

  public static final int Healt_Connect_Sync = 2131951917;

  public static final int Healt_Connect_not_available = 2131951918;

  public static final int Healt_Connect_not_installed = 2131951919;

  public static final int Health_Connect = 2131951920;

  public static final int Health_Connect_Permissions_Dialog = 2131951921;

  public static final int Health_Connect_description_1 = 2131951922;

  public static final int Health_Connect_description_2 = 2131951923;

  public static final int Health_Connect_description_title = 2131951924;

  public static final int Heart_Rate_Editor = 2131951925;

  public static final int Heart_Rate_Sensor = 2131951926;

  public static final int Heart_Rate_Sensor_required = 2131951927;

  public static final int Heart_Rate_Settings = 2131951928;

  public static final int Heart_rate_settings_summary = 2131951929;

  /**
   * Heartrate is 2131951930 and its suffixed variants follow: Premium 31, absolute 32, hard 33,
   * light 34, maximum 35, moderate 36, verylight 37 (all 21319519xx). In intensity order,
   * verylight, light, moderate, hard, maximum, the IDs are 37, 34, 36, 33, 35, which is not
   * monotonic. A zone index therefore needs its own mapping.
   */
  public static final int Heartrate = 2131951930;

  public static final int Heartrate_Premium = 2131951931;

  public static final int Heartrate_absolute = 2131951932;

  public static final int Heartrate_hard = 2131951933;

  public static final int Heartrate_light = 2131951934;

  public static final int Heartrate_maximum = 2131951935;

  public static final int Heartrate_moderate = 2131951936;

  public static final int Heartrate_verylight = 2131951937;

  public static final int Height = 2131951938;

  public static final int Help = 2131951939;

  public static final int High = 2131951940;

  public static final int Hip = 2131951941;

  public static final int Hip_Measurement = 2131951942;

  public static final int History = 2131951943;

  public static final int History_Plans = 2131951944;

  public static final int Hr_Sensor_Battery_low = 2131951945;

  public static final int Hr_Sensor_connected = 2131951946;

  public static final int Huawei_AppGallery_not_found = 2131951947;

  public static final int I_feel_bad = 2131951948;

  public static final int I_feel_fantastic = 2131951949;

  public static final int I_feel_good = 2131951950;

  public static final int I_feel_ill = 2131951951;

  public static final int I_feel_well = 2131951952;

  /**
   * Imperial (2131951953) and Metric (2131952020) are 67 apart. No unit conversion lives here.
   */
  public static final int Imperial = 2131951953;

  public static final int Import = 2131951954;

  public static final int Import_Export_channel = 2131951955;

  public static final int Import_Fileselector = 2131951956;

  public static final int In_use_since = 2131951957;

  public static final int Inaccurate_GPS = 2131951958;

  public static final int Individual_settings_like_spee_ranges = 2131951959;

  public static final int Indoor = 2131951960;

  public static final int Indoor_and_Outdoor = 2131951961;

  public static final int Information_Per_Interval = 2131951962;

  public static final int Information_Per_Period = 2131951963;

  public static final int Init_folders_error = 2131951964;

  public static final int Initial_Settings = 2131951965;

  public static final int Initialize = 2131951966;

  public static final int Initializing = 2131951967;

  public static final int Input = 2131951968;

  public static final int Insert = 2131951969;

  public static final int Insert_Start_Date = 2131951970;

  public static final int Insert_Training_Title = 2131951971;

  public static final int Insert_Workout_Distance = 2131951972;

  public static final int Insert_Workout_Duration = 2131951973;

  public static final int Install = 2131951974;

  public static final int Internal_error = 2131951975;

  public static final int Interrupted = 2131951976;

  public static final int Interval = 2131951977;

  public static final int Intervall_Beep = 2131951978;

  public static final int Intervall_Details = 2131951979;

  public static final int Intervall_Vibration = 2131951980;

  public static final int Invalid_Subscription = 2131951981;

  public static final int Invalid_Tester_Account = 2131951982;

  public static final int Invalid_account = 2131951983;

  public static final int Invalid_number_format = 2131951984;

  public static final int Joule = 2131951985;

  public static final int Key_confirmed = 2131951986;

  /**
   * Kilograms (2131951987) and Pounds (2131952126) pair with the short unit keys wf_unit_kg
   * (2131953252) and wf_unit_lb (2131953255). Neither pair is adjacent.
   */
  public static final int Kilograms = 2131951987;

  public static final int KombiFragment_ToastMusicplayer = 2131951988;

  /**
   * LapTimeListAdapter_FastestString (2131951989) and LapTimeListAdapter_SlowestString
   * (2131951990) are adjacent, so their relative order holds only while no field is inserted
   * between them.
   */
  public static final int LapTimeListAdapter_FastestString = 2131951989;

  public static final int LapTimeListAdapter_SlowestString = 2131951990;

  public static final int Last = 2131951991;

  /**
   * Last_12_months (2131951992), Last_12_weeks (2131951993) and Last_12_years (2131951994) put
   * months before weeks by spelling. This_Month, This_Week and This_Year (2131952362 to
   * 2131952364) and Month, Week, Year (2131952028, 2131952459, 2131952493) keep the same
   * month-week-year order rather than week-month-year.
   */
  public static final int Last_12_months = 2131951992;

  public static final int Last_12_weeks = 2131951993;

  public static final int Last_12_years = 2131951994;

  public static final int Layers = 2131951995;

  public static final int Leave_a_review_on_Google_Play = 2131951996;

  public static final int Load_DEM_data = 2131951997;

  public static final int Load_Route = 2131951998;

  public static final int Loading_Data = 2131951999;

  public static final int Loading_Workout = 2131952000;

  public static final int Login = 2131952001;

  public static final int Login_to_use_additional_features = 2131952002;

  public static final int Logout = 2131952003;

  public static final int LongClickforDeletion = 2131952004;

  public static final int Low = 2131952005;

  public static final int Main_goal_reached = 2131952006;

  public static final int Male = 2131952007;

  public static final int Manual_Workout_Input = 2131952008;

  public static final int Map = 2131952009;

  /**
   * Max (2131952010), Mean (2131952014) and Min (2131952022) are separate from the lowercase min
   * (2131952739). Min and min differ only by case and are 717 apart.
   */
  public static final int Max = 2131952010;

  public static final int Max_Heart_Rate_short = 2131952011;

  public static final int Maximum_number_of_goals_added = 2131952012;

  public static final int Maximum_of_100_intervals_reached = 2131952013;

  public static final int Mean = 2131952014;

  public static final int Measurement_to_calculate_the_body_fat_percentage = 2131952015;

  public static final int Measures = 2131952016;

  public static final int Medium = 2131952017;

  public static final int Medium_filter = 2131952018;

  public static final int Messages = 2131952019;

  public static final int Metric = 2131952020;

  public static final int Metronome = 2131952021;

  public static final int Min = 2131952022;

  public static final int Min_Heart_Rate_short = 2131952023;

  public static final int Minimum_band_upper_lower_bound = 2131952024;

  public static final int Moderate_GPS = 2131952025;

  public static final int Monday = 2131952026;

  public static final int Monitor = 2131952027;

  /**
   * Month at 2131952028 is unrelated to monthly_goal (2131952741), four_Months (2131952660) and
   * twelfe_Months (2131953208). A shared word in the name implies no numeric link.
   */
  public static final int Month = 2131952028;

  public static final int Morbidly_Obese = 2131952029;

  public static final int Most_recent = 2131952030;

  public static final int Multi_select_import_premium_hint = 2131952031;

  public static final int Multible_files_zip = 2131952032;

  public static final int Music_Player = 2131952033;

  public static final int Name_must_not_be_empty = 2131952034;

  public static final int Necessary_Input = 2131952035;

  public static final int Neck = 2131952036;

  public static final int Neck_Measurement = 2131952037;

  public static final int Network_error = 2131952038;

  public static final int New_Equipment = 2131952039;

  /**
   * No_Devices at 2131952040 begins a run of No_-prefixed keys that ends with No_workouts_found at
   * 2131952062. Its members are sorted by spelling, with uppercase suffixes before lowercase ones.
   */
  public static final int No_Devices = 2131952040;

  public static final int No_GPS_Warning = 2131952041;

  public static final int No_GPS_position_received = 2131952042;

  public static final int No_GPS_position_received_Missing_Internet_Connection = 2131952043;

  public static final int No_Internet_Access = 2131952044;

  public static final int No_Permission = 2131952045;

  public static final int No_Training = 2131952046;

  public static final int No_Waypoints = 2131952047;

  public static final int No_data = 2131952048;

  /**
   * The chart-series pairs are No_elevation_distance_series/time_series at 2131952049/50,
   * No_heart_rate_ at 52/53 and No_speed_ at 56/57 (all 21319520xx). Within each pair, time =
   * distance + 1. Across pairs the steps are 3 and 4, because No_filter,
   * No_search_or_filter_results and No_sensor_selected are sorted in between.
   */
  public static final int No_elevation_distance_series = 2131952049;

  public static final int No_elevation_time_series = 2131952050;

  public static final int No_filter = 2131952051;

  public static final int No_heart_rate_distance_series = 2131952052;

  public static final int No_heart_rate_time_series = 2131952053;

  public static final int No_search_or_filter_results = 2131952054;

  public static final int No_sensor_selected = 2131952055;

  public static final int No_speed_distance_series = 2131952056;

  public static final int No_speed_time_series = 2131952057;

  public static final int No_sport_selected = 2131952058;

  public static final int No_test_possible = 2131952059;

  public static final int No_text_to_speech_app_installed = 2131952060;

  public static final int No_thanks = 2131952061;

  public static final int No_workouts_found = 2131952062;

  public static final int Nokia_login_long_description = 2131952063;

  public static final int Nokia_login_short_description = 2131952064;

  public static final int None = 2131952065;

  public static final int Normal = 2131952066;

  public static final int Normal_weight = 2131952067;

  public static final int Not_a_valid_GPX_File = 2131952068;

  public static final int Not_available = 2131952069;

  public static final int Not_recommended = 2131952070;

  public static final int Not_subscribed = 2131952071;

  public static final int Note = 2131952072;

  public static final int Notfications = 2131952073;

  public static final int Notification_description = 2131952074;

  public static final int Notification_training_plans = 2131952075;

  public static final int Notify_Distance = 2131952076;

  public static final int Number = 2131952077;

  public static final int NumberGPSPoints = 2131952078;

  public static final int Number_selected_days_not_correct = 2131952079;

  /**
   * OK is 2131952080, an ordinary key with no relation to any result code. It just sorts between
   * Number_selected_days_not_correct and Obese.
   */
  public static final int OK = 2131952080;

  public static final int Obese = 2131952081;

  /**
   * Off is 2131952082 and On is 2131952083, one of several off/on pairs laid out so that on equals
   * off plus one.
   */
  public static final int Off = 2131952082;

  public static final int On = 2131952083;

  /**
   * The seven Only_Outdoor fields fill 2131952084 to 2131952090: the bare name, then Average_Pace,
   * Average_Speed, Interval_Pace, Interval_Speed, Pace and Speed in that order.
   */
  public static final int Only_Outdoor = 2131952084;

  public static final int Only_Outdoor_Average_Pace = 2131952085;

  public static final int Only_Outdoor_Average_Speed = 2131952086;

  public static final int Only_Outdoor_Interval_Pace = 2131952087;

  public static final int Only_Outdoor_Interval_Speed = 2131952088;

  public static final int Only_Outdoor_Pace = 2131952089;

  public static final int Only_Outdoor_Speed = 2131952090;

  public static final int OpenStreetMaps = 2131952091;

  public static final int Open_share_dialog_after_workout_finish = 2131952092;

  public static final int Open_share_dialog_after_workout_finish_extended = 2131952093;

  public static final int Optional_Input = 2131952094;

  public static final int Outdoor = 2131952095;

  public static final int Overwight = 2131952096;

  /**
   * Pace (2131952097) and Pace_max_short (2131952098) are adjacent. Speed_max_short is at
   * 2131952263, so pace and speed variants are not interchangeable by offset.
   */
  public static final int Pace = 2131952097;

  public static final int Pace_max_short = 2131952098;

  public static final int Paid_until = 2131952099;

  public static final int Pause = 2131952100;

  public static final int Per_Month = 2131952101;

  public static final int Period = 2131952102;

  public static final int Permissions = 2131952103;

  public static final int Permissions_Explanation = 2131952104;

  public static final int Permissions_file_explanation = 2131952105;

  public static final int Permissions_file_finally = 2131952106;

  public static final int Permissions_finally = 2131952107;

  public static final int Permissions_location_explanation = 2131952108;

  public static final int Permissions_location_finally = 2131952109;

  public static final int Permissions_nearby_devices_bluetooth_finally = 2131952110;

  public static final int Permissions_share_camera = 2131952111;

  public static final int Permissions_share_explanation = 2131952112;

  public static final int Permissions_share_finally = 2131952113;

  public static final int Plan = 2131952114;

  /**
   * Plan_2_weeks_2_runs_per_week (2131952115) and Plan_9_weeks_3_runs_per_week (2131952116) are
   * adjacent only by spelling. The digits in the names are not read by any code here.
   */
  public static final int Plan_2_weeks_2_runs_per_week = 2131952115;

  public static final int Plan_9_weeks_3_runs_per_week = 2131952116;

  public static final int Plan_Configurator = 2131952117;

  public static final int Plan_completed = 2131952118;

  public static final int Plan_description = 2131952119;

  public static final int Plans = 2131952120;

  public static final int Play = 2131952121;

  public static final int Please_complete_all_required_settings = 2131952122;

  public static final int Please_try_again_later = 2131952123;

  public static final int Please_wait = 2131952124;

  public static final int Poor_GPS = 2131952125;

  public static final int Pounds = 2131952126;

  public static final int Premium_Feature = 2131952127;

  public static final int Premium_Features = 2131952128;

  public static final int Preselection_sport = 2131952129;

  public static final int Privacy_Policy = 2131952130;

  public static final int Profile = 2131952131;

  public static final int Provider = 2131952132;

  public static final int Pull_down_for_more_information = 2131952133;

  public static final int Rainy = 2131952134;

  public static final int Raw_Data_Recorder = 2131952135;

  public static final int Raw_Data_Upload = 2131952136;

  public static final int Reached = 2131952137;

  public static final int Reactivate = 2131952138;

  /**
   * Read (2131952139) through Read_workout (2131952146) are eight fields. The Write counterparts
   * sit exactly 345 higher: Write = 2131952484, Write_Badge = Read_Badge + 345 = 2131952485, and
   * so on up to Write_workout = 2131952491. The field after Read_workout has no Write partner, so
   * the offset applies to these eight only.
   */
  public static final int Read = 2131952139;

  public static final int Read_Badge = 2131952140;

  public static final int Read_Equipment = 2131952141;

  public static final int Read_Equipment_Workout = 2131952142;

  public static final int Read_Plans = 2131952143;

  public static final int Read_body_measure = 2131952144;

  public static final int Read_goal_and_training = 2131952145;

  public static final int Read_workout = 2131952146;

  public static final int Reading_data_from_withings = 2131952147;

  public static final int Ready_to_start_training = 2131952148;

  public static final int Ready_to_start_workout = 2131952149;

  public static final int Really_delete = 2131952150;

  public static final int Really_delete_workout = 2131952151;

  public static final int Recording_a_Workout = 2131952152;

  public static final int Recording_ends_with_training_goal = 2131952153;

  public static final int Register_its_free = 2131952154;

  public static final int RegisteredTradeMark = 2131952155;

  public static final int Remaining = 2131952156;

  public static final int Remove = 2131952157;

  public static final int Repeate_selected_intervals = 2131952158;

  public static final int Reports = 2131952159;

  public static final int Reports_Activity_progressdialog_message_importing_gpx_file = 2131952160;

  public static final int Reset = 2131952161;

  public static final int Resolution_required = 2131952162;

  public static final int Restore = 2131952163;

  public static final int Restore_running = 2131952164;

  public static final int Restored_records = 2131952165;

  public static final int Resume = 2131952166;

  public static final int Retire = 2131952167;

  public static final int Retired = 2131952168;

  public static final int Rhythm = 2131952169;

  public static final int Route = 2131952170;

  public static final int Routes = 2131952171;

  public static final int Runalyze = 2131952172;

  public static final int Runalyze_login_long_description = 2131952173;

  public static final int Runalyze_login_needed = 2131952174;

  public static final int Runalyze_login_short_description = 2131952175;

  /**
   * Satellite (2131952176) and Satellites (2131952177) are adjacent but distinct. A
   * singular/plural choice must pick the field explicitly.
   */
  public static final int Satellite = 2131952176;

  public static final int Satellites = 2131952177;

  public static final int Saturday = 2131952178;

  public static final int Save = 2131952179;

  public static final int Saving_Error = 2131952180;

  public static final int Scanning = 2131952181;

  public static final int Search = 2131952182;

  public static final int Searching_GPS = 2131952183;

  public static final int Searching_Hr_Sensor = 2131952184;

  public static final int Select = 2131952185;

  public static final int Select_Restore_File = 2131952186;

  public static final int Select_Sport = 2131952187;

  public static final int Select_all = 2131952188;

  public static final int Select_no_training_or_goal_for_your_workout = 2131952189;

  public static final int Select_source = 2131952190;

  public static final int Select_todays_training_from_plan = 2131952191;

  public static final int Select_x_as_your_training_days = 2131952192;

  public static final int Service_disabled = 2131952193;

  public static final int Service_not_available = 2131952194;

  public static final int Service_version_update_required = 2131952195;

  public static final int Set_Energy = 2131952196;

  public static final int Set_Heart_Rate = 2131952197;

  public static final int Set_Note = 2131952198;

  public static final int Set_Temperature = 2131952199;

  public static final int Set_Title = 2131952200;

  public static final int Settings = 2131952201;

  public static final int Settings_Social_Networks = 2131952202;

  public static final int Settings_others = 2131952203;

  public static final int Settings_recording_ends_with_training_goal = 2131952204;

  /**
   * The Setup_ block spans 26 fields, from 2131952205 here to 2131952230 at
   * Setup_permission_Location_to_30. The numbers inside names such as to_28 or from_31 are part of
   * the identifiers only. Nothing in this class compares them with anything.
   */
  public static final int Setup_Alarms_reminders_description = 2131952205;

  public static final int Setup_Bluetooth_permission_to_30 = 2131952206;

  public static final int Setup_Click_Configure = 2131952207;

  public static final int Setup_Click_Grant_Permission = 2131952208;

  public static final int Setup_Configure_alarms_reminders_description = 2131952209;

  /**
   * Setup_Configure_location_permission_description_from_29_to_30, _from_31 and _to_28 are
   * 2131952210, 2131952211 and 2131952212. Name order puts from_29 before to_28, so the IDs do not
   * follow the numbers in the names.
   */
  public static final int Setup_Configure_location_permission_description_from_29_to_30 = 2131952210;

  public static final int Setup_Configure_location_permission_description_from_31 = 2131952211;

  public static final int Setup_Configure_location_permission_description_to_28 = 2131952212;

  public static final int Setup_Configure_nearby_devices_permission_description_from_31 = 2131952213;

  public static final int Setup_Data_Synchronization = 2131952214;

  public static final int Setup_Did_not_grant_location_permission_description_from_30 = 2131952215;

  public static final int Setup_Did_not_grant_location_permission_description_to_29 = 2131952216;

  public static final int Setup_Did_not_grant_nearby_devices_permission_description_from_31 = 2131952217;

  public static final int Setup_Enable_Location_description_to_27 = 2131952218;

  public static final int Setup_Enable_Use_Location_from_28_to_30 = 2131952219;

  public static final int Setup_Enable_Use_Location_from_31 = 2131952220;

  public static final int Setup_Grant_location_permission_description_from_31 = 2131952221;

  public static final int Setup_Grant_location_permission_description_to_30 = 2131952222;

  public static final int Setup_Location_permission_from_30 = 2131952223;

  public static final int Setup_Location_permission_to_29 = 2131952224;

  public static final int Setup_Nearby_Devices_permission_from_31 = 2131952225;

  public static final int Setup_Notfications_description = 2131952226;

  public static final int Setup_Notificationplans_dialog = 2131952227;

  public static final int Setup_Notifications_activate = 2131952228;

  public static final int Setup_permission_Location_from_31 = 2131952229;

  public static final int Setup_permission_Location_to_30 = 2131952230;

  public static final int Share = 2131952231;

  /**
   * Share_Your_Workout (2131952232) and Share_your_Workout (2131952236) differ only in the case of
   * one letter, and Share_your_Workouts follows at 2131952237. Three near-identical names map to
   * three IDs.
   */
  public static final int Share_Your_Workout = 2131952232;

  public static final int Share_dialog = 2131952233;

  public static final int Share_on_Facebook = 2131952234;

  public static final int Share_on_Twitter = 2131952235;

  public static final int Share_your_Workout = 2131952236;

  public static final int Share_your_Workouts = 2131952237;

  public static final int Shoe_tracker = 2131952238;

  public static final int Shoe_tracker_expired = 2131952239;

  public static final int Show = 2131952240;

  public static final int Show_BT20_devices = 2131952241;

  public static final int Show_With_Pauses = 2131952242;

  public static final int Show_Without_Pauses = 2131952243;

  public static final int Show_subscriptions = 2131952244;

  public static final int Sign_in_required = 2131952245;

  public static final int Sign_in_with_Google = 2131952246;

  public static final int Sign_out = 2131952247;

  public static final int Single_file = 2131952248;

  /**
   * Slow (2131952249), the lowercase slow (2131953034), Speed_Slow (2131952262) and Too_slow
   * (2131952375) are all separate. Case and prefix each select a different ID.
   */
  public static final int Slow = 2131952249;

  public static final int Smashrun_com = 2131952250;

  public static final int Smashrun_duplicate_run = 2131952251;

  public static final int Smashrun_login_long_description = 2131952252;

  public static final int Smashrun_login_needed = 2131952253;

  public static final int Smashrun_login_short_description = 2131952254;

  public static final int Snowfall = 2131952255;

  public static final int Sound = 2131952256;

  /**
   * Speed is 2131952257, followed by Absolute, Fast, Medium, Pace, Slow, max_short and short up to
   * 2131952264. Because Speed_Pace sorts between Medium and Slow, Speed_Slow = Speed_Medium + 2,
   * not + 1, so a fast/medium/slow index cannot step by one from Speed_Fast.
   */
  public static final int Speed = 2131952257;

  public static final int Speed_Absolute = 2131952258;

  public static final int Speed_Fast = 2131952259;

  public static final int Speed_Medium = 2131952260;

  public static final int Speed_Pace = 2131952261;

  public static final int Speed_Slow = 2131952262;

  public static final int Speed_max_short = 2131952263;

  public static final int Speed_short = 2131952264;

  /**
   * The four SplashScreen_ fields run 2131952265 to 2131952268: FreeVersion, ReadyToStart,
   * SavingRestoredWorkout and StartRestoringWorkout.
   */
  public static final int SplashScreen_FreeVersion = 2131952265;

  public static final int SplashScreen_ReadyToStart = 2131952266;

  public static final int SplashScreen_SavingRestoredWorkout = 2131952267;

  public static final int SplashScreen_StartRestoringWorkout = 2131952268;

  public static final int Sport = 2131952269;

  public static final int Sport2Track = 2131952270;

  public static final int SportCanNotBeChangedWhileRecording = 2131952271;

  public static final int Sport_Editor = 2131952272;

  public static final int Sport_Filter = 2131952273;

  public static final int Sport_Settings = 2131952274;

  public static final int Sport_select_warning = 2131952275;

  /**
   * Its value 2131952276 is one above Sport_select_warning, and the seven fields after it take
   * 2131952277 through 2131952283, ahead of St2PreferenceFragment_ToastException at 2131952284.
   */
  public static final int Mivatec = 2131952276;

  public static final int Mivatec_Sync = 2131952277;

  public static final int Mivatec_The_free_Android_fitness_App = 2131952278;

  public static final int Mivatec_Training = 2131952279;

  public static final int Mivatec_Workout = 2131952280;

  public static final int Mivatec_is_great = 2131952281;

  public static final int Mivatec_login_long_description = 2131952282;

  public static final int Mivatec_login_short_description = 2131952283;

  public static final int St2PreferenceFragment_ToastException = 2131952284;

  public static final int Start = 2131952285;

  public static final int Start_BT40_rescan = 2131952286;

  public static final int Start_Date = 2131952287;

  public static final int Start_Running_0_5K = 2131952288;

  public static final int Start_date_not_selected = 2131952289;

  public static final int Start_local = 2131952290;

  public static final int Start_local_description = 2131952291;

  public static final int Start_todays_training = 2131952292;

  public static final int Start_workout_to_show_chart = 2131952293;

  public static final int Start_your_first_workout_now = 2131952294;

  public static final int Statistics = 2131952295;

  public static final int Status_Goal = 2131952296;

  /**
   * Stop (2131952297), Stop_Plan (98), Stop_Sync (99) and Stop_plan_warning (2131952300) are
   * neighbours. Stop_Plan and Stop_plan_warning differ in the case of the p, which is why
   * Stop_Sync sorts between them.
   */
  public static final int Stop = 2131952297;

  public static final int Stop_Plan = 2131952298;

  public static final int Stop_Sync = 2131952299;

  public static final int Stop_plan_warning = 2131952300;

  public static final int Stop_recodring_end_of_training = 2131952301;

  public static final int Stopped_plans = 2131952302;

  public static final int Stopped_with_intent = 2131952303;

  public static final int Stopping_Sync_ = 2131952304;

  public static final int Strong_filter = 2131952305;

  public static final int Subscribe = 2131952306;

  public static final int Subscribe_Premium_Features = 2131952307;

  public static final int Subscribed = 2131952308;

  public static final int Subscription_canceled = 2131952309;

  public static final int Subscriptions_Google_Play_Store = 2131952310;

  public static final int Success = 2131952311;

  public static final int Success_cache = 2131952312;

  public static final int Sunday = 2131952313;

  public static final int Sunny = 2131952314;

  public static final int Swipe_down_list_to_load_from_Withings = 2131952315;

  public static final int Switch_off_Voice_Output = 2131952316;

  public static final int Switch_on_Voice_Output = 2131952317;

  public static final int Sync_Status = 2131952318;

  public static final int Sync_devices = 2131952319;

  public static final int Sync_devices_with_Google_Drive = 2131952320;

  public static final int Sync_not_connected = 2131952321;

  public static final int Sync_not_successful = 2131952322;

  public static final int Sync_request_rate_limit_exceeded = 2131952323;

  public static final int Sync_to_Google_Fit_failed = 2131952324;

  public static final int Sync_to_Google_Fit_successful = 2131952325;

  public static final int Sync_with_Google_Fit = 2131952326;

  public static final int Sync_with_Health_Connect = 2131952327;

  public static final int Sync_with_Mivatec = 2131952328;

  public static final int Sync_with_Withings = 2131952329;

  /**
   * Synchronized (2131952330), Synchronizing (2131952331) and Syncronizing (2131952332) are three
   * separate adjacent IDs. References must match the exact spelling wanted.
   */
  public static final int Synchronized = 2131952330;

  public static final int Synchronizing = 2131952331;

  public static final int Syncronizing = 2131952332;

  public static final int TCX_Export = 2131952333;

  public static final int TCX_Export_Error = 2131952334;

  public static final int TCX_Export_Finished = 2131952335;

  public static final int TCX_Export_in_progress = 2131952336;

  public static final int TCX_Import = 2131952337;

  public static final int TCX_Import_Finished = 2131952338;

  public static final int TCX_nothing_to_export = 2131952339;

  /**
   * TTS_Workout_finished (2131952341), Workout_finished (2131952478) and tts_workout_finished
   * (2131953206) are three distinct keys. Case and prefix each change the value.
   */
  public static final int TTS_Training_finished_Workout_stopped = 2131952340;

  public static final int TTS_Workout_finished = 2131952341;

  public static final int TTS_Workout_started = 2131952342;

  public static final int TTS_audio_off = 2131952343;

  public static final int TTS_audio_on = 2131952344;

  public static final int TTS_heartrate_high = 2131952345;

  public static final int TTS_heartrate_low = 2131952346;

  public static final int TTS_no_heartrate_signal = 2131952347;

  public static final int TTS_voice_output_off = 2131952348;

  public static final int TTS_voice_output_on = 2131952349;

  public static final int Tab_to_start_immediately = 2131952350;

  public static final int Target_Weight = 2131952351;

  public static final int Temperature = 2131952352;

  public static final int Terrain = 2131952353;

  public static final int Test = 2131952354;

  public static final int Test_Metronome = 2131952355;

  public static final int Test_Voice_Output_Settings = 2131952356;

  public static final int Testable_until = 2131952357;

  public static final int The_digital_elevation_model_provides_ = 2131952358;

  public static final int The_name_is_already_taken = 2131952359;

  public static final int There_are_no_completed_plans = 2131952360;

  public static final int There_is_a_problem = 2131952361;

  public static final int This_Month = 2131952362;

  public static final int This_Week = 2131952363;

  public static final int This_Year = 2131952364;

  public static final int Thursday = 2131952365;

  public static final int Tiles = 2131952366;

  public static final int Time = 2131952367;

  public static final int Time_Clock = 2131952368;

  public static final int Time_of_input = 2131952369;

  public static final int Timeout = 2131952370;

  public static final int Title = 2131952371;

  public static final int Title_must_not_be_empty = 2131952372;

  public static final int Today = 2131952373;

  public static final int Too_fast = 2131952374;

  public static final int Too_slow = 2131952375;

  /**
   * Tot_Distance_short (2131952376), Tot_Duration_short (2131952377) and Total_Duration_short
   * (2131952378) are consecutive. Tot_Duration_short and Total_Duration_short are different
   * constants despite the similar names.
   */
  public static final int Tot_Distance_short = 2131952376;

  public static final int Tot_Duration_short = 2131952377;

  public static final int Total_Duration_short = 2131952378;

  public static final int Training = 2131952379;

  public static final int Training_Editor = 2131952380;

  public static final int Training_Summary = 2131952381;

  public static final int Training_completed = 2131952382;

  public static final int Training_finshed = 2131952383;

  public static final int Training_heart_rate_warning = 2131952384;

  public static final int Training_plans = 2131952385;

  public static final int Training_reminder = 2131952386;

  public static final int Training_speed_warning = 2131952387;

  public static final int Trainings = 2131952388;

  public static final int Trainings_and_Goals = 2131952389;

  public static final int Try_reconnecting_Withings = 2131952390;

  public static final int Tuesday = 2131952391;

  public static final int Tweet_duplicate_error = 2131952392;

  public static final int Tweet_sent_successfully = 2131952393;

  public static final int Twitter = 2131952394;

  public static final int Twitter_authorization_running_please_wait = 2131952395;

  public static final int Twitter_direct_share = 2131952396;

  public static final int Twitter_login_long_description = 2131952397;

  public static final int Twitter_login_short_description = 2131952398;

  public static final int Twitter_update_failed = 2131952399;

  public static final int Type = 2131952400;

  public static final int Undefined = 2131952401;

  /**
   * Underweight (2131952402) is the highest of the weight-category keys, because its name sorts
   * last among them, not because of any ordering by weight.
   */
  public static final int Underweight = 2131952402;

  public static final int Unit_Selector = 2131952403;

  public static final int Unknown_BLE_HRM = 2131952404;

  public static final int Unknown_error = 2131952405;

  public static final int Unselect_all = 2131952406;

  public static final int Unsettled = 2131952407;

  public static final int Unsubscribe_Premium_Features = 2131952408;

  public static final int Unsubscribe_description = 2131952409;

  public static final int Update_a_review_on_Google_Play = 2131952410;

  /**
   * The nine Upload_to_ fields form three triplets at 2131952411, 2131952414 and 2131952417.
   * Within each triplet, failed = base + 1 and successful = base + 2, a pattern that depends on
   * the base, failed and successful names sorting in that order.
   */
  public static final int Upload_to_Google_Fit = 2131952411;

  public static final int Upload_to_Google_Fit_failed = 2131952412;

  public static final int Upload_to_Google_Fit_successful = 2131952413;

  public static final int Upload_to_Runalyze = 2131952414;

  public static final int Upload_to_Runalyze_failed = 2131952415;

  public static final int Upload_to_Runalyze_successful = 2131952416;

  public static final int Upload_to_Smashrun = 2131952417;

  public static final int Upload_to_Smashrun_failed = 2131952418;

  public static final int Upload_to_Smashrun_successful = 2131952419;

  public static final int Use_Wi_Fi_only = 2131952420;

  public static final int Use_system_setting = 2131952421;

  public static final int Value = 2131952422;

  public static final int Value_must_not_be_empty_or_zero = 2131952423;

  public static final int Very_High = 2131952424;

  /**
   * The Voice_Output_ fields run from 2131952425 to 2131952436, with
   * Voice_output_settings_description after them at 2131952437. The lowercase o sorts it after
   * every uppercase-O variant.
   */
  public static final int Voice_Output = 2131952425;

  public static final int Voice_Output_Event = 2131952426;

  public static final int Voice_Output_General = 2131952427;

  public static final int Voice_Output_Goal = 2131952428;

  public static final int Voice_Output_Heartrate = 2131952429;

  public static final int Voice_Output_On = 2131952430;

  public static final int Voice_Output_Periodic = 2131952431;

  public static final int Voice_Output_Preferences = 2131952432;

  public static final int Voice_Output_Training = 2131952433;

  public static final int Voice_Output_Workout = 2131952434;

  public static final int Voice_Output_failed = 2131952435;

  public static final int Voice_Output_init = 2131952436;

  public static final int Voice_output_settings_description = 2131952437;

  public static final int Volume = 2131952438;

  public static final int Volume_Reduction = 2131952439;

  /**
   * WHtR (2131952440) is only an int key. No ratio is computed here.
   */
  public static final int WHtR = 2131952440;

  public static final int Waist = 2131952441;

  public static final int Waist_Measurement = 2131952442;

  /**
   * Warmup at 2131952443 and Warning at 2131952444 are neighbours by spelling only.
   */
  public static final int Warmup = 2131952443;

  public static final int Warning = 2131952444;

  public static final int Warning_Battery_Optimizing = 2131952445;

  public static final int Weak_filter = 2131952446;

  public static final int Weather = 2131952447;

  public static final int Weather_Service = 2131952448;

  public static final int Weather_loading = 2131952449;

  public static final int Weather_provider = 2131952450;

  public static final int Weather_server_error = 2131952451;

  public static final int Weather_server_unreachable = 2131952452;

  public static final int Weather_service_deactivated = 2131952453;

  public static final int Weather_unvalid_data = 2131952454;

  public static final int Weather_wait_for_gps = 2131952455;

  public static final int Weather_weather_format_error = 2131952456;

  public static final int Website = 2131952457;

  public static final int Wednesday = 2131952458;

  /**
   * Week (2131952459) and Year (2131952493) sit 34 apart. Weekly_goal (2131953243) and yearly_goal
   * (2131953266) are likewise unrelated to them by value.
   */
  public static final int Week = 2131952459;

  public static final int Weight = 2131952460;

  public static final int Weight_Measurement = 2131952461;

  public static final int When_to_back_up = 2131952462;

  public static final int When_to_sync = 2131952463;

  public static final int Widget = 2131952464;

  public static final int Widget_description = 2131952465;

  public static final int Withings = 2131952466;

  /**
   * Workout at 2131952467 and the Workout_ keys after it (Details 2131952471 to recording_channel
   * 2131952479) are interrupted by three class-prefixed fields that sort between Workout and
   * Workout_.
   */
  public static final int Workout = 2131952467;

  public static final int WorkoutEditor_Necessary_Input_Missing = 2131952468;

  public static final int WorkoutFragment_ToastRecordingLocked = 2131952469;

  public static final int WorkoutListAdapter_Dialog_MenuItem_DeleteWorkout = 2131952470;

  public static final int Workout_Details = 2131952471;

  public static final int Workout_Start = 2131952472;

  public static final int Workout_Summary = 2131952473;

  public static final int Workout_could_not_be_exported = 2131952474;

  public static final int Workout_could_not_be_saved = 2131952475;

  public static final int Workout_deleted = 2131952476;

  public static final int Workout_exported = 2131952477;

  public static final int Workout_finished = 2131952478;

  public static final int Workout_recording_channel = 2131952479;

  public static final int Workouteditor_Activity_Bpm = 2131952480;

  public static final int Workouteditor_Activity_NoteInput = 2131952481;

  public static final int Workouteditor_Activity_SelectTemperature = 2131952482;

  public static final int Workouteditor_Activity_TitleInput = 2131952483;

  /**
   * Write (2131952484) opens the eight Write fields that mirror the Read ones, each exactly 345
   * above its Read partner.
   */
  public static final int Write = 2131952484;

  public static final int Write_Badge = 2131952485;

  public static final int Write_Equipment = 2131952486;

  public static final int Write_Equipment_Workout = 2131952487;

  public static final int Write_Plans = 2131952488;

  public static final int Write_body_measure = 2131952489;

  public static final int Write_goal_and_training = 2131952490;

  public static final int Write_workout = 2131952491;

  public static final int Wrong_name_or_password = 2131952492;

  public static final int Year = 2131952493;

  public static final int You_have_to_log_in_again = 2131952494;

  public static final int You_reached_your_x_after_x = 2131952495;

  public static final int You_will_loose_all_body_measure_data = 2131952496;

  /**
   * The 27 abc_ fields occupy 2131952497 through 2131952523 as one uninterrupted run.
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
   * The lowercase about (2131952524) follows the abc_ run. It is the case-differing twin of About,
   * with a different value.
   */
  public static final int about = 2131952524;

  public static final int about_message = 2131952525;

  public static final int accept = 2131952526;

  public static final int activated_until = 2131952527;

  public static final int addofffeatures_short_description = 2131952528;

  public static final int alert_already_purchased = 2131952529;

  public static final int androidx_startup = 2131952530;

  /**
   * App_name (2131952531), app_package (2131952532) and applicationId (2131952534) are int keys.
   * The text each resolves to is not held in this class.
   */
  public static final int app_name = 2131952531;

  public static final int app_package = 2131952532;

  public static final int appbar_scrolling_view_behavior = 2131952533;

  public static final int applicationId = 2131952534;

  public static final int at_narrowest = 2131952535;

  public static final int at_navel = 2131952536;

  public static final int at_widest = 2131952537;

  public static final int backup_reminder = 2131952538;

  /**
   * Base (lowercase) at 2131952539 and base_nl at 2131952540 are adjacent. The uppercase Base at
   * 2131951668 is unrelated.
   */
  public static final int base = 2131952539;

  public static final int base_nl = 2131952540;

  public static final int batterymanager_warning = 2131952541;

  public static final int batteryoptimizerwarning_date_key = 2131952542;

  public static final int beep_sound = 2131952543;

  public static final int billing_unavailable = 2131952544;

  public static final int bing = 2131952545;

  public static final int bluetooth_cadence_sensor_key = 2131952546;

  public static final int bluetooth_sensor_key = 2131952547;

  public static final int bluetooth_watches_and_wristbands = 2131952548;

  /**
   * The six bodymeasuredashboarditem_ fields take 2131952549 to 2131952554: four _collapsed_key
   * entries in name order, with selected_cards and selected_timerange sorted between bmi and
   * weight.
   */
  public static final int bodymeasuredashboarditem_adipose_collapsed_key = 2131952549;

  public static final int bodymeasuredashboarditem_bmi_collapsed_key = 2131952550;

  public static final int bodymeasuredashboarditem_selected_cards_key = 2131952551;

  public static final int bodymeasuredashboarditem_selected_timerange_key = 2131952552;

  public static final int bodymeasuredashboarditem_weight_collapsed_key = 2131952553;

  public static final int bodymeasuredashboarditem_whtr_collapsed_key = 2131952554;

  public static final int bottom_sheet_behavior = 2131952555;

  public static final int bottomsheet_action_collapse = 2131952556;

  public static final int bottomsheet_action_expand = 2131952557;

  public static final int bottomsheet_action_expand_halfway = 2131952558;

  public static final int bottomsheet_drag_handle_clicked = 2131952559;

  public static final int bottomsheet_drag_handle_content_description = 2131952560;

  /**
   * The lowercase bpm is 2131952561, 902 above BPM.
   */
  public static final int bpm = 2131952561;

  /**
   * The ten cacheManager fields run 2131952562 to 2131952571. CacheManagerNo (2131952569) and
   * cacheManagerYes (2131952571) are two apart, with cacheManagerUnsupportedSource between them,
   * so yes is not no + 1.
   */
  public static final int cacheManagerCancelBody = 2131952562;

  public static final int cacheManagerCancelTitle = 2131952563;

  public static final int cacheManagerCleanFailed = 2131952564;

  public static final int cacheManagerCleaningTitle = 2131952565;

  public static final int cacheManagerDownloadingTitle = 2131952566;

  public static final int cacheManagerFailed = 2131952567;

  public static final int cacheManagerHandlingMessage = 2131952568;

  public static final int cacheManagerNo = 2131952569;

  public static final int cacheManagerUnsupportedSource = 2131952570;

  public static final int cacheManagerYes = 2131952571;

  /**
   * The seven call_notification_ fields occupy 2131952572 to 2131952578 in name order.
   */
  public static final int call_notification_answer_action = 2131952572;

  public static final int call_notification_answer_video_action = 2131952573;

  public static final int call_notification_decline_action = 2131952574;

  public static final int call_notification_hang_up_action = 2131952575;

  public static final int call_notification_incoming_text = 2131952576;

  public static final int call_notification_ongoing_text = 2131952577;

  public static final int call_notification_screening_text = 2131952578;

  public static final int changed_fileaccess_dontremindme_date_key = 2131952579;

  public static final int character_counter_content_description = 2131952580;

  public static final int character_counter_overflowed_content_description = 2131952581;

  public static final int character_counter_pattern = 2131952582;

  /**
   * Chart_by_distance_key, chart_show_elevation_key, chart_show_heart_rate_key and
   * chart_show_speed_key are 2131952583 to 2131952586. The three _show_ keys are consecutive,
   * which would allow base-plus-index access only while none is added or removed.
   */
  public static final int chart_by_distance_key = 2131952583;

  public static final int chart_show_elevation_key = 2131952584;

  public static final int chart_show_heart_rate_key = 2131952585;

  public static final int chart_show_speed_key = 2131952586;

  public static final int clear_text_end_icon_content_description = 2131952587;

  /**
   * The common_google_play_services_ fields run from 2131952588 to 2131952602, followed by
   * common_open_on_phone and the two common_signin_button_text fields up to 2131952605.
   */
  public static final int common_google_play_services_enable_button = 2131952588;

  public static final int common_google_play_services_enable_text = 2131952589;

  public static final int common_google_play_services_enable_title = 2131952590;

  public static final int common_google_play_services_install_button = 2131952591;

  public static final int common_google_play_services_install_text = 2131952592;

  public static final int common_google_play_services_install_title = 2131952593;

  public static final int common_google_play_services_notification_channel_name = 2131952594;

  public static final int common_google_play_services_notification_ticker = 2131952595;

  public static final int common_google_play_services_unknown_issue = 2131952596;

  public static final int common_google_play_services_unsupported_text = 2131952597;

  public static final int common_google_play_services_update_button = 2131952598;

  public static final int common_google_play_services_update_text = 2131952599;

  public static final int common_google_play_services_update_title = 2131952600;

  public static final int common_google_play_services_updating_text = 2131952601;

  public static final int common_google_play_services_wear_update_text = 2131952602;

  public static final int common_open_on_phone = 2131952603;

  public static final int common_signin_button_text = 2131952604;

  public static final int common_signin_button_text_long = 2131952605;

  public static final int compass = 2131952606;

  public static final int copy = 2131952607;

  public static final int copy_toast_msg = 2131952608;

  public static final int crash_toast_text = 2131952609;

  public static final int cyclemap = 2131952610;

  public static final int dataplot_No = 2131952611;

  /**
   * Day_training (2131952612), days (13), days_ru_234 (14), days_training (15) and
   * days_training_ru_234 (16) are all 21319526xx. In both ru pairs the variant is base + 1, but
   * day_training has no such partner.
   */
  public static final int day_training = 2131952612;

  public static final int days = 2131952613;

  public static final int days_ru_234 = 2131952614;

  public static final int days_training = 2131952615;

  public static final int days_training_ru_234 = 2131952616;

  public static final int default_permission_name = 2131952617;

  /**
   * Default_web_client_id holds only the int 2131952618. Whatever text it names has to be fetched
   * through a resource lookup at run time.
   */
  public static final int default_web_client_id = 2131952618;

  /**
   * Dialog_cancel (2131952619) is separate from Cancel (2131951721). A dialog that uses one gets
   * different text from one that uses the other, unless both resolve to the same string elsewhere.
   */
  public static final int dialog_cancel = 2131952619;

  public static final int dialog_initialsettings_explanation_all = 2131952620;

  public static final int dialog_initialsettings_explanation_birthday = 2131952621;

  public static final int dialog_initialsettings_explanation_gender = 2131952622;

  public static final int dialog_initialsettings_explanation_size = 2131952623;

  public static final int dialog_initialsettings_explanation_weight = 2131952624;

  public static final int dialog_picker_title = 2131952625;

  public static final int dialog_set_number = 2131952626;

  public static final int did_sports = 2131952627;

  /**
   * Empty_string (2131952628) and tts_empty_string (2131953106) are distinct IDs. This class says
   * nothing about what either one resolves to.
   */
  public static final int empty_string = 2131952628;

  public static final int energymanagement_setup_api_key = 2131952629;

  public static final int energymanagement_setup_first_key = 2131952630;

  public static final int error_a11y_label = 2131952631;

  public static final int error_billing_default = 2131952632;

  public static final int error_billing_unavailable = 2131952633;

  public static final int error_icon_content_description = 2131952634;

  public static final int error_no_skus = 2131952635;

  public static final int expand_button_title = 2131952636;

  public static final int exposed_dropdown_menu_content_description = 2131952637;

  public static final int fab_transformation_scrim_behavior = 2131952638;

  public static final int fab_transformation_sheet_behavior = 2131952639;

  public static final int fallback_menu_item_copy_link = 2131952640;

  public static final int fallback_menu_item_open_in_browser = 2131952641;

  public static final int fallback_menu_item_share_link = 2131952642;

  public static final int fast = 2131952643;

  /**
   * Fcm_fallback_notification_channel_label at 2131952644 is an ID like any other here. The
   * constant does not create or configure a channel.
   */
  public static final int fcm_fallback_notification_channel_label = 2131952644;

  public static final int feet = 2131952645;

  public static final int fiets_nl = 2131952646;

  public static final int firebase_database_url = 2131952647;

  public static final int first_fix_message = 2131952648;

  /**
   * The eleven format_distance_ fields run 2131952649 to 2131952659. Each only_ key is its plain
   * partner plus five: feet 49 and only_foot 54, kilometers 50 and only_kilometer 55, meters 51
   * and only_meter 56, miles 52 and only_mile 57, nautical_miles 53 and only_nautical_mile 58 (all
   * 21319526xx). Value_unit comes last at 59.
   */
  public static final int format_distance_feet = 2131952649;

  public static final int format_distance_kilometers = 2131952650;

  public static final int format_distance_meters = 2131952651;

  public static final int format_distance_miles = 2131952652;

  public static final int format_distance_nautical_miles = 2131952653;

  public static final int format_distance_only_foot = 2131952654;

  public static final int format_distance_only_kilometer = 2131952655;

  public static final int format_distance_only_meter = 2131952656;

  public static final int format_distance_only_mile = 2131952657;

  public static final int format_distance_only_nautical_mile = 2131952658;

  public static final int format_distance_value_unit = 2131952659;

  /**
   * Four_Months (2131952660) and four_Weeks (2131952661) are adjacent. Twelfe_Months (2131953208)
   * and one_day (2131952821) are not near them.
   */
  public static final int four_Months = 2131952660;

  public static final int four_Weeks = 2131952661;

  public static final int gcm_defaultSenderId = 2131952662;

  /**
   * The five global_settings_user_ keys run 2131952663 to 2131952667. Settings_user_birthday_key
   * (2131953022) and its relatives are a different set with different values, so the two prefixes
   * never share an ID.
   */
  public static final int global_settings_user_birthday_key = 2131952663;

  public static final int global_settings_user_gender_key = 2131952664;

  public static final int global_settings_user_hrzones_key = 2131952665;

  public static final int global_settings_user_maxhr_key = 2131952666;

  public static final int global_settings_user_size_float_key = 2131952667;

  public static final int goalid_key = 2131952668;

  /**
   * Google_api_key, google_app_id, google_crash_reporting_api_key and google_storage_bucket hold
   * 2131952669 to 2131952672. These are only lookup numbers, and no key or identifier text is
   * stored in this class.
   */
  public static final int google_api_key = 2131952669;

  public static final int google_app_id = 2131952670;

  public static final int google_crash_reporting_api_key = 2131952671;

  public static final int google_storage_bucket = 2131952672;

  /**
   * H holds 2131952673.
   */
  public static final int h = 2131952673;

  public static final int has_ended = 2131952674;

  public static final int hide_bottom_view_on_scroll_behavior = 2131952675;

  public static final int hills = 2131952676;

  /**
   * The hrzones_ keys are hard 2131952677, light 78, maximum 79, moderate 80, underverylight 81
   * and verylight 82 (all 21319526xx). This is alphabetical order, not intensity order, the same
   * scramble as the Heartrate_ zone keys.
   */
  public static final int hrzones_hard = 2131952677;

  public static final int hrzones_light = 2131952678;

  public static final int hrzones_maximum = 2131952679;

  public static final int hrzones_moderate = 2131952680;

  public static final int hrzones_underverylight = 2131952681;

  public static final int hrzones_verylight = 2131952682;

  public static final int icon_content_description = 2131952683;

  public static final int instid_key = 2131952684;

  public static final int interval_to = 2131952685;

  public static final int item_view_role_description = 2131952686;

  /**
   * KJ (2131952687), kcal (2131952688) and km (2131952689) are three unrelated keys made adjacent
   * by sorting.
   */
  public static final int kJ = 2131952687;

  public static final int kcal = 2131952688;

  public static final int km = 2131952689;

  public static final int loading_newest_plans = 2131952690;

  public static final int longlowbeep_sound = 2131952691;

  public static final int lowbeep_sound = 2131952692;

  /**
   * M holds 2131952693.
   */
  public static final int m = 2131952693;

  /**
   * The m3_ fields occupy 2131952694 to 2131952709, followed by map_mode at 2131952710.
   */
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

  public static final int map_mode = 2131952710;

  public static final int mapbox = 2131952711;

  public static final int mapnik = 2131952712;

  public static final int mapquest_aerial = 2131952713;

  public static final int mapquest_osm = 2131952714;

  /**
   * The material_ fields run 2131952715 to 2131952736 in name order, so material_timepicker_am and
   * material_timepicker_pm are not adjacent.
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

  /**
   * Mi holds 2131952737 and min holds 2131952739, with migration_tts_pace_speedv2_key at
   * 2131952738 between them.
   */
  public static final int mi = 2131952737;

  public static final int migration_tts_pace_speedv2_key = 2131952738;

  public static final int min = 2131952739;

  public static final int moderate = 2131952740;

  /**
   * Monthly_goal is 2131952741, weekly_goal is 2131953243 and yearly_goal is 2131953266. The three
   * goal periods are far apart, so no offset converts one to another.
   */
  public static final int monthly_goal = 2131952741;

  /**
   * The mtrl_ fields run from 2131952742 to mtrl_timepicker_confirm at 2131952803 without
   * interruption.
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

  /**
   * Mtrl_picker_confirm (2131952763) and mtrl_timepicker_confirm (2131952803) are distinct IDs,
   * just as the two mtrl cancel keys are.
   */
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
   * My_location (2131952804) sits between the mtrl_ run and the three native_ keys at 2131952805
   * to 2131952807.
   */
  public static final int my_location = 2131952804;

  public static final int native_body = 2131952805;

  public static final int native_headline = 2131952806;

  public static final int native_media_view = 2131952807;

  public static final int not_set = 2131952808;

  public static final int notifications_permission_confirm = 2131952809;

  public static final int notifications_permission_decline = 2131952810;

  public static final int notifications_permission_title = 2131952811;

  /**
   * The nine offline_ fields take 2131952812 to 2131952820: offline, two offline_dialog_, two
   * offline_notification_ and four offline_opt_in_ entries.
   */
  public static final int offline = 2131952812;

  public static final int offline_dialog_image_description = 2131952813;

  public static final int offline_dialog_text = 2131952814;

  public static final int offline_notification_title = 2131952815;

  public static final int offline_notification_title_with_advertiser = 2131952816;

  public static final int offline_opt_in_confirm = 2131952817;

  public static final int offline_opt_in_decline = 2131952818;

  public static final int offline_opt_in_message = 2131952819;

  public static final int offline_opt_in_title = 2131952820;

  public static final int one_day = 2131952821;

  public static final int password_toggle_content_description = 2131952822;

  public static final int path_password_eye = 2131952823;

  public static final int path_password_eye_mask_strike_through = 2131952824;

  public static final int path_password_eye_mask_visible = 2131952825;

  public static final int path_password_strike_through = 2131952826;

  public static final int pause_detected = 2131952827;

  /**
   * The ten permission_ fields fill 2131952828 to 2131952837. Permission_exercise and
   * permission_exercise_route are adjacent at 2131952831 and 2131952832 but are different keys.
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

  public static final int plan_healt_warning = 2131952838;

  /**
   * The thirteen pref_ fields occupy 2131952839 to 2131952851. Pref_lastknownlocation_lat_key and
   * pref_lastknownlocation_lon_key are adjacent at 2131952840 and 2131952841.
   */
  public static final int pref_instversion_key = 2131952839;

  public static final int pref_lastknownlocation_lat_key = 2131952840;

  public static final int pref_lastknownlocation_lon_key = 2131952841;

  public static final int pref_need_new_login_key = 2131952842;

  public static final int pref_setunitsfirsttime_key = 2131952843;

  public static final int pref_showautomaticbackup_key = 2131952844;

  public static final int pref_showautopause_key = 2131952845;

  public static final int pref_showdisplayon_key = 2131952846;

  public static final int pref_showopensteetmap_key = 2131952847;

  public static final int pref_showsportractivecloud_key = 2131952848;

  public static final int pref_testerexpiredate_key = 2131952849;

  public static final int pref_useremail_key = 2131952850;

  public static final int pref_username_key = 2131952851;

  public static final int preference_copied = 2131952852;

  public static final int premium_hint = 2131952853;

  public static final int premiumfeatures_ae_short_description = 2131952854;

  public static final int premiumfeatures_lite_short_description = 2131952855;

  public static final int premiumfeatures_short_description = 2131952856;

  public static final int progressdialog_message_exporting_gpx_file = 2131952857;

  public static final int project_id = 2131952858;

  public static final int public_transport = 2131952859;

  public static final int receiving_GPS_position = 2131952860;

  public static final int recommended = 2131952861;

  public static final int remaining = 2131952862;

  public static final int reports_button_day = 2131952863;

  public static final int reports_fieldselector_energy = 2131952864;

  public static final int reports_fieldselector_nrworkouts = 2131952865;

  public static final int resumed = 2131952866;

  public static final int roads_nl = 2131952867;

  /**
   * The s-prefixed run is s1 2131952868, s10_k_run 69, s2 70, s3 71, s4 72, s5 73, s5_k_run 74, s6
   * 75, s7 76 (all 21319528xx). So s2 is s1 + 2 and s6 is s5 + 2. Stepping by one from s1 reaches
   * s10_k_run, not s2.
   */
  public static final int s1 = 2131952868;

  public static final int s10_k_run = 2131952869;

  public static final int s2 = 2131952870;

  public static final int s3 = 2131952871;

  public static final int s4 = 2131952872;

  public static final int s5 = 2131952873;

  public static final int s5_k_run = 2131952874;

  public static final int s6 = 2131952875;

  public static final int s7 = 2131952876;

  public static final int samples = 2131952877;

  public static final int save_change_warning = 2131952878;

  public static final int search_menu_title = 2131952879;

  public static final int searchbar_scrolling_view_behavior = 2131952880;

  public static final int searchview_clear_text_content_description = 2131952881;

  public static final int searchview_navigation_content_description = 2131952882;

  public static final int selected_track_id_key = 2131952883;

  public static final int selectedworkout_key = 2131952884;

  /**
   * The four sensor_type_value_ fields are ant 2131952885, none 2131952886, polar 2131952887 and
   * zephyr 2131952888. Settings_sensor_type_none_key (2131952965) is a separate ID.
   */
  public static final int sensor_type_value_ant = 2131952885;

  public static final int sensor_type_value_none = 2131952886;

  public static final int sensor_type_value_polar = 2131952887;

  public static final int sensor_type_value_zephyr = 2131952888;

  /**
   * The set_mode_ keys are hide_me 2131952889, offline 90, online 91 and show_me 92 (all
   * 21319528xx). Each pair of opposites is interleaved with the other, so hide_me and show_me are
   * three apart.
   */
  public static final int set_mode_hide_me = 2131952889;

  public static final int set_mode_offline = 2131952890;

  public static final int set_mode_online = 2131952891;

  public static final int set_mode_show_me = 2131952892;

  /**
   * The settings_ run starts here at 2131952893 and continues unbroken to
   * settings_voiceoutput_group_key at 2131953031. Its order comes from the suffix spelling alone.
   */
  public static final int settings_advertising_key = 2131952893;

  public static final int settings_app_default_sport_key = 2131952894;

  public static final int settings_app_default_sport_type_key = 2131952895;

  public static final int settings_app_gpx_tcx_elevation_threshold_index_key = 2131952896;

  public static final int settings_app_gpxfilter_elevation_key = 2131952897;

  public static final int settings_app_gpxfilter_key = 2131952898;

  public static final int settings_app_unit_energy_key = 2131952899;

  public static final int settings_app_unit_length_key = 2131952900;

  public static final int settings_app_unit_temperature_key = 2131952901;

  public static final int settings_app_unit_weight_key = 2131952902;

  public static final int settings_automatic_backup_key = 2131952903;

  public static final int settings_automatic_backup_wifi_key = 2131952904;

  public static final int settings_automatic_pause_key = 2131952905;

  public static final int settings_birthday_title = 2131952906;

  public static final int settings_bluetooth_cadence_sensor_activate_key = 2131952907;

  public static final int settings_bluetooth_sensor_activate_key = 2131952908;

  public static final int settings_dark_theme_key = 2131952909;

  public static final int settings_developer_category_key = 2131952910;

  public static final int settings_developermode_key = 2131952911;

  public static final int settings_display_always_on_key = 2131952912;

  public static final int settings_duration_distance_axis_key = 2131952913;

  public static final int settings_elevation_threshold_key = 2131952914;

  public static final int settings_gender_unfilled = 2131952915;

  public static final int settings_gpsfiltermode2_key = 2131952916;

  public static final int settings_gpsfiltermode_title = 2131952917;

  public static final int settings_gpxfilter = 2131952918;

  public static final int settings_gpxfilter_elevation = 2131952919;

  /**
   * Settings_heartrate_lower_limit_float_key is 2131952920 and
   * settings_heartrate_upper_limit_float_key is 2131952923. The monitoring and repeattime keys
   * sort between them, so upper is lower + 3.
   */
  public static final int settings_heartrate_lower_limit_float_key = 2131952920;

  public static final int settings_heartrate_monitoring_key = 2131952921;

  public static final int settings_heartrate_repeattime_key = 2131952922;

  public static final int settings_heartrate_upper_limit_float_key = 2131952923;

  public static final int settings_kategory_app = 2131952924;

  public static final int settings_kategory_bluetooth = 2131952925;

  public static final int settings_kategory_gps = 2131952926;

  public static final int settings_kategory_gpxfilter = 2131952927;

  public static final int settings_kategory_heartrate_lower_limit_summary = 2131952928;

  public static final int settings_kategory_heartrate_lower_limit_title = 2131952929;

  public static final int settings_kategory_heartrate_monitoring_summary = 2131952930;

  public static final int settings_kategory_heartrate_monitoring_title = 2131952931;

  public static final int settings_kategory_heartrate_upper_limit_summary = 2131952932;

  public static final int settings_kategory_heartrate_upper_limit_title = 2131952933;

  public static final int settings_kategory_notification = 2131952934;

  public static final int settings_kategory_online = 2131952935;

  public static final int settings_kategory_online_password_summary = 2131952936;

  public static final int settings_kategory_online_weather_summary_last_update = 2131952937;

  public static final int settings_kategory_online_weather_title = 2131952938;

  public static final int settings_kategory_training_plans = 2131952939;

  public static final int settings_kategory_units = 2131952940;

  public static final int settings_kategory_user = 2131952941;

  public static final int settings_kategory_workout = 2131952942;

  public static final int settings_main_advanced_splittable_key = 2131952943;

  public static final int settings_main_category_filepaths_key = 2131952944;

  public static final int settings_main_category_misc_key = 2131952945;

  public static final int settings_main_filepaths_backup_key = 2131952946;

  public static final int settings_main_filepaths_csvexport_key = 2131952947;

  public static final int settings_main_filepaths_gpxexport_key = 2131952948;

  public static final int settings_main_startdate_local_key = 2131952949;

  /**
   * The three settings_map_track_color_mode_ values, dynamic 2131952950, fixed 51 and single 52
   * (all 21319529xx), are separate from the four track_color_mode keys at 2131953083 to
   * 2131953086.
   */
  public static final int settings_map_track_color_mode_dynamic_value = 2131952950;

  public static final int settings_map_track_color_mode_fixed_value = 2131952951;

  public static final int settings_map_track_color_mode_single_value = 2131952952;

  public static final int settings_online_dem_key = 2131952953;

  public static final int settings_online_password_key = 2131952954;

  public static final int settings_online_username_key = 2131952955;

  public static final int settings_online_weather_key = 2131952956;

  public static final int settings_openstreemap_key = 2131952957;

  public static final int settings_premium_features_category_key = 2131952958;

  public static final int settings_recording_countdown_key = 2131952959;

  public static final int settings_sensor_bluetooth_pairing = 2131952960;

  public static final int settings_sensor_bluetooth_pairing_key = 2131952961;

  public static final int settings_sensor_bluetooth_pairing_summary = 2131952962;

  public static final int settings_sensor_bluetooth_sensor = 2131952963;

  public static final int settings_sensor_bluetooth_sensor_summary = 2131952964;

  public static final int settings_sensor_type_none_key = 2131952965;

  public static final int settings_show_subscriptions_key = 2131952966;

  public static final int settings_size_title = 2131952967;

  /**
   * The eleven settings_social_ keys run 2131952968 to 2131952978. The one containing the app's
   * own name falls between the sharedialog/smashrun entries and the twitter entry.
   */
  public static final int settings_social_category_key = 2131952968;

  public static final int settings_social_facebook_key = 2131952969;

  public static final int settings_social_googledrive_key = 2131952970;

  public static final int settings_social_googlefit_key = 2131952971;

  public static final int settings_social_health_connect_key = 2131952972;

  public static final int settings_social_runalyze_key = 2131952973;

  public static final int settings_social_sharedialog_key = 2131952974;

  public static final int settings_social_smashrun_key = 2131952975;

  public static final int settings_social_mivatec_key = 2131952976;

  public static final int settings_social_twitter_key = 2131952977;

  public static final int settings_social_withings_key = 2131952978;

  public static final int settings_stop_recording_goal_training_key = 2131952979;

  public static final int settings_training_goal_group_key = 2131952980;

  public static final int settings_trainingplan_activate_key = 2131952981;

  /**
   * The settings_tts_ run spans 2131952982 (audioducking) to 2131953017 (workout_summary).
   */
  public static final int settings_tts_audioducking_key = 2131952982;

  public static final int settings_tts_autopause_key = 2131952983;

  public static final int settings_tts_beep_key = 2131952984;

  public static final int settings_tts_beep_volume_key = 2131952985;

  public static final int settings_tts_category_event_key = 2131952986;

  public static final int settings_tts_category_eventinfo_key = 2131952987;

  public static final int settings_tts_category_general_key = 2131952988;

  public static final int settings_tts_category_training_key = 2131952989;

  public static final int settings_tts_category_workout_key = 2131952990;

  public static final int settings_tts_distance_key = 2131952991;

  public static final int settings_tts_duration_key = 2131952992;

  public static final int settings_tts_enabled_key = 2131952993;

  public static final int settings_tts_energy_key = 2131952994;

  public static final int settings_tts_event_akt_training_key = 2131952995;

  public static final int settings_tts_event_akt_workout_key = 2131952996;

  public static final int settings_tts_event_distance_enum_key = 2131952997;

  public static final int settings_tts_event_time_enum_key = 2131952998;

  public static final int settings_tts_goal_key = 2131952999;

  public static final int settings_tts_heartrate_key = 2131953000;

  public static final int settings_tts_no_gps_warning_enabled_key = 2131953001;

  public static final int settings_tts_onoff_key = 2131953002;

  /**
   * Settings_tts_pace_key (2131953003) and settings_tts_pacev2_key (2131953004) are adjacent, as
   * are settings_tts_speed_key (2131953007) and settings_tts_speedv2_key (2131953008). Each v2 key
   * is its partner plus one, and the pair members are distinct keys.
   */
  public static final int settings_tts_pace_key = 2131953003;

  public static final int settings_tts_pacev2_key = 2131953004;

  public static final int settings_tts_speech_engine_config_key = 2131953005;

  public static final int settings_tts_speech_engine_key = 2131953006;

  public static final int settings_tts_speed_key = 2131953007;

  public static final int settings_tts_speedv2_key = 2131953008;

  public static final int settings_tts_testvoiceoutput_key = 2131953009;

  public static final int settings_tts_training_heartratewarning_enabled_key = 2131953010;

  public static final int settings_tts_training_intervall_beep_key = 2131953011;

  public static final int settings_tts_training_intervall_details_key = 2131953012;

  public static final int settings_tts_training_intervall_vibration_key = 2131953013;

  public static final int settings_tts_training_speedwarning_enabled_key = 2131953014;

  public static final int settings_tts_training_summary_enabled_key = 2131953015;

  public static final int settings_tts_workout_start_key = 2131953016;

  public static final int settings_tts_workout_summary_key = 2131953017;

  /**
   * The four settings_unit_*_titel fields (2131953018 to 2131953021) are separate from the
   * settings_app_unit_*_key fields (2131952899 to 2131952902). Those two sets sit 119 apart for
   * each unit.
   */
  public static final int settings_unit_energy_titel = 2131953018;

  public static final int settings_unit_length_titel = 2131953019;

  public static final int settings_unit_temperature_titel = 2131953020;

  public static final int settings_unit_weight_titel = 2131953021;

  /**
   * Settings_user_birthday_key (2131953022) and global_settings_user_birthday_key (2131952663)
   * differ by 359. Code must reference the exact one it stores under.
   */
  public static final int settings_user_birthday_key = 2131953022;

  public static final int settings_user_birthday_unfilled = 2131953023;

  public static final int settings_user_gender_key = 2131953024;

  public static final int settings_user_maxhr_key = 2131953025;

  public static final int settings_user_size_float_key = 2131953026;

  public static final int settings_user_size_unfilled = 2131953027;

  public static final int settings_user_weight_database_key = 2131953028;

  public static final int settings_user_weight_float_key = 2131953029;

  public static final int settings_user_weight_unfilled = 2131953030;

  public static final int settings_voiceoutput_group_key = 2131953031;

  public static final int side_sheet_accessibility_pane_title = 2131953032;

  public static final int side_sheet_behavior = 2131953033;

  public static final int slow = 2131953034;

  public static final int snapshot = 2131953035;

  public static final int spc_lastsync_date_key = 2131953036;

  public static final int spc_lastsync_error_key = 2131953037;

  /**
   * The sport_ fields run from 2131953038 to sport_wind_surfing at 2131953074, interrupted only by
   * the three sport_last_ keys sorted among them.
   */
  public static final int sport_cross_countryskiing = 2131953038;

  public static final int sport_crosstrainer = 2131953039;

  public static final int sport_cycling_sport = 2131953040;

  public static final int sport_cycling_transport = 2131953041;

  public static final int sport_ebiking = 2131953042;

  public static final int sport_fitness_walking = 2131953043;

  public static final int sport_golfing = 2131953044;

  public static final int sport_hiking = 2131953045;

  public static final int sport_horse_riding = 2131953046;

  public static final int sport_ice_scating = 2131953047;

  public static final int sport_indoorcycling = 2131953048;

  /**
   * Sport_inline_scating (2131953049) and sport_inline_scating_backup (2131953050) are adjacent
   * distinct constants.
   */
  public static final int sport_inline_scating = 2131953049;

  public static final int sport_inline_scating_backup = 2131953050;

  public static final int sport_kayaking = 2131953051;

  public static final int sport_kite_surfing = 2131953052;

  /**
   * Sport_last_1_key, sport_last_2_key and sport_last_3_key are 2131953053, 2131953054 and
   * 2131953055. For n in 1 to 3 the value is 2131953052 + n, and that holds only while these three
   * stay consecutive.
   */
  public static final int sport_last_1_key = 2131953053;

  public static final int sport_last_2_key = 2131953054;

  public static final int sport_last_3_key = 2131953055;

  public static final int sport_motorbiking = 2131953056;

  public static final int sport_motoring = 2131953057;

  public static final int sport_mountain_biking = 2131953058;

  public static final int sport_orientation_run = 2131953059;

  public static final int sport_other = 2131953060;

  public static final int sport_rowing = 2131953061;

  public static final int sport_running = 2131953062;

  public static final int sport_sailing = 2131953063;

  public static final int sport_scating = 2131953064;

  public static final int sport_scooter = 2131953065;

  public static final int sport_skiing = 2131953066;

  public static final int sport_snowboarding = 2131953067;

  public static final int sport_snowshoeing = 2131953068;

  public static final int sport_standup_paddling = 2131953069;

  public static final int sport_swimming = 2131953070;

  public static final int sport_treadmill = 2131953071;

  public static final int sport_walking = 2131953072;

  public static final int sport_wheelchair = 2131953073;

  public static final int sport_wind_surfing = 2131953074;

  /**
   * States (2131953075) and status_bar_notification_info_overflow (2131953076) are neighbours by
   * spelling only.
   */
  public static final int states = 2131953075;

  public static final int status_bar_notification_info_overflow = 2131953076;

  public static final int stoped_unexpectedly_key = 2131953077;

  public static final int summary_collapsed_preference_list = 2131953078;

  public static final int test = 2131953079;

  public static final int text_to_speech_engine = 2131953080;

  public static final int three_dashes = 2131953081;

  public static final int topo = 2131953082;

  /**
   * Track_color_mode_key, _medium_key, _percentage_key and _slow_key run 2131953083 to 2131953086,
   * with no fast key among them.
   */
  public static final int track_color_mode_key = 2131953083;

  public static final int track_color_mode_medium_key = 2131953084;

  public static final int track_color_mode_percentage_key = 2131953085;

  public static final int track_color_mode_slow_key = 2131953086;

  public static final int training_cardio = 2131953087;

  public static final int training_speed_pace = 2131953088;

  public static final int training_type_question = 2131953089;

  /**
   * The tts_Heartrate_ keys are hard 2131953090, light 91, maximum 92, moderate 93 and verylight
   * 94 (all 21319530xx). This repeats the alphabetical, non-intensity order of the other zone key
   * sets.
   */
  public static final int tts_Heartrate_hard = 2131953090;

  public static final int tts_Heartrate_light = 2131953091;

  public static final int tts_Heartrate_maximum = 2131953092;

  public static final int tts_Heartrate_moderate = 2131953093;

  public static final int tts_Heartrate_verylight = 2131953094;

  /**
   * Tts_above_target (2131953095) and tts_below_target (2131953097) are two apart, with
   * tts_beats_per_minute between them.
   */
  public static final int tts_above_target = 2131953095;

  public static final int tts_beats_per_minute = 2131953096;

  public static final int tts_below_target = 2131953097;

  public static final int tts_climbing = 2131953098;

  public static final int tts_distance = 2131953099;

  /**
   * Each spoken movement triplet puts fast, moderate and slowly on consecutive IDs: drive
   * 2131953100 to 02, hike 19 to 21, move 49 to 51, row 66 to 68, run 69 to 71, sail 72 to 74,
   * surf 90 to 92, swim 93 to 95 (all 21319531xx), and walk 2131953203 to 05. In every triplet
   * moderate = fast + 1 and slowly = fast + 2.
   */
  public static final int tts_drive_fast = 2131953100;

  public static final int tts_drive_moderate = 2131953101;

  public static final int tts_drive_slowly = 2131953102;

  public static final int tts_duration = 2131953103;

  public static final int tts_ein = 2131953104;

  public static final int tts_eine = 2131953105;

  public static final int tts_empty_string = 2131953106;

  public static final int tts_energyconsumtion = 2131953107;

  /**
   * Tts_feet is 2131953108, tts_feet_ru is 2131953109 and tts_foot is 2131953110. Here the ru
   * variant sits between plural and singular, unlike the hour or meter groups where singular comes
   * first.
   */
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
   * Tts_hour, tts_hours and tts_hours_ru are 2131953123, 2131953124 and 2131953125, so the ru form
   * is plural + 1. The same holds for kilocalorie (26 to 28), kilojoule (29 to 31), meter (37 to
   * 39) and second (75 to 77), all 21319531xx.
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

  /**
   * Tts_kilometer is 2131953132 and tts_kilometers is 2131953133, but tts_kilometers_ru is
   * 2131953135 because tts_kilometers_per_hour takes 2131953134. Here the ru form is plural + 2.
   * Tts_miles_ru (2131953143) is likewise tts_miles + 2.
   */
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

  /**
   * Tts_minute (2131953144) and tts_minutes (2131953145) are followed by tts_minutes_per_kilometer
   * and tts_minutes_per_mile before tts_minutes_ru at 2131953148. So for minutes the ru form is
   * plural + 3, and no single offset finds the ru variant across units.
   */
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

  /**
   * The seven tts_one_ keys run 2131953155 to 2131953161 and are separate from the singular unit
   * keys. For example, tts_one_hour is 2131953155 while tts_hour is 2131953123.
   */
  public static final int tts_one_hour = 2131953155;

  public static final int tts_one_kilocalorie = 2131953156;

  public static final int tts_one_kilojoule = 2131953157;

  public static final int tts_one_kilometer = 2131953158;

  public static final int tts_one_mile = 2131953159;

  public static final int tts_one_minute = 2131953160;

  public static final int tts_one_second = 2131953161;

  /**
   * Tts_pace (2131953162), tts_per_kilometer (2131953163) and tts_per_mile (2131953164) are
   * adjacent. Tts_minutes_per_kilometer (2131953146) is a different key, not a combination of
   * these.
   */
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

  /**
   * Tts_speed is 2131953179, followed by tts_speed_fast, tts_speed_moderate and tts_speed_slow at
   * 80 to 82 (21319531xx). Slow here is moderate + 1, unlike Speed_Slow further up.
   */
  public static final int tts_speed = 2131953179;

  public static final int tts_speed_fast = 2131953180;

  public static final int tts_speed_moderate = 2131953181;

  public static final int tts_speed_slow = 2131953182;

  public static final int tts_speedup = 2131953183;

  public static final int tts_sport_has_no_energy = 2131953184;

  /**
   * Tts_start_cooldown (2131953185), tts_start_interval (86), tts_start_warmup (87) and
   * tts_start_workout (88) are all 21319531xx, and tts_startet follows at 2131953189. They sort by
   * spelling, not by the order of a session.
   */
  public static final int tts_start_cooldown = 2131953185;

  public static final int tts_start_interval = 2131953186;

  public static final int tts_start_warmup = 2131953187;

  public static final int tts_start_workout = 2131953188;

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
   * Tts_unit_km, tts_unit_km_per_h, tts_unit_mi and tts_unit_mph are 2131953199 to 2131953202. The
   * metric pair and the imperial pair are each adjacent, and mi = km + 2.
   */
  public static final int tts_unit_km = 2131953199;

  public static final int tts_unit_km_per_h = 2131953200;

  public static final int tts_unit_mi = 2131953201;

  public static final int tts_unit_mph = 2131953202;

  public static final int tts_walk_fast = 2131953203;

  public static final int tts_walk_moderate = 2131953204;

  public static final int tts_walk_slowly = 2131953205;

  public static final int tts_workout_finished = 2131953206;

  public static final int tweet_with_the_Mivatec_Adroid_App = 2131953207;

  public static final int twelfe_Months = 2131953208;

  public static final int unknown = 2131953209;

  public static final int v7_preference_off = 2131953210;

  public static final int v7_preference_on = 2131953211;

  /**
   * War_car_driving (2131953212) heads a run of 30 fields ending at was_wind_surfing (2131953241).
   * Its leading war_ spelling still sorts it before every was_ field.
   */
  public static final int war_car_driving = 2131953212;

  public static final int was_cross_country_skiing = 2131953213;

  public static final int was_cycling = 2131953214;

  public static final int was_ebiking = 2131953215;

  public static final int was_golfing = 2131953216;

  public static final int was_hiking = 2131953217;

  public static final int was_horse_riding = 2131953218;

  public static final int was_ice_skating = 2131953219;

  public static final int was_indoor_cycling = 2131953220;

  public static final int was_inline_skating = 2131953221;

  public static final int was_kayaking = 2131953222;

  public static final int was_kite_surfing = 2131953223;

  public static final int was_mountain_biking = 2131953224;

  public static final int was_nordic_walking = 2131953225;

  public static final int was_on_the_crosstrainer = 2131953226;

  public static final int was_on_the_treadmill = 2131953227;

  public static final int was_orienteering = 2131953228;

  public static final int was_race_cycling = 2131953229;

  public static final int was_riding_a_wheelchair = 2131953230;

  public static final int was_rowing = 2131953231;

  public static final int was_running = 2131953232;

  public static final int was_sailing = 2131953233;

  public static final int was_skating = 2131953234;

  public static final int was_skiing = 2131953235;

  public static final int was_snowboarding = 2131953236;

  public static final int was_sooter_riding = 2131953237;

  public static final int was_standup_paddling = 2131953238;

  public static final int was_swimming = 2131953239;

  public static final int was_walking = 2131953240;

  public static final int was_wind_surfing = 2131953241;

  /**
   * Watermark_label_prefix (2131953242) and weekly_goal (2131953243) are neighbours by spelling
   * only.
   */
  public static final int watermark_label_prefix = 2131953242;

  public static final int weekly_goal = 2131953243;

  /**
   * The nineteen wf_unit_ fields occupy 2131953244 to 2131953262. Wf_unit_ft and wf_unit_ft_short
   * are adjacent at 2131953247 and 2131953248.
   */
  public static final int wf_unit_cm = 2131953244;

  public static final int wf_unit_degree_celsius = 2131953245;

  public static final int wf_unit_degree_fahrenheit = 2131953246;

  public static final int wf_unit_ft = 2131953247;

  public static final int wf_unit_ft_short = 2131953248;

  public static final int wf_unit_in = 2131953249;

  public static final int wf_unit_kJ = 2131953250;

  public static final int wf_unit_kcal = 2131953251;

  public static final int wf_unit_kg = 2131953252;

  public static final int wf_unit_km = 2131953253;

  /**
   * Wf_unit_km_per_h (2131953254) and wf_unit_mph (2131953261) are seven apart, so switching unit
   * systems by a fixed offset across the wf_unit_ keys does not work.
   */
  public static final int wf_unit_km_per_h = 2131953254;

  public static final int wf_unit_lb = 2131953255;

  public static final int wf_unit_m = 2131953256;

  public static final int wf_unit_mi = 2131953257;

  public static final int wf_unit_min = 2131953258;

  public static final int wf_unit_min_per_km = 2131953259;

  public static final int wf_unit_min_per_mi = 2131953260;

  public static final int wf_unit_mph = 2131953261;

  public static final int wf_unit_s = 2131953262;

  public static final int whats_new = 2131953263;

  /**
   * Workoutbanner_ad_unit_id_workout (2131953264) and workoutbanner_ad_unit_id_workoutlist
   * (2131953265) hold only lookup numbers. No identifier text is stored here.
   */
  public static final int workoutbanner_ad_unit_id_workout = 2131953264;

  public static final int workoutbanner_ad_unit_id_workoutlist = 2131953265;

  /**
   * Yearly_goal is the last and highest value, 2131953266, which is the first field's 2131951616
   * plus 1,650.
   */
  public static final int yearly_goal = 2131953266;
}
