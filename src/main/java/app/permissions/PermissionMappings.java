/*
 * Builds, once at class load, two shared tables for health data permission pairs: one is handed
 * string resource ids and the other drawable ids. Each row passes A_2.n a resource id, the target
 * map, a READ permission name, the same id again and the matching WRITE permission name, so the
 * read and write names of a pair are given one value. The class is abstract and holds only static
 * state, so it is used through its two fields and never instantiated.
 */
package app.permissions;


import com.mivatec.R;

import java.util.HashMap;

public abstract class PermissionMappings
{
    /**
     * Raw HashMap handed the string resource rows; final fixes only the reference, so the map
     * itself stays mutable by any caller.
     */
    public static final HashMap permissionStrings;
    /**
     * Raw HashMap handed the drawable rows; it gets nine rows against ten for permissionStrings,
     * because height has no icon row.
     */
    public static final HashMap permissionIcons;

    static {
        // Both maps are created before the first A_2.n call, so neither is null when passed in.
        permissionStrings = new HashMap();
        permissionIcons = new HashMap();
        A_2.n(R.string.permission_body_fat, PermissionMappings.permissionStrings, "android.permission.health.READ_BODY_FAT", R.string.permission_body_fat, "android.permission.health.WRITE_BODY_FAT");
        A_2.n(R.string.permission_distance, PermissionMappings.permissionStrings, "android.permission.health.READ_DISTANCE", R.string.permission_distance, "android.permission.health.WRITE_DISTANCE");
        A_2.n(R.string.permission_elevation_gained, PermissionMappings.permissionStrings, "android.permission.health.READ_ELEVATION_GAINED", R.string.permission_elevation_gained, "android.permission.health.WRITE_ELEVATION_GAINED");
        A_2.n(R.string.permission_exercise, PermissionMappings.permissionStrings, "android.permission.health.READ_EXERCISE", R.string.permission_exercise, "android.permission.health.WRITE_EXERCISE");
        // The read name ends in EXERCISE_ROUTES and the write name in EXERCISE_ROUTE; any lookup
        // must use these strings exactly as written.
        A_2.n(R.string.permission_exercise_route, PermissionMappings.permissionStrings, "android.permission.health.READ_EXERCISE_ROUTES", R.string.permission_exercise_route, "android.permission.health.WRITE_EXERCISE_ROUTE");
        A_2.n(R.string.permission_heart_rate, PermissionMappings.permissionStrings, "android.permission.health.READ_HEART_RATE", R.string.permission_heart_rate, "android.permission.health.WRITE_HEART_RATE");
        // Height appears only here; the drawable rows below skip it, so code reading
        // permissionIcons must allow for a height permission with no icon.
        A_2.n(R.string.permission_height, PermissionMappings.permissionStrings, "android.permission.health.READ_HEIGHT", R.string.permission_height, "android.permission.health.WRITE_HEIGHT");
        A_2.n(R.string.permission_speed, PermissionMappings.permissionStrings, "android.permission.health.READ_SPEED", R.string.permission_speed, "android.permission.health.WRITE_SPEED");
        A_2.n(R.string.permission_total_calories_burned, PermissionMappings.permissionStrings, "android.permission.health.READ_TOTAL_CALORIES_BURNED", R.string.permission_total_calories_burned, "android.permission.health.WRITE_TOTAL_CALORIES_BURNED");
        A_2.n(R.string.permission_weight, PermissionMappings.permissionStrings, "android.permission.health.READ_WEIGHT", R.string.permission_weight, "android.permission.health.WRITE_WEIGHT");
        A_2.n(R.drawable.ic_body_fat, PermissionMappings.permissionIcons, "android.permission.health.READ_BODY_FAT", R.drawable.ic_body_fat, "android.permission.health.WRITE_BODY_FAT");
        A_2.n(R.drawable.ic_distance, PermissionMappings.permissionIcons, "android.permission.health.READ_DISTANCE", R.drawable.ic_distance, "android.permission.health.WRITE_DISTANCE");
        A_2.n(R.drawable.ic_elevation, PermissionMappings.permissionIcons, "android.permission.health.READ_ELEVATION_GAINED", R.drawable.ic_elevation, "android.permission.health.WRITE_ELEVATION_GAINED");
        // Exercise and exercise routes both pass R.drawable.ic_running, so the two pairs share one
        // icon.
        A_2.n(R.drawable.ic_running, PermissionMappings.permissionIcons, "android.permission.health.READ_EXERCISE", R.drawable.ic_running, "android.permission.health.WRITE_EXERCISE");
        A_2.n(R.drawable.ic_running, PermissionMappings.permissionIcons, "android.permission.health.READ_EXERCISE_ROUTES", R.drawable.ic_running, "android.permission.health.WRITE_EXERCISE_ROUTE");
        A_2.n(R.drawable.ic_heart_rate, PermissionMappings.permissionIcons, "android.permission.health.READ_HEART_RATE", R.drawable.ic_heart_rate, "android.permission.health.WRITE_HEART_RATE");
        A_2.n(R.drawable.ic_speed, PermissionMappings.permissionIcons, "android.permission.health.READ_SPEED", R.drawable.ic_speed, "android.permission.health.WRITE_SPEED");
        A_2.n(R.drawable.ic_calories, PermissionMappings.permissionIcons, "android.permission.health.READ_TOTAL_CALORIES_BURNED", R.drawable.ic_calories, "android.permission.health.WRITE_TOTAL_CALORIES_BURNED");
        A_2.n(R.drawable.ic_weight, PermissionMappings.permissionIcons, "android.permission.health.READ_WEIGHT", R.drawable.ic_weight, "android.permission.health.WRITE_WEIGHT");
    }
}
