/*
 * Edits and displays one flight route as a list of waypoints. Rows come from the route database,
 * from the shared list left by RouteMapEdit, or from state retained across a configuration change.
 * Each row shows the incoming leg's distance, course and times, plus altitude, wind, sun times,
 * terrain and nearby navaid references. Adding, deleting, moving, reordering, reversing and
 * editing waypoints run on worker threads that change wpList and then post numbered messages to
 * handlerProgress, which recalculates, redraws and closes the progress dialog on the main thread.
 * A flown route gets a one-second refresh timer and read-only menus, and saving rewrites the whole
 * route in one database transaction.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RouteEdit extends ListActivity {
   /**
    * Distance sentinels. NONE_DISTANCE marks a leg that is not shown, such as one before the
    * active leg of a flown route, and prints as "-----". BAD_DISTANCE marks a leg that could not
    * be measured because there is no position fix; it prints as "-----" in red and also replaces
    * the running total.
    */
   public static final float NONE_DISTANCE = -1.0f;
   public static final float BAD_DISTANCE = -2.0f; 
   /**
    * Time sentinels. NONE_TIME (0) means there is no value, for example no sunrise or an ETE of 12
    * hours or more. BAD_TIME means the time could not be computed. Both print as "-----", and
    * BAD_TIME is red outside the header row.
    */
   public static final long NONE_TIME = 0; 
   public static final long BAD_TIME = -1; 
   /**
    * Stored in Direction when the computed bearing is still outside 0 to 360 after normalisation
    * in Recalculate.
    */
   private static final int NONE_DIRECTION = -1000; 
   /**
    * Placeholder text for any cell that has no value.
    */
   private static final String NONE_STRING = "-----"; 
 

   // Dialogs
   private ProgressDialog progressDialog;

   /**
    * Created by the first NotifyDataChanged call and only notified afterwards. It wraps wpList,
    * the same list the worker threads change.
    */
   private WPItemsAdapter adapter = null;

   /**
    * Waypoints in flight order. Each row also carries the leg that ends at it (distance, course,
    * times), so row 0 has no leg and the list shows units there instead of values.
    */
   private ArrayList<RouteWPT> wpList = new ArrayList<RouteWPT>();

   /**
    * Touch listener on the list; onListItemClick asks it which swipe, if any, came before the tap.
    */
   private SwipeDetector mSwipeDetector = new SwipeDetector();
   /**
    * Name the route was loaded under, empty for a new route. SaveRoute deletes the stored route
    * under this name before inserting, and onBackPressed compares the name field with it.
    * mRouteName is the name actually saved.
    */
   private String mOriginalRouteName = "";
   private String mRouteName = "";   
   /**
    * Folder path of the route in the database, used for loading, saving and the route METAR
    * lookup.
    */
   private String mCurrentPath = "";
   
   /**
    * Folder of the last waypoint added from the database; the waypoint picker opens there next
    * time.
    */
   private String mPathForVOLRILSList = "";

   
   /**
    * Row opened in RouteWPTEdit by EditWPT_Route. Both SaveEditedChanges variants write back to
    * this row and do nothing while it is -1.
    */
   private int mEditedPos = -1;
   /**
    * Set when the caller passes ThisRouteIsActive, meaning the route is being flown. This selects
    * the active layout, starts the refresh timer, measures the active leg from the current
    * position and replaces the editing menus with read-only ones.
    */
   private boolean mThisRouteIsActive = false;
   /**
    * True when the screen is reopened from the map editor; the list and names then come from
    * RouteMapEdit's static state instead of the database.
    */
   private boolean mIsFromEdit = false;
   /**
    * Whether absolute times print in UTC or local time; read from and saved to the
    * RouteEditShowUTC preference.
    */
   private boolean mShowUTC = true;
   /**
    * Running route distance in the user's distance unit, rebuilt by each Recalculate. It becomes
    * BAD_DISTANCE when the active leg can't be measured.
    */
   private float mWholeDistance = 0;
   /**
    * Search radius for the nearest airport and VOR references. LoadActivityPreferences replaces
    * this default before any row is built.
    */
   private float mNearestRangeMetre = 100000;
   /**
    * Passed to every dialog this screen opens, so each can hide the system UI like the other
    * screens.
    */
   private boolean mHideUI = false;
   
//CONST
   private static final int MENUITEM_DELETE_WPT = 10000;
   /**
    * Context-menu ids. They are matched in their own switch, separate from the request codes
    * below, so equal values such as 10006 never clash.
    */
   private static final int MENUITEM_MOVE_UP = 10001;
   private static final int MENUITEM_MOVE_DOWN = 10002;
   private static final int MENUITEM_EDIT_WPT = 10003;
   private static final int MENUITEM_SHOW_WPT = 10004;
   private static final int MENUITEM_SET_ORDER = 10005;
   private static final int MENUITEM_VHF = 10006;
   private static final int MENUITEM_PDF = 10007;
   private static final int MENUITEM_WPT_METAR = 10013;
   private static final int MENUITEM_SRSS = 10014;
   
   private static final int MENUITEM_SHOW_IN_MAP = 10008;
   private static final int MENUITEM_SHOW_IN_MAP_ACTIVE = 10009;
   private static final int MENUITEM_SEND_COORD = 10010;
   private static final int MENUITEM_TOOLS_ROOT = 10011;
   
   /**
    * Request codes for startActivityForResult, matched in onActivityResult. Results for
    * SUMMARY_ACTIVITY and METAR_ACTIVITY are not handled there.
    */
   private static final int ALTN_AIRPORTS_ACTIVITY = 10110;
   
   
   private static final int EDIT_VORILS_ACTIVITY = 10006;
   private static final int EDIT_WPT_ACTIVITY = 10007;
   private static final int VORILSLIST_ACTIVITY = 10005;
   private static final int SUMMARY_ACTIVITY = 10108;
   private static final int METAR_ACTIVITY = 10109;
   
   public static final String ALTN_SPLITTER = "%%%%";
   
   
   /**
    * Snapshot handed across a configuration change by onRetainNonConfigurationInstance and picked
    * up in onCreate. The list, the alternates and the edited flag therefore survive rotation
    * without reloading from the database.
    */
   public class SavedState {
      private ArrayList<RouteWPT> wpList;
      private NavItem[] mAltnAirports = new NavItem[2];
      private boolean mWasEdited = false;
   }


   /**
    * Field initializers run before this body, including the two-slot mAltnAirports declared at the
    * end of the class. The array therefore already exists here, and each slot gets an empty
    * NavItem so later code can read Name and coordinates without null checks.
    */
   public RouteEdit() {
      for (int i = 0; i < mAltnAirports.length; i++) {
         mAltnAirports[i] = new NavItem();         
      }
      mHideUI = FIFActivity.enableHideAndroidUIOtherScreens();
   }   

   /**
    * List adapter over wpList that draws one waypoint per row. Row 0 doubles as a header that
    * shows units instead of leg values, and the active waypoint of a flown route is drawn in the
    * NAV1 colour.
    */
   class WPItemsAdapter extends ArrayAdapter<RouteWPT> {

      WPItemsAdapter() {
         super(RouteEdit.this, R.layout.route_edit_row, wpList);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // Reuses the recycled view when one is given. Each view below is reset, because a
         // recycled row still holds the previous waypoint's text, colours and visibilities.
         View row = convertView;
         if (row == null) {
            LayoutInflater inflater = getLayoutInflater();
            row = inflater.inflate(R.layout.route_edit_row, parent, false);
         }

         RouteWPT wpi = wpList.get(position);
         int color = Color.WHITE;
         TextView label;

         if (isNAV1(position)) {
            color = FIFRenderer.COLOR_NAV1_INT;            
         }
         
         label = (TextView) row.findViewById(R.id.etelabel);
         label.setTextColor(color);

         label = (TextView) row.findViewById(R.id.etalabel);
         label.setTextColor(color);

         label = (TextView) row.findViewById(R.id.altlabel);
         label.setTextColor(color);
         
         label = (TextView) row.findViewById(R.id.srsslabel);
         label.setTextColor(color);


         label = (TextView) row.findViewById(R.id.wpname);
         label.setTextColor(color);
         label.setText(GetNameForListBox(wpi));
         
         label = (TextView) row.findViewById(R.id.wpnotes);
         label.setTextColor(color);
         label.setText(wpi.vi.Notes);
         // Empty notes collapse the line with GONE, so the row gets shorter.
         if (wpi.vi.Notes.isEmpty()) {
            label.setVisibility(View.GONE);            
         } else {
            label.setVisibility(View.VISIBLE);            
         }
         
         label = (TextView) row.findViewById(R.id.wpCoord);
         if (mDisplayCoordinates) {
            label.setVisibility(View.VISIBLE);            
            label.setTextColor(color);
            label.setText(MyPrefs.getRouteCoordinateString(wpi.vi.Latitude, wpi.vi.Longitude));
         } else {
            label.setVisibility(View.GONE);            
         }
         
         label = (TextView) row.findViewById(R.id.wpVOR);
         if (wpi.mNearestVORString.isEmpty()) {
            label.setVisibility(View.GONE);            
         } else {
            label.setVisibility(View.VISIBLE);            
            label.setTextColor(color);
            label.setText(wpi.mNearestVORString);
         }
         
         label = (TextView) row.findViewById(R.id.wpAPT);
         if (wpi.mNearestAPTString.isEmpty()) {
            label.setVisibility(View.GONE);            
         } else {
            label.setVisibility(View.VISIBLE);            
            label.setTextColor(color);
            label.setText(wpi.mNearestAPTString);
         }
          
         
         ((TextView) row.findViewById(R.id.srValue)).setTextColor(color);
         ((TextView) row.findViewById(R.id.ssValue)).setTextColor(color);
         
         // Sunrise and sunset are absolute times, so they use the 24-hour field. The 0 stored when
         // there is no sunrise or sunset prints as "-----".
         DrawTime(row, R.id.srValue, wpi.mSR, position, Calendar.HOUR_OF_DAY, color);
         DrawTime(row, R.id.ssValue, wpi.mSS, position, Calendar.HOUR_OF_DAY, color);
         
         label = (TextView) row.findViewById(R.id.elevlabel);
         label.setTextColor(color);
         
         
         ImageView eIcon = (ImageView) row.findViewById(R.id.elevTypeIcon);
         label = (TextView) row.findViewById(R.id.elevValue);
         // Row 0 has no incoming leg, so it shows the altitude unit as a header. Other rows show
         // the higher of the leg's terrain and obstacle maxima. The terrain icon appears only when
         // terrain is strictly higher, so ties show the obstacle icon. When both hold the
         // -1000000f marker (no calculation, for example after resetElev), the cell shows "-----".
         if (position == 0) {
            label.setTextColor(Color.WHITE);
            label.setText(NavigationEngine.getAltUnitStr());            
            eIcon.setVisibility(View.INVISIBLE);
         } else {
            if ((wpi.mlegElev == -1000000f) && (wpi.mlegObst == -1000000f)) {
               label.setTextColor(color);
               label.setText(NONE_STRING);            
               eIcon.setVisibility(View.INVISIBLE);
            } else {
               eIcon.setVisibility(View.VISIBLE);           
               label.setTextColor(color);
               if (wpi.mlegElev > wpi.mlegObst) {
                  eIcon.setImageResource(R.drawable.icon_terrain_green);               
                  // Values are stored in metres. convertAltitude turns them into the display unit,
                  // and adding 0.5 before the int cast rounds, so 452.6 becomes 453.
                  label.setText((int)(0.5f+NavigationEngine.convertAltitude(wpi.mlegElev, 1))+" "+NavigationEngine.getAltUnitStr());
               } else {
                  eIcon.setImageResource(R.drawable.wrng_obst_lit);     
                  label.setText((int)(0.5f+NavigationEngine.convertAltitude(wpi.mlegObst, 1))+" "+NavigationEngine.getAltUnitStr());
               }
            }
         }
         
         label = (TextView) row.findViewById(R.id.utclabel);
         label.setTextColor(color);
         if (mShowUTC) {
            label.setText(getString(R.string.unit_UTC));
         } else {
            label.setText(getString(R.string.unit_LT));
         }
         
         
         label = (TextView) row.findViewById(R.id.wpOrder);
         label.setTextColor(color);
         label.setText(String.format("%02d", position));
         
         String directionText;
         label = (TextView) row.findViewById(R.id.direction);
         label.setTextColor(color);
         // Direction is the course of the leg into this row, already true or magnetic as chosen in
         // Recalculate, so the header only names which kind is shown.
         if (position == 0) {
            if (NavigationEngine.ShowMagnetic) {
               directionText = getString(R.string.unit_mag);
            } else {
               directionText = getString(R.string.unit_true);
            }
         } else {
            directionText = NavItem.FormatCourse(wpi.Direction);
         }
         label.setText(directionText);

         
         // Leg distance and cumulative distance, both already converted to the display unit by
         // Recalculate.
         DrawDistance(row, R.id.distance, wpi.Distance, position, color);
         DrawDistance(row, R.id.wholedistance, wpi.WholeDistance, position, color);

         
         // ETEs are durations under 12 hours, so GetListTimeString prints them as elapsed
         // hh:mm:ss. The hour field passed here only matters for values of 10 days or more.
         DrawTime(row, R.id.eteitem, wpi.ItemETE, position, Calendar.HOUR, color);
         DrawTime(row, R.id.etewhole, wpi.WholeETE, position, Calendar.HOUR, color);
         DrawTime(row, R.id.etawhole, wpi.ETA, position, Calendar.HOUR_OF_DAY, color);

         // The icon depends on the item type, the detail field and the airport surface set by
         // CheckAPTs or AddWPFromDatabaseToList.
         ImageView icon = (ImageView) row.findViewById(R.id.icon);
         icon.setImageResource(NavItem.GetIconID(wpi.vi.ItemType,wpi.IconType, wpi.vi.Detail));

         LinearLayout ll = (LinearLayout) row.findViewById(R.id.altitudeLayout);         
         // AltitudeType 3, 2 and 1 select AGL, flight level and MSL display. Any other type,
         // including the -1 given to newly added waypoints, hides the altitude block when the
         // layout has one and otherwise blanks it.
         switch (wpi.AltitudeType) {
         case 3:
            if (ll!=null) ll.setVisibility(View.VISIBLE);
            DrawAltitude(row, wpi.Altitude, "AGL", color);            
            break;
            case 2:
               if (ll!=null) ll.setVisibility(View.VISIBLE);
               // Flight levels print the stored number directly, without unit conversion, so 85.0
               // becomes "FL 85".
               DrawAltitude(row, "FL " + (int) (wpi.Altitude), "", color);
               break;
            case 1:
               if (ll!=null) ll.setVisibility(View.VISIBLE);
               DrawAltitude(row, wpi.Altitude, "MSL", color);
               break;
            default:
               if (ll!=null) {
                  ll.setVisibility(View.GONE);
                  break;
               }
               ((TextView)row.findViewById(R.id.altType)).setText("");
               TextView alt = ((TextView)row.findViewById(R.id.altValue));               
               alt.setText(NONE_STRING);
               alt.setTextColor(color);
               
               break;
         }
         
         DrawReminder(row, wpi.Reminder, color);
         
         DrawDTA(row, wpi.TimeOverWPT, color, position);
         
         DrawVHF(row, wpi.VHF, color);
         
         DrawWind(row, wpi, position, color);
         
         // Runs after DrawReminder and DrawVHF so that it can hide the shared landscape line when
         // both are empty.
         showHideReminderVHFLineLandscape(row, wpi);
         
         ImageView border = (ImageView) row.findViewById(R.id.border);
         // The border icon marks waypoints that carry a FIR value.
         if (!wpi.mFIR.isEmpty()) {
            border.setVisibility(View.VISIBLE);
         } else {
            border.setVisibility(View.GONE);                        
         }
         return row;
      }

      
   }

   /**
    * Prefixes the ICAO code unless it is empty or already part of the name. Code "ABCD" with name
    * "Alpha" gives "ABCD Alpha", while name "ABCD Alpha" is returned as is.
    */
   private String GetNameForListBox(RouteWPT wpi) {
      if ((wpi.vi.ICAOCode.length() == 0) || (wpi.vi.Name.contains(wpi.vi.ICAOCode))) {
         return wpi.vi.Name;
      } else {
         return wpi.vi.ICAOCode + " " + wpi.vi.Name;
      }
   }

   /**
    * True only for the route's active waypoint, and only while this route is being flown.
    */
   private boolean isNAV1(int position) {
      return (position == RouteEngine.GetActiveWP()) && (mThisRouteIsActive);
   }
   
   /**
    * Row 0 gets the unit label. Other rows round to one decimal: 12.345 becomes Math.round(123.45)
    * = 123, then 12.3 after float division. NONE and BAD distances print as "-----".
    */
   private String GetListDistanceString(int position, float distance) {
      String ds;
      if (position == 0) {
         ds = NavigationEngine.getDistUnitStr();
      } else {
         if ((distance == RouteEdit.NONE_DISTANCE) || (distance == RouteEdit.BAD_DISTANCE)) {
            ds = NONE_STRING;
         } else {
            ds = ((float) Math.round(distance * 10)) / 10 + " " + NavigationEngine.getDistUnitStr();
         }
      }
      return ds;
   }

   /**
    * Converts a metre altitude to the display unit, rounds it to the nearest whole number and
    * draws it with the given reference label.
    */
   private void DrawAltitude(View row, float altitude, final String typeString, int tc) {
      DrawAltitude(row, ((int)(0.5f + NavigationEngine.convertAltitude(altitude, 0)))+" "+NavigationEngine.getAltUnitStr(), typeString, tc);
   }
   
   private void DrawAltitude(View row, final String altString, final String typeString, int tc) {
      TextView label = (TextView) row.findViewById(R.id.altValue);
      label.setText(altString);
      label.setTextColor(tc);
      
      label = (TextView) row.findViewById(R.id.altType);
      label.setText(typeString);
      label.setTextColor(tc);
   }
   
      
   
   /**
    * Only BAD_DISTANCE turns red; NONE_DISTANCE prints the same placeholder in the row colour.
    */
   private void DrawDistance(View row, int id, float distance, int position, int color) {
      TextView label;
      label = (TextView) row.findViewById(id);
      if (distance == BAD_DISTANCE) {
         label.setTextColor(Color.RED);         
      } else {
         label.setTextColor(color);         
      }
      label.setText(GetListDistanceString(position, distance));
   }

   
   /**
    * Row 0 never turns red, because it shows the unit header rather than a time.
    */
   private void DrawTime(View row, int id, long time, int position, int hourFormat, int color) {
      TextView label;
      label = (TextView) row.findViewById(id);
      if ((time == BAD_TIME) && (position != 0)) {
         label.setTextColor(Color.RED);         
      } else {
         label.setTextColor(color);         
      }
      label.setText(GetListTimeString(position, time, hourFormat));     
   }
   
   
   /**
    * Landscape only: hides the combined VHF and reminder line when both are empty. The layout is
    * null-checked because not every row layout has it.
    */
   private void showHideReminderVHFLineLandscape(View row, RouteWPT wpi) {
      if (!IsPortrait()) {
         LinearLayout la = (LinearLayout) row.findViewById(R.id.vhfReminderLayout);      
         if (la != null) {
            if (wpi.Reminder.isEmpty() && wpi.VHF.isEmpty()) {
               la.setVisibility(View.GONE);
            } else {
               la.setVisibility(View.VISIBLE);
            }               
         }         
      }   
   }   
   
   /**
    * Row 0 shows the wind units. Other rows show "-----" when either wind value holds the
    * -1000000f marker, and in portrait the whole wind block is hidden then. Otherwise the speed is
    * converted and rounded, and the true direction goes through getTruncatedDirection with the
    * waypoint's declination.
    */
   private void DrawWind(View row, RouteWPT wpi, int pos, int color) {
      LinearLayout la = (LinearLayout) row.findViewById(R.id.windLayout);
      TextView windLabel = (TextView)row.findViewById(R.id.windlabel);
      TextView windDir = (TextView)row.findViewById(R.id.windDir);  
      TextView windSpeed = (TextView)row.findViewById(R.id.windSpeed);  
      windLabel.setTextColor(color);
      windDir.setTextColor(color);
      windSpeed.setTextColor(color);
      if (pos == 0) {
         windDir.setText(NavigationEngine.getDirectionUnitString());
         windSpeed.setText(NavigationEngine.getWindSpeedUnitStr());         
      } else { 
         if ((wpi.mWindDir_true == -1000000f) || (wpi.mWindSpeed_kmh == -1000000f)) {
            if (IsPortrait() && (la != null)) {
               la.setVisibility(View.GONE);
            }
            windDir.setText(NONE_STRING);
            windSpeed.setText(NONE_STRING);
            
         } else {
            if (IsPortrait() && (la != null)) {
               la.setVisibility(View.VISIBLE);
            }
            
            if ((windLabel != null) &&(windDir != null) && (windSpeed != null)) {
               windLabel.setTextColor(color);
               windDir.setTextColor(color);
               windSpeed.setTextColor(color);
               int speed = (int)(0.5 + NavigationEngine.convertWindSpeed(wpi.mWindSpeed_kmh, 1));
               int dir = NavigationEngine.getTruncatedDirection(wpi.mWindDir_true, wpi.vi.GetDeclination());
               windDir.setText(dir+" "+NavigationEngine.getDirectionUnitString());
               windSpeed.setText(speed+" "+NavigationEngine.getWindSpeedUnitStr());         
            }
         }
      }              
   }   
   
   /**
    * Draws the planned time over the waypoint, which is held in UTC. A negative value means there
    * is none and also blanks the unit. For local display, GetHourMinute shifts the value from GMT
    * to the device zone before formatting. Nothing is drawn when the row layout lacks any of the
    * three views.
    */
   private void DrawDTA(View row, long dta, int color, int position) {
      TextView dtaLabel = (TextView)row.findViewById(R.id.dtalabel);
      TextView dtaValue = (TextView)row.findViewById(R.id.dtaValue);  
      TextView dtaUnit = (TextView)row.findViewById(R.id.dtaUnit); 
      
      if ((dtaLabel != null) && (dtaValue != null) && (dtaUnit != null)) {         
         dtaValue.setTextColor(color);
         dtaUnit.setTextColor(color);
         dtaLabel.setTextColor(color);
         if (mShowUTC) {
            dtaUnit.setText(getString(R.string.unit_UTC));
         } else {
            dtaUnit.setText(getString(R.string.unit_LT));
         }
         if (position == 0) {
            dtaValue.setText(RouteEdit.NONE_STRING);
         } else {
            if (dta < 0) {         
               dtaValue.setText(RouteEdit.NONE_STRING);
               dtaUnit.setText("");
            } else {
               if (mShowUTC) {
                  dtaValue.setText(RouteWPT.FormatTimeToString(dta));
               } else {   
                  dtaValue.setText(RouteWPT.FormatTimeToString(NavigationEngine.GetHourMinute(dta, TimeZone.getTimeZone("GMT"), TimeZone.getDefault())));           
               }
            }
         }
      }
   }      
   
   /**
    * Empty VHF text hides the portrait line completely but only makes the value INVISIBLE, so its
    * space is kept in layouts without the portrait line.
    */
   private void DrawVHF(View row, final String vhf, int color) {
      TextView vhfValue = (TextView)row.findViewById(R.id.vhfValue);
      LinearLayout vhfPortraitLayuot = (LinearLayout)row.findViewById(R.id.whfPortraitLayout); 
      if (vhf.length() <= 0) {
         if (vhfPortraitLayuot != null) {
            vhfPortraitLayuot.setVisibility(View.GONE);
         }
         vhfValue.setVisibility(View.INVISIBLE);
      } else {
         if (vhfPortraitLayuot != null) {
            vhfPortraitLayuot.setVisibility(View.VISIBLE);
         }
         vhfValue.setVisibility(View.VISIBLE);
         vhfValue.setTextColor(color);
         vhfValue.setText(vhf);      
      }
   }
   
   
   /**
    * Reminders containing only whitespace count as empty and are hidden.
    */
   private void DrawReminder(View row, final String reminder, int color) {
      TextView label = (TextView)row.findViewById(R.id.reminderValue);
      if (label != null) {
         if (reminder.trim().length() == 0) {
            label.setVisibility(View.GONE);
         } else {
            label.setVisibility(View.VISIBLE);
            label.setTextColor(color);
            label.setText(reminder);      
         }         
      }   
   }  
   
   
   
   
   /**
    * The header row gets the hh:mm:ss unit label. Values below 10 days are durations: 3725000 ms
    * gives 3725 s and 62 min, hence "01:02:05". Larger values are epoch milliseconds, read in UTC
    * or local time through the requested hour field.
    */
   private String GetListTimeString(int position, long time, int hourFormat) {
      String s;
      int hours;
      int minutes;
      int sec;
      
      if (position == 0) {
         s = getString(R.string.unit_hhmmss);
      } else {
         if ((time == NONE_TIME) || (time == BAD_TIME)) {
            s = NONE_STRING;
         } else {
            // below 10 days the value is a duration, otherwise a point in time
            if (time < 864000000L) {
               sec = (int) ((time / 1000) % 60);
               minutes = (int) ((time / 1000) / 60);
               hours = minutes / 60;
               minutes = minutes % 60;
               return String.format("%02d:%02d:%02d", hours, minutes, sec);
            } else {
               Calendar cal;
               if (mShowUTC) {
                  cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
               } else {
                  cal = Calendar.getInstance(TimeZone.getDefault());   
               }
               cal.setTimeInMillis(time);
               hours = cal.get(hourFormat);
               minutes = cal.get(Calendar.MINUTE);
               sec = cal.get(Calendar.SECOND);
               s = String.format("%02d:%02d:%02d", hours, minutes, sec);
            }
         }         
      }
      
      
      
      return s;
   }



   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Preferences load before the layout is chosen, because mShowUTC decides which radio button
      // is checked and mNearestRangeMetre is needed while rows load.
      super.onCreate(savedInstanceState);
      FIFActivity.SetScreen(this);      
      
      
      // Non-null only when this instance replaces one destroyed by a configuration change.
      final SavedState savedState = (SavedState)getLastNonConfigurationInstance();
      
      LoadActivityPreferences();
      
      Intent data = getIntent();
      

      if (data.hasExtra("RouteName")) {
         mOriginalRouteName = data.getExtras().getString("RouteName");     
      }

      if (data.hasExtra("RoutePath")) {
         mCurrentPath = data.getExtras().getString("RoutePath");     
      }    
      
      
      // Only the presence of the extra matters. A flown route uses its own layout, whose heading
      // says when the route engine is paused.
      if (data.hasExtra("ThisRouteIsActive")) {
         mThisRouteIsActive = true;
         setContentView(R.layout.routeedit_active);
         if (RouteEngine.IsPaused()) {
            ((TextView)findViewById(R.id.headingInfo)).setText("Paused route");
         }
      } else {
         setContentView(R.layout.routeedit);         
      }

      
      RadioButton rb;
      
      if (mShowUTC) {
         rb =  (RadioButton)findViewById(R.id.rbUTC);
      } else {
         rb =  (RadioButton)findViewById(R.id.rbLT);
      }
      rb.setChecked(true);
      
      
      // Returning from the map editor: the names and the edited flag come from RouteMapEdit rather
      // than the intent, and the hint call always resets elevations.
      if (data.hasExtra("IsFromEdit")) {
         mRouteName = RouteMapEdit.GetName();
         mOriginalRouteName = RouteMapEdit.GetOriginalName();
         mIsFromEdit = true;
         SetRouteNameHint(RouteMapEdit.GetEdited(), true); 
         SetRouteName(mRouteName);
      } else {
         SetRouteName(mOriginalRouteName);
      }

      MyPrefs.SetListDivider(getListView());
      
      // A long press vibrates and opens the waypoint context menu. Returning true stops the click
      // from also firing.
      getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
         @Override
         public boolean onItemLongClick(AdapterView<?> view, View itemView,
               int position, long id) {
            FIFActivity.LongTapAction(100, RouteEdit.this);            
            onCreateCustomContextMenu(position);
            return true;
         }
      });
      
      
      // Keeps the screen on while this list is open.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      // Three start paths. A new empty route only needs its buttons set. A named or map-edited
      // route loads on a worker thread. A retained state is shown at once and only the timer is
      // restarted, because the old instance's onDestroy cancelled its timer.
      if (savedState == null) {
         if ((mOriginalRouteName.length() <= 0) && !mIsFromEdit) {
            EnableButtons();            
         } else {
            FillListBoxThread();
         }         
      } else {
         wpList = savedState.wpList;
         mAltnAirports = savedState.mAltnAirports;
         mWasEdited = savedState.mWasEdited;
         NotifyDataChanged();
         SetTimer();         
      }
      
      {
         // A long press on the find button opens the full search list with options instead of the
         // quick search. The button is absent in some layouts.
         ImageButton imButton = (ImageButton) findViewById(R.id.findWPTButton);
         if (imButton != null) {
            imButton.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View v) {
                  FIFActivity.LongTapAction(100, RouteEdit.this);            
                  StartVORILSTextToFindActivityWithOptions();
                  return true;
               } 
            });      
         }        
      } 
           
      
      ListView lv = getListView();
      // The swipe detector has to see the touches so that onListItemClick can tell swipes from
      // taps.
      lv.setOnTouchListener(mSwipeDetector);
      lv.setBackgroundColor(Color.TRANSPARENT);
   }
   
   /**
    * Only for a flown route. Every 1000 ms the timer thread posts message 23, and the handler
    * recalculates and redraws on the main thread with the latest position and ground speed.
    * onDestroy cancels the timer.
    */
   private void SetTimer() {
      if (mThisRouteIsActive) {
         mTimer = new Timer();
         mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               ResetList();
            }
         }, 0, 1000);
      }
   }   
   
   
   
   /**
    * Hands the current list and alternates to the next instance by reference; onCreate restores
    * them instead of reloading.
    */
   @Override
   public Object onRetainNonConfigurationInstance() {
      SavedState state = new SavedState();
      state.wpList = wpList;
      state.mAltnAirports = mAltnAirports;
      state.mWasEdited = mWasEdited;
      return(state);
   }   
   
   /**
    * Only RESULT_OK is handled. A picked waypoint is appended. An edited nav item string or a
    * RouteWPTEdit result updates the row at mEditedPos. The alternates screen either starts a
    * direct-to on NAV1 or NAV2 and closes this screen (actions 1 and 2), or stores both alternates
    * and marks the route edited (action 3).
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode,
         Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      if (resultCode == Activity.RESULT_OK) {
         switch (requestCode) {
            case VORILSLIST_ACTIVITY: {
               if (data.hasExtra("SelectedWPID")) {
                  AddWPFromDatabaseToListThread(data.getExtras().getInt("SelectedWPID"));                           
               }
               break;
            }
            case EDIT_VORILS_ACTIVITY: {
               if (data.hasExtra("Edit") && data.hasExtra("VORILS")) {
                  SaveEditedChanges(data.getExtras().getString("VORILS"));
               }
               break;
            }
            case EDIT_WPT_ACTIVITY: {
               SaveEditedChanges(data);
               break;
            }
            case ALTN_AIRPORTS_ACTIVITY: {
               if (data.hasExtra("Action")) {
                  switch(data.getExtras().getInt("Action")) {
                  case 1:
                     ditectToAlternateAirport("RouteAltnAirportSelectedNAV1", data.getExtras().getString("DirectToNavItem"));
                     break;
                  case 2:
                     ditectToAlternateAirport("RouteAltnAirportSelectedNAV2", data.getExtras().getString("DirectToNavItem"));
                     break;
                  case 3:
                     mAltnAirports[0].TranslateString(data.getExtras().getString("Airport1NavItem"));
                     mAltnAirports[1].TranslateString(data.getExtras().getString("Airport2NavItem"));
                     mWasEdited = true;
                     break;
                  }
               }
               break;
            }

         }
      }
   }
   
   /**
    * Returns "" for a position outside the list, because the exception from get is caught and
    * ignored.
    */
   private String getICAO(int position) {
      String icao = "";
      try {
         RouteWPT rli = wpList.get(position);     
         icao = rli.vi.ICAOCode;
      } catch(Exception e) {            
      }
      return icao;
   }

   /**
    * Same fallback as getICAO: "" when the position is out of range.
    */
   private String getCountryCode(int position) {
      String countryCode = "";
      try {
         RouteWPT rli = wpList.get(position);     
         countryCode = rli.vi.countryCode;
      } catch(Exception e) {            
      }
      return countryCode;
   }   

   /**
    * Refresh timer started by SetTimer; it stays null for routes that are not being flown.
    */
   private Timer mTimer = null;
   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (mTimer != null) {
         mTimer.cancel();         
      }
   }
   
   @Override
   public void onBackPressed() {
      // Close activity
      if (mThisRouteIsActive) {         
         finishActivity();
      }
      // Leaves at once when nothing was edited and the name field, or the hint when the field is
      // empty, matches the loaded name ignoring case. Otherwise it asks whether to save: OK runs
      // the normal save path and Cancel leaves without saving.
      String routename = GetRouteName();
      if (!mWasEdited && (mOriginalRouteName.compareToIgnoreCase(routename) == 0)) {
         finishActivity();
      } else {
         MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() {
            @Override
            public void cancelPressed() {
               finishActivity();               
            }
         }, new MessageDlg.OKListener() {
            @Override
            public void okPressed(String edit) {
               onSaveChangesPressed(null);               
            }
         }, mHideUI);
         dlg.setTitle(R.string.routeEdit_RouteEdited);
         dlg.setMessage(R.string.routeEdit_Save);
         dlg.setTitleIcon(R.drawable.stop);
         if (!isFinishing()) {
            dlg.show();
         }
      }
   }   
   
   /**
    * Common exit: clears the list held by RouteMapEdit and hides the keyboard before finishing.
    */
   private void finishActivity() {
      RouteMapEdit.DeleteList();
      HideKeyboard();
      finish();                     
   }
   

   /**
    * Returning false keeps the system menu from showing. The menu key instead opens the custom
    * menu dialog with a vibration.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      prepareOptionsMenu(true);
      return (false);
   } 

   /**
    * Builds the route options menu from the active or editing resource; if the menu can't be
    * created, nothing opens. Reversing and the summary stay disabled until there are at least two
    * waypoints.
    */
   private void prepareOptionsMenu(boolean vibrate) {
      if (vibrate) {
         FIFActivity.LongTapAction(100, this);   
      }
      CustomMenu cm = new CustomMenu(this);
      cm.setType(1);
      cm.setColumnNum(2, 2);
      cm.setInteligentLandscape(true);
      
      if (mThisRouteIsActive) {
         if (!cm.createMenu(R.menu.routeeditmenu_active)) {
            return;
         }
      }   else {
         if (!cm.createMenu(R.menu.routeeditmenu)) {
            return;
         }
         cm.findItem(R.id.invertWPTOrder).setEnabled(wpList.size() > 1);   
      }
      if (cm.getItemNum() > 0) {
         cm.findItem(R.id.routeSummary).setEnabled(wpList.size() > 1);              
         openOptionsCustomMenu(cm);
      }
   }
   
   /**
    * Does nothing while another custom menu dialog is open, and skips showing while the activity
    * is finishing.
    */
   private void openOptionsCustomMenu(CustomMenu cm) {
      if (!CustomMenuDlg.isAlreadyOpened()) {
         CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int id, int pos) {
               onCustomMenuItemPressed(id, pos);               
            } 
         }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {
            }
         }, mHideUI);
         dlg.setTitleBarVisibility(1);
         
         if (!isFinishing()) {
            dlg.show();
         }
      }
   } 
   
   
   
   
   /**
    * Builds the long-press menu for one waypoint. VHF and PDF need an ICAO code. A flown route
    * gets read-only entries. A route being edited gets a tools submenu under MENUITEM_TOOLS_ROOT
    * plus edit, move, reorder and delete; move up is disabled on the first row and move down on
    * the last.
    */
   public void onCreateCustomContextMenu(final int pos) {
   
      RouteWPT rli = wpList.get(pos);
      
      CustomMenu cm = new CustomMenu(this);
      cm.setType(1);
      cm.setInteligentLandscape(true);
      
      cm.setRootTitle(rli.vi.Name);

      cm.addMenuItem(MENUITEM_VHF, -1, getString(R.string.ContextMenu_VHF), "", R.drawable.icon_nearest_vhf).setEnabled(!getICAO(pos).isEmpty());          
      cm.addMenuItem(MENUITEM_PDF, -1, getString(R.string.ContextMenu_PDF), "", R.drawable.icon_nearest_pdf).setEnabled(!getICAO(pos).isEmpty());
      if (mThisRouteIsActive) {
         cm.addMenuItem(MENUITEM_SHOW_WPT, -1, getString(R.string.RouteEdit_WPTProperties), "", R.drawable.icon_edit_white);
         cm.addMenuItem(MENUITEM_WPT_METAR, -1, getString(R.string.ContextMenu_METARsAround), "", R.drawable.icon_nearest_metars_blue);
         cm.addMenuItem(MENUITEM_SHOW_IN_MAP_ACTIVE, -1, getString(R.string.ContextMenu_ShowInMap), "", R.drawable.icon_show_at_map_centre_white);
         cm.addMenuItem(MENUITEM_SEND_COORD, -1,   getString(R.string.ContextMenu_SendCoordinates), "", R.drawable.icon_show_in_another_app_white);               
      } else {
         cm.addMenuItem(MENUITEM_TOOLS_ROOT, -1, getString(R.string.mainmenu_n_tools1), "", R.drawable.icon_tools_white);
         cm.addMenuItem(MENUITEM_SRSS, MENUITEM_TOOLS_ROOT, getString(R.string.NavItemList_SR_SS_Calculator), "", R.drawable.icon_sunrise_sunset_white);      
         cm.addMenuItem(MENUITEM_WPT_METAR, MENUITEM_TOOLS_ROOT, getString(R.string.ContextMenu_METARsAround), "", R.drawable.icon_nearest_metars_blue);
         cm.addMenuItem(MENUITEM_SHOW_IN_MAP, MENUITEM_TOOLS_ROOT, getString(R.string.ContextMenu_ShowInMap), "", R.drawable.icon_show_at_map_centre_white);
         cm.addMenuItem(MENUITEM_SEND_COORD, MENUITEM_TOOLS_ROOT,   getString(R.string.ContextMenu_SendCoordinates), "", R.drawable.icon_show_in_another_app_white);
      
         cm.addMenuItem(MENUITEM_EDIT_WPT, -1, getString(R.string.RouteEdit_WPTProperties), "", R.drawable.icon_edit_white);
         cm.addMenuItem(MENUITEM_MOVE_UP, -1, getString(R.string.RouteEdit_MoveUp), "", R.drawable.icon_move_up_white).setEnabled(pos > 0);
         cm.addMenuItem(MENUITEM_MOVE_DOWN, -1, getString(R.string.RouteEdit_MoveDown), "", R.drawable.icon_move_down_white).setEnabled(pos < (wpList.size() - 1));
         cm.addMenuItem(MENUITEM_SET_ORDER, -1, getString(R.string.RouteEdit_SetOrder), "", R.drawable.icon_duplicate_and_invert_white);
         cm.addMenuItem(MENUITEM_DELETE_WPT, -1, getString(R.string.RouteEdit_DeleteWPT), "", R.drawable.icon_delete_red);               
      }

      if (cm.getItemNum() > 0) {
         openCustomContextCustomMenu(cm, pos);               
      }
   } 

   /**
    * Passes pos to the dialog, so the chosen id comes back with the waypoint the menu was opened
    * for.
    */
   private void openCustomContextCustomMenu(CustomMenu cm, final int pos) {
      if (!CustomMenuDlg.isAlreadyOpened()) {
         CustomMenuDlg dlg = new CustomMenuDlg(this, cm, pos, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int id, int pos) {
               onContextMenuItemPressed(id, pos);               
            } 
         }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {
            }
         }, mHideUI);
         dlg.setTitleBarVisibility(1);
         
         if (!isFinishing()) {
            dlg.show();
         }
      }
   }  
   
   
   
  
   
   /**
    * Dispatches context-menu ids. Properties open editable for MENUITEM_EDIT_WPT and read-only for
    * MENUITEM_SHOW_WPT, and moves use direction -1 for up and 1 for down.
    */
   private void onContextMenuItemPressed(int id, final int pos) {       
      switch (id) {
      case MENUITEM_EDIT_WPT:
         EditWPT_Route(pos, false);
         break;
      case MENUITEM_SHOW_WPT:
         EditWPT_Route(pos, true);
         break;
      case MENUITEM_SHOW_IN_MAP:
         showWPTInMap(pos);
         break;
      case MENUITEM_SHOW_IN_MAP_ACTIVE:
         showWPTInMapActive(pos);
         break;
      case MENUITEM_DELETE_WPT:
         DeleteWPDlg(pos);
         break;
      case MENUITEM_MOVE_UP:
         MoveItemThread(pos, -1);
         break;
      case MENUITEM_MOVE_DOWN:
         MoveItemThread(pos, 1);
         break;
      case MENUITEM_SET_ORDER:
         SetOrder(pos);
         break;
      case MENUITEM_SEND_COORD:
         showCoordinatestToAntoherApplication(pos);
         break;
      case MENUITEM_VHF:
         NavItemList.ShowVHF(getCountryCode(pos), getICAO(pos), this);
         break;  
      case MENUITEM_PDF:
         NavItemList.showPDF(this, getCountryCode(pos), getICAO(pos), this, mHideUI);
         break;  
         
      case MENUITEM_WPT_METAR:
         openMetarNearestWPT(pos);
         break;
      }
   }  
   
   /**
    * Dispatches the options menu by resource id; pos is not used here.
    */
   private void onCustomMenuItemPressed(int id, final int pos) {       
      switch (id) {
      case R.id.metarsAround:
         openMetarNearest();
         break;
      case R.id.routeSummary:
         OpenSummary();
         break;
      case R.id.invertWPTOrder:
         ReverseOrderThread();
         break;
      case R.id.calculateElev:
         recalculateElevThread();
         break;
      }
   }    
   
   
   /**
    * Any orientation other than landscape, including undefined, counts as portrait.
    */
   public boolean IsPortrait() {                
      return (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
   }
   
  
   
   /**
    * A left-to-right swipe opens the waypoint's properties, read-only when the route is flown, and
    * a right-to-left swipe does nothing. A plain tap on a flown route makes that waypoint the
    * target and closes the screen, except on row 0.
    */
   @Override
   public void onListItemClick(ListView parent, View v, int position, long id) {
      if (mSwipeDetector.getAction() == SwipeDetector.Action.LR) {
         EditWPT_Route(position, mThisRouteIsActive);
      } else {
         if (mSwipeDetector.getAction() == SwipeDetector.Action.RL) {
            
         } else {
            if (mThisRouteIsActive) {
               if (position != 0) {
                  SetActiveWP(position);                  
               }
            }
         }         
      }
   }
   
   /**
    * The order goes back to the caller as the string extra "WPSelected".
    */
   public void SetActiveWP(int order) {
      Intent data = new Intent();
      data.putExtra("WPSelected", ""+order);
      setResult(Activity.RESULT_OK, data);      
      finishActivity();
   }
   
   /**
    * On a worker thread, applies a nav item string from the nav item editor to the row at
    * mEditedPos and refreshes that row's nearest airport and VOR strings. It then marks the route
    * edited with elevations reset, and message 2 redraws and closes the progress dialog.
    */
   private void SaveEditedChanges(final String vorilsStr) {
      if (mEditedPos != -1) {
         progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.routeEdit_SavingChanges), getString(R.string.dialogs_PleaseWait), true);
         Thread CheckFilesThread = new Thread() {
            @Override
            public void run() {
               RouteWPT wpi = wpList.get(mEditedPos);
               wpi.vi.TranslateString(vorilsStr);

               create_RAD_DME_Strings(wpi);
               
               SetRouteNameHint(true, true);               

               MyPrefs.SendMessage(2, 0, handlerProgress, "");
            }
         };
         CheckFilesThread.start();
      }
   }
   
   /**
    * Applies RouteWPTEdit's result. The row object was handed to RouteWPTEdit.mWPI in
    * EditWPT_Route, so only the leg elevation and the wind spreading are read from the intent
    * here. The route is marked edited without resetting elevations, because they come from the
    * editor.
    */
   private void SaveEditedChanges(final Intent data) {
      if (mEditedPos != -1) {
         progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.routeEdit_SavingChanges), getString(R.string.dialogs_PleaseWait), true);
         Thread CheckFilesThread = new Thread() {
            @Override
            public void run() {
               RouteWPT wpi = wpList.get(mEditedPos);
            
               float maxElev_m = -1000000f;
               if (data.hasExtra("MaxElevMetre")) {
                  maxElev_m = data.getExtras().getFloat("MaxElevMetre", -1000000f);
               }

               float maxObst_m = -1000000f;
               if (data.hasExtra("MaxObstMetre")) {
                  maxObst_m = data.getExtras().getFloat("MaxObstMetre", -1000000f);
               }

               float maxElevErrors = 0;
               if (data.hasExtra("MaxElevErrors")) {
                  maxElevErrors = data.getExtras().getInt("MaxElevErrors", 0);
               }

               int applyWind = WIND_THIS_WPT_ONLY;
               if (data.hasExtra("ApplyWind")) {
                  applyWind = data.getExtras().getInt("ApplyWind", WIND_THIS_WPT_ONLY);
               }

            
               // Any elevation error discards both maxima, so the row shows "-----" rather than a
               // partial value.
               if (maxElevErrors > 0) {
                  wpi.mlegElev = -1000000f;
                  wpi.mlegObst = -1000000f;
               } else {
                  wpi.mlegElev = maxElev_m;
                  wpi.mlegObst = maxObst_m;                   
               }
               
               // Copies this row's wind to other rows. WIND_ALL_WPTS starts at row 0 and
               // WIND_WPTS_BELLOW at the next row, so with 5 rows and mEditedPos 2, rows 3 and 4
               // are updated. An unrecognised mode leaves from at size, and the loop then does
               // nothing.
               if (applyWind != WIND_THIS_WPT_ONLY) {
                  int size = wpList.size();
                  int from = size;
                  
                  switch (applyWind) {
                     case WIND_ALL_WPTS:
                        from = 0;
                        break;
                     case WIND_WPTS_BELLOW:
                        from = mEditedPos + 1;
                        break;
                  }
                  for (int i = from; i < size; i++ ){
                     if (i != mEditedPos) {
                        RouteWPT wpi1 = wpList.get(i);
                        wpi1.mWindDir_true = wpi.mWindDir_true;
                        wpi1.mWindSpeed_kmh= wpi.mWindSpeed_kmh; 
                     }
                  }
               }
               // Recalculate here updates the legs before message 2 is posted; that message's
               // NotifyDataChanged recalculates again on the main thread.
               create_RAD_DME_Strings(wpi);                 
               Recalculate();
               
               SetRouteNameHint(true, false);               

               MyPrefs.SendMessage(2, 0, handlerProgress, "");
            }
         };
         CheckFilesThread.start();
      }
   }   

   
   /**
    * Loads the rows on a worker thread. From the map editor, the list is copied out of
    * RouteMapEdit and derived data is rebuilt only if the map changed the route; surface icons are
    * refreshed either way, and the alternates parked by mapEdit are taken over once. Otherwise the
    * alternates and rows come from the database. A flown route then scrolls to its active waypoint
    * through message 7.
    */
   private void FillListBoxThread() {
      progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
      Thread CheckFilesThread = new Thread() {
         @Override
         public void run() {
            if (mIsFromEdit) {               
               RouteMapEdit.GetEditedList(wpList);
               if (RouteMapEdit.GetEdited()) {
                  resetElev();
                  updateAll_RAD_DME_strings();
                  updateAll_SR_SS();                  
               }               
               CheckAPTs();
               if (mAltnAirportsMapEdit != null) {
                  mAltnAirports = mAltnAirportsMapEdit;
                  mAltnAirportsMapEdit = null;
               }               
            } else {
               mAltnAirports = readAltnAirports(mCurrentPath, mOriginalRouteName);                  
               FillListBox();
            }
            if (mThisRouteIsActive && (RouteEngine.GetActiveWP() >= 0)) {
               MyPrefs.SendMessage(7, RouteEngine.GetActiveWP(), handlerProgress, "");
            } else {
               MyPrefs.SendMessage(2, 0, handlerProgress, "");            
            }         
            // Sets only the hint, without marking the route edited, and starts the refresh timer
            // once the rows exist.
            SetRouteNameHint(false, false);
            SetTimer();
         }
      };
      CheckFilesThread.start();
   }
   
   /**
    * Shortest allowed leg in kilometres, checked by CheckRoute; the default is 0.458.
    */
   private static float mMinWPTDist_km = 0.458f; 
   
   /**
    * Static preferences set by loadPreferences. They control whether rows show nearest airport and
    * VOR references and coordinates, and the bearing reference and distance unit used by
    * getDistanceRadialString.
    */
   private static boolean mDisplayAPT_RAD_DME = true; 
   private static boolean mDisplayVOR_RAD_DME = true; 
   private static boolean mDisplayCoordinates = true; 
   private static boolean mIsNewWPTNotesMagnetic = true;
   private static int mNewWPTNotesDistUnit = 0;
   
   
   /**
    * Reads the shared route preferences. A direction unit of "1" means magnetic references, and a
    * distance unit other than 0, 1 or 2 falls back to 0.
    */
   public static void loadPreferences(SharedPreferences prefs) {
      String value;
      value = prefs.getString("minWPTDist","0.458");
      mMinWPTDist_km = Float.valueOf(value);
      
      value = prefs.getString("newWPTDirectionUnit","1");     
      if (value.equalsIgnoreCase("1")) {
         mIsNewWPTNotesMagnetic = true;
      } else {
         mIsNewWPTNotesMagnetic = false;
      }     
      
      int wptunit =  Integer.parseInt(prefs.getString("newWPTdistanceUnit","0"));
      switch (wptunit) {
      case 0: mNewWPTNotesDistUnit = 0; break;
      case 1: mNewWPTNotesDistUnit = 1; break;
      case 2: mNewWPTNotesDistUnit = 2; break;
      default: mNewWPTNotesDistUnit = 0; break;
      }
      mDisplayCoordinates = prefs.getBoolean("routeDisplayCoordinates", true);       
      mDisplayAPT_RAD_DME = prefs.getBoolean("routeDisplayAPT_RAD_DME", true);       
      mDisplayVOR_RAD_DME = prefs.getBoolean("routeDisplayVOR_RAD_DME", true);       
      
   }

   /**
    * Per-screen preferences: the UTC choice and the nearest search range, which is the
    * maxnearestdistance value multiplied by 1851.66 and stored as mNearestRangeMetre.
    */
   private void LoadActivityPreferences() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);     
      mShowUTC = prefs.getBoolean("RouteEditShowUTC", true);           
      
      String value;
      value = prefs.getString("maxnearestdistance","100.0");
      mNearestRangeMetre = Float.valueOf(value) * 1851.66f;
   }
   
   /**
    * Refreshes the surface icon of each airport row (item type 8) from the database; rows whose
    * path has no id keep their icon. An open failure is reported through message 47 and returns
    * false.
    */
   private boolean CheckAPTs() {
      boolean result = false;  
      FIFDatabase db = new FIFDatabase();
      if (db.OpenForReadOnly()) {  
         
         for (RouteWPT wpi: wpList) {
            if (wpi.vi.ItemType == 8) {
               long id = db.GetVIPathID(wpi.vi.Path, false);
               if (id >= 0) {
                  wpi.IconType = db.GetAPTSurface(wpi.vi.ICAOCode, (int)id);
               }
            }                  
         }         
         
         db.Close();    
         result = true;
      } else {
         MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
      }  
      return(result);
   }   
   

   /**
    * Reads the stored route row by row, building each row's nearest references and sun times as it
    * goes. A row that fails to load stops the read: the cursor and database are closed, a read
    * error is posted, and rows read before it stay in wpList.
    */
   private boolean FillListBox() {
      boolean result = false;   
      FIFDatabase db = new FIFDatabase();
      if (db.OpenForReadOnly()) {  
         Cursor cursor = db.GetRouteItemCursor(mCurrentPath, mOriginalRouteName);
         if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
               RouteWPT wpi = new RouteWPT();
               if (db.FillWPItemForListBox(wpi, cursor, true)) {
                  create_RAD_DME_Strings(db, wpi);                 
                  calculateSR_SS(wpi);                  
                  wpList.add(wpi);                   
               } else {
                  cursor.close();
                  db.Close();
                        
                  MyPrefs.SendMessage(47, R.string.dialogs_DatabaseReadError, handlerProgress, "");
                  return(result);
               }
               cursor.moveToNext();
            }
            cursor.close();
            db.Close();            

            result = true;
         } else {
            db.Close();   
            MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
         }         
      } else {
         MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
      }   
      return(result);
   } 
   
   /**
    * Also restores the orientation request that recalculateElevThread fixes while its dialog is
    * up. Errors from dismiss are ignored.
    */
   private void dismissProgressDlg() {
      if ((progressDialog != null) && (progressDialog.isShowing())) {
         try {
            progressDialog.dismiss();
            progressDialog = null;                           
         } catch (Exception e) {                        
         }   
      }
      FIFActivity.SetRequestOrientation(this);      
   }  
   
   /**
    * Records the row so the result can be applied to it, and hands the row object to RouteWPTEdit
    * through its static mWPI. When there is a previous waypoint, its name and position are passed
    * as floats as the start of the leg.
    */
   private void EditWPT_Route(int wpPos, boolean ReadOnly) {  
      Intent i = new Intent(this, RouteWPTEdit.class);
      mEditedPos = wpPos;
      RouteWPT wpi = wpList.get(wpPos);

      if (ReadOnly) {
         i.putExtra("ReadOnly", "true");
      }

      
      if (wpPos > 0) {
         RouteWPT wpi1 = wpList.get(wpPos-1);         
         i.putExtra("WPT1Name", wpi1.vi.Name);
         i.putExtra("WPT1Latitude", (float)wpi1.vi.Latitude);
         i.putExtra("WPT1Longitude", (float)wpi1.vi.Longitude);
      }      
      
      RouteWPTEdit.mWPI = wpi; 
      
      startActivityForResult(i, EDIT_WPT_ACTIVITY);      
   }   
   
   
   /**
    * Asks for confirmation; only OK starts the deletion.
    */
   private void DeleteWPDlg(final int wpPos) {
      MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() {
         @Override
         public void cancelPressed() {
         }
      }, new MessageDlg.OKListener() {
         @Override
         public void okPressed(String edit) {            
            DeleteWPThread(wpPos);
         }
      }, mHideUI);
      dlg.setTitle(R.string.dialogs_Delete);
      dlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
      dlg.setTitleIcon(R.drawable.stop);
      if (!isFinishing()) {
         dlg.show();
      }
   } 
   
   /**
    * Removes the row on a worker thread, then posts a redraw (2) and a button update (25).
    * SetRouteNameHint then posts a new hint (33) and marks the route edited with elevations reset,
    * because the neighbouring legs change.
    */
   private void DeleteWPThread(final int wpPos) {
      progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
      Thread CheckFilesThread = new Thread() {
         @Override
         public void run() {            
            wpList.remove(wpPos);

            MyPrefs.SendMessage(2, 0, handlerProgress, "");
            MyPrefs.SendMessage(25, 0, handlerProgress, "");

            SetRouteNameHint(true, true);
         }
      };
      CheckFilesThread.start();
   }  
   
   /**
    * Lets the user pick a new index from a list labelled "00 name", "01 name" and so on, with the
    * current index preselected. Item ids are the indices, and choosing the same index does
    * nothing.
    */
   private void SetOrder(final int oldPos) {
      String strings[] = new String[wpList.size()];
      for (int i = 0; i < wpList.size(); i++) {
         RouteWPT wpi = wpList.get(i);
         strings[i] = String.format("%02d %s", i, wpi.vi.Name);
      }      
      CustomMenu cm = new CustomMenu(this);
      cm.setColumnNum(1, 1);
      cm.setType(3);
      cm.setRootTitle(getString(R.string.OtherMenuHeaders_SelectWPTOrder));

      cm.setItems(strings);   
      try {
         cm.findItem(oldPos).setSelected(true);
      } catch(Exception e) {}
         
      CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
         @Override
         public void menuItemPressed(int id, int pos) {
            if (id != oldPos) {
               SetRouteNameHint(true, true);
               SetOrderThread(oldPos, id);
            }
         } 
      }, new CustomMenuDlg.OnDetachedFromWindow() {
         @Override
         public void detachedFromWindow() {
         }
      }, mHideUI);
      dlg.setTitleBarVisibility(1);

      if (!isFinishing()) {
         dlg.show();
      }      
   }  
   
   
   
   /**
    * Removing first shifts later rows down, yet the row still lands at newPos: moving index 0 to 3
    * in A,B,C,D,E gives B,C,D,A,E. Message 7 then scrolls to the new position.
    */
   private void SetOrderThread(final int oldPos, final int newPos) {
      progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.dialogs_Moving), getString(R.string.dialogs_PleaseWait), true);
      Thread CheckFilesThread = new Thread() {
         @Override
         public void run() {            
            RouteWPT wpi = wpList.get(oldPos);
            wpList.remove(oldPos);
            wpList.add(newPos, wpi);   
            MyPrefs.SendMessage(7, newPos, handlerProgress, "");
            MyPrefs.SendMessage(25, 0, handlerProgress, "");
            SetRouteNameHint(true, true);
         }
      };
      CheckFilesThread.start();    
   }
   
   /**
    * Moves a row one place using direction -1 or 1 and the same remove-then-insert step, so row 2
    * moved up becomes row 1 and the former row 1 becomes row 2. The context menu disables up on
    * the first row and down on the last.
    */
   private void MoveItemThread(final int wpPos, final int direction) {
      
      if (((direction == -1) && (wpPos >= 1)) ||
            ((direction == 1) && (wpPos < wpList.size()))) {
         progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.dialogs_Moving), getString(R.string.dialogs_PleaseWait), true);
         Thread CheckFilesThread = new Thread() {
            @Override
            public void run() {            
               RouteWPT wpi = wpList.get(wpPos);
               wpList.remove(wpPos);
               wpList.add(wpPos+direction, wpi);               
               MyPrefs.SendMessage(7, wpPos+direction, handlerProgress, "");
               MyPrefs.SendMessage(25, 0, handlerProgress, "");
               SetRouteNameHint(true, true);               
            }

         };
         CheckFilesThread.start();  
      }
   }   
   
   
   /**
    * Recomputes all legs before drawing. The adapter is created on the first call and reused
    * afterwards.
    */
   private void NotifyDataChanged() {
      Recalculate();
      
      if (adapter == null) {
         adapter = new WPItemsAdapter();
         setListAdapter(adapter);
      } else {
         adapter.notifyDataSetChanged();    
      }
      
   }
   
   /**
    * Magnetic declination at the waypoint for the current time, computed with an assumed altitude
    * of 1000 m.
    */
   private float GetDeclination(RouteWPT wpi) {
      GeomagneticField geoField = new GeomagneticField((float) wpi.vi.Latitude, (float) wpi.vi.Longitude,
            1000f, System.currentTimeMillis());
      return (geoField.getDeclination());
   }
   
   
   /**
    * Distance in kilometres from the current fix, or BAD_DISTANCE when the latitude holds the
    * no-fix marker.
    */
   private double GetCurrentDistanceToWP(RouteWPT wpi) {    
      if (NavigationEngine.currLatitude == -1000000f) {
         return(BAD_DISTANCE);
      } else {            
         return (NavigationEngine.GetDistanceBetween(NavigationEngine.currLatitude,NavigationEngine.currLongitude,
               wpi.vi.Latitude, wpi.vi.Longitude) / 1000);               
      }
   }
   
   
   /**
    * Fills each row's incoming leg from the pair (i, i+1). For a route being edited, every leg is
    * measured between waypoints and all times are NONE. For a flown route, legs before the active
    * one are blanked, the active leg is measured from the current position, and later legs are
    * measured between waypoints, with times derived from ground speed.
    */
   private void Recalculate() {
      RouteWPT wpi1; 
      RouteWPT wpi2; 
      boolean DistOK = true;
      
      
      float wholeDistanceKm = 0;
      float ETE;
      
      mWholeDistance = 0;       
      if (wpList.size() >= 2) {
         for (int i = 0; i < wpList.size() - 1; i++) {
            wpi1 = wpList.get(i);
            wpi2 = wpList.get(i + 1);              

            // GetActiveWP is the row being flown to, so the leg ending at it has index active-1;
            // legs with a lower index are already flown.
            if (mThisRouteIsActive) {
               if (i < RouteEngine.GetActiveWP() - 1) {
                  wpi2.Distance = NONE_DISTANCE;
                  wpi2.WholeDistance = NONE_DISTANCE;
                  wpi2.ETA = NONE_TIME;
                  wpi2.ItemETE = NONE_TIME;
                  wpi2.WholeETE = NONE_TIME;
               } else {      
                  if (i == RouteEngine.GetActiveWP() - 1) {
                     wpi2.Distance = (float) GetCurrentDistanceToWP(wpi2);                  
                     // Once a fix is missing, DistOK stays false, so this leg and every later one
                     // get BAD values and the total becomes BAD_DISTANCE.
                     if (wpi2.Distance == BAD_DISTANCE) {
                        DistOK = false;
                     }
                  } else {
                     wpi2.Distance = (float) (NavigationEngine.GetDistanceBetween(wpi1.vi.Latitude, wpi1.vi.Longitude,                  
                           wpi2.vi.Latitude, wpi2.vi.Longitude) / 1000);                     
                  }


                  // The kilometre total feeds the ETEs, while mWholeDistance below holds the same
                  // sum in the display unit.
                  wholeDistanceKm += wpi2.Distance;

                  wpi2.ETA = NONE_TIME;
                  // ETE in hours is kilometres divided by km/h: 30 km at 120 km/h is 0.25 h,
                  // stored as 900000 ms. Values of 12 h or more stay NONE_TIME. ETA is the current
                  // UTC plus the cumulative ETE when a UTC time is known. Without ground speed or
                  // a fix, all three times are BAD_TIME.
                  if ((NavigationEngine.mGS_kmh != -1000000f) && DistOK) {
                     ETE = wpi2.Distance / NavigationEngine.mGS_kmh;
                     if (ETE < 12) {
                        wpi2.ItemETE = (long) (3600000 * ETE);                  
                     } else {
                        wpi2.ItemETE =  NONE_TIME;
                     }

                     ETE = wholeDistanceKm / NavigationEngine.mGS_kmh;
                     if (ETE < 12) {
                        wpi2.WholeETE = (long) (3600000 * ETE);                  
                        if (NavigationEngine.mUTC != 0) {
                           wpi2.ETA = NavigationEngine.mUTC + wpi2.WholeETE;
                        }
                     } else {
                        wpi2.WholeETE =  NONE_TIME;
                     }
                  } else {
                     wpi2.ETA = BAD_TIME;
                     wpi2.ItemETE = BAD_TIME;
                     wpi2.WholeETE = BAD_TIME;
                  }
                  
                  if (DistOK) {                                          
                     // The distance is converted to the display unit only after the ETE has used
                     // kilometres.
                     wpi2.Distance = NavigationEngine.convertDist(wpi2.Distance, 1);
                     mWholeDistance += wpi2.Distance; 
                     wpi2.WholeDistance = mWholeDistance;
                  } else {
                     mWholeDistance = BAD_DISTANCE;
                     wpi2.WholeDistance = BAD_DISTANCE;
                  }
               }
            } else {
               wpi2.Distance = (float) (NavigationEngine.GetDistanceBetween(wpi1.vi.Latitude, wpi1.vi.Longitude,                  
                     wpi2.vi.Latitude, wpi2.vi.Longitude) / 1000);              
               wpi2.Distance = NavigationEngine.convertDist(wpi2.Distance, 1);
               mWholeDistance += wpi2.Distance;
               wpi2.WholeDistance = mWholeDistance;
               wpi2.ETA = NONE_TIME;
               wpi2.ItemETE = NONE_TIME;
               wpi2.WholeETE = NONE_TIME;
            }

            // The bearing is normalised into 0..360, so -90 becomes 270; anything still outside
            // gets NONE_DIRECTION. In magnetic mode, the declination at the leg start is
            // subtracted and the result goes through RepairCourse.
            wpi2.Direction = (float) NavigationEngine.GetBearingTo(wpi1.vi.Latitude, wpi1.vi.Longitude,                  
                  wpi2.vi.Latitude, wpi2.vi.Longitude);           
            if ((wpi2.Direction < 0) && (wpi2.Direction > -360)) {
               wpi2.Direction += 360;            
            }
            if ((wpi2.Direction < 0) || (wpi2.Direction > 360)) {
               wpi2.Direction = NONE_DIRECTION;            
            } else {
               if (NavigationEngine.ShowMagnetic) {
                  wpi2.Direction -= GetDeclination(wpi1);
                  wpi2.Direction = NavigationEngine.RepairCourse(wpi2.Direction);
               }
            }

         }
      }
   }   
   
   /**
    * Appends a database waypoint on a worker thread; AddOneWPT posts the redraw that closes the
    * progress dialog.
    */
   private void AddWPFromDatabaseToListThread(final int itemID) {
      progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.dialogs_Adding), getString(R.string.dialogs_PleaseWait), true);
      Thread CheckFilesThread = new Thread() {
         @Override
         public void run() {
            AddOneWPT(itemID);               
         }
      };
      CheckFilesThread.start();
   }
   
   /**
    * Scrolls to the new last row with message 7, updates the buttons and marks the route edited
    * with elevations reset.
    */
   private void AddOneWPT(int itemID) {
      AddWPFromDatabaseToList(itemID);                  
      MyPrefs.SendMessage(7, wpList.size()-1, handlerProgress, "");
      MyPrefs.SendMessage(25, 0, handlerProgress, "");
      SetRouteNameHint(true, true);
   }
   
   /**
    * Builds a row from the nav item with the given id: airport surface for item type 8, the VHF
    * list on one line with newlines replaced by three spaces, nearest references and sun times.
    * Altitude and its type are -1, so the row shows no altitude. A failed read posts an error and
    * adds nothing.
    */
   private void AddWPFromDatabaseToList(int itemID) {
      RouteWPT wpi = new RouteWPT();
      FIFDatabase db = new FIFDatabase();
      if (db.OpenForReadOnly()) { 
         wpi.vi = db.GetVI(itemID);
         if (wpi.vi == null) {
            MyPrefs.SendMessage(47, R.string.dialogs_DatabaseReadError, handlerProgress, "");
            db.Close();                   
         } else {
            if (wpi.vi.ItemType == 8) {
               long id = db.GetVIPathID(wpi.vi.Path, false);
               if (id >= 0) {
                  wpi.IconType = db.GetAPTSurface(wpi.vi.ICAOCode, (int)id);
               }
            }           
            
            wpi.VHF = db.GetVHFsToListBox(wpi.vi.countryCode, wpi.vi.ICAOCode).replace("\n", "   ");
            create_RAD_DME_Strings(db, wpi);
            calculateSR_SS(wpi);
            
            db.Close();
            wpi.Altitude = -1;
            wpi.AltitudeType = -1;
            wpi.mSource = 1;
            wpi.ItemOrder = -1;
            wpList.add(wpi);
            // The next waypoint picker opens in this item's folder.
            mPathForVOLRILSList = wpi.vi.Path; 
         }         
      } else {
         MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");          
      }            
   }    
   
   
   /**
    * Needs at least two waypoints, and each leg from row 1 on must be at least mMinWPTDist_km
    * long. Distances are held in the display unit from the last Recalculate, so each is converted
    * back to kilometres before the comparison. The first failure shows a toast and returns false.
    */
   public boolean CheckRoute() {
      boolean result = false;
      if (wpList.size() >= 2) {
         for (int i = 1; i< wpList.size(); i++) {
            RouteWPT wpi = wpList.get(i);
            float dist_km = NavigationEngine.convertDist(wpi.Distance, NavigationEngine.getDistUnit(), 1);
            if (dist_km < mMinWPTDist_km) {
               InfoEngine.Toast(this, getString(R.string.routeEdit_MinDistance)+" "+String.format("%.3f", getMinWPTDist(NavigationEngine.getDistUnit()))+" "+NavigationEngine.getDistUnitStr(), Toast.LENGTH_SHORT);   
               return(result);
            }
         }
      } else {
         InfoEngine.Toast(this, R.string.routeEdit_TwoWPTs, Toast.LENGTH_SHORT);
         return(result);
      }
      return(true);
   }     
   
   
   /**
    * Also called with null from the back-press dialog. On success, both the saved name and the
    * original name go back to the caller.
    */
   public void onSaveChangesPressed(View v) {
      if (CheckRoute()) {
         if (SaveRoute()) {
            Intent data = new Intent();
            data.putExtra("RouteName", mRouteName);
            data.putExtra("OriginalRouteName", mOriginalRouteName);
            setResult(Activity.RESULT_OK, data);
            finishActivity();            
         }   
      }      
   }    
   
   /**
    * A flown route is never saved. The name comes from the field or the hint and is rejected when
    * NavItem.TestName flags it or when it is empty. Saving under a different name fails if a route
    * or folder with that name already exists, while a change only in letter case is allowed.
    */
   private boolean SaveRoute() {
      boolean result = false;
      if (!mThisRouteIsActive) {
         mRouteName = GetRouteName();            
         
         if ((NavItem.TestName(mRouteName)) || (mRouteName.length() <= 0)) {           
            InfoEngine.Toast(this, getString(R.string.error_BadName) + NavItem.GetBadString(), Toast.LENGTH_SHORT);             
         } else {
            FIFDatabase db = new FIFDatabase();
            if (db.Open(false, null)) {            
               if ((mOriginalRouteName.compareToIgnoreCase(mRouteName) == 0) ||
                  (!db.CheckIfRouteFolderExists(mCurrentPath, mRouteName, null))) {
                  // Removing the old route, inserting the route header with its alternates, and
                  // inserting the waypoints all run in one transaction. It is marked successful
                  // only when all three succeed, so any failure ends it without committing.
                  db.db.beginTransaction();
                  if ((mOriginalRouteName.length() <= 0) || (db.RemoveRoute(mCurrentPath, mOriginalRouteName, false) >= 0)) {
                     if (db.InsertNewRouteFolderOrRoute(mCurrentPath,mRouteName,4, 
                        mAltnAirports[0].FormatStringToFile(), mAltnAirports[1].FormatStringToFile()
                        , false) != -1) {
                        if (db.InsertWPs(mCurrentPath, mRouteName, wpList)) {
                           db.db.setTransactionSuccessful();
                           db.db.endTransaction();
                           db.Close();
                           result = true;  
                        } else {
                           InfoEngine.Toast(this, getString(R.string.dialogs_DatabaseWriteError), Toast.LENGTH_LONG);             
                           db.db.endTransaction();
                           db.Close();
                        }                     
                     } else {
                        InfoEngine.Toast(this, getString(R.string.dialogs_DatabaseWriteError), Toast.LENGTH_LONG);             
                        db.db.endTransaction();
                        db.Close();
                     }
                  } else {
                     InfoEngine.Toast(this, getString(R.string.dialogs_DatabaseWriteError), Toast.LENGTH_LONG);             
                     db.db.endTransaction();
                     db.Close();
                  }
               } else {
                  InfoEngine.Toast(this, getString(R.string.routeEdit_FolderOrRouteExists), Toast.LENGTH_LONG);
                  db.Close();
               }            
            } else {
               InfoEngine.Toast(this, getString(R.string.dialogs_DatabaseOpeningError), Toast.LENGTH_LONG);             
            }
         }   
      }
      return(result);
   }

   
   
   
   /**
    * Modes read from RouteWPTEdit's ApplyWind extra; they tell SaveEditedChanges which rows
    * receive the edited wind.
    */
   public static final int WIND_THIS_WPT_ONLY = 0;
   public static final int WIND_ALL_WPTS = 1;
   public static final int WIND_WPTS_BELLOW = 2;
   
   
   
   /**
    * Both radio buttons call this. The UTC button's state is saved and applied, then the rows are
    * redrawn.
    */
   public void onChangeTimeFormatPressed(View v) {
      
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      SharedPreferences.Editor editor = prefs.edit();
      
      RadioButton rb =  (RadioButton)findViewById(R.id.rbUTC);
      
 
      editor.putBoolean("RouteEditShowUTC",rb.isChecked());
      editor.commit();
      
      if (rb.isChecked()) {
         mShowUTC = true;
      } else {
         mShowUTC = false;
      }
      
      
      
      NotifyDataChanged();
   }   
   
   
   
   /**
    * A flown route returns a stop request. Otherwise the route has to validate and save before
    * navigation is requested; on failure the screen stays open.
    */
   public void onStopNavigatePressed(View v) {
      Intent data = new Intent();
      mRouteName = GetRouteName();
      data.putExtra("RouteName", mRouteName);
      data.putExtra("OriginalRouteName", mOriginalRouteName);
      setResult(Activity.RESULT_OK, data);  
      
      if (mThisRouteIsActive) {
         data.putExtra("StopRouteNavigation", "true");   
      } else {                   
         if (CheckRoute() && (SaveRoute())) {
            data.putExtra("RouteNavigation", "true");            
         } else {
            return;
         }
      }
      finishActivity();      
   } 
   
   /**
    * Opens the waypoint picker in selection mode at the last used folder; its choice comes back as
    * SelectedWPID.
    */
   public void onNewWptPressed(View v) {          
      Intent i = new Intent(this, NavItemList.class);
      i.putExtra("VORILSList", "Select");
      i.putExtra("SelectedPath", mPathForVOLRILSList);   
      i.putExtra("DisableSaveToPref", true);
      startActivityForResult(i, VORILSLIST_ACTIVITY);
   }  
   
   public void onCalculateElevPressed(View v) {          
      recalculateElevThread();   
   } 
   
   
   /**
    * Quick search by name or ICAO on a worker thread; it needs at least two characters.
    */
   public void onfindWPTButtonPressed(View v) {
      
      final String textToFind = NavItemList.GetTextToFind((EditTextWithDelete) findViewById(R.id.findWPT));
      if (textToFind.length() <= 1) {
         InfoEngine.Toast(this, R.string.error_TextTofind2Characters, Toast.LENGTH_LONG);         
      } else {
         progressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Searching), getString(R.string.dialogs_PleaseWait), true);
         Thread CheckFilesThread = new Thread() {
            @Override
            public void run() {                  
               FIFDatabase database = NavItemList.GetReadOnlyDatabase(37, handlerProgress);
               if (database != null) {
                  Cursor cursor = database.GetTextToFindVICursor(textToFind, NavItemList.mShowVFR, NavItemList.mShowIFR);
                  if (cursor!= null) {
                     int count = cursor.getCount();
                     // Each case closes the progress dialog through a message. No match shows a
                     // toast and posts 37, and a single match is added directly, with AddOneWPT's
                     // message 7 closing the dialog. More than 1000 matches ask for a narrower
                     // search, and any other count posts 42 to open the full list filtered by the
                     // text.
                     switch(count) {
                        case 0: {
                           MyPrefs.SendMessage(47, R.string.routeEdit_WPTNotFound, handlerProgress, "");         
                           MyPrefs.SendMessage(37, 0, handlerProgress, "");
                        }
                        break;
                        case 1: {
                           cursor.moveToFirst();
                           VORILSListItem vil = new VORILSListItem();
                           if (database.FillVILItemForListBox(vil, cursor, false, false)) {
                              AddOneWPT(vil.ItemID);                              
                           } else {              
                              MyPrefs.SendMessage(37, 0, handlerProgress, "");
                           }
                        }
                        break;
                        default: {
                           if (count > 1000) {
                              MyPrefs.SendMessage(47, R.string.routeEdit_TooManyWPTs, handlerProgress, "");
                              MyPrefs.SendMessage(37, 0, handlerProgress, "");
                           } else {
                              MyPrefs.SendMessage(42, 0, handlerProgress, textToFind);
                           }
                        }
                     }
                     cursor.close();
                  }
                  database.Close();                    
               }                                                     
           
            }
         };
         CheckFilesThread.start();    
      }   
   } 
   
 
   
   /**
    * The picker opens filtered by the text. IsWithOptions is added only on the long-press path.
    */
   private void StartVORILSTextToFindActivity(String textToFind, boolean isWithOptions) {
      Intent i = new Intent(this, NavItemList.class);
      i.putExtra("VORILSList", "Select");            
      i.putExtra("NameAndICAO", textToFind);                              
      i.putExtra("DisableSaveToPref", true);   
      i.putExtra("DisableSaveToPref", true);
      if (isWithOptions) {
         i.putExtra("IsWithOptions", true);
      }
      startActivityForResult(i, VORILSLIST_ACTIVITY);
   }   
   
   private void StartVORILSTextToFindActivityWithOptions() {
      final String textToFind = NavItemList.GetTextToFind((EditTextWithDelete) findViewById(R.id.findWPT));
      if (textToFind.length() <= 1) {
         InfoEngine.Toast(this, R.string.error_TextTofind2Characters, Toast.LENGTH_LONG);         
      } else {
         StartVORILSTextToFindActivity(textToFind, true);         
      }
   }   
   
   
   
   
   /**
    * Main-thread side of the worker threads, keyed by message code. Codes 1, 4, 5 and 48 drive the
    * progress dialog, 2 and 7 redraw, 23 is the timer refresh and 25 updates the buttons. Codes 33
    * and 34 set the name hint and invert the name, 37 and 42 close the dialog, 3 and 47 show
    * toasts, and 78 ends the elevation run.
    */
   Handler handlerProgress = new Handler() {
      @Override
      public void handleMessage(Message msg) {            
         String message = msg.getData().getString("message");
         int pos = -1;
         if (message == null) message = "";
         switch(msg.what) {    
            case 1:
               progressDialog.setProgress(msg.getData().getInt("total"));
               break; 
            // Code 7 carries the row to scroll to in "total". Code 2 leaves pos at -1, so the
            // selection does not change.
            case 7:
               pos = msg.getData().getInt("total");
               // falls through to the refresh below
            case 2: {
               NotifyDataChanged();
               if (pos >= 0) {
                  setSelection(pos);
               }
               dismissProgressDlg();
               HideKeyboard();
               EnableButtons();              
               break;
            }
            case 3: {
               InfoEngine.Toast(RouteEdit.this, message, Toast.LENGTH_LONG);
               break;
            } 
            case 4:
               progressDialog.setMessage(message);
               break;  
            case 5:
               progressDialog.setMax(msg.getData().getInt("total"));
               break;    
            case 6:
               setSelection(msg.getData().getInt("total"));
               break;
            case 23:
               UpdateList();
               break;
            case 25: {
               EnableButtons();              
               break;
            } 
            // Hint and name changes apply only to the editable name field, which a flown route's
            // layout does not use.
            case 33:
               if (!mThisRouteIsActive) {
                  EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.routename);
                  if (et != null) {
                     et.setHint(message);                     
                  }
               }
               break;
            // Sent after the waypoints are reversed: the typed name is replaced by
            // RoutesList.GetInvertedRouteName of it.
            case 34:
               if (!mThisRouteIsActive) {
                  EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.routename);
                  if (et != null) {
                     String r = et.getText().toString();
                     et.setText(RoutesList.GetInvertedRouteName(r, ""));
                  }
               }
               break;
            case 37: {
               dismissProgressDlg();
               break;
            }
            case 42: {
               dismissProgressDlg();               
               StartVORILSTextToFindActivity(message, false);   
               break;
            }
            case 47: {
               InfoEngine.Toast(RouteEdit.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
               break;
            }
            case 48:
               if (progressDialog != null) {
                  progressDialog.setMessage(getString(msg.getData().getInt("total")));
               }
               break;
            // End of recalculateElevThread: redraws with the new elevations and closes its dialog,
            // which also restores orientation.
            case 78:
               NotifyDataChanged();
               dismissProgressDlg();
               break;
         }
      }  
   };
   
   
   /**
    * Called from the timer thread, so it only posts message 23 and leaves the work to the main
    * thread.
    */
   private void ResetList() {
      MyPrefs.SendMessage(23, 0, handlerProgress, "");
   }   
   
   private void UpdateList() {
      Recalculate();
      NotifyDataChanged();           
   }   
   
   /**
    * Route whose map was last opened from this screen. onMapPressed centres on the last waypoint
    * only on the first map open for a given saved route.
    */
   public static String mLastMapEditedRoute = "";
   
   public static void resetLastMapEditedRoute() {
      mLastMapEditedRoute = "";
   }
   
   
   /**
    * Opens the map editor centred on one waypoint, passed as its file string, and records the
    * route so that the map button does not centre it again.
    */
   public void showWPTInMap(int order) {
      RouteWPT wpi = wpList.get(order);
      String navItemString = wpi.vi.FormatStringToFile();      
      mLastMapEditedRoute = mOriginalRouteName;
      mapEdit(navItemString);
   }   
   
   /**
    * For a flown route, the waypoint string goes back to the caller to show on the map. This exit
    * does not go through finishActivity.
    */
   public void showWPTInMapActive(int order) {
      RouteWPT wpi = wpList.get(order);
      Intent data = new Intent();
      data.putExtra("RouteShowWPTInMap", wpi.vi.FormatStringToFile());         
      setResult(Activity.RESULT_OK, data);         
      HideKeyboard();
      finish();
   }
   
   /**
    * The first press for a saved, non-empty route centres on its last waypoint. Later presses, and
    * unsaved routes, open the map without a selection.
    */
   public void onMapPressed(View v) {      
      if (!mLastMapEditedRoute.equalsIgnoreCase(mOriginalRouteName) && (wpList.size() > 0)
         && (mOriginalRouteName.length() != 0)) {
         RouteWPT wpi = wpList.get(wpList.size() - 1);
         String navItemString = wpi.vi.FormatStringToFile();  
         mLastMapEditedRoute = mOriginalRouteName; 
         mapEdit(navItemString);
      } else {
         mapEdit(null);
      }      
   }   
   
   /**
    * Hands editing over to RouteMapEdit: the list, path, names and edited flag go into its static
    * state, and the alternates go into mAltnAirportsMapEdit. FillListBoxThread picks both up when
    * this screen is reopened with IsFromEdit.
    */
   public void mapEdit(String navItemString) {
      mAltnAirportsMapEdit = mAltnAirports;
      Intent data = new Intent();
      data.putExtra("RouteMapEdit", "true");         
      if (navItemString != null) {
         data.putExtra("SelectedWP", navItemString);         
      }
      setResult(Activity.RESULT_OK, data);       
      RouteMapEdit.SetActive();
      RouteMapEdit.PutEditedList(wpList);
      RouteMapEdit.ImportStringFields(mCurrentPath, GetRouteName(), mOriginalRouteName);
      RouteMapEdit.SetEdited(mWasEdited);
      HideKeyboard();
      finish();   
   }   
   
   /**
    * Short name for the hint: the first word for item type 8, the ICAO code plus the name for
    * types 6 and 7, and the plain name otherwise. For example, type 8 "Alpha Field" gives "Alpha".
    */
   private String GetWPTNameForRouteName(int position) {
      String name;
      String rwyName;
      RouteWPT wpi = wpList.get(position);
      name = wpi.vi.Name;
      if (name.length() == 0) {        
         name = "";        
      } else {
         switch(wpi.vi.ItemType) {
            case 8: {
               name = name.split("[ ]")[0];               
               break;
            }
            case 6: 
            case 7: {                  
               rwyName = wpi.vi.ICAOCode + " " + name;
               name = rwyName.trim();
               break;
            }
         }
      }      
      return name;
   }   
   
   
   /**
    * The hint is "first-last" for two or more rows, only the first name for one row, and "" for
    * none. GetRouteName uses it when the name field is empty.
    */
   private String GetRouteNameHint() {
      if (wpList.size() <= 0) {
         return "";
      } else {            
         if (wpList.size() == 1) {
            return GetWPTNameForRouteName(0);
         } else {
            return GetWPTNameForRouteName(0) + "-" + GetWPTNameForRouteName(wpList.size() - 1);
         }
      }   
   }
   
   /**
    * Can be called from worker threads, because the hint reaches the name field only through
    * message 33.
    */
   private void SetRouteNameHint(boolean setEdited, boolean resetElev) {
      if (setEdited) {
         mWasEdited = true;
      }
      if (resetElev) {
         resetElev();
      }
      String notes = GetRouteNameHint();
      MyPrefs.SendMessage(33, 0, handlerProgress, notes);
   }
   
   /**
    * A flown route shows the name as plain text; otherwise the name goes into the editable field.
    */
   private void SetRouteName(String routeName) {
      if (mThisRouteIsActive) {
         TextView tw;
         tw = (TextView)findViewById(R.id.activeroutename);     
         tw.setText(routeName);
      } else {
         EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.routename);
         et.setText(routeName);
      }      
   } 
   
   /**
    * For a route being edited, an empty field yields the hint, so an unnamed route is saved under
    * its first and last waypoint names.
    */
   private String GetRouteName() {
      String rn;
      if (mThisRouteIsActive) {
         TextView tw;
         tw = (TextView)findViewById(R.id.activeroutename);     
         rn = tw.getText().toString();
      } else {
         EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.routename);
         rn = et.getText().toString();
         if (rn.length() == 0) {
            rn = GetRouteNameHint();
         }           
      }      
      return(rn);
   }   
   
   /**
    * Reverses in place by repeatedly moving the last row to position i: A,B,C becomes C,A,B at i=0
    * and C,B,A at i=1. It then scrolls to the top, updates the buttons, inverts the typed name and
    * marks the route edited with elevations reset.
    */
   private void ReverseOrderThread() {
      if (wpList.size() >= 2) {
         progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.routeEdit_Inverting), getString(R.string.dialogs_PleaseWait), true);
         Thread CheckFilesThread = new Thread() {
            @Override
            public void run() {            
               for (int i = 0; i < wpList.size() - 1; i++) {
                  RouteWPT wpi = wpList.get(wpList.size() - 1);
                  wpList.remove(wpList.size() - 1);
                  wpList.add(i, wpi);
               }            
               MyPrefs.SendMessage(7, 0, handlerProgress, "");
               MyPrefs.SendMessage(25, 0, handlerProgress, "");            
               MyPrefs.SendMessage(34, 0, handlerProgress, "");
               SetRouteNameHint(true, true);
            }

         };
         CheckFilesThread.start();  
      }      
   }      

   /**
    * For a flown route, previous is disabled at active waypoint 1 or lower and next is disabled at
    * the last row. Otherwise Save needs at least two waypoints.
    */
   private void EnableButtons() { 
      if (mThisRouteIsActive) {
         ImageButton prev =(ImageButton) findViewById(R.id.prewwp);
         ImageButton next = (ImageButton) findViewById(R.id.nextwp);
         if (RouteEngine.GetActiveWP() <= 1) {            
            prev.setEnabled(false);
         } else {
            prev.setEnabled(true);
         } 

         if (RouteEngine.GetActiveWP() >= wpList.size() - 1) {
            next.setEnabled(false);
         } else {
            next.setEnabled(true);
         }                 
      } else {
         ImageButton btSave = (ImageButton) findViewById(R.id.savechanges);
         if (wpList.size() < 2) {
            btSave.setEnabled(false);
         } else {
            btSave.setEnabled(true);                    
         }
      }
   }  
   
   
   /**
    * Nothing opens when the route yields no legs.
    */
   private void OpenSummary() {
      final String routeLegs = GetRouteLegs();
      if (routeLegs.length() != 0) {
         Intent i = new Intent(this, RouteSummary.class);
         i.putExtra("RouteName", GetRouteName());
         i.putExtra("RouteLegs",routeLegs);      
         startActivityForResult(i, SUMMARY_ACTIVITY);         
      }
   }
   
   /**
    * Builds the summary input from legs formatted by RouteCalculator. A flown route starts at the
    * active leg, with the current position as its start point, and an out-of-range active index
    * yields "". Each leg uses the declination at its start and the wind of its end waypoint. A leg
    * from the last waypoint to the first alternate is added when that alternate has a name.
    */
   private String GetRouteLegs() {
      RouteWPT wpi;
      RouteWPT wpi1;
      String legs;
      String altnLeg = "";
      
      
      if (wpList.size() >= 2) {
         legs = "";

         int start = 0; 
         if (mThisRouteIsActive) {
            start = RouteEngine.GetActiveWP()-1;     
            if ((start < 0) || (start > wpList.size())) {
               return("");
            }
            // the active leg starts at the current position
            wpi = new RouteWPT();
            wpi.vi.Latitude = NavigationEngine.currLatitude;
            wpi.vi.Longitude = NavigationEngine.currLongitude;
         } else {
            wpi = wpList.get(0);
         }
         for (int i = start; i < wpList.size() - 1; i++) {
            wpi1 = wpList.get(i+1);            
            legs += RouteCalculator.formatItemToString(wpi.vi.Latitude,                                                                          
               wpi.vi.Longitude, wpi1.vi.Latitude,                                                
                  wpi1.vi.Longitude, GetDeclination(wpi), wpi1.mWindDir_true, wpi1.mWindSpeed_kmh);                       
            wpi = wpi1;
         }
         try {
            wpi = wpList.get(wpList.size()-1);
            
            if (mAltnAirports != null) {
               if (!mAltnAirports[0].Name.isEmpty()) {
                  altnLeg = RouteCalculator.formatItemToString(wpi.vi.Latitude, wpi.vi.Longitude, mAltnAirports[0].Latitude, mAltnAirports[0].Longitude,
                        GetDeclination(wpi), wpi.mWindDir_true, wpi.mWindSpeed_kmh);
               }
            }
         } catch(Exception e) {}
         
         return(RouteCalculator.addALTN(legs, altnLeg));         
      }  else {
         return("");
      }
   }
   
   /**
    * Does nothing in layouts without the route name field; failures are only logged.
    */
   public void HideKeyboard() {      
      View v = findViewById(R.id.routename);
      if (v != null) {
         try {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                  Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.routename).getWindowToken(), 0);   
         } catch (Exception e) {
            e.printStackTrace();
         }
         
      }    
   }
   
   public void onOptionMenuPressed(View v) {      
      prepareOptionsMenu(false);
   }   
   
   /**
    * Cancel takes the same path as the back key, including the save prompt.
    */
   public void onCancelPressed(View v) {      
      onBackPressed();
   }   
 
   private void showCoordinatestToAntoherApplication(int pos) {
      RouteWPT wpi = wpList.get(pos);
      NavItemList.openWPTInAnotherApplication(this, wpi.vi.Latitude, wpi.vi.Longitude);           
   }   
   
   
   
  
   /**
    * Minimum leg length in the given unit, converted from kilometres.
    */
   public static float getMinWPTDist(int DistanceUnit) {     
      return NavigationEngine.convertDist(mMinWPTDist_km, 1, DistanceUnit);
   }
   
   /**
    * Opens METARs around one waypoint; the default range preference is multiplied by 1.85166
    * before it is passed on.
    */
   private void openMetarNearestWPT(final int pos) {
      RouteWPT wpi = wpList.get(pos);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);     
      float range = 1.85166f * MetarTaf.GetDefaultRange(prefs);      
      MyPrefs.OpenMetarRangeActivity(this, METAR_ACTIVITY, range, 
            (float) wpi.vi.Latitude, (float) wpi.vi.Longitude, wpi.vi.Name, false);
   } 
   
   /**
    * Route-wide METAR lookup that passes only the stored route name and path, not the list on
    * screen.
    */
   private void openMetarNearest() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);     
      float range = 1.85166f * MetarTaf.GetDefaultRange(prefs);    
      MyPrefs.OpenMetarRouteActivity(this, METAR_ACTIVITY, range, mOriginalRouteName, mCurrentPath);
      
   } 
   
   
   /**
    * Progress dialog that can't be cancelled by touch or back. Back and Cancel only set
    * maxTerrain's finish flag, and the dialog is closed by message 78. Returns whether the dialog
    * was shown.
    */
   private boolean showElevCalcProgress(final MaxTerrain maxTerrain, String msg) {
      boolean shown = false;
      progressDialog = new ProgressDialog(RouteEdit.this) {
         @Override
         public void onBackPressed() {
            try {
               maxTerrain.mFinishImportThread = true;         
            } catch(Exception e) {}
         }
      };
      progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialogs_Cancel), new DialogInterface.OnClickListener() { 
         @Override
         public void onClick(DialogInterface dialog, int which) {                     
            try {
               maxTerrain.mFinishImportThread = true;         
            } catch(Exception e) {}
         }  
      }); 
            
      
      progressDialog.setTitle(msg);
      progressDialog.setMessage(getString(R.string.dialogs_PleaseWait));
      progressDialog.setCancelable(false);    
      if (!isFinishing()) {
         progressDialog.show();
         shown = true;
      }
      
      
      
      return(shown);
   }   
   
   
   /**
    * Fixes the current orientation for the run; dismissProgressDlg releases it. For each leg, a
    * 5000 m strip with 2000 m overlap is scanned for terrain and obstacles, and the maxima are
    * stored on the leg's end row. A failed leg gets the no-value marker. The route is then marked
    * edited, and message 78 redraws.
    */
   private void recalculateElevThread() {
      FIFActivity.FixCurrentOrientation(RouteEdit.this);
      
      final MaxTerrain maxTerrain = new MaxTerrain();
      maxTerrain.mHandler = handlerProgress;
      showElevCalcProgress(maxTerrain, getString(R.string.dialogs_Calculating));
  
      
      Thread importThread = new Thread() {
         @Override
         public void run() {
            maxTerrain.mFinishImportThread = false; 
            
            for (int i = 1; i < wpList.size(); i++) {               
               RouteWPT wpi0 = wpList.get(i-1);
               RouteWPT wpi1 = wpList.get(i);
               
               maxTerrain.resetResults();
               maxTerrain.mFromLatitude = (float)wpi0.vi.Latitude;
               maxTerrain.mFromLongitude = (float)wpi0.vi.Longitude;
               maxTerrain.mToLatitude = (float)wpi1.vi.Latitude;
               maxTerrain.mToLongitude = (float)wpi1.vi.Longitude;
               maxTerrain.mStripWidthMetres = 5000;
               maxTerrain.mStripOverlapMetres = 2000;
               maxTerrain.mUseTerrain = true;
               maxTerrain.mUseObstacle = true;
               
               if (!maxTerrain.calculateMaxElev(handlerProgress, getString(R.string.dialogs_Calculating))) {
                  wpi1.mlegElev = -1000000f;  
                  wpi1.mlegObst = -1000000f;
               } else {
                  wpi1.mlegElev = maxTerrain.mMaxTerrainAltitude;  
                  wpi1.mlegObst = maxTerrain.mMaxObstacleAltitude;
               } 
            }  
            mWasEdited = true;
            MyPrefs.SendMessage(78, 0, handlerProgress, "");          
         }
         
      };
      importThread.start();      
   }
   
   
   /**
    * Marks every leg's elevation as not calculated. Edits that change legs call it, because stored
    * maxima would no longer match the new legs.
    */
   private void resetElev() {
      for (int i = 0; i < wpList.size(); i++) {
         RouteWPT wpi = wpList.get(i);
         wpi.mlegElev = -1000000f;  
         wpi.mlegObst = -1000000f;
      }
   }
   
   /**
    * Recomputes the sun times for every row. Returns false, leaving them unchanged, when the
    * database can't be opened.
    */
   private boolean updateAll_SR_SS() {
      boolean result = false;
      FIFDatabase db = new FIFDatabase();
      if (db.OpenForReadOnly()) {          
         for (RouteWPT wpi: wpList) {            
            calculateSR_SS(wpi);
         }
         result = true;
         db.Close();
      }
      return(result);
   }
   
   
   /**
    * Today's sunrise and sunset at the waypoint, as epoch milliseconds. When SunriseSunset reports
    * none, 0 is stored, and the list shows that as "-----".
    */
   private void calculateSR_SS(RouteWPT wpi) {
      Date date = new Date(); 
      SunriseSunset ss = new SunriseSunset(wpi.vi.Latitude, wpi.vi.Longitude, date, 0d);
      if (ss.isSunrise()) {
         wpi.mSR = ss.getSunrise().getTime();
      } else {
         wpi.mSR = 0;
      }
      if (ss.isSunset()) {
         wpi.mSS = ss.getSunset().getTime();
      } else {
         wpi.mSS = 0;
      }            
   }   
   
   
   
   /**
    * Rebuilds the nearest references for every row using one open database.
    */
   private boolean updateAll_RAD_DME_strings() {
      boolean result = false;
      FIFDatabase db = new FIFDatabase();
      if (db.OpenForReadOnly()) {  
        
         for (RouteWPT wpi: wpList) {            
           create_RAD_DME_Strings(db,wpi);
         }
         result = true;  
         db.Close();
      }
      return(result);      
   }
   
   /**
    * Single-row variant that opens and closes its own database; returns false when the database
    * can't be opened.
    */
   private boolean create_RAD_DME_Strings(RouteWPT wpi) {   
      boolean result;
      FIFDatabase db = new FIFDatabase();
      if (db.OpenForReadOnly()) {
         create_RAD_DME_Strings(db, wpi);
         db.Close();
         result = true;
      } else {
         result = false;
      }
      return(result);  
   }   
   
   /**
    * Nearest references are built only for a route being edited; a flown route keeps whatever the
    * rows already hold. A disabled preference clears the string.
    */
   private void create_RAD_DME_Strings(FIFDatabase db, RouteWPT wpi) {      
      if (!mThisRouteIsActive) {
        if (mDisplayAPT_RAD_DME ) {
            wpi.mNearestAPTString = getNearestAPTString(db, mNearestRangeMetre, wpi.vi.ItemType, wpi.vi.ICAOCode, wpi.vi.Latitude, wpi.vi.Longitude);
        } else {
           wpi.mNearestAPTString = "";
        }      
        
        if (mDisplayVOR_RAD_DME) {
            wpi.mNearestVORString = getNearestVORString(db, mNearestRangeMetre, wpi.vi.ItemType, wpi.vi.Latitude, wpi.vi.Longitude);
        } else {         
           wpi.mNearestVORString = ""; 
        }
      }            
   }   
   
   
   /**
    * Items of type 1 get no VOR reference. Otherwise the VOR returned by
    * getNearestVORWithName3Letters within range_m is given as a radial and distance, which is
    * omitted when the waypoint is closer than 1.5 km.
    */
   public static String getNearestVORString(FIFDatabase db, double range_m, int itemType, double lat, double lon) {
      String result;
      switch(itemType) {         
         case 1:
            result = "";
            break;
         default:
            NavItem nearest = db.getNearestVORWithName3Letters(range_m, lat, lon);
            if (nearest == null) {
               result = "";
            } else {                  
               result = getDistanceRadialString(nearest.Name, nearest.Latitude, nearest.Longitude, lat, lon, 1.5);                                 
            }
            break;
      }   
      return(result);
   }  
   
   /**
    * Same as the VOR variant but for NDBs, skipping item type 4.
    */
   public static String getNearestNDBString(FIFDatabase db, double range_m, int itemType, double lat, double lon) {
      String result;
      switch(itemType) {
         case 4: 
            result = "";
            break;
         default:
            NavItem nearest = db.getNearestNDBWithName3Letters(range_m, lat, lon);
            if (nearest == null) {
               result = "";
            } else {                  
               result = getDistanceRadialString(nearest.Name, nearest.Latitude, nearest.Longitude, lat, lon, 1.5);                                 
            }  
            break;
      }                  
      return(result);
   }    
   
   /**
    * No airport reference for item types 1 and 4, nor for type 8 items with a four-character ICAO
    * code. Other items get the nearest airport in range, named by its ICAO code. The minimum
    * distance of -1 km means even a zero distance is shown.
    */
   public static String getNearestAPTString(FIFDatabase db, double range_m, int itemType, String icaoCode, double lat, double lon) {
      String result;
      switch(itemType) {
         case 1: 
         case 4:
            result = "";
            break;
         case 8:
            if (icaoCode.length() == 4) { //ICAO airport
               result = "";
            } else {
               NavItem nearest = db.GetNearestAPT((float)range_m, (float)lat, (float)lon, true);
               if (nearest == null) {
                  result = "";
               } else {                  
                  result = getDistanceRadialString(nearest.ICAOCode, nearest.Latitude, nearest.Longitude, lat, lon, -1.0);                   
               }
            }
            break;
         default:
            NavItem nearest = db.GetNearestAPT((float)range_m, (float)lat, (float)lon, true);
            if (nearest == null) {
               result = "";
            } else {
               
                  result = getDistanceRadialString(nearest.ICAOCode, nearest.Latitude, nearest.Longitude, lat, lon, -1.0);                   
            }
            break;
            
      }
      
      
      return(result);
   }   
   
   
   
   
   
   
   /**
    * Formats "NAME RRR DDD" and returns "" when the waypoint is closer than mindist_km. Bearing
    * and distance run from the reference (lat1, lon1) to the waypoint, so RRR is the radial, made
    * magnetic with the reference's declination when that preference is set. A rounded 360 prints
    * as 000, so bearing 359.6 and distance 12.4 give "ABC 000 012".
    */
   public static String getDistanceRadialString(final String name, double lat1, double lon1, double lat2, double lon2, double mindist_km) {
      String result;      
         
      double distance_km = NavigationEngine.GetDistanceBetween(lat1, lon1, lat2, lon2) / 1000;
      if (distance_km < mindist_km) {
         result = "";
      } else {
         int distance = (int) (NavigationEngine.convertDist(distance_km, 1, mNewWPTNotesDistUnit) + 0.5);               
         
         double b, bm; 
         int bint;
         b = NavigationEngine.GetBearingTo(lat1, lon1, lat2, lon2);
         b = NavigationEngine.ConsolidateBearing(b);
         if (mIsNewWPTNotesMagnetic) {
            double declination = NavigationEngine.GetDeclination((float) lat1, (float) lon1);
            bm = NavigationEngine.RepairCourse(b - declination);
            bint = (int) (0.5 + bm);
         } else {
            bint = (int) (0.5 + b);
         }
         if (bint == 360) {
            bint = 0;
         }      
         
         result = String.format("%s %03d %03d", name, bint, distance); 
      }
   
      
      return(result);
   }
   
   

   
   /**
    * Sends both alternates as file strings, adding ThisRouteIsActive for a flown route; the result
    * is handled under ALTN_AIRPORTS_ACTIVITY in onActivityResult.
    */
   public void onAlternateAirportsPressed(View v) {      
      
      
      Intent i = new Intent(this, AlternateAirportActivity.class);
      if (mThisRouteIsActive) {
         i.putExtra("ThisRouteIsActive", true);
      }
      i.putExtra("Airport1NavItem", mAltnAirports[0].FormatStringToFile());      
      i.putExtra("Airport2NavItem", mAltnAirports[1].FormatStringToFile());      
      
      startActivityForResult(i, ALTN_AIRPORTS_ACTIVITY);
      
   }   
   
   
   
   
   /**
    * Two fresh NavItems, the same shape readAltnAirports returns on success.
    */
   public static NavItem[] getEmptyAltnAirports() {
      NavItem[] emptyAltnAirports = new NavItem[2];
      for (int i = 0; i < emptyAltnAirports.length; i++) {
         emptyAltnAirports[i] = new NavItem();         
      }     
      return(emptyAltnAirports);      
   }
   
   
   /**
    * Any failure returns two empty items instead of null: the database not opening, no stored
    * pair, or an exception.
    */
   public static NavItem[] readAltnAirports(String path, String name) {
      NavItem[] altnAirports;
      try {
         FIFDatabase db = new FIFDatabase();
         if (!db.OpenForReadOnly()) {            
            altnAirports = getEmptyAltnAirports();
         } else {
            altnAirports = db.getAltnAirports(path, name);
            db.Close();
            if (altnAirports == null) {
               altnAirports = getEmptyAltnAirports();
            }
         }
      } catch (Exception e) {                          
         altnAirports = getEmptyAltnAirports();
      }     
      
      return(altnAirports);      
   }
   
   /**
    * Returns the chosen alternate under the NAV1 or NAV2 key and closes the screen.
    */
   private void ditectToAlternateAirport(String key, String AltnAirportStr) {      
      Intent data = new Intent();
      data.putExtra(key, AltnAirportStr);
      setResult(Activity.RESULT_OK, data);       
      finishActivity();            
   }   
   
   /**
    * The route's two alternates. The first also gives the summary's alternate leg; both are saved
    * with the route and passed to the map editor.
    */
   private NavItem[] mAltnAirports = new NavItem[2];
   /**
    * Set by waypoint, alternate and elevation edits. It decides whether back asks to save and is
    * carried through the map editor.
    */
   private boolean mWasEdited = false;
   /**
    * Static hand-over slot: mapEdit stores the alternates here before finishing, and the next
    * instance opened from the map editor takes them and clears the slot.
    */
   private static NavItem[] mAltnAirportsMapEdit = null;
}
