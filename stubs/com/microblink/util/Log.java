/* Stand-in for the scanning SDK's logger (the SDK is not served): writes to android.util.Log. */
package com.microblink.util;

/**
 * Logger taking the calling object as tag and "{}" placeholders filled from the arguments in
 * order.
 */
public final class Log {

    private Log() {
    }

    public static void v(Object caller, String message, Object... args) {
        android.util.Log.v(tag(caller), format(message, args));
    }

    public static void d(Object caller, String message, Object... args) {
        android.util.Log.d(tag(caller), format(message, args));
    }

    public static void i(Object caller, String message, Object... args) {
        android.util.Log.i(tag(caller), format(message, args));
    }

    public static void w(Object caller, String message, Object... args) {
        android.util.Log.w(tag(caller), format(message, args));
    }

    public static void e(Object caller, String message, Object... args) {
        android.util.Log.e(tag(caller), format(message, args));
    }

    public static void e(Object caller, Throwable throwable, String message, Object... args) {
        android.util.Log.e(tag(caller), format(message, args), throwable);
    }

    private static String tag(Object caller) {
        return caller == null ? "Log" : caller.getClass().getSimpleName();
    }

    private static String format(String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        while (args != null && arg < args.length && (at = message.indexOf("{}", from)) >= 0) {
            sb.append(message, from, at).append(args[arg++]);
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }
}
