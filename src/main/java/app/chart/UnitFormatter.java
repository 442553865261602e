/*
 * Every instance method rereads its unit setting from the default SharedPreferences on each call,
 * so a changed setting applies to the next value without rebuilding the formatter. Four preference
 * keys are read: one shared by the length, distance, speed, pace and altitude methods, and one
 * each for temperature, weight and energy. Most inputs are SI values (metres, m/s, kilograms,
 * joules, seconds per metre) that are scaled for display, and the from/to pairs convert between
 * stored and shown numbers. The static date and duration helpers need no instance and read no
 * preferences.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import app.log.AppUtils;
import keys.StringUtils2;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts stored metric values to and from the units picked in preferences. Most methods treat
 * preference 0 as metric and 1 as imperial, with other values yielding "" or metric.
 */
public final class UnitFormatter {
    public final Context context;
    /**
     * Holds the app's default preferences; no unit choice is cached in the formatter itself.
     */
    public final SharedPreferences preferences;
    /**
     * Resources of the application context, used for the unit strings appended after numbers.
     */
    public final Resources resources;
    /**
     * One int per entry of the string array, in the array's order, filled once at construction.
     */
    public final int[] presets;

    /**
     * Keeps the application context so the formatter does not hold on to an activity. Every preset
     * string must parse as an int, or the constructor throws NumberFormatException.
     */
    public UnitFormatter(final Context ctx) {
        context = ctx.getApplicationContext();
        resources = context.getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String[] p = resources.getStringArray(2130903074);
        presets = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            presets[i] = Integer.parseInt(p[i]);
        }
    }

    public static String formatDate(final int style, final long value) {
        // style is a DateFormat constant such as DateFormat.SHORT, and the language comes from
        // AppUtils.getSupportedLocale().
        final DateFormat format = DateFormat.getDateInstance(style, AppUtils.getSupportedLocale());
        final Calendar calendar = format.getCalendar();
        calendar.setTimeInMillis(value);
        return format.format(calendar.getTime());
    }

    /**
     * The display codes are 0 short date, 1 week-year, 2 month-year and 3 year. Any other code
     * falls back to the "yyyy" pattern set before the switch.
     */
    public static String formatPeriod(final int display, final long value) {
        final Locale locale = Locale.getDefault();
        DateFormat formatter = new SimpleDateFormat("yyyy", locale);
        switch (display) {
            case 0:
                formatter = DateFormat.getDateInstance(DateFormat.SHORT, locale);
                break;
            case 1:
                // 'w' is the locale's week number and the quoted dash is literal, so week 5 of
                // 2024 prints as 5-24.
                formatter = new SimpleDateFormat("w'-'yy", locale);
                break;
            case 2:
                formatter = new SimpleDateFormat("MMM yy", locale);
                break;
            case 3:
                formatter = new SimpleDateFormat("yyyy", locale);
                break;
        }
        // Built with the same locale as the formatter, so its first day of week and week numbering
        // match what "w" prints.
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), locale);
        calendar.setTimeInMillis(value);
        if (display == 1) {
            // Move dates of weeks that span a year boundary so the year part matches the week number
            final int week = calendar.get(Calendar.WEEK_OF_YEAR);
            // Week 1 can begin in December. Moving to the last day of the week makes "yy" show the
            // new year, so Dec 30 prints as "1-25" and not "1-24".
            if (week == 1) {
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.add(Calendar.DAY_OF_WEEK, 6);
            } else if (week == 53) {
                // A week 53 date that falls in early January moves back to the week's first day in
                // December, so "yy" shows the year the week number belongs to.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            }
        }
        return formatter.format(calendar.getTime());
    }

    /**
     * dateStyle and timeStyle are separate DateFormat style constants, so a SHORT date can sit
     * beside a MEDIUM time.
     */
    public static String formatDateTime(final int dateStyle, final int timeStyle, final long value) {
        final DateFormat format = DateFormat.getDateTimeInstance(dateStyle, timeStyle, AppUtils.getSupportedLocale());
        final Calendar calendar = format.getCalendar();
        calendar.setTimeInMillis(value);
        return format.format(calendar.getTime());
    }

    /**
     * Rounds to whole seconds only when the leftover is above 500 ms, so 1500 ms gives 00:00:01
     * and 1501 ms gives 00:00:02. Hours do not wrap, so 90000000 ms gives 25:00:00.
     */
    public static String formatDuration(final long duration) {
        final int a = (int) (duration % 1000);
        final long b = duration / 1000 + (a > 500 ? 1 : 0);
        // b is whole seconds; multiplying back by 1000 lets each field be cut from milliseconds,
        // so 3725400 ms gives b = 3725 and 01:02:05.
        return String.format("%02d:%02d:%02d", (int) (b * 1000 / 3600000L), (int) (b * 1000 % 3600000L / 60000L), (int) (b * 1000 % 3600000L % 60000L / 1000));
    }

    /**
     * Shows hh:mm once the duration reaches an hour and mm:ss below that. The seconds are dropped
     * in the hour form, so 3725000 ms gives 01:02.
     */
    public static String formatShortDuration(final long duration) {
        // Same rounding as formatDuration: 59500 ms keeps 59 s, since a leftover of exactly 500
        // does not round, and shows 00:59, while 59501 ms becomes 60 s and shows 01:00.
        final int a = (int) (duration % 1000);
        final long b = duration / 1000 + (a > 500 ? 1 : 0);
        final int h = (int) (b * 1000 / 3600000L);
        final int m = (int) (b * 1000 % 3600000L / 60000L);
        final int s = (int) (b * 1000 % 3600000L % 60000L / 1000);
        return h > 0 ? String.format(AppUtils.getSupportedLocale(), "%02d:%02d", h, m) : String.format(AppUtils.getSupportedLocale(), "%02d:%02d", m, s);
    }

    /**
     * The speed is in m/s and the result is seconds per metre before unit scaling. 0.2777 m/s is 1
     * km/h, so slower speeds format as 00:00.
     */
    public String formatPace(final double speed, final boolean withUnit) {
        double value = 0.0d;
        // Speeds below about 1 km/h have no meaningful pace
        if (speed > 0.2777777777) {
            // 2.5 m/s gives 0.4 s per metre, which formatPaceTime scales to 400 s per km and shows
            // as 06:40.
            value = 1.0d / speed;
        }
        return formatPaceTime(value, withUnit);
    }

    /**
     * The value is in centimetres. In imperial mode 180 cm gives 5 ft (152.4 cm) and round(27.6 /
     * 2.54) = 11 in. The inches can round up to 12 without carrying into the feet.
     */
    public String formatHeight(final float value) {
        // Integer.parseInt throws NumberFormatException if the stored setting is not an integer
        // string; a missing setting reads as "0". Every preference read in this class works the
        // same way.
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        String formatted = "";
        switch (preference) {
            case 0:
                // The cast truncates, so 175.9 cm shows as 175.
                formatted = ((int) value) + " " + context.getString(2131953244);
                break;
            case 1:
                final int f = (int) (value / 30.48f);
                final int i = Math.round((value - f * 30.48f) / 2.54f);
                formatted = f + " '  " + i + " \"";
        }
        return formatted;
    }

    /**
     * The value is a metric length. Metric shows value*100 (m to cm) with the centimetre unit, and
     * imperial shows value*39.37 inches, so 0.5 gives 50 or 20.
     */
    public String formatGrade(final double value, final boolean withUnit) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        String formatted = "";
        switch (preference) {
            case 0:
                if (withUnit) {
                    // %.0f rounds half up and String.format uses the default locale, so 0.125 m
                    // gives "13".
                    formatted = StringUtils2.appendString(context, 2131953244, new StringBuilder().append(String.format("%.0f", value * 100)).append(" "));
                } else {
                    formatted = String.format("%.0f", value * 100);
                }
                break;
            case 1:
                final int i = (int) Math.round(value * 39.37d);
                if (withUnit) {
                    formatted = StringUtils2.appendString(context, 2131953249, new StringBuilder().append(i).append(" "));
                } else {
                    formatted = "" + i;
                }
        }
        return formatted;
    }

    /**
     * The input is m/s. The factor 3.6 gives km/h and 2.236936 gives mph, so 10 m/s shows "36.0"
     * or "22.4".
     */
    public String formatSpeed(final double value, final boolean withUnit) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                if (withUnit) {
                    return String.format("%.1f", value * 3.6d) + " " + resources.getString(2131953254);
                }
                return String.format("%.1f", value * 3.6d);
            case 1:
                if (withUnit) {
                    return String.format("%.1f", value * 2.236936d) + " " + resources.getString(2131953261);
                }
                return String.format("%.1f", value * 2.236936d);
            // Unlike formatTemperature, an unknown setting here gives "" and not a converted
            // value.
            default:
                return "";
        }
    }

    /**
     * As in toDisplayTemperature, a missing setting defaults to 0, which takes the Celsius
     * branch. Any non-zero value converts, so 20 gives "68.0".
     */
    public String formatTemperature(final double value) {
        // A separate key from the length methods, so temperature can be shown in Fahrenheit while
        // distances stay metric.
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952901), String.valueOf(0)));
        // DecimalFormat takes the default locale's decimal separator, so 20 can print as "20,0" in
        // some locales.
        final DecimalFormat format = new DecimalFormat("#0.0");
        if (preference == 0) {
            return format.format(value) + " " + resources.getString(2131953245);
        } else {
            return format.format(value * 9d / 5d + 32d) + " " + resources.getString(2131953246);
        }
    }

    /**
     * The value is in kilograms. Imperial divides by 0.45359236 kg per lb, so 70 kg shows "154.3".
     */
    public String formatWeight(final float value, final boolean withUnit) {
        // Weight has its own key, also read by convertWeight, getWeightUnit, toKilograms and
        // toPounds.
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952902), String.valueOf(0)));
        switch (preference) {
            case 0:
                if (withUnit) {
                    return StringUtils2.appendString(context, 2131953252, new StringBuilder().append(String.format("%.1f", value)).append(" "));
                }
                return String.format("%.1f", value);
            case 1:
                if (withUnit) {
                    return StringUtils2.appendString(context, 2131953255, new StringBuilder().append(String.format("%.1f", value / 0.45359236f)).append(" "));
                }
                return String.format("%.1f", value / 0.45359236f);
            default:
                return "";
        }
    }

    /**
     * A weight in kilograms in the unit that formatWeight shows: pounds for the imperial setting.
     */
    public double convertWeight(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952902), String.valueOf(0)));
        // Only the value 1 converts; any other setting returns kilograms, whereas toPounds
        // converts for every non-zero setting.
        return preference == 1 ? value / 0.45359236 : value;
    }

    public String getLengthUnit() {
        // Returns the strings formatGrade appends: the metric one also ends formatHeight's metric
        // text.
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                return context.getString(2131953244);
            case 1:
                return context.getString(2131953249);
            default:
                return "";
        }
    }

    public String getDistanceUnit() {
        // Same unit strings that formatDistance and formatDistancePrecise append.
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                return context.getString(2131953253);
            case 1:
                return context.getString(2131953257);
            default:
                return "";
        }
    }

    public String getHeightUnit() {
        // Same strings as formatAltitudeShort; the imperial one is also formatAltitude's unit when
        // omitWord is false.
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                return context.getString(2131953256);
            case 1:
                return context.getString(2131953247);
            default:
                return "";
        }
    }

    public String getEnergyUnit() {
        // Reads the energy key and returns the strings formatEnergy appends.
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952899), String.valueOf(0)));
        switch (preference) {
            case 0:
                return context.getString(2131953250);
            case 1:
                return context.getString(2131953251);
            default:
                return "";
        }
    }

    public String getPaceUnit() {
        // The labels formatPaceTime appends when withUnit is set.
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                return context.getString(2131953259);
            case 1:
                return context.getString(2131953260);
            default:
                return "";
        }
    }

    public String getSpeedUnit() {
        // Matches the unit strings formatSpeed appends.
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                return context.getString(2131953254);
            case 1:
                return context.getString(2131953261);
            default:
                return "";
        }
    }

    public String getWeightUnit() {
        // Matches the unit strings formatWeight appends.
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952902), String.valueOf(0)));
        switch (preference) {
            case 0:
                return context.getString(2131953252);
            case 1:
                return context.getString(2131953255);
            default:
                return "";
        }
    }

    /**
     * The array holds {hours, minutes, seconds} per km or per mile. A total of zero seconds
     * divides by zero and returns Infinity; 5:00 per km gives 1000/300 = 3.33 m/s.
     */
    public double paceToSpeed(final int[] p) {
        final int seconds = 3600 * p[0] + 60 * p[1] + p[2];
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        double speed = 0;
        switch (preference) {
            case 0:
                speed = 1000.0;
                break;
            // Every setting other than 0 uses a mile of 1609.34 m, so 8:00 per mile gives 1609.34
            // / 480 = 3.35 m/s.
            default:
                speed = 1609.34;
        }
        return speed / seconds;
    }

    /**
     * Converts metres to centimetres or inches, so 1 m gives 100 or 39.37.
     */
    public double toCmOrInches(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        double multiplier = 0;
        switch (preference) {
            case 0:
                multiplier = 100;
                break;
            default:
                // Applies to every non-zero setting, not only 1.
                multiplier = 39.3701;
                break;
        }
        return value * multiplier;
    }

    /**
     * toKilograms and toPounds are inverses, and both leave the value unchanged when the
     * preference is 0.
     */
    public double toKilograms(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952902), String.valueOf(0)));
        switch (preference) {
            case 0:
                return value;
            default:
                // Divides by 2.20462 lb per kg, so 154.3 gives about 70.
                return value / 2.20462;
        }
    }

    public double toPounds(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952902), String.valueOf(0)));
        switch (preference) {
            case 0:
                return value;
            default:
                return value * 2.20462;
        }
    }

    /**
     * Turns a shown km or mile value into metres, so 1 mile gives about 1609.34 m.
     */
    public double fromDisplayDistance(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                // Shown kilometres times 1000, so 5 km gives 5000 m.
                return value * 1000;
            default:
                return value / 0.000621371192;
        }
    }

    public double toDisplayDistance(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                // Metres to km or miles: 5000 m gives 5 km or about 3.107 mi.
                return value / 1000;
            default:
                return value * 0.000621371192;
        }
    }

    /**
     * Turns shown feet into metres. Metric input is assumed to be metres already.
     */
    public double fromDisplayHeight(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                return value;
            default:
                // 0.3048 m per foot, so 100 ft gives 30.48 m.
                return value * 0.3048;
        }
    }

    /**
     * Treats the input as kJ or kcal. 1 kcal gives (int)(4.1868*1000) = 4186, and large values
     * truncate when cast to int.
     */
    public int toJoules(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952899), String.valueOf(0)));
        switch (preference) {
            case 0:
                // The metric branch treats the input as kJ, so 2.5 gives 2500.
                return (int) (value * 1000);
            default:
                return (int) (value * 4.1868 * 1000);
        }
    }

    /**
     * Uses the same 1 km/h cutoff as formatPace. It truncates with no rounding, unlike
     * formatPaceTime, and any preference other than 0 or 1 gives {0,0,0}.
     */
    public int[] toPaceParts(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        double pacePerMilli = 0;
        if (value > 0.2777777777) {
            final double d = 1 / value;
            switch (preference) {
                case 0:
                    // A speed of 10/3 m/s gives 0.3 s per metre and 300 s per km, returned as
                    // {0,5,0}.
                    pacePerMilli = d * 1000;
                    break;
                case 1:
                    // Dividing by 0.621371 miles per km gives seconds per mile: the same speed
                    // gives about 482.8 s, returned as {0,8,2}.
                    pacePerMilli = d * 1000 / 0.621371;
                    break;
            }
        }
        final int h = (int) (pacePerMilli / 3600.0);
        final int m = (int) (pacePerMilli % 3600.0 / 60.0);
        final int s = (int) (pacePerMilli % 3600.0 % 60.0 / 1);
        return new int[]{h, m, s};
    }

    /**
     * 0.44704 m/s is 1 mph, so 10 mph gives 4.47 m/s. toDisplaySpeed reverses this.
     */
    public double fromDisplaySpeed(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                // Dividing km/h by 3.6 gives m/s, so 36 gives 10.
                return value / 3.6;
            default:
                return value * 0.44704;
        }
    }

    public double toDisplaySpeed(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                // 10 m/s gives 36 km/h, or about 22.37 mph in the other branch.
                return value * 3.6;
            default:
                return value / 0.44704;
        }
    }

    /**
     * The numeric counterpart of formatTemperature, with no rounding and no unit string.
     */
    public double toDisplayTemperature(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952901), String.valueOf(0)));
        switch (preference) {
            case 0:
                return value;
            default:
                return (value * 9d / 5d) + 32d;
        }
    }

    /**
     * fractionDigits goes straight into the format pattern, so 2 gives "%.2f". The value is in
     * metres.
     */
    public String formatDistance(final double value, final int fractionDigits, final boolean withUnit) {
        final String format = "%." + fractionDigits + "f";
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                if (withUnit) {
                    // 0.001 km per metre, so 5000 m with 2 digits gives "5.00".
                    return String.format(format, value * 0.001) + " " + resources.getString(2131953253);
                }
                return String.format(format, value * 0.001);
            case 1:
                if (withUnit) {
                    // 0.000621371 miles per metre, so the same 5000 m gives "3.11".
                    return String.format(format, value * 0.000621371) + " " + resources.getString(2131953257);
                }
                return String.format(format, value * 0.000621371);
            default:
                return "";
        }
    }

    public String formatDistancePrecise(final double value, final boolean withUnit) {
        // Always three decimals, so 1234 m shows "1.234" km or "0.767" mi.
        final String format = "%.3f";
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                if (withUnit) {
                    return String.format(format, value * 0.001) + " " + resources.getString(2131953253);
                }
                return String.format(format, value * 0.001);
            case 1:
                if (withUnit) {
                    return String.format(format, value * 0.000621371) + " " + resources.getString(2131953257);
                }
                return String.format(format, value * 0.000621371);
            default:
                return "";
        }
    }

    /**
     * Fewer decimals for bigger numbers: 12.345 km shows 12.35, 123.4 km shows 123.4 and 1234 km
     * shows 1234.
     */
    public String formatDistanceAdaptive(final double value) {
        String format;
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                // The thresholds compare the converted km or miles, not metres, and no unit is
                // appended in either branch.
                double km = value * 0.001;
                int scale = 2;
                if (km >= 1000) {
                    scale = 0;
                } else if (km >= 100) {
                    scale = 1;
                }
                format = "%." + scale + "f";
                return String.format(format, km);
            case 1:
                double miles = value * 0.000621371;
                int scale1 = 2;
                if (miles >= 1000) {
                    scale1 = 0;
                } else if (miles >= 100) {
                    scale1 = 1;
                }
                format = "%." + scale1 + "f";
                return String.format(format, miles);
            default:
                return "";
        }
    }

    /**
     * omitWord chooses between two foot-unit strings in imperial mode only.
     */
    public String formatAltitude(final double value, final boolean withUnit, final boolean omitWord) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                if (withUnit) {
                    return String.format("%.0f", value) + " " + resources.getString(2131953256);
                }
                return String.format("%.0f", value);
            case 1:
                if (withUnit) {
                    if (omitWord) {
                        // 3.28084 ft per metre, rounded by %.0f, so 100 m shows 328.
                        return String.format("%.0f", value * 3.28084) + " " + resources.getString(2131953248);
                    }
                    return String.format("%.0f", value * 3.28084) + " " + resources.getString(2131953247);
                }
                return String.format("%.0f", value * 3.28084);
            default:
                return "";
        }
    }

    public String formatAltitudeShort(final double value) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        switch (preference) {
            case 0:
                // The int casts truncate where formatAltitude rounds, so 100.6 m shows 100 here
                // and 101 there.
                return ((int) value) + " " + context.getResources().getString(2131953256);
            case 1:
                return ((int) (value * 3.28084)) + " " + context.getResources().getString(2131953247);
            default:
                return "";
        }
    }

    /**
     * The value is in joules. Imperial multiplies by 0.2388 cal/J and divides by 1000 to give
     * kcal, so 4186800 J gives "1000".
     */
    /**
     * The label of a stored sex: 0 male, 1 female, anything else not specified.
     */
    public String formatGender(final int gender) {
        // The array needs at least three entries, since every out-of-range value, such as -1 or 5,
        // maps to index 2.
        final String[] labels = context.getResources().getStringArray(com.mivatec.R.array.sex);
        return labels[gender >= 0 && gender < 2 ? gender : 2];
    }

    public String formatEnergy(final double value, final boolean withUnit) {
        // The metric branch divides joules by 1000 and rounds, so 4186800 J shows "4187".
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952899), String.valueOf(0)));
        switch (preference) {
            case 0:
                if (withUnit) {
                    return StringUtils2.appendString(context, 2131953250, new StringBuilder().append(String.format("%.0f", value / 1000)).append(" "));
                } else {
                    return String.format("%.0f", value / 1000);
                }
            case 1:
                if (withUnit) {
                    return StringUtils2.appendString(context, 2131953251, new StringBuilder().append(String.format("%.0f", value * 0.2388458966275 / 1000)).append(" "));
                } else {
                    return String.format("%.0f", value * 0.2388458966275 / 1000);
                }
            default:
                return "";
        }
    }

    /**
     * Returns null for any unknown type, so callers must handle it.
     */
    public String getTypeLabel(final int type) {
        switch (type) {
            case 0:
                return context.getString(2131952007);
            case 1:
                return context.getString(2131951830);
            case 2:
                return context.getString(2131952401);
            default:
                return null;
        }
    }

    public String formatRounded(final double value, final boolean withLabel) {
        if (withLabel) {
            // %.0f rounds half up, so 2.5 shows "3", and the label string follows the number after
            // a space.
            return StringUtils2.appendString(context, 2131952561, new StringBuilder().append(String.format("%.0f", value)).append(" "));
        } else {
            return String.format("%.0f", value);
        }
    }

    /**
     * The time is in seconds per metre and is scaled to per km or per mile here. Above 500 ms of
     * leftover it rounds up a second, carrying into minutes and then hours, so 59:59.6 becomes
     * 01:00:00.
     */
    public String formatPaceTime(double time, final boolean withUnit) {
        final int preference = Integer.parseInt(preferences.getString(context.getResources().getString(2131952900), String.valueOf(0)));
        String label = "";
        switch (preference) {
            case 0:
                // Seconds per metre times 1000 gives seconds per km, so 0.4 becomes 400 s, shown
                // as 06:40.
                time *= 1000;
                label = " " + resources.getString(2131953259);
                break;
            case 1:
                // Dividing by 0.621371 gives seconds per mile: 0.4 becomes about 643.74 s, whose
                // 0.74 fraction rounds the seconds from 43 up to 44, so 10:44.
                time = time * 1000 / 0.621371;
                label = " " + resources.getString(2131953260);
                break;
            default:
                // An unknown setting shows 00:00 with an empty label.
                time = 0;
                break;
        }
        int h = (int) (time / 3600.0);
        int m = (int) (time % 3600.0 / 60.0);
        int s = (int) (time % 3600.0 % 60.0 / 1);
        // Milliseconds of the fractional second, used only to decide whether the seconds round up.
        final int m3 = (int) (time % 1 * 1000);
        if (m3 > 500) {
            if (s < 59) {
                s += 1;
            } else {
                s = 0;
                if (m < 59) {
                    m = m + 1;
                } else {
                    m = 0;
                    h = h + 1;
                }
            }
        }
        String value = String.format("%02d:%02d:%02d", h, m, s);
        // The hour field is dropped when it is zero, so paces under an hour read mm:ss.
        if (h == 0) {
            value = String.format("%02d:%02d", m, s);
        }
        if (withUnit) {
            value = StringUtils2.concat(value, label);
        }
        return value;
    }
}
