/*
 * Keeps periodic activity goals in the app's content provider and checks them against logged
 * workouts. insertGoalIfAbsent builds two hashes. One comes from the goal's sports, period, type
 * and value. The other comes from the period and the current week, month or year. It inserts a row
 * only when no row already has both hashes, then tags the new row with a uuid built from the
 * install id and the row id. checkProgress only queries when the item has a non-negative id, such
 * as the one insertGoalIfAbsent assigns. It finds the current period's bounds, totals the matching
 * workouts, and on success copies the results onto the item. getDrawableBitmap is an independent
 * helper.
 */
package app.chart;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import app.core.AppCore;
import app.badges.BadgeItem;
import app.log.DateUtils;
import app.log.LocalDataStore;
import com.jalsarix.db.MatDbProvider;
import keys.StringUtils2;

import java.util.Calendar;

public final class BadgeOwner
{
    public Context context;
    public AppCore dataStore;

    /**
     * Returns true only when a row was inserted. A matching row or a null cursor gives false. For
     * example, sportIds {1,3}, period 1 and type 0 give a goal key of
     * "sports1_3_period1type0value" followed by the value.
     */
    public static boolean insertGoalIfAbsent(Context context, BadgeItem badgeItem) {
        StringBuilder sb = new StringBuilder("sports");
        if (badgeItem.sportIds != null) {
            for (int i : badgeItem.sportIds) {
                sb.append(i);
                sb.append('_');
            }
        }
        sb.append("period");
        sb.append(badgeItem.period);
        sb.append("type");
        sb.append(badgeItem.goalType);
        sb.append("value");
        sb.append(badgeItem.value);
        String goalhash = BadgeItem.hash(sb.toString());
        // Clears the builder so the period key holds none of the goal text.
        sb.setLength(0);
        sb.append("period");
        sb.append(badgeItem.period);
        sb.append("date");
        Calendar calendar = Calendar.getInstance();
        // Around New Year the week number can belong to the adjacent year, e.g. late December may
        // give week 1 with the old year.
        int nYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so the +1 makes March 3.
        int nMonth = calendar.get(Calendar.MONTH) + 1;
        int nWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        // Period 0 is a week, 1 a month and 2 a year. A month goal in March hashes "period1date" +
        // year + "_3". Any other period appends nothing, so its key stays the same forever.
        switch (badgeItem.period) {
            case 0: {
                sb.append(nYear);
                sb.append("_");
                sb.append(nWeek);
                break;
            }
            case 1: {
                sb.append(nYear);
                sb.append("_");
                sb.append(nMonth);
                break;
            }
            case 2: {
                sb.append(nYear);
                break;
            }
        }
        String periodhash = BadgeItem.hash(sb.toString());

        boolean isInsert = true;
        ContentResolver resolver = context.getContentResolver();
        // A new week, month or year gives a new periodhash, so the same goal gets one row per
        // period.
        Cursor cs = resolver.query(MatDbProvider.badgesItemUri, null, "goalhash=? AND periodhash=?", new String[]{goalhash, periodhash}, null);
        if (cs != null) {
            if (cs.getCount() != 0) isInsert = false;
            cs.close();
        } else {
            isInsert = false;
        }
        if (isInsert) {
            ContentValues cv = new ContentValues();
            // The date and version columns both get the same current time from the local store.
            cv.put("date", LocalDataStore.getInstance2().now());
            cv.put("dateoffset", badgeItem.dateOffset);
            cv.put("json", badgeItem.toJson().toString());
            cv.put("version", LocalDataStore.getInstance2().now());
            cv.put("type", 0);
            cv.put("deleted", 0);
            cv.put("goalhash", goalhash);
            cv.put("periodhash", periodhash);
            Uri uri = resolver.insert(MatDbProvider.badgesItemUri, cv);

            if (uri != null) {
                // The returned URI is expected to end in the numeric row id; Long.parseLong throws
                // on anything else.
                long id_oginal = Long.parseLong(uri.getLastPathSegment());
                // Setting the id here lets checkProgress evaluate the item afterwards.
                badgeItem.id = id_oginal;
                InstallIdProvider instProvider = InstallIdProvider.getInstance(context);
                String origin = instProvider.getInstallId();
                // The uuid is written only when an install id exists, so without one the row gets
                // no uuid from this method.
                if (id_oginal >= 0L && origin != null && !origin.isEmpty()) {
                    String gen_uuid = origin + "_" + id_oginal;
                    ContentValues cvget = new ContentValues();
                    cvget.put("uuid", gen_uuid);
                    resolver.update(MatDbProvider.badgesItemUri, cvget, "_id=?", new String[]{Long.toString(id_oginal)});
                }
            }
        }
        return isInsert;
    }

    /**
     * Returns null when the resource resolves to no drawable. The bitmap takes the drawable's
     * intrinsic size, which must be positive, since Bitmap.createBitmap rejects a width or height
     * of zero or less.
     */
    public static Bitmap getDrawableBitmap(Context context, int resourceId) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        if (drawable == null) {
            return null;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds cover the whole canvas so the drawable fills the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Returns true when the period total reaches badgeItem.value. With a negative id nothing is
     * queried and the total stays 0, so only a goal value of 0 or less succeeds, and the bounds
     * stay 0.
     */
    public static boolean checkProgress(Context context, BadgeItem badgeItem) {
        double progress = 0.0F;
        long startDate = 0L;
        long endDate = 0L;
        long todayDate = 0L;
        int offset = 0;

        ContentResolver resolver = context.getContentResolver();
        if (badgeItem.id >= 0L) {
            Calendar calendar = Calendar.getInstance();
            todayDate = calendar.getTimeInMillis();

            // offset is the number of days elapsed in the current period, counting today
            switch (badgeItem.period) {
                case 0: { //week

                    // The calendar moves to local midnight before snapping to the period start.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.clear(Calendar.MINUTE);
                    calendar.clear(Calendar.SECOND);
                    calendar.clear(Calendar.MILLISECOND);
                    // Snaps back to the locale's first day of the week. With Monday first, a
                    // Thursday becomes that week's Monday at midnight.
                    calendar.set(Calendar.DAY_OF_WEEK,
                            calendar.getFirstDayOfWeek());
                    startDate = calendar.getTimeInMillis();
                    // The end bound is exclusive, matching "starttime < ?".
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    endDate = calendar.getTimeInMillis();

                    long diff = todayDate - startDate;
                    // Integer division drops partial days. Thursday at 15:00 is 3 days 15 hours
                    // after Monday midnight, so days is 3 and offset is 4.
                    long days = diff / (1000 * 60 * 60 * 24);
                    offset = (int) days + 1;
                    break;
                }
                case 1: { //month

                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.clear(Calendar.MINUTE);
                    calendar.clear(Calendar.SECOND);
                    calendar.clear(Calendar.MILLISECOND);
                    // On the 10th at noon, diff is 9.5 days, so days is 9 and offset is 10.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    startDate = calendar.getTimeInMillis();
                    calendar.add(Calendar.MONTH, 1);
                    endDate = calendar.getTimeInMillis();

                    long diff = todayDate - startDate;
                    long days = diff / (1000 * 60 * 60 * 24);
                    offset = (int) days + 1;
                    break;
                }
                case 2: { //year

                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.clear(Calendar.MINUTE);
                    calendar.clear(Calendar.SECOND);
                    calendar.clear(Calendar.MILLISECOND);
                    // The year runs from January 1 to the next January 1, so offset on January 1
                    // is 1.
                    calendar.set(Calendar.DAY_OF_YEAR, 1);
                    startDate = calendar.getTimeInMillis();
                    calendar.add(Calendar.YEAR, 1);
                    endDate = calendar.getTimeInMillis();

                    long diff = todayDate - startDate;
                    long days = diff / (1000 * 60 * 60 * 24);
                    offset = (int) days + 1;
                    break;
                }
            }

            // The trailing space separates the default "AND sport = -1" clause, which has no
            // leading space of its own.
            String datewhere = "starttime >= ? AND starttime < ? ";
            // With a null or empty sportIds, only workouts stored with sport -1 are counted.
            String sportwhere = "AND sport = -1";
            // Only workouts with status 1 that are not marked deleted count toward the goal.
            String statuswhere = " AND status = 1 AND deleted = 0";

            if (badgeItem.sportIds != null && badgeItem.sportIds.length != 0) {
                sportwhere = "";
                boolean firstP = true;
                for (int sportId : badgeItem.sportIds) {
                    if (firstP) {
                        // The first id opens the parenthesised clause through
                        // StringUtils2.joinNumber. Each later id adds " OR sport = id", so any of
                        // the listed sports matches.
                        sportwhere = StringUtils2.joinNumber(sportId, " AND (sport = ");
                        firstP = false;
                    } else {
                        sportwhere = sportwhere + " OR sport = " + sportId;
                    }
                }
                if (!sportwhere.isEmpty()) {
                    sportwhere = sportwhere + ")";
                }
            }
            String where = StringUtils2.join(datewhere, sportwhere, statuswhere);

            String[] columns = new String[1];
            double totalValue = 0.0F;

            // Each goal type picks one aggregate. Types 0–4 sum distance, duration, energy,
            // climbing and descent; type 5 counts workouts. Any other type leaves columns[0] null.
            switch (badgeItem.goalType) {
                case 0: {
                    columns[0] = "SUM(distsegments)";
                    break;
                }
                case 1: {
                    columns[0] = "SUM(segmentsduration)";
                    break;
                }
                case 2: {
                    columns[0] = "SUM(energy)";
                    break;
                }
                case 3: {
                    columns[0] = "SUM(ele_threshold_climbing)";
                    break;
                }
                case 4: {
                    columns[0] = "SUM(toteledescent)";
                    break;
                }
                case 5: {
                    columns[0] = "COUNT(_id)";
                    break;
                }
            }

            // The millisecond bounds fill the two placeholders in datewhere; the end bound is
            // exclusive.
            String[] selectionArgs = new String[]{Long.toString(startDate), Long.toString(endDate)};

            Cursor cursor = resolver.query(
                    MatDbProvider.workoutUri,
                    columns, where, selectionArgs, null);

            if (cursor != null) {
                // An aggregate query without GROUP BY returns exactly one row, so column 0 of the
                // first row is the period total.
                cursor.moveToFirst();
                totalValue = cursor.getDouble(0);
                cursor.close();
            }
            progress = totalValue;
        }

        double d = progress;
        // The item's fields are written only on success, so a goal that is not yet reached leaves
        // the item unchanged.
        if (d >= badgeItem.value) {
            badgeItem.dateOffset = DateUtils.currentOffset();
            badgeItem.startDate = startDate;
            badgeItem.endDate = endDate;
            badgeItem.checkDate = todayDate;
            // dayCount records the day of the period on which the goal was met, e.g. 4 for a
            // Thursday in a Monday-first week.
            badgeItem.dayCount = offset;
            badgeItem.progressValue = d;
            return true;
        }
        return false;
    }
}
