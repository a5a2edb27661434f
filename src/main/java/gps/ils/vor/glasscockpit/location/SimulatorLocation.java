/*
 * Simulates aircraft motion and feeds it to the app as Android Location fixes. After
 * switchOnSimulator, a java.util.Timer calls setNewSimulatorLocation once a second on its own
 * thread. Each tick measures the real time since the previous tick, turns the heading by the bank
 * angle, moves the position along the heading at the set ground speed, and integrates altitude
 * from the vertical speed. It then hands the fix to the listener and writes the state to the
 * default shared preferences. The value -1000000 marks a state not yet set, and the matching parts
 * of the fix are then left out.
 */
package gps.ils.vor.glasscockpit.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SimulatorLocation {

    /**
     * Static, so every instance shares one vertical speed; loadPreferences or setVerticalSpeed_ms
     * on any instance changes it for all. -1000000 means not set.
     */
    private static float verticalSpeed_ms = -1000000f;

    private Context context;
    private double longitude = -1000000f;     // East longitude
    private double latitude = -1000000f;      // North latitude
    private float speed_kmh = -1000000f;
    private float altitude_m = -1000000f;
    private float direction_true = -1000000f;
    /**
     * Bank angle in degrees: positive adds to the heading (right turn), negative subtracts, 0
     * flies straight. It is neither saved nor loaded with the other preferences.
     */
    private float bank = 0;


    /**
     * SystemClock.elapsedRealtime of the previous tick, used to size each step.
     */
    private long lastTime = 0;
    /**
     * Non-null only while the simulator runs; switchOnSimulator creates a timer only when this is
     * null, so repeated calls do not stack timers.
     */
    private Timer timer = null;


    private LocationEngine.OnLocationChangedListener listener;


    // ***************************************************************************************
    // Functions
    // ***************************************************************************************
    public SimulatorLocation(LocationEngine.OnLocationChangedListener _listener, Context _context)
    {
        context = _context;
        listener = _listener;
    }

    /**
     * Turns direction_true at the rate of a coordinated turn for the current bank and ground
     * speed. Example: 360 km/h (100 m/s) at 30° bank gives R = 100² / (tan 30° × 9.81) ≈ 1766 m
     * and a rate of 100/1766 ≈ 0.0566 rad/s ≈ 3.2°/s, so a one-second tick turns about 3.2°.
     */
    private void calculateNewDirection(float Elapsed_seconds)
    {
        if ( bank == 0 ) return;
        // Near-zero speed is skipped because at 0 the radius is 0 and the rate becomes 0/0, which
        // is NaN and would corrupt the heading.
        if ( (speed_kmh>-1) && (speed_kmh<1) ) return;
        // Radius of Turn R = ( GroundSpeed * GroundSpeed ) / ( G * tan bank_angle )
        // Angular velocity (rad/s) = 2 * PI * ( GroundSpeed / ( 2 * PI * R ) )
        double Radius = ( (speed_kmh/3.6f) * (speed_kmh/3.6f) ) / ( Math.tan(Math.abs(bank) * Math.PI/180) * 9.81f );
        // The 2π factors cancel, leaving v / R in rad/s; abs(bank) keeps it positive, and the sign
        // of bank picks the turn side below.
        double AngularVelocity = 2 * Math.PI * ( (speed_kmh/3.6f) / (2 * Math.PI * Radius) );
        float Turn_degrees = (float) (AngularVelocity * 180 / Math.PI);
        Turn_degrees *= Elapsed_seconds;

        if ( bank < 0 ) {
            direction_true = NavigationEngine.repairCourse(direction_true - Turn_degrees);
        } else {
            direction_true = NavigationEngine.repairCourse(direction_true + Turn_degrees);
        }

    }

    public static float getVerticalSpeed_ms() { return verticalSpeed_ms; }
    public float getAltitude_m() { return altitude_m; }
    public float getBank() { return bank; }
    public float getDirection_true() { return direction_true; }
    public double getLatitude() { return latitude; }
    public  double getLongitude() { return longitude; }
    public float getSpeed_kmh() { return speed_kmh; }
    /**
     * Strict bounds, so the -1000000 unset marker and exactly ±90 or ±180 are rejected.
     */
    public boolean isCoordinatesOk() {
        if ( !( ( latitude > -90 ) && ( latitude < 90 ) ) ) return false;
        if ( !( ( longitude > -180 ) && ( longitude < 180 ) ) ) return false;
        return true;
    }
    public void loadPreferences(SharedPreferences sharedPreferences)
    {
        // Missing keys fall back to -1000000, leaving that value unset; coordinates are stored as
        // float, so they come back with float precision only.
        longitude = sharedPreferences.getFloat("simLongitude", -1000000f);
        latitude = sharedPreferences.getFloat("simLatitude", -1000000f);
        speed_kmh = sharedPreferences.getFloat("simSpeed", -1000000f);
        verticalSpeed_ms = sharedPreferences.getFloat("simVSpeed", -1000000f);
        altitude_m = sharedPreferences.getFloat("simAltitude", -1000000f);
        direction_true = sharedPreferences.getFloat("simDirection", -1000000f);
    }
    public void onFinish()
    {
        removeSimTimer();
    }
    public void removeSimTimer() {
        if ( timer != null ) {
            try {
                timer.cancel();
                // Nulling lets a later switchOnSimulator start a new timer, since a cancelled
                // Timer cannot be scheduled again.
                timer = null;
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    public void savePreferences(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        savePreferences(sharedPreferences);
    }

    public void savePreferences(SharedPreferences sharedPreferences)
    {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putFloat("simLongitude", (float)longitude);
        prefsEditor.putFloat("simLatitude", (float)latitude);
        prefsEditor.putFloat("simSpeed", speed_kmh);
        prefsEditor.putFloat("simVSpeed", verticalSpeed_ms);
        prefsEditor.putFloat("simAltitude", altitude_m);
        prefsEditor.putFloat("simDirection", direction_true);
        // apply writes asynchronously; this path runs on every simulator tick.
        prefsEditor.apply();
    }

    public void setAltitude_m(float _altitude_m)
    {
        altitude_m = _altitude_m;
    }

    public void setBank(float _bank)
    {
        bank = _bank;
    }

    public void setDirection_true(float _direction)
    {
        direction_true = _direction;
    }

    public void setLatitude(double _latitude){latitude = _latitude;}

    public void setLongitude(double _longitude)
    {
        longitude = _longitude;
    }

    public void setNewSimulatorLocation()
    {
        double[] newLatLong;

        // Get current simulator location

        long timeNow = SystemClock.elapsedRealtime();
        // Example: ticks 1000 ms apart give 1.0 s. A negative gap or one over 10 s becomes 0, so a
        // stale lastTime cannot make the aircraft jump.
        float Elapsed_seconds = (timeNow - lastTime) / 1000f;
        if ( Elapsed_seconds < 0 ) Elapsed_seconds = 0;
        if ( Elapsed_seconds > 10 ) Elapsed_seconds = 0;

        Location location = new Location("Simulator");

        // Position and heading advance only when all four values are set; otherwise the fix
        // carries no latitude, longitude or bearing.
        if ( (latitude!=-1000000) && (longitude!=-1000000)
             && (speed_kmh!=-1000000f) && (direction_true!=-1000000) )
        {
            // Calculate new direction for bank or turn (radians2degress * acceleration) / speed * time
            calculateNewDirection(Elapsed_seconds);

            // Distance in feet for the coordinate helper: 360 km/h over 1 s is 100 m, about 328
            // ft.
            float length_ft = speed_kmh / 3.6f * Elapsed_seconds / 0.3048f;

            // Ganerate new simulator location based on ground speed and direction

            newLatLong = new double[2];
            NavItem.calculateNewCoordinatesI(latitude, longitude, direction_true, length_ft, newLatLong);

            // The helper's result holds longitude at index 0 and latitude at index 1.
            longitude = newLatLong[0];
            latitude = newLatLong[1];

            // Set location

            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setBearing(direction_true);
        }

        if ( speed_kmh != -1000000f ) {
            location.setSpeed(speed_kmh / 3.6f);              // in m/s
        }

        if ( (verticalSpeed_ms!=-1000000f) && (altitude_m!=-1000000f) ) {
            // Example: 1000 m at -5 m/s over 1 s gives 995 m; the result is then clamped to
            // 0–20000 m.
            altitude_m = altitude_m + (verticalSpeed_ms * Elapsed_seconds);
            if (altitude_m < 0) altitude_m = 0;
            if (altitude_m > 20000) altitude_m = 20000;
            location.setAltitude(altitude_m);
        }

        location.setAccuracy(1);

        // The fix time is wall-clock epoch milliseconds, which getTimeInMillis returns the same
        // for any zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        location.setTime(calendar.getTimeInMillis());

        lastTime = timeNow;

        // Runs on the Timer's thread, not the UI thread.
        listener.newLocationInterface(location);

        savePreferences(context);
    }

    public void setNewSimulatorLocation(double lat, double _long)
    {
        latitude = lat;
        longitude = _long;
    }

    public void setSpeed_kmh(float _speed_kmh)
    {
        speed_kmh = _speed_kmh;
    }

    public void setVerticalSpeed_ms(float _verticalSpeed_ms)
    {
        verticalSpeed_ms = _verticalSpeed_ms;
    }

    public void switchOffSimulator()
    {
        removeSimTimer();
        FIFRenderer.render();
    }
    public void switchOnSimulator(boolean outOfSightOpenGL )
    {
        OpenGLLabel.resetSatellites(false);
        // Resetting lastTime makes the first tick's step near 0 instead of spanning the time the
        // simulator was off.
        lastTime = SystemClock.elapsedRealtime();
        if ( timer == null ) {
            timer = new Timer();
            // First run is immediate, then one run every 1000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setNewSimulatorLocation();
                }
            }, 0, 1000);
        }

        FIFRenderer.render();
    }

}
