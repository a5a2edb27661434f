package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

/** Logging of caught exceptions. */
public final class LogUtils {

    private LogUtils() {
    }

    /** Logs the message followed by the exception under the tag. */
    public static void logError(Exception e, StringBuilder message, String tag) {
        // The exception text is appended to the caller's builder, which keeps it afterwards.
        Log.e(tag, message.append(e).toString(), e);
    }
}
