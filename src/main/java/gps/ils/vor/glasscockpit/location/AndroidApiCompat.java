/*
 * Thin static wrappers expose newer Android and Java APIs through one helper class, so callers
 * reach them without their own version checks. Most methods just forward to a single platform call
 * on the object they are given. The exception is shutdownAndAwait, which stops an executor and
 * blocks until it has finished.
 */
package gps.ils.vor.glasscockpit.location;

import android.app.Service;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.LocaleList;
import android.security.NetworkSecurityPolicy;
import android.text.TextPaint;
import android.view.PointerIcon;
import android.view.accessibility.AccessibilityNodeInfo;

import gps.ils.vor.glasscockpit.tools.DownloadForegroundService;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class AndroidApiCompat {
    public static float getSatelliteSignalStrength(GnssStatus gnssStatus, int sat) {
        return gnssStatus.getCn0DbHz(sat);
    }

    public static int getSatelliteCount(GnssStatus gnssStatus) {
        return gnssStatus.getSatelliteCount();
    }

    public static LocaleList getTextLocales(TextPaint textPaint) {
        return textPaint.getTextLocales();
    }

    /**
     * A null delegate is returned as null; any other non-PointerIcon object throws
     * ClassCastException.
     */
    public static PointerIcon  toPointerIcon(Object delegate)
    {
        return (PointerIcon) delegate;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getSetProgressAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS;
    }

    public static Locale.Category getFormatCategory() {
        return Locale.Category.FORMAT;
    }

    /**
     * Uses the FORMAT category, so the result can differ from Locale.getDefault() when the format
     * locale is set on its own.
     */
    public static Locale getDefaultFormatLocale() {
        return Locale.getDefault(getFormatCategory());
    }

    public static void registerGnssCallback(LocationManager locationManager, GnssStatusListener listener) {
        locationManager.registerGnssStatusCallback(listener);
    }

    /**
     * STOP_FOREGROUND_REMOVE leaves foreground state and also removes the service's notification.
     */
    public static void stopForegroundCompat(DownloadForegroundService fgService) {
        fgService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    public static void shutdownAndAwait(ExecutorService service) {
        // The common pool ignores shutdown and never terminates, so waiting on it would loop
        // forever; above Marshmallow it is left running.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M &&
                service == ForkJoinPool.commonPool())
            return;
        boolean terminated = service.isTerminated();
        if (!terminated) {
            service.shutdown();
            boolean interrupted = false;
            // Waits in one-day steps and does not return until the executor reports it has
            // terminated.
            while (!terminated) {
                try {
                    terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    // Only the first interrupt escalates to shutdownNow; later interrupts are
                    // swallowed so that waiting goes on.
                    if (!interrupted) {
                        service.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            // Restores the interrupt flag consumed by the catch, so callers still see that an
            // interrupt happened.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static boolean isUsedInFix(GnssStatus status, int i) {
        return status.usedInFix(i);
    }

    public static boolean isCleartextPermitted(NetworkSecurityPolicy policy, String hostname) {
        return policy.isCleartextTrafficPermitted(hostname);
    }

    public static boolean isImportantForAccessibility(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.isImportantForAccessibility();
    }
}
