/*
 * Puts two entries into a permission map in each call.
 */
package app.permissions;

import java.util.HashMap;

/**
 * The helper that PermissionMappings fills its maps with: one value under the READ form of a
 * permission and one under its WRITE form.
 */
final class A_2 {

    private A_2() {
    }

    static void n(int readValue, HashMap map, String readPermission, int writeValue, String writePermission) {
        map.put(readPermission, readValue);
        // This put runs second, so the write value wins if both names are equal.
        map.put(writePermission, writeValue);
    }
}
