package app.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers that many parts share: the app's language, the network state, the night mode, the
 * version code, and the encoding of the values that the app keeps in its preferences table.
 */
public final class AppUtils {

    /** The languages that the app speaks and formats in besides English, as SpeechManager sets them. */
    private static final String[] SUPPORTED_LANGUAGES = {"de", "nl", "es", "it", "pt", "fr", "ru", "cs", "zh", "pl"};

    private static final byte[] STORE_KEY = "com.mivatec.ae.k".getBytes(StandardCharsets.UTF_8);

    private AppUtils() {
    }

    /** The system language code, such as "de". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The system language when the app supports it, else "en". */
    public static String getSupportedLanguage() {
        String language = getLanguage();
        for (String supported : SUPPORTED_LANGUAGES) {
            if (supported.equalsIgnoreCase(language)) {
                return supported;
            }
        }
        return "en";
    }

    public static Locale getSupportedLocale() {
        return new Locale(getSupportedLanguage());
    }

    /** The device's API level, URL-encoded for a query parameter. */
    public static String getEncodedApiLevel() {
        try {
            return URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT), "UTF-8");
        } catch (Exception e) {
            CrashReporter.report(e);
            return "";
        }
    }

    /** True when the active network runs over Wi-Fi, cellular, Ethernet or a VPN. */
    public static boolean hasInternetTransport(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** True when there is a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The app's version code, or -1 when the package can't be read. */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            CrashReporter.report(e);
            return -1;
        }
    }

    /**
     * Encodes a key or value of the preferences table. The same text always gives the same code,
     * so rows can be found by their encoded key. Null gives null.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(STORE_KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            CrashReporter.report(e);
            return null;
        }
    }

    /** Decodes what encrypt gave; null, or a text that isn't such a code, gives null. */
    public static String decrypt(String code) {
        if (code == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(STORE_KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(code, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            CrashReporter.report(e);
            return null;
        }
    }
}
