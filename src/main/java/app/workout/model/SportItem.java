/*
 * Common base for list entries such as Workout and GoalItem. It carries an id, a numeric type that
 * subclasses set, JSON and title fields, and an MD5 helper that subclasses use to build content
 * keys from their JSON.
 */
package app.workout.model;

import android.content.Context;

import app.log.CrashReporter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public abstract class SportItem {
    public long id = -1;
    /** Item type discriminator. */
    public int type = 1;

    public String json;
    public String rawJson;

    public String title;

    public int sportNumber;

    public boolean isPremium;

    public boolean hasGoal;

    /** Returns the human-readable display name of this item. */
    public abstract String getDisplayName(Context context);

    /** Computes an MD5 hex digest of the given string. */
    public static String md5Hex(final String input) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();

            for (byte b : bytes) {
                // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the last
                // two, so leading zeros survive. Example: byte 0x0A gives 10a and then 0a.
                hex.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return hex.toString();
        } catch (Exception e) {
            CrashReporter.report(e);
            e.printStackTrace();
            // On any failure null is returned, so keys built from this can be null.
            return null;
        }
    }
}
