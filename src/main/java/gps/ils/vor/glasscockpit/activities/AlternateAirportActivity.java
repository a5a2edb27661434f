/*
 * Shows up to two alternate airports side by side, with their stored data (name, notes, ICAO code,
 * VHF frequencies, elevation) and live figures (distance, bearing, radial, flight time, ETA, fuel,
 * sunset) recomputed every second from NavigationEngine's position, speed and time. The airports
 * arrive as strings in the launching intent and are parsed into the two slots of airports. A slot
 * can be refilled by picking an item in NavItemList, whose returned ID is loaded from FIFDatabase
 * on a worker thread. Results from the worker and the timer reach the UI only as messages to
 * mHandlerProgress. onResume starts the timer and onPause stops it. The activity ends by returning
 * an action code and, for save or direct-to, the serialized airport or airports.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.InfoDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.SunriseSunset;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class AlternateAirportActivity extends Activity {

    /**
     * Action codes returned under ACTION_KEY in the result intent; the caller reads the other
     * extras according to which code it gets.
     */
    public static final int ACTION_NOTHING    = 0;
    public static final int ACTION_DIRECT_TO_NAV1 = 1;
    public static final int ACTION_DIRECT_TO_NAV2 = 2;
    public static final int ACTION_SAVE       = 3;

    /**
     * APT1_KEY and APT2_KEY are read in onCreate to fill the slots and written back under the same
     * keys on ACTION_SAVE; DIRECT_TO_KEY carries a single airport only for the two direct-to
     * actions.
     */
    public static final String ACTION_KEY     = "AlternateAirportActivity.Action";
    public static final String DIRECT_TO_KEY  = "AlternateAirportActivity.DirectToNavItem";
    public static final String APT1_KEY       = "AlternateAirportActivity.Airport1NavItem";
    public static final String APT2_KEY       = "AlternateAirportActivity.Airport2NavItem";
    public static final String SHOW_UTC_KEY   = "AlternateAirportActivity.showUTCKey";
    private static final int NAV_ITEM_ACTIVITY = 10005;
    private static final int VHF_ACTIVITY      = 10006;
    /**
     * Slot indexes into airports; fillAirportDatabaseData also uses them to choose which set of
     * views to write.
     */
    private static final int APT1 = 0;
    private static final int APT2 = 1;
    private ProgressDialog progressDialog;

    private int colorNormal;
    private boolean showUTC   = true;
    /**
     * Set once in onCreate from showUTC and used for both ETA and sunset calendars, paired with
     * the matching unit label in timeZoneString.
     */
    private TimeZone timeZone = null;
    private String  timeZoneString = "UTC";

    /**
     * Slot chosen when the picker list is opened; selecetAPT and handler code 79 both use it
     * later, so it must not change between opening the list and loading the picked item.
     */
    private int     airportOrder = APT1;
    /**
     * Comes from the intent; when true, the pick and delete buttons are hidden and the direct-to
     * buttons can be enabled.
     */
    private boolean thisRouteIsActive = false;

    /**
     * Null whenever no timer is running, which lets setTimer skip creating a second one.
     */
    private Timer            refreshTimer = null;
    private AircraftItem     activeAircraft = null;
    /**
     * Both slots always hold a NavItem, never null: the constructor fills them and each delete
     * replaces a slot with a new, empty item.
     */
    private NavItem []       airports = new NavItem[2];

    /**
     * Runs before onCreate, so the slots already exist when onCreate parses the intent strings
     * into them.
     */
    public AlternateAirportActivity()
    {
      for (int wptIdx = 0; wptIdx < airports.length; wptIdx++)
        airports[wptIdx] = new NavItem();

      // hideUI is declared further down with an initializer of false, but field initializers run
      // before the constructor body, so this value is the one that stays.
      hideUI = FIFActivity.enableHideAndroidUIOtherScreens();
    }

    // Activity UI handler
    Handler mHandlerProgress = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        // Every message carries a Bundle; a missing "message" entry becomes an empty string, so
        // the toast case never gets null.
        Bundle data = msg.getData();
        String message = data.getString("message");
        if (message == null) message = "";

        switch (msg.what)
        {
          // Background task finished
          case 61 :
            // After the worker finishes, success or failure, the dialog is closed and button
            // states are recomputed from the slots as they are now.
            dismissProgressDlg();
            setEnabledAllButtons();
            break;

          // Timer tick
          case 71 :
            // Timer ticks come from a background thread, so the views are only updated here, on
            // the thread the handler was created on.
            fillCalculatedValues();
            break;

          // Toast with text
          case 3 :
            InfoEngine.Toast(AlternateAirportActivity.this, message, Toast.LENGTH_LONG);
            break;

          // Toast with string resource
          case 47 :
          {
            // The string resource ID is read from the "total" entry of the bundle.
            int msgID = data.getInt("total");
            InfoEngine.Toast(AlternateAirportActivity.this, getString(msgID), Toast.LENGTH_LONG);
            break;
          }

          // Airport loaded from database
          case 79 :
            // Code 79 is posted before code 61 on the same queue, so the picked airport's data is
            // on screen before the dialog closes.
            fillAirportDatabaseData(airportOrder);
            setEnabledAllButtons();
            break;
        }
      }
    };

    // onCreate() is called first time.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      FIFActivity.SetScreen(this);

      setContentView(R.layout.alternate_airport_dlg);

      Intent intent = getIntent();
      // Without the extra, the route counts as not active and the editing buttons stay visible.
      if (intent.hasExtra("ThisRouteIsActive"))
        thisRouteIsActive = intent.getExtras().getBoolean("ThisRouteIsActive");

      if (intent.hasExtra(AlternateAirportActivity.SHOW_UTC_KEY))
        showUTC = intent.getExtras().getBoolean(AlternateAirportActivity.SHOW_UTC_KEY);
      Resources rs = getResources();
      colorNormal = ResourcesCompat.getColor(rs, R.color.texttiew_text_normal, null);
      // UTC mode uses the GMT zone; otherwise the device's default zone is used.
      if (showUTC)
      {
        timeZone = TimeZone.getTimeZone("GMT");
        timeZoneString = getString(R.string.unit_UTC);
      }
      else
      {
        timeZone = TimeZone.getDefault();
        timeZoneString = getString(R.string.unit_LT);
      }

      // Each airport string from the intent is parsed into the empty NavItem already in its slot.
      airports[APT1].TranslateString(intent.getExtras().getString(APT1_KEY));
      airports[APT2].TranslateString(intent.getExtras().getString(APT2_KEY));

      // Only the stored data is filled here; the calculated values appear on the first timer tick.
      fillAirportDatabaseData(APT1);
      fillAirportDatabaseData(APT2);

      // The sunset and ETA rows are marked activated only when local time is shown.
      findViewById(R.id.rowSunset1).setActivated(!showUTC);
      findViewById(R.id.rowSunset2).setActivated(!showUTC);
      findViewById(R.id.rowETA1).setActivated(!showUTC);
      findViewById(R.id.rowETA2).setActivated(!showUTC);

      // The active aircraft is kept for the fuel-burn estimates computed on each tick.
      activeAircraft = AircraftItem.getActiveAircraft(this);
      // Button states depend on the slot names, coordinates and ICAO codes, so this runs after the
      // slots are filled.
      setEnabledAllButtons();
    }

    private boolean hideUI = false;

    // Called always after onCreate()
    @Override
    protected void onResume()
    {
      super.onResume();
      // The timer's first tick has no delay, so the calculated values are filled as soon as the
      // screen resumes.
      setTimer();
    }

    private void OpenNavItemListActivity(int apt)
    {
      // Open NAV item list activity
      Intent intent = new Intent(this, NavItemList.class);
      // Records which slot the pick is for, so the result can be stored there.
      airportOrder = apt;
      // Passes the slot's current name, path and notes to the list along with the select-mode
      // flag.
      intent.putExtra("SelectedVORILS", airports[airportOrder].Name);
      intent.putExtra("SelectedPath", airports[airportOrder].Path);
      intent.putExtra("SelectedNotes", airports[airportOrder].Notes);
      // Open the list in selection mode
      intent.putExtra("VORILSList", "Select");
      startActivityForResult(intent, NAV_ITEM_ACTIVITY);
    }

    /**
     * Shared by both slots; it ignores a slot with no name or no coordinates and leaves the
     * activity open, otherwise it returns the airport with ACTION_DIRECT_TO_NAV1.
     */
    private void directToNAV1(int navItemID)
    {
      NavItem airport = airports[navItemID];
      // Empty item?
      if (airport.Name.isEmpty())
        return;
      if ((airport.Latitude == -1000000.0) || (airport.Longitude == -1000000.0))
        return;
      finishMyActivity(Activity.RESULT_OK, ACTION_DIRECT_TO_NAV1, airport);
    }

    /**
     * Same checks as directToNAV1, but the result carries ACTION_DIRECT_TO_NAV2.
     */
    private void directToNAV2(int navItemID)
    {
      NavItem airport = airports[navItemID];
      // Empty item?
      if (airport.Name.isEmpty())
        return;
      if ((airport.Latitude == -1000000.0) || (airport.Longitude == -1000000.0))
        return;
      finishMyActivity(Activity.RESULT_OK, ACTION_DIRECT_TO_NAV2, airport);
    }

    @Override
    public void onBackPressed()
    {
      // Back is treated like Cancel: the result is canceled with ACTION_NOTHING and no airport
      // data.
      finishMyActivity(Activity.RESULT_CANCELED, ACTION_NOTHING, null);
    }

    /**
     * Cancelling stops future ticks; a tick message already in the handler queue can still be
     * handled afterwards.
     */
    public void killTimer()
    {
      try {
        if(refreshTimer!=null)
        {
          refreshTimer.cancel();
          refreshTimer=null;}
      } catch (Exception e)
      { e.printStackTrace();
      }
    }

    @Override
    protected void onPause()
    {
      super.onPause();
      // Stops recalculation while the screen is paused; onResume starts a new timer.
      killTimer();
    }

    public void setTimer()
    {
      // Does nothing if a timer already exists, so repeated resumes never create two tick sources.
      if(refreshTimer==null) {
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            // Runs on the timer's thread and only posts code 71; the real work is done in the
            // handler.
            Tools.SendMessage(71, 0, mHandlerProgress, "");
          }
        }, 0, 1000); // 1s refresh all
      }
    }



    /**
     * Writes name, notes, ICAO, VHF list and elevation for the slot given by order; any other
     * value writes nothing.
     */
    private void fillAirportDatabaseData(int order)
    {
      // The dashes stay when the slot has no coordinates or GetElevString returns an empty string.
      String eleString = "-----";

      switch (order)
      {
        case APT1 :
          ((TextView) findViewById(R.id.name1TextView)).setText(airports[order].Name);
          ((TextView) findViewById(R.id.notes1TextView)).setText(airports[order].Notes);
          ((TextView) findViewById(R.id.icao1TextView)).setText(airports[order].ICAOCode);
          ((TextView) findViewById(R.id.whf1TextView)).setText(getVHFs(airports[order].countryCode, airports[order].ICAOCode));

          if ((airports[order].Latitude != -1000000.0) && (airports[order].Longitude != -1000000.0))
          {
            // The elevation text comes from the slot's position and Elev, and the current altitude
            // unit is appended to it.
            String elev = InfoDlg.GetElevString(airports[order].Latitude, airports[order].Longitude, airports[order].Elev);
            if (!elev.isEmpty())
              eleString = elev + "  " + NavigationEngine.getAltUnitStr();
          }
          ((TextView) findViewById(R.id.elev1TextView)).setText(eleString);
          break;

        case APT2 :
          ((TextView) findViewById(R.id.name2TextView)).setText(airports[order].Name);
          ((TextView) findViewById(R.id.notes2TextView)).setText(airports[order].Notes);
          ((TextView) findViewById(R.id.icao2TextView)).setText(airports[order].ICAOCode);
          ((TextView) findViewById(R.id.whf2TextView)).setText(getVHFs(airports[order].countryCode, airports[order].ICAOCode));

          if ((airports[order].Latitude != -1000000.0) && (airports[order].Longitude != -1000000.0))
          {
            String elev = InfoDlg.GetElevString(airports[order].Latitude, airports[order].Longitude, airports[order].Elev);
            if (!elev.isEmpty())
              eleString = elev + "  " + NavigationEngine.getAltUnitStr();
          }
          ((TextView) findViewById(R.id.elev2TextView)).setText(eleString);
          break;
      }
    }



    /**
     * Clears distance, bearing and radial and then the time fields, for when either the airport or
     * the current position is missing.
     */
    private void disableAirport1Values()
    {
      ((TextView) findViewById(R.id.dme1TextView)).setText("-----");
      ((TextView) findViewById(R.id.brg1TextView)).setText("-----");
      ((TextView) findViewById(R.id.rad1TextView)).setText("-----");

      disableAirport1ETValues();
    }

    /**
     * Clears only flight time, ETA and fuel, for when the distance is known but the speed is too
     * low or the trip is longer than a day.
     */
    private void disableAirport1ETValues()
    {
      ((TextView) findViewById(R.id.eta1TextView)).setText("-----");
      ((TextView) findViewById(R.id.et1TextView)).setText("-----");
      ((TextView) findViewById(R.id.fuel1TextView)).setText("-----");
    }

    private void disableAirport2Values()
    {
      ((TextView) findViewById(R.id.dme2TextView)).setText("-----");
      ((TextView) findViewById(R.id.brg2TextView)).setText("-----");
      ((TextView) findViewById(R.id.rad2TextView)).setText("-----");

      disableAirport2ETValues();
    }

    private void disableAirport2ETValues()
    {
      ((TextView) findViewById(R.id.eta2TextView)).setText("-----");
      ((TextView) findViewById(R.id.et2TextView)).setText("-----");
      ((TextView) findViewById(R.id.fuel2TextView)).setText("-----");
    }

    /**
     * Fills the first slot's live figures in stages: position gives distance and bearing, speed
     * then adds flight time, time adds ETA, and the aircraft adds fuel. mUTCarrival stays 0 unless
     * an ETA is computed, and fillSunset reads that as "no arrival".
     */
    private void fillAirport1Values(float currLatitude, float currLongitude)
    {
      long mUTCarrival = 0L;
      if ((airports[APT1].Latitude != -1000000.0) && (airports[APT1].Longitude != -1000000.0))
      {
        if ((currLatitude != -1000000.0) && (currLongitude != -1000000.0))
        {
          // GetDistanceBetween gives metres; dividing by 1000 gives kilometres, which convertDist
          // turns into the display unit.
          double dme_km = NavigationEngine.GetDistanceBetween(airports[APT1].Latitude, airports[APT1].Longitude, currLatitude, currLongitude) / 1000.0;
          float  dme = NavigationEngine.convertDist(dme_km, 1);
          ((TextView) findViewById(R.id.dme1TextView)).setText(String.format("%.1f  %s", dme, NavigationEngine.getDistUnitStr()));

          // Bearing runs from the aircraft to the airport; in magnetic mode it is corrected by the
          // declination at the aircraft's position.
          double brg_deg = NavigationEngine.ConsolidateBearing(NavigationEngine.GetBearingTo(currLatitude, currLongitude, airports[APT1].Latitude, airports[APT1].Longitude));
          if (NavigationEngine.ShowMagnetic)
            brg_deg = NavigationEngine.ConsolidateBearing(brg_deg - NavigationEngine.GetDeclination(currLatitude, currLongitude));
          ((TextView) findViewById(R.id.brg1TextView)).setText(String.format("%s  %s", NavItem.GetCourseString((float)brg_deg), NavigationEngine.getDirectionUnitString()));

          // Radial runs from the airport to the aircraft, so in magnetic mode it uses the
          // airport's own declination.
          double rad_deg = NavigationEngine.ConsolidateBearing(NavigationEngine.GetBearingTo(airports[APT1].Latitude, airports[APT1].Longitude, currLatitude, currLongitude));
          if (NavigationEngine.ShowMagnetic)
            rad_deg = NavigationEngine.ConsolidateBearing(rad_deg - airports[APT1].GetDeclination());
          ((TextView) findViewById(R.id.rad1TextView)).setText(String.format("%s  %s", NavItem.GetCourseString((float)rad_deg), NavigationEngine.getDirectionUnitString()));

          // At 2 km/h or less no time is shown; the division below would otherwise give huge
          // values or, at zero speed, infinity.
          float groundspeed = NavigationEngine.mGS_kmh;
          if (groundspeed > 2)
          {
            // Hours times 3600000 gives milliseconds; for example 50 km at 200 km/h is 0.25 h, or
            // 900000 ms.
            double elapsedMS = (dme_km / groundspeed) * 3600 * 1000;
            // Trips of a day or more clear the time fields; for example 100 km at 3 km/h is about
            // 33 h, which fails this check.
            if ((elapsedMS / 1000.0) < (24*3600))
            {
              ((TextView) findViewById(R.id.et1TextView)).setText(InfoDlg.formatET(elapsedMS));

              // With a known current time, arrival is that time plus the flight time, shown as
              // hours, minutes and seconds in the chosen zone.
              if (NavigationEngine.mUTC > 0)
              {
                Calendar cal = Calendar.getInstance(timeZone);
                mUTCarrival = NavigationEngine.mUTC + (long)elapsedMS;
                cal.setTimeInMillis(mUTCarrival);
                ((TextView) findViewById(R.id.eta1TextView)).setText(String.format("%02d:%02d:%02d  %s", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), timeZoneString));
              }
              else
                ((TextView) findViewById(R.id.eta1TextView)).setText("-----");

              // Fuel burn
              String [] fb = InfoDlg.getConsumptionString(this, elapsedMS, activeAircraft);
              // A null result means no fuel estimate; otherwise elements 1 and 2 are shown,
              // followed by element 0 in parentheses.
              if (fb != null)
                ((TextView) findViewById(R.id.fuel1TextView)).setText(fb[1] + "  " + fb[2] + "  (" + fb[0] + ")");
              else
                ((TextView) findViewById(R.id.fuel1TextView)).setText("-----");
            }
            else
              disableAirport1ETValues();
          }
          else
            disableAirport1ETValues();
        }
        else
          disableAirport1Values();

        // Sunset is shown whenever the airport has coordinates, even without a current position,
        // in which case mUTCarrival is still 0.
        fillSunset(R.id.sunset1TextView, airports[APT1].Latitude, airports[APT1].Longitude, mUTCarrival);
      }
      else
        disableAirport1Values();
    }

    /**
     * Mirror of fillAirport1Values for the second slot, writing to the second set of views.
     */
    private void fillAirport2Values(float currLatitude, float currLongitude)
    {
      long mUTCarrival = 0L;
      if ((airports[APT2].Latitude != -1000000.0) && (airports[APT2].Longitude != -1000000.0))
      {
        if ((currLatitude != -1000000.0) && (currLongitude != -1000000.0))
        {
          double dme_km = NavigationEngine.GetDistanceBetween(airports[APT2].Latitude, airports[APT2].Longitude, currLatitude, currLongitude) / 1000.0;
          float dme = NavigationEngine.convertDist(dme_km, 1);
          ((TextView) findViewById(R.id.dme2TextView)).setText(String.format("%.1f  %s", dme, NavigationEngine.getDistUnitStr()));

          double brg_deg = NavigationEngine.ConsolidateBearing(NavigationEngine.GetBearingTo(currLatitude, currLongitude, airports[APT2].Latitude, airports[APT2].Longitude));
          if (NavigationEngine.ShowMagnetic)
            brg_deg = NavigationEngine.ConsolidateBearing(brg_deg - NavigationEngine.GetDeclination(currLatitude, currLongitude));
          ((TextView) findViewById(R.id.brg2TextView)).setText(String.format("%s  %s", NavItem.GetCourseString((float)brg_deg), NavigationEngine.getDirectionUnitString()));

          double rad_deg = NavigationEngine.ConsolidateBearing(NavigationEngine.GetBearingTo(airports[APT2].Latitude, airports[APT2].Longitude, currLatitude, currLongitude));
          if (NavigationEngine.ShowMagnetic)
            rad_deg = NavigationEngine.ConsolidateBearing(rad_deg - airports[APT2].GetDeclination());
          ((TextView) findViewById(R.id.rad2TextView)).setText(String.format("%s  %s", NavItem.GetCourseString((float)rad_deg), NavigationEngine.getDirectionUnitString()));

          float groundspeed = NavigationEngine.mGS_kmh;
          if (groundspeed > 2)
          {
            double elapsedMS = (dme_km / groundspeed) * 3600 * 1000;
            if ((elapsedMS / 1000.0) < (24*3600))
            {
              ((TextView) findViewById(R.id.et2TextView)).setText(InfoDlg.formatET(elapsedMS));

              if (NavigationEngine.mUTC > 0)
              {
                Calendar cal = Calendar.getInstance(timeZone);
                mUTCarrival = NavigationEngine.mUTC + (long)elapsedMS;
                cal.setTimeInMillis(mUTCarrival);
                ((TextView) findViewById(R.id.eta2TextView)).setText(String.format("%02d:%02d:%02d  %s", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), timeZoneString));
              }
              else
                ((TextView) findViewById(R.id.eta2TextView)).setText("-----");

              // Fuel burn
              String [] fb = InfoDlg.getConsumptionString(this, elapsedMS, activeAircraft);
              if (fb != null)
                ((TextView) findViewById(R.id.fuel2TextView)).setText(fb[1] + "  " + fb[2] + "  (" + fb[0] + ")");
              else
                ((TextView) findViewById(R.id.fuel2TextView)).setText("-----");
            }
            else
              disableAirport2ETValues();
          }
          else
            disableAirport2ETValues();
        }
        else
          disableAirport2Values();

        fillSunset(R.id.sunset2TextView, airports[APT2].Latitude, airports[APT2].Longitude, mUTCarrival);
      }
      else
        disableAirport2Values();
    }

    /**
     * The position is read once, so both airports are computed from the same snapshot.
     */
    private void fillCalculatedValues()
    {
      float currLatitude = NavigationEngine.currLatitude;
      float currLongitude = NavigationEngine.currLongitude;

      fillAirport1Values(currLatitude, currLongitude);
      fillAirport2Values(currLatitude, currLongitude);
    }

    private String getVHFs(String countryCode, String icao)
    {
      String vhfStr = InfoDlg.getWPTVHFfromICAO(countryCode, icao);
      // The newline-separated frequency list is joined with three spaces so it fits on one line of
      // text.
      vhfStr = vhfStr.replaceAll("\n", "   ");
      return vhfStr;
    }

    public void onPDF1Pressed(View view)
    {
      onPDFPressed(airports[APT1].countryCode, airports[APT1].ICAOCode);
    }

    public void onPDF2Pressed(View view)
    {
      onPDFPressed(airports[APT2].countryCode, airports[APT2].ICAOCode);
    }

    private void onPDFPressed(String countryCode, String icao)
    {
      // hideUI, set in the constructor, is passed along to the PDF viewer.
      NavItemList.showPDF(this, countryCode, icao, this, hideUI);
    }

    public void onVHF1Pressed(View view)
    {
      onVHFPressed(airports[APT1].countryCode, airports[APT1].ICAOCode);
    }

    public void onVHF2Pressed(View view)
    {
      onVHFPressed(airports[APT2].countryCode, airports[APT2].ICAOCode);
    }

    private void onVHFPressed(String countryCode, String icao)
    {
      NavItemList.ShowVHF(countryCode, icao, this);
    }

    /**
     * Computes today's sunset at the airport and shows it as hours and minutes in the chosen zone.
     * When an arrival time is known and falls after sunset, the text takes the error color; for
     * example, a 18:45 ETA against a 18:30 sunset turns red. Both values are epoch milliseconds,
     * so the display zone does not affect the comparison.
     */
    private void fillSunset(int resID, double latitude, double longitude, long utcArrival)
    {
      TextView textView = (TextView) findViewById(resID);
      if ((latitude != -1000000.0) && (longitude != -1000000.0))
      {
        Date date = new Date();
        SunriseSunset sunriseSunset = new SunriseSunset(latitude, longitude, date, 0);
        if (sunriseSunset.isSunset())
        {
          Calendar sunsetCalendar = Calendar.getInstance(timeZone);
          long sunsetTime = sunriseSunset.getSunset().getTime();
          sunsetCalendar.setTimeInMillis(sunsetTime);
          textView.setText(Tools.formatHourMinute(sunsetCalendar) + " " + timeZoneString);

          // Zero means no ETA was computed, so the normal color is used.
          if (utcArrival <= 0)
            textView.setTextColor(colorNormal);
          else
            if (utcArrival > sunsetTime)
              textView.setTextColor(OpenGLLabel.getErrorTextColor());
            else
              textView.setTextColor(colorNormal);
        }
        else
        {
          // If SunriseSunset reports no sunset, the field is left blank rather than dashed.
          textView.setText("");
          textView.setTextColor(colorNormal);
        }
      }
      else
      {
        // No airport coordinates: dashes in the normal color, so no earlier error color remains.
        textView.setText("-----");
        textView.setTextColor(colorNormal);
      }
    }

    public void onCancelPressed(View view)
    {
      finishMyActivity(Activity.RESULT_CANCELED, ACTION_NOTHING, null);
    }

    /**
     * OK returns both slots serialized, including empty ones.
     */
    public void onOKPressed(View view)
    {
      finishMyActivity(Activity.RESULT_OK, ACTION_SAVE, null);
    }

    /**
     * The digit picks the slot; the Nav2 suffix on the handler name picks the NAV2 action instead
     * of NAV1.
     */
    public void onDirectTo1Pressed(View view)
    {
      directToNAV1(APT1);
    }

    public void onDirectTo1Nav2Pressed(View view)
    {
      directToNAV2(APT1);
    }

    public void onDirectTo2Pressed(View view)
    {
      directToNAV1(APT2);
    }

    public void onDirectTo2Nav2Pressed(View view)
    {
      directToNAV2(APT2);
    }

    public void onNavItem1Pressed(View view)
    {
      OpenNavItemListActivity(APT1);
    }

    public void onNavItem2Pressed(View view)
    {
      OpenNavItemListActivity(APT2);
    }

    /**
     * Removing the first airport moves the second one up so a filled slot never follows an empty
     * one: [A, B] becomes [B, empty] and [A, empty] becomes [empty, empty]. The live figures are
     * refreshed at once instead of waiting for the next tick.
     */
    public void onDelete1Pressed(View view)
    {
      airports[APT1] = airports[APT2];
      airports[APT2] = new NavItem();
      fillAirportDatabaseData(APT1);
      fillAirportDatabaseData(APT2);
      fillCalculatedValues();
      setEnabledAllButtons();
    }

    public void onDelete2Pressed(View view)
    {
      // Only the second slot is cleared; the first keeps its airport.
      airports[APT2] = new NavItem();
      fillAirportDatabaseData(APT2);
      fillCalculatedValues();
      setEnabledAllButtons();
    }

    /**
     * For a direct-to action without an airport it returns without finishing. Every finished
     * result carries ACTION_KEY; only save and direct-to add airport strings.
     */
    private void finishMyActivity(int resultCode, int action, NavItem airportItemTo)
    {
      Intent intent = new Intent();
      if ((action == ACTION_DIRECT_TO_NAV1) || (action == ACTION_DIRECT_TO_NAV2))
      {
        if (airportItemTo == null) return;
        intent.putExtra(DIRECT_TO_KEY, airportItemTo.FormatStringToFile());
      }
      else
        if (action == ACTION_SAVE)
        {
          intent.putExtra(APT1_KEY, airports[APT1].FormatStringToFile());
          intent.putExtra(APT2_KEY, airports[APT2].FormatStringToFile());
        }

      intent.putExtra(ACTION_KEY, action);
      this.setResult(resultCode, intent);
      finish();
    }

    /**
     * When the route is active, the pick and delete buttons are hidden. Otherwise they are shown,
     * each delete button only works on a filled slot, and the second pick button needs a filled
     * first slot. Together with the shift in onDelete1Pressed, this keeps airports filled from the
     * first slot onward.
     */
    private void setEnabledAllButtons()
    {
      if (thisRouteIsActive)
      {
        ((ImageButton) findViewById(R.id.navItemList1Button)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.navItemList2Button)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.delete1Button)).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.delete2Button)).setVisibility(View.GONE);
      }
      else
      {
        ((ImageButton) findViewById(R.id.navItemList1Button)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.navItemList2Button)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.delete1Button)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.delete2Button)).setVisibility(View.VISIBLE);

        // Delete buttons enabled only if airport is in the list
        ((ImageButton) findViewById(R.id.delete1Button)).setEnabled(!airports[APT1].Name.isEmpty());
        ((ImageButton) findViewById(R.id.delete2Button)).setEnabled(!airports[APT2].Name.isEmpty());

        ((ImageButton) findViewById(R.id.navItemList2Button)).setEnabled(!airports[APT1].Name.isEmpty());
      }

      // Direct-To buttons enabled when current route is active and airport has coordinates
      setEnabledDirectToAirport1();
      setEnabledDirectToAirport2();

      // VHF, PDF buttons enabled when airport has ICAO code
      setEnabledPDF_VHF_Airport1();
      setEnabledPDF_VHF_Airport2();
    }

    private void setEnabledDirectToAirport1()
    {
      // Direct-to needs an active route and airport coordinates; the name is not checked here, but
      // directToNAV1 and directToNAV2 check it before finishing.
      boolean enabled = thisRouteIsActive && (airports[APT1].Latitude != -1000000.0) && (airports[APT1].Longitude != -1000000.0);
      ((ImageButton) findViewById(R.id.directTo1Button)).setEnabled(enabled);
      ((ImageButton) findViewById(R.id.directTo1Nav2Button)).setEnabled(enabled);
    }

    private void setEnabledDirectToAirport2()
    {
      boolean enabled = thisRouteIsActive && (airports[APT2].Latitude != -1000000.0) && (airports[APT2].Longitude != -1000000.0);
      ((ImageButton) findViewById(R.id.directTo2Button)).setEnabled(enabled);
      ((ImageButton) findViewById(R.id.directTo2Nav2Button)).setEnabled(enabled);
    }

    private void setEnabledPDF_VHF_Airport1()
    {
      // VHF and PDF lookups both work by country and ICAO code, so both need a non-empty ICAO
      // code.
      boolean enabled = !airports[APT1].ICAOCode.isEmpty();
      ((ImageButton) findViewById(R.id.vhf1Button)).setEnabled(enabled);
      ((ImageButton) findViewById(R.id.pdf1Button)).setEnabled(enabled);
    }

    private void setEnabledPDF_VHF_Airport2()
    {
      boolean enabled = !airports[APT2].ICAOCode.isEmpty();
      ((ImageButton) findViewById(R.id.vhf2Button)).setEnabled(enabled);
      ((ImageButton) findViewById(R.id.pdf2Button)).setEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
      super.onActivityResult(requestCode, resultCode, data);

      // Only an OK result from the picker that includes SelectedWPID starts a load; other request
      // and result codes are ignored.
      switch(requestCode)
      {
        case NAV_ITEM_ACTIVITY :
          switch (resultCode)
          {
            case Activity.RESULT_OK :
              // Check if waypoint is selected
              if (data.hasExtra("SelectedWPID"))
              {
                Bundle extras = data.getExtras();
                int wpID = extras.getInt("SelectedWPID");
                selectAPTFromNavDatabaseThread(wpID);
              }
          }
      }
    }

    private void dismissProgressDlg()
    {
      // Dismisses only a dialog that is showing and ignores any exception from doing so; the
      // orientation is released in every case, undoing the lock from
      // selectAPTFromNavDatabaseThread.
      if (progressDialog != null)
      {
        if (progressDialog.isShowing())
          try
          {
            progressDialog.dismiss();
            progressDialog = null;
          } catch (Exception ex) {}
      }
      FIFActivity.SetRequestOrientation(AlternateAirportActivity.this);
    }

    private void selectAPTFromNavDatabaseThread(final int itemID)
    {
      // The orientation is locked while the progress dialog is up; dismissProgressDlg releases it
      // when code 61 arrives.
      FIFActivity.FixCurrentOrientation(AlternateAirportActivity.this);
      progressDialog = ProgressDialog.show(AlternateAirportActivity.this, getString(R.string.dialogs_Adding), getString(R.string.dialogs_PleaseWait), true);

      Thread t = new Thread()
      {
        @Override
        public void run()
        {
          // Both outcomes post code 61 so the dialog always closes; only success also posts 79,
          // first, so the new airport is drawn first.
          if (selecetAPT(itemID))
          {
            Tools.SendMessage(79, 0, mHandlerProgress, "");
            Tools.SendMessage(61, 0, mHandlerProgress, "");
          }
          else
            Tools.SendMessage(61, 0, mHandlerProgress, "");
        }
      };
      t.start();
    }

    /**
     * Runs on the worker thread and returns false after posting an error toast if the database
     * will not open or has no item with that ID. On success the loaded item replaces the slot
     * given by airportOrder.
     */
    private boolean selecetAPT(int wpID)
    {
      FIFDatabase db = new FIFDatabase();
      if (!db.OpenForReadOnly())
      {
        Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mHandlerProgress, "");
        return false;
      }

      // Database items
      NavItem dbItem = db.GetVI(wpID);
      // The database is closed before the result is checked, so both outcomes release it.
      db.Close();
      if (dbItem == null)
      {
        Tools.SendMessage(47, R.string.dialogs_DatabaseReadError, mHandlerProgress, "");
        return false;
      }

      airports[airportOrder] = dbItem;
      return true;
    }
}
