package app.volley;

import android.util.Log;

import java.util.Locale;

/**
 * Logging helper class.
 * <p/>
 * to see Volley logs call:
 * $ adb shell setprop log.tag.Volley VERBOSE
 */
public abstract class PlotLoadTask {
    /**
     * Read once at class load, so a later setprop takes effect only after the process restarts.
     */
    public static final boolean loggable = Log.isLoggable("Volley", Log.VERBOSE);
    public static final String className = PlotLoadTask.class.getName();

    public static String buildMessage(String format, Object... args) {
        String message = String.format(Locale.US, format, args);

        // Walk up the stack looking for the first caller outside of this class.
        // It will be at least two frames up, so start there.
        Throwable throwable = new Throwable().fillInStackTrace();
        StackTraceElement[] trace = throwable.getStackTrace();
        String caller = "<unknown>";
        // Frames 0 and 1 are this method and its caller inside this class, so the search starts at
        // index 2.
        for (int i = 2; i < trace.length; i++) {
            if (!trace[i].getClassName().equals(className)) {
                String callingClass = trace[i].getClassName();
                // Strips the package, then any outer-class prefix, so "a.b.Outer$Inner" becomes
                // "Inner".
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);

                caller = callingClass + "." + trace[i].getMethodName();
                break;
            }
        }
        long tid = Thread.currentThread().getId();
        // Example output: "[12] Foo.bar: hello" for thread id 12.
        return String.format(Locale.US, "[%d] ", tid) + caller + ": " + message;
    }

    public static void debug(String format, Object... args) {
        Log.d("Volley", buildMessage(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e("Volley", buildMessage(format, args));
    }

    /**
     * Unlike debug and error, this is dropped unless the Volley tag was verbose at class load.
     */
    public static void verbose(String format, Object... args) {
        if (loggable) {
            Log.v("Volley", buildMessage(format, args));
        }
    }
}
