/*
 * Keeps the GPS provider running inside a foreground service and sends its events out as
 * broadcasts instead of direct calls. onStartCommand shows the ongoing notification and, on the
 * first start only, registers a location listener plus a satellite status listener whose kind
 * depends on the API level; onDestroy unregisters them. Locations travel as text built by the
 * location listener and are read back with parseLocation on the receiving side. The
 * locationManager field is the shared state that tells whether the listeners are registered.
 */
package gps.ils.vor.glasscockpit.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import gps.ils.vor.glasscockpit.R;

/**
 * Foreground service that keeps the built in GPS running while the application is in the
 * background. It reports back to the {@link PositionSource} by a broadcast (action
 * {@link PositionSource#SERVICE_ACTION}) that only this application receives; each event is an
 * extra named "InternalGpsBackgroundLocationService.*".
 */
public class InternalGpsBackgroundLocationService extends Service {

    private static final String CHANNEL_ID = "InternalGpsBackgroundLocationService";
    /**
     * The same id is used on every start command, so a repeated start replaces the notification
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 9003;

    /**
     * Non null exactly while listening was set up; onStartCommand tests it so repeated start
     * commands do not register the listeners twice, and stopListening sets it back to null.
     */
    private LocationManager locationManager = null;
    private InternalGpsLocationListener locationListener = null;
    private InternalGpsStatusListener statusListener = null;
    private GnssStatus.Callback gnssCallback = null;

    /**
     * Sends one event to the position source.
     */
    public static void sendMessage(InternalGpsBackgroundLocationService service, String key, String value) {
        Intent intent = new Intent(PositionSource.SERVICE_ACTION);
        // Limiting the intent to this package keeps the location events inside the application.
        intent.setPackage(service.getPackageName());
        intent.putExtra(key, value);
        service.sendBroadcast(intent);
    }

    /**
     * Reads a location written by {@link InternalGpsLocationListener} as
     * "provider;time;lat;lon;accuracy;altitude;bearing;speed", where -1000000 marks a missing value.
     * @return the location, or null when the text can't be read
     */
    public static Location parseLocation(String text) {
        // Null text and lines with fewer than eight fields give null; fields after the eighth are
        // ignored.
        if (text == null)
            return null;
        String[] f = text.split(";");
        if (f.length < 8)
            return null;
        try {
            Location l = new Location(f[0]);
            l.setTime(Long.parseLong(f[1]));
            l.setLatitude(Double.parseDouble(f[2]));
            l.setLongitude(Double.parseDouble(f[3]));
            float acc = Float.parseFloat(f[4]);
            // Exact comparison works because the marker text parses to exactly the same float; any
            // other value, 0 included, is set. Example: "gps;1000;50.1;14.4;-1000000;300;90;25"
            // leaves the accuracy unset and sets altitude 300, bearing 90 and speed 25.
            if (acc != -1000000f) l.setAccuracy(acc);
            double alt = Double.parseDouble(f[5]);
            if (alt != -1000000.0) l.setAltitude(alt);
            float brg = Float.parseFloat(f[6]);
            if (brg != -1000000f) l.setBearing(brg);
            float speed = Float.parseFloat(f[7]);
            if (speed != -1000000f) l.setSpeed(speed);
            return l;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started and stopped.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, before the listeners, because a service started as a
        // foreground service must call startForeground soon after starting.
        startInForeground();
        if (locationManager == null)
            startListening();
        // START_STICKY asks the system to recreate the service after killing it; the intent is not
        // used here, so a restart without one works the same.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopListening();
        super.onDestroy();
    }

    private void startInForeground() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; below that the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.InternalGpsBackgroundLocationService_Channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.InternalGpsBackgroundLocationService_Running))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setOngoing(true)
                .build();
        // From API 29 the service declares the location foreground type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        else
            startForeground(NOTIFICATION_ID, notification);
    }

    private void startListening() {
        locationManager = (LocationManager) getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Returning with the field still null lets the next start command try again.
        if (locationManager == null)
            return;
        locationListener = new InternalGpsLocationListener(this);
        try {
            // Zero time and distance ask for every fix; callbacks arrive on the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener, Looper.getMainLooper());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 satellite reports come through GnssStatus; each one updates the
                // satellite list directly and asks the position source, by broadcast, to check the
                // age of the last fix.
                gnssCallback = new GnssStatus.Callback() {
                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        PositionSource.updateGpsSatellites(status);
                        sendMessage(InternalGpsBackgroundLocationService.this, "InternalGpsBackgroundLocationService.checkLastFixTime", "");
                    }
                };
                locationManager.registerGnssStatusCallback(gnssCallback);
            } else {
                // Below API 24 the older GpsStatus listener is used instead.
                statusListener = new InternalGpsStatusListener(this);
                locationManager.addGpsStatusListener(statusListener);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            // A missing permission or a missing GPS provider is reported to the position source as
            // a lost signal.
            sendMessage(this, "InternalGpsBackgroundLocationService.gpsSignalLost", "");
        }
    }

    private void stopListening() {
        if (locationManager == null)
            return;
        try {
            // locationListener is always set whenever locationManager is non null, so it can be
            // removed without a null check.
            locationManager.removeUpdates(locationListener);
            if (gnssCallback != null)
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            if (statusListener != null)
                locationManager.removeGpsStatusListener(statusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gnssCallback = null;
        statusListener = null;
        // Cleared last so that a later start command registers the listeners again.
        locationManager = null;
    }
}
