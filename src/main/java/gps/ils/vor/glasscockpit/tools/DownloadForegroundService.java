package gps.ils.vor.glasscockpit.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.location.AndroidApiCompat;

/** Foreground service that keeps long downloads running with an ongoing notification and a WakeLock.
 *  Lifecycle:
 *    - start(ctx) sets requested=true and starts the service (as a foreground service on O+).
 *    - onStartCommand posts the foreground notification; it stops itself right away if no download
 *      requested it, otherwise it acquires a partial WakeLock.
 *    - updateProgress(...) refreshes the notification, at most once per NOTIFY_MIN_MS.
 *    - requestStop() sets requested=false and posts a stop to the main thread, which stops the
 *      foreground promotion and the service so the system-tray notification disappears; the flag
 *      keeps in-flight progress updates from re-posting the notification.
 *  No bound API. */
public class DownloadForegroundService extends Service
{
private static final String TAG = "DownloadForegroundService";
private static final String NOTIFICATION_CHANNEL_ID = "FIF-download-channel-01";
private static final int NOTIFICATION_ID = 314161;
private static final int NOTIFICATION_REQUEST_CODE = 9004;
private static final String WAKE_LOCK_TAG = "FlyIsFun:download";
/**
 * Six hours is 6 × 60 × 60 × 1000 = 21,600,000 ms. Acquiring with this timeout frees the lock even
 * if no stop ever arrives.
 */
private static final long WAKE_LOCK_TIMEOUT_MS = 6L * 60L * 60L * 1000L;
private static final long NOTIFY_MIN_MS = 1000L;

/**
 * These statics are written by the start and stop calls and the main thread and read from the
 * download thread, so they are volatile.
 */
private static volatile DownloadForegroundService instance = null;
private static volatile boolean requested = false;
private static volatile long lastNotifyMs = 0L;

private PowerManager.WakeLock wakeLock = null;
private boolean foregroundStarted = false;


public DownloadForegroundService()
{
}


/**
 * Acts only once onStartCommand has set foregroundStarted. A stop that arrives earlier is handled
 * by the requested check in onStartCommand.
 */
public static void stopIfNotRequested (DownloadForegroundService service)
{
if (!requested && service.foregroundStarted)
service.stopService();
}


public static DownloadForegroundService getInstance()
{
return instance;
}


public static void start (Context ctx)
{
// Set before the service starts so onStartCommand sees the request and does not stop itself.
requested = true;
try
{
Context appCtx = ctx.getApplicationContext();
Intent intent = new Intent(appCtx, DownloadForegroundService.class);
// On O and later the service is started for foreground use and must then call startForeground.
// onStartCommand does that on every start.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      appCtx.startForegroundService(intent);
else
appCtx.startService(intent);
}
catch (Exception e)
{
Log.e(TAG, "start failed", e);
}
}


public static void requestStop()
{
requested = false;
// Stop on the main thread, but only if the service has already been promoted to foreground and
// nobody has requested it again in the meantime.
new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() { DownloadForegroundService service = instance; if (service != null) stopIfNotRequested(service); } });
}


public static void updateProgress (String progressLabel, long received, long total, double bytesPerSec)
{
DownloadForegroundService svc = instance;
if (svc == null || !requested)
return;
long now = System.currentTimeMillis();
// Updates within 1000 ms of the last posted one are dropped. There is no lock, so two threads can
// both pass this check.
if (now - lastNotifyMs < NOTIFY_MIN_MS)
return;
lastNotifyMs = now;
try
{
// For example, 512 of 2048 bytes gives 25. An unknown total (0 or less) gives -1, which shows an
// indeterminate bar.
int progressPct = (total > 0L) ? (int)(100L * received / total) : -1;
String text = FileDownloader.formatProgressWithSpeed (received, total, bytesPerSec);
Notification notification = svc.buildNotification (progressPct, progressLabel, text);
NotificationManager nm = (NotificationManager)svc.getSystemService (Context.NOTIFICATION_SERVICE);
if (nm != null)
nm.notify (NOTIFICATION_ID, notification);
}
catch (Exception e)
{
Log.e (TAG, "updateProgress failed", e);
}
}


@Override
public final void attachBaseContext (Context base)
{
base = ActivityHelper.applyLocale (base);
super.attachBaseContext (base);
}


@Override
public final IBinder onBind (Intent intent)
{
return null;
}


@Override
public final void onCreate()
{
super.onCreate();
instance = this;
}


@Override
public final void onDestroy()
{
super.onDestroy();
releaseWakeLock();
// Clears the field only if it still points here, so a newer instance's onCreate is not undone.
if (instance == this)
instance = null;
}


@Override
public final int onStartCommand (Intent intent, int flags, int startId)
{
try
{
createNotificationChannel();
Notification notification = buildNotification (-1, "", "");
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
{
startForeground (NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
}
else
startForeground (NOTIFICATION_ID, notification);
}
catch (Throwable t)
{
Log.e (TAG, "startForeground failed", t);
}
// Set even when startForeground threw, so a later stop request can still stop the service.
foregroundStarted = true;
// requestStop() may have been called before the service got promoted to foreground. In that case
// stop right away so the notification is not left behind after downloading is done.
if (!requested)
{
stopService();
return START_NOT_STICKY;
}
try
{
if (wakeLock == null)
{
PowerManager pm = (PowerManager)getSystemService (Context.POWER_SERVICE);
// Without a PowerManager the download runs with no wake lock.
if (pm == null)
return START_NOT_STICKY;
wakeLock = pm.newWakeLock (PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
// The lock is not reference counted, so acquiring it again on each start still needs only one
// release.
wakeLock.setReferenceCounted (false);
}
// Each start re-arms the six-hour timeout.
wakeLock.acquire (WAKE_LOCK_TIMEOUT_MS);
}
catch (Exception e)
{
Log.e (TAG, "acquireWakeLock failed", e);
}
return START_NOT_STICKY;
}


public final void stopService()
{
releaseWakeLock();
try
{
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
AndroidApiCompat.stopForegroundCompat (this);
else
stopForeground (true);
}
catch (Exception e) { e.printStackTrace(); }
// The foreground state is dropped first so the notification goes away along with the service.
stopSelf();
}


/**
 * The system calls this when the foreground service's time limit runs out.
 */
@Override
public final void onTimeout (int startId, int fgsType)
{
Log.e (TAG, "onTimeout");
// Mark as not requested so progress updates no longer re-post the notification.
requested = false;
stopService();
}


public final void createNotificationChannel()
{
if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
return;
String name = getString (R.string.app_name) + " " + getString (R.string.dialogs_Downloading);
NotificationChannel channel = new NotificationChannel (NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
NotificationManager manager = getSystemService (NotificationManager.class);
if (manager != null)
manager.createNotificationChannel (channel);
}


public final Notification buildNotification  (int progressPct, String progressLabel, String gribListMsg)
{
String title = getString (R.string.dialogs_Downloading);
if (!progressLabel.isEmpty())
title += " " +progressLabel;

NotificationCompat.Builder builder = new NotificationCompat.Builder (this, NOTIFICATION_CHANNEL_ID);
builder.setSmallIcon (R.drawable.icon_app_plane1);
builder.setContentTitle (title);
builder.setContentText (gribListMsg);
builder.setOngoing (true);
builder.setOnlyAlertOnce (true);
int p = Math.max (progressPct, 0);
boolean indeterminate = (progressPct < 0);
builder.setProgress (100, p, indeterminate);

Intent intent = getPackageManager().getLaunchIntentForPackage (getPackageName());
if (intent != null)
builder.setContentIntent (PendingIntent.getActivity (getApplicationContext(), NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
return builder.build();
}


public final void releaseWakeLock()
{
try
{
if (wakeLock != null && wakeLock.isHeld())
wakeLock.release();
}
catch (Exception e)
{
Log.e (TAG, "releaseWakeLock failed", e);
}
}
}
