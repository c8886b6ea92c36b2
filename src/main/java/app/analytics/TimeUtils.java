/*
 * Gives current Unix time in whole seconds as long, string or int; the int cast wraps past
 * Integer.MAX_VALUE.
 */
package app.analytics;

public final class TimeUtils {
    public static final long getTime() {
        return System.currentTimeMillis() / 1000L;
    }

    public static final String getTimeString() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static final int getTimeInt() {
        return (int) (System.currentTimeMillis() / 1000L);
    }
}
