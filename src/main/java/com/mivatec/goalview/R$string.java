/*
 * Maps string resource names to int identifiers, which Context.getString or Resources.getString
 * turn into text for the current configuration. By name, the constants fall into groups:
 * capitalized labels such as Distance_Goal and Workout_finished, short lowercase names such as
 * bpm, feet, kcal and remaining, five entries beginning global_settings_ and ending in _key, a
 * large tts_ group, and four wf_unit_ entries. Only the identifier lives here, and the int itself
 * is never the text.
 */
package com.mivatec.goalview;

public final class R$string {
  /**
   * The capitalized entries, through Workout_finished, have values that increase down the list but
   * skip numbers, so no identifier can be computed from a neighbour.
   */
  public static final int Basic_Workout = 2131951669;

  public static final int Cool_Down = 2131951739;

  public static final int Distance_Goal = 2131951780;

  public static final int Duration_Goal = 2131951788;

  public static final int Elevation_Goal = 2131951796;

  public static final int Energy_Goal = 2131951800;

  public static final int Goal_not_reached = 2131951885;

  public static final int Heartrate = 2131951930;

  public static final int Interval = 2131951977;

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

  public static final int bpm = 2131952561;

  public static final int feet = 2131952645;

  /**
   * These _key entries are string resources like the rest; getString is needed to obtain their
   * text rather than using the int itself.
   */
  public static final int global_settings_user_birthday_key = 2131952663;

  public static final int global_settings_user_gender_key = 2131952664;

  public static final int global_settings_user_hrzones_key = 2131952665;

  public static final int global_settings_user_maxhr_key = 2131952666;

  public static final int global_settings_user_size_float_key = 2131952667;

  public static final int kJ = 2131952687;

  public static final int kcal = 2131952688;

  public static final int km = 2131952689;

  public static final int m = 2131952693;

  public static final int mi = 2131952737;

  public static final int remaining = 2131952862;

  /**
   * The tts_ block holds consecutive values, one apart, from 2131953090 here to 2131953206 at
   * tts_workout_finished, 117 entries in all. Its five tts_Heartrate_ entries use the same level
   * words, verylight through maximum, as the HR colors in R$attr.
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

  /**
   * Each activity word, here drive and later hike, move, row, run, sail, surf, swim and walk, has
   * fast, moderate and slowly entries: three identifiers per activity.
   */
  public static final int tts_drive_fast = 2131953100;

  public static final int tts_drive_moderate = 2131953101;

  public static final int tts_drive_slowly = 2131953102;

  public static final int tts_duration = 2131953103;

  public static final int tts_ein = 2131953104;

  public static final int tts_eine = 2131953105;

  public static final int tts_empty_string = 2131953106;

  public static final int tts_energyconsumtion = 2131953107;

  public static final int tts_feet = 2131953108;

  public static final int tts_feet_ru = 2131953109;

  public static final int tts_foot = 2131953110;

  /**
   * tts_goal stands alone; the tts_goal_ entries after it name climbing, distance, duration,
   * energy, interval and reached.
   */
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
   * Each time unit comes in several forms: singular, plural, a _ru entry and a tts_one_ entry, as
   * with tts_hour, tts_hours, tts_hours_ru and tts_one_hour. The same set exists for kilocalorie,
   * kilojoule, kilometer, mile, minute and second. Meter and foot have singular, plural and _ru
   * entries but no tts_one_ entry.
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

  /**
   * tts_speed_fast, tts_speed_moderate and tts_speed_slow end in slow, unlike the activity
   * entries, which end in slowly.
   */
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

  public static final int tts_unit_km = 2131953199;

  public static final int tts_unit_km_per_h = 2131953200;

  public static final int tts_unit_mi = 2131953201;

  public static final int tts_unit_mph = 2131953202;

  public static final int tts_walk_fast = 2131953203;

  public static final int tts_walk_moderate = 2131953204;

  public static final int tts_walk_slowly = 2131953205;

  public static final int tts_workout_finished = 2131953206;

  /**
   * The wf_unit_ prefix holds four rate units: km_per_h, min_per_km, min_per_mi and mph. tts_unit_
   * has no per-minute entries; those appear as tts_minutes_per_kilometer and tts_minutes_per_mile.
   * Values jump here, for example from 2131953254 to 2131953259 at the next entry.
   */
  public static final int wf_unit_km_per_h = 2131953254;

  public static final int wf_unit_min_per_km = 2131953259;

  public static final int wf_unit_min_per_mi = 2131953260;

  public static final int wf_unit_mph = 2131953261;

  /**
   * The private constructor stops instantiation; the class only carries constants.
   */
  private R$string() {}
}
