/*
 * Simulates an aircraft in flight and feeds its state to the app as ordinary Location fixes. Each
 * publishLocation call measures the real time since the previous call, advances heading, position
 * and altitude through update, builds a Location, hands it to PositionSource and saves the state
 * to the default shared preferences. The value -1E06 marks a quantity as unset, and motion or
 * Location fields whose inputs are unset are skipped. start records the reference time and
 * schedules a repeating SimulatorTimerTask; stopTimer cancels it.
 */
package gps.ils.vor.glasscockpit.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

public final class Simulator
{
   private Context context;
   private LocationUpdateListener listener;
   /**
    * Static, so every Simulator shares one vertical speed in m/s, read and written through the
    * static accessors.
    */
   private static float verticalSpeed_ms = -1E06F;

   /**
    * Position of simulated flight
    */
   private double longitude = -1E06;
   private double latitude = -1E06;
   private float speed_kmh = -1E06F;
   private float altitude_m = -1E06F;
   private float direction_true = -1E06F;
   private float bank = 0; //Bank angle in degrees. Negative (left) bank will decrease direction

   /**
    * elapsedRealtime in ms of the previous publishLocation; start resets it so the first step
    * after starting covers almost no time.
    */
   private long lastTime = 0;
   private Timer timer = null;

   public static float getVerticalSpeed() { return verticalSpeed_ms; }
   public static void setVerticalSpeed(float verticalSpeed) { Simulator.verticalSpeed_ms = verticalSpeed; }

   public Simulator(LocationServiceListener listener_, Context context_)
   {
      context = context_;
      listener = listener_;
   }

   /**
    * Turns by the bank angle, moves along direction_true at speed_kmh, then changes altitude at
    * the vertical speed; publishLocation and fastForward call it while holding this object's lock.
    */
   public final void update(float elapsedSeconds)
   {
      //Horizontal movement calculation. Only if lat/lon/speed/direction is valid
      if (latitude != -1E06 && longitude != -1E06 && speed_kmh != -1E06F && direction_true != -1E06F)
      {
         //Adjust direction by the bank angle
         if (bank != 0 && !(speed_kmh > -1 && speed_kmh < 1))
         {
            // Turning is skipped below 1 km/h either way because turn_time_s divides by speed_kmh
            // and would be NaN at zero.
            double bankAngle = bank < 0 ? -bank : bank; //To avoid negative values in the tan() below we need only the absolute size of the angle
            //Time of a full 360 degree turn in seconds
            double turn_time_s = 6.283185307179586 * (speed_kmh / 3.6f) * (speed_kmh / 3.6f) / (Math.tan(bankAngle * Math.PI / 180.0) * 9.81f) / speed_kmh * 3.6;
            // turn_time_s reduces to 2*pi*v/(g*tan(bank)) with v in m/s; 180 km/h (50 m/s) at 30
            // degrees gives 314.2/5.66, about 55.5 s, so a 1 s step turns about 6.5 degrees.
            double dir_change_deg = 360.0f * elapsedSeconds / turn_time_s; //Direction change for this iteration
            if (bank < 0)
               direction_true = UnitConverter.normalizeCourse(direction_true - (float)dir_change_deg);
            else
               direction_true = UnitConverter.normalizeCourse(direction_true + (float)dir_change_deg);
         }

         //Moving position by speed and direction
         float distance_ft = speed_kmh / 3.6f * elapsedSeconds / 0.3048f;
         // The distance above is converted to feet for projectPoint: 180 km/h for 1 s is 50 m,
         // about 164 ft.
         double[] np = new double[2]; //0-lon 1-lat
         NavItem.projectPoint(latitude, longitude, direction_true, distance_ft, np);
         longitude = np[0];
         latitude = np[1];
      }

      //Vertical position by speed
      if (verticalSpeed_ms != -1E06F && altitude_m != -1E06F)
      {
         altitude_m = altitude_m + verticalSpeed_ms * elapsedSeconds; //Moving position by speed
         // Altitude is held between 0 and 20000 m, so a steady descent stops at ground level.
         if (altitude_m < 0) altitude_m = 0;
         if (altitude_m > 20000) altitude_m = 20000;
      }
   }

   /******************************************************************************************************************
    * Getters, setters
    */
   public final float getAltitude() { return altitude_m; }
   public final float getBank() { return bank; }
   public final float getDirectionTrue() { return direction_true; }
   public final double getLatitude() { return latitude; }
   public final double getLongitude() { return longitude; }
   public final float getSpeedKmh() { return speed_kmh; }

   /**
    * Bounds are strict, so the -1E06 sentinel fails, as do exactly ±90 latitude and ±180
    * longitude.
    */
   public final boolean isPositionValid()
   {
      if (latitude > -90 && latitude < 90 && longitude > -180 && longitude < 180)
         return true;
      return false;
   }

   /**
    * Missing keys give -1E06, i.e. unset; -1E06F widens to exactly -1E06, so the sentinel checks
    * still match after a reload. Bank is not stored and keeps its value.
    */
   public final void loadState(SharedPreferences prefs)
   {
      longitude = prefs.getFloat("simLongitude", -1E06F);
      latitude = prefs.getFloat("simLatitude", -1E06F);
      speed_kmh = prefs.getFloat("simSpeed", -1E06F);
      verticalSpeed_ms = prefs.getFloat("simVSpeed", -1E06F);
      altitude_m = prefs.getFloat("simAltitude", -1E06F);
      direction_true = prefs.getFloat("simDirection", -1E06F);
   }

   /**
    * Publishes at once; setPositionDirect and the single setters change the fields without
    * publishing.
    */
   public final void setPosition(double latitude_, double longitude_)
   {
      synchronized (this)
      {
         latitude = latitude_;
         longitude = longitude_;
         publishLocation();
      }
   }

   public final void stopTimer()
   {
      if (timer != null)
      {
         try
         {
            timer.cancel();
            timer = null;
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * Latitude and longitude are narrowed to float for storage; apply writes asynchronously.
    */
   public final void saveState(SharedPreferences prefs)
   {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putFloat("simLongitude", (float)longitude);
      editor.putFloat("simLatitude", (float)latitude);
      editor.putFloat("simSpeed", speed_kmh);
      editor.putFloat("simVSpeed", verticalSpeed_ms);
      editor.putFloat("simAltitude", altitude_m);
      editor.putFloat("simDirection", direction_true);
      editor.apply();
   }

   public final void setAltitude(float altitude_m) { this.altitude_m = altitude_m; }
   public final void setBank(float bank) { this.bank = bank; }
   public final void setContext(FIFActivity context_) { this.context = context_; }
   public final void setDirectionTrue(float direction_true) { this.direction_true = direction_true; }
   public final void setLatitude(double latitude_) { this.latitude = latitude_; }
   public final void setLongitude(double longitude_) { this.longitude = longitude_; }

   public final void publishLocation()
   {
      float elapsedSeconds; //Time since last location update

      synchronized (this)
      {
         long curTime = SystemClock.elapsedRealtime();
         elapsedSeconds = (curTime - lastTime) / 1000.0f;
         // A negative gap, or one over 10 s, moves nothing rather than jumping the aircraft ahead.
         if (elapsedSeconds < 0) elapsedSeconds = 0;
         if (elapsedSeconds > 10) elapsedSeconds = 0;
         update(elapsedSeconds); //Makes the position update depending on actual speed and direction
         lastTime = curTime;

         Location location = new Location("Simulator");

         // Position and bearing are set only when all four horizontal inputs are set; otherwise
         // the Location keeps its defaults.
         if (latitude != -1E06 && longitude != -1E06 &&
               speed_kmh != -1E06F && direction_true != -1E06F)
         {
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setBearing(direction_true);
         }
         if (speed_kmh != -1E06F)
            location.setSpeed(speed_kmh / 3.6f);
         if (verticalSpeed_ms != -1E06F && altitude_m != -1E06F)
            location.setAltitude(altitude_m);

         location.setAccuracy(1.0f); //Simulator is 100% accurate ;-)

         // Fix time is UTC wall-clock ms, separate from the elapsedRealtime clock used for
         // stepping.
         location.setTime(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis());

         // The cast assumes the listener is a LocationServiceListener, which is what the
         // constructor takes.
         PositionSource.notifyNewLocation(((LocationServiceListener)listener).positionSource, location);
         // Saved on every fix, so loadState can resume from the last one.
         saveState(PreferenceManager.getDefaultSharedPreferences(context));
      }
   }

   public final void setPositionDirect(double latitude, double longitude)
   {
      this.latitude = latitude;
      this.longitude = longitude;
   }

   public final void setSpeedKmh(float speed_kmh) { this.speed_kmh = speed_kmh; }

   /**
    * Jumps 30 simulated seconds ahead in one-second steps, then publishes, which also adds the
    * real time since the last fix; does nothing until position, speed and heading are set.
    */
   public final void fastForward()
   {
      synchronized (this)
      {
      if (latitude == -1E06 || longitude == -1E06 || speed_kmh == -1E06F || direction_true == -1E06F)
         return;

      for (int i = 0; i < 30; i++)
         update(1.0f);

         publishLocation();
      }
   }

   /**
    * A second call while the timer exists only resets lastTime and requests a redraw.
    */
   public final void start()
   {
      CockpitDisplayRenderer.resetSatellites(false);
      lastTime = SystemClock.elapsedRealtime();
      if  (timer == null)
      {
         timer = new Timer();
         // First run at once, then every 1000 ms.
         timer.schedule(new SimulatorTimerTask(this), 0, 1000);
      }

      GlScreenRenderer.requestRenderIfDirty();
   }
}
