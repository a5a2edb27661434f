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
public final /* synthetic */ class Tools$$ExternalSyntheticApiModelOutline0 {
    /**
     * Index must be in the range 0 to getSatelliteCount() - 1.
     */
    public static float getCarrierToNoiseDensity(GnssStatus gnssStatus, int satelliteIndex) {
        return gnssStatus.getCn0DbHz(satelliteIndex);
    }

    /**
     * Only meaningful when hasMslAltitudeAccuracy returns true for the same Location.
     */
    public static /* synthetic */ float getMslAltitudeAccuracy(Location location) {
        return location.getMslAltitudeAccuracyMeters();
    }

    public static /* synthetic */ int systemBarsType() {
        return WindowInsets.Type.systemBars();
    }

    /**
     * This overload takes the value bytes and write type directly and returns a status code rather
     * than a boolean.
     */
    public static /* synthetic */ int writeGattCharacteristic(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] bArr, int i) {
        return bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic, bArr, i);
    }

    public static int getSatelliteCount(GnssStatus gnssStatus) {
        return gnssStatus.getSatelliteCount();
    }

    public static /* synthetic */ NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * The started service must call startForeground soon after it starts, or the system stops it.
     */
    public static /* synthetic */ ComponentName startForegroundService(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }

    public static /* synthetic */ DisplayCutout getDisplayCutout(WindowInsets windowInsets) {
        return windowInsets.getDisplayCutout();
    }

    public static /* synthetic */ WindowInsetsController getWindowInsetsController(View view) {
        return view.getWindowInsetsController();
    }

    public static /* synthetic */ OnBackInvokedDispatcher getOnBackInvokedDispatcher(Dialog dialog) {
        return dialog.getOnBackInvokedDispatcher();
    }

    /**
     * Same system service lookup as the next method, but bound to the activity as its context.
     */
    public static /* synthetic */ Object getActivitySystemService(FIFActivity fIFActivity, Class cls) {
        return fIFActivity.getSystemService(cls);
    }

    public static /* synthetic */ Object getServiceSystemService(InternalGpsBackgroundLocationService internalGpsBackgroundLocationService, Class cls) {
        return internalGpsBackgroundLocationService.getSystemService(cls);
    }

    public static /* synthetic */ List getBoundingRects(DisplayCutout displayCutout) {
        return displayCutout.getBoundingRects();
    }

    public static /* synthetic */ void setImportance(NotificationChannel notificationChannel, int i) {
        notificationChannel.setImportance(i);
    }

    public static /* synthetic */ void createNotificationChannel(NotificationManager notificationManager, NotificationChannel notificationChannel) {
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Uses the same satellite index range as getCarrierToNoiseDensity.
     */
    public static boolean usedInFix(GnssStatus gnssStatus, int i) {
        return gnssStatus.usedInFix(i);
    }

    public static /* synthetic */ boolean hasMslAltitudeAccuracy(Location location) {
        return location.hasMslAltitudeAccuracy();
    }

    /**
     * Pass the same callback instance that was registered, or it stays registered.
     */
    public static /* synthetic */ void unregisterGnssStatusCallback(LocationManager locationManager, GnssStatus.Callback callback) {
        locationManager.unregisterGnssStatusCallback(callback);
    }

    public static /* synthetic */ void setSystemBarsBehavior(WindowInsetsController windowInsetsController, int i) {
        windowInsetsController.setSystemBarsBehavior(i);
    }

    /**
     * The int is an insets type mask such as the value from systemBarsType.
     */
    public static /* synthetic */ void hideSystemBars(WindowInsetsController windowInsetsController, int i) {
        windowInsetsController.hide(i);
    }

    public static /* synthetic */ void registerOnBackInvokedCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, int i, OnBackInvokedCallback onBackInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(i, onBackInvokedCallback);
    }

    /**
     * The last argument is the foreground service type mask for the notification.
     */
    public static /* synthetic */ void startForeground(InternalGpsBackgroundLocationService internalGpsBackgroundLocationService, int i, Notification notification, int i2) {
        internalGpsBackgroundLocationService.startForeground(i, notification, i2);
    }

    /**
     * A false return means the callback was not registered and will not be called.
     */
    public static /* synthetic */ boolean registerGnssStatusCallback(LocationManager locationManager, GnssStatus.Callback callback) {
        return locationManager.registerGnssStatusCallback(callback);
    }
}
