/*
 * Static pass-throughs to newer Android framework calls for GNSS status, location accuracy, window
 * insets and cutouts, notification channels, foreground services, Bluetooth GATT writes and
 * back-invoked callbacks. Each forwards its arguments in order, returns the framework result
 * unchanged and holds no state. The calls work in pairs: the satellite count bounds the per-index
 * GNSS queries, a channel is built and then registered, an insets controller is fetched and then
 * used to hide bars or set their behavior, and a back dispatcher is fetched and then given a
 * callback. None of them catches exceptions, so framework failures reach the caller.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.location.InternalGpsBackgroundLocationService;

import java.util.List;

/**
 * Each method wraps exactly one platform call, so callers must check the API level of that call
 * before using it.
 */
public final class PlatformApiCompat {
    /**
     * Index must be in the range 0 to getSatelliteCount() - 1.
     */
    public static float getCarrierToNoiseDensity(GnssStatus gnssStatus, int satelliteIndex) {
        return gnssStatus.getCn0DbHz(satelliteIndex);
    }

    /**
     * Only meaningful when hasMslAltitudeAccuracy returns true for the same Location.
     */
    public static float getMslAltitudeAccuracy(Location location) {
        return location.getMslAltitudeAccuracyMeters();
    }

    /**
     * The returned mask can be combined with other insets type masks using bitwise OR before it is
     * passed on.
     */
    public static int systemBarsType() {
        return WindowInsets.Type.systemBars();
    }

    /**
     * This overload takes the value bytes and write type directly and returns a status code rather
     * than a boolean.
     */
    public static int writeGattCharacteristic(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] value, int writeType) {
        // The result is a Bluetooth status code, where success means the write was queued, not
        // that the remote side accepted it.
        return bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic, value, writeType);
    }

    /**
     * This count is the exclusive upper bound for the index taken by the per-satellite methods.
     */
    public static int getSatelliteCount(GnssStatus gnssStatus) {
        return gnssStatus.getSatelliteCount();
    }

    /**
     * The channel exists only as an object until it is passed to createNotificationChannel.
     */
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * The started service must call startForeground soon after it starts, or the system stops it.
     */
    public static ComponentName startForegroundService(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }

    /**
     * The result is null when the window has no cutout, so check it before calling
     * getBoundingRects.
     */
    public static DisplayCutout getDisplayCutout(WindowInsets windowInsets) {
        return windowInsets.getDisplayCutout();
    }

    /**
     * The result can be null when the view is not attached to a window.
     */
    public static WindowInsetsController getWindowInsetsController(View view) {
        return view.getWindowInsetsController();
    }

    /**
     * The dispatcher belongs to the dialog's own window, so callbacks registered on it apply while
     * that dialog is shown.
     */
    public static OnBackInvokedDispatcher getOnBackInvokedDispatcher(Dialog dialog) {
        return dialog.getOnBackInvokedDispatcher();
    }

    /**
     * Same system service lookup as the next method, but bound to the activity as its context.
     */
    public static Object getActivitySystemService(FIFActivity activity, Class serviceClass) {
        return activity.getSystemService(serviceClass);
    }

    /**
     * Same lookup as the activity variant, bound to the location service as its context.
     */
    public static Object getServiceSystemService(InternalGpsBackgroundLocationService internalGpsBackgroundLocationService, Class serviceClass) {
        return internalGpsBackgroundLocationService.getSystemService(serviceClass);
    }

    /**
     * The list is a raw List of rectangles, so callers must cast each element.
     */
    public static List getBoundingRects(DisplayCutout displayCutout) {
        return displayCutout.getBoundingRects();
    }

    public static void setImportance(NotificationChannel notificationChannel, int importance) {
        notificationChannel.setImportance(importance);
    }

    /**
     * Creating a channel with an id that already exists updates that channel instead of adding a
     * second one.
     */
    public static void createNotificationChannel(NotificationManager notificationManager, NotificationChannel notificationChannel) {
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Uses the same satellite index range as getCarrierToNoiseDensity.
     */
    public static boolean usedInFix(GnssStatus gnssStatus, int satelliteIndex) {
        return gnssStatus.usedInFix(satelliteIndex);
    }

    public static boolean hasMslAltitudeAccuracy(Location location) {
        return location.hasMslAltitudeAccuracy();
    }

    /**
     * Pass the same callback instance that was registered, or it stays registered.
     */
    public static void unregisterGnssStatusCallback(LocationManager locationManager, GnssStatus.Callback callback) {
        locationManager.unregisterGnssStatusCallback(callback);
    }

    /**
     * behavior is one of the WindowInsetsController system bars behavior constants.
     */
    public static void setSystemBarsBehavior(WindowInsetsController windowInsetsController, int behavior) {
        windowInsetsController.setSystemBarsBehavior(behavior);
    }

    /**
     * The int is an insets type mask such as the value from systemBarsType.
     */
    public static void hideSystemBars(WindowInsetsController windowInsetsController, int types) {
        windowInsetsController.hide(types);
    }

    /**
     * A higher priority callback is offered the back event before lower ones on the same
     * dispatcher.
     */
    public static void registerOnBackInvokedCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, int priority, OnBackInvokedCallback onBackInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(priority, onBackInvokedCallback);
    }

    /**
     * The last argument is the foreground service type mask for the notification.
     */
    public static void startForeground(InternalGpsBackgroundLocationService internalGpsBackgroundLocationService, int notificationId, Notification notification, int foregroundServiceType) {
        internalGpsBackgroundLocationService.startForeground(notificationId, notification, foregroundServiceType);
    }

    /**
     * A false return means the callback was not registered and will not be called.
     */
    public static boolean registerGnssStatusCallback(LocationManager locationManager, GnssStatus.Callback callback) {
        return locationManager.registerGnssStatusCallback(callback);
    }
}
