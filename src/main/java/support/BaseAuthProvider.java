/*
 * The capability flag is computed once, at class initialisation, from the java.vm.version
 * property. installApk delegates to MultiDex.install.
 */
package support;

import android.content.Context;

import androidx.multidex.MultiDex;

import java.io.File;

/**
 * Secondary dex support for the application class: whether the VM loads an app's secondary dex
 * files itself, and the install step for a VM that does not, which androidx.multidex performs.
 */
public final class BaseAuthProvider {

    /** ART, the VM of version 2.1 and up, loads secondary dex files itself. */
    public static final boolean vmMultidexCapable = isVmMultidexCapable(System.getProperty("java.vm.version"));

    private BaseAuthProvider() {
    }

    /**
     * Adds the secondary dex files of the app's APK, sourceApk, to its class loader, extracting
     * them under dataDir, the app's data folder from which MultiDex reads both again.
     */
    public static void installApk(Context context, File sourceApk, File dataDir) {
        MultiDex.install(context);
    }

    private static boolean isVmMultidexCapable(String vmVersion) {
        // A missing property, or a version with no dot, counts as not capable.
        if (vmVersion == null) {
            return false;
        }
        String[] parts = vmVersion.split("\\.");
        if (parts.length < 2) {
            return false;
        }
        try {
            int major = Integer.parseInt(parts[0]);
            // The minor part is cut at its first non-digit, so "2.1-x" gives major 2, minor 1
            // (capable), and "1.6.0" gives 1, 6 (not capable).
            int minor = Integer.parseInt(parts[1].replaceAll("\\D.*", ""));
            return major > 2 || (major == 2 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
