/*
 * Dialog of checkboxes and radio buttons that picks which map setting groups to bundle into a
 * MapLayerSettings. Pressing OK in the footer or the title bar reads every control, passes the
 * result to the listener through onEvent, and then closes the dialog. When created with a section
 * header id, onCreate preselects that section's controls, colours its header and posts a scroll
 * action. Radio buttons in the value-window group can be unchecked by clicking them again, which
 * relies on lastValueRadioId staying in step with what code checks. The "select all" box sets or
 * clears every group at once.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.customize.PagerSelectionListener;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.activities.metar_taf.DialogClickListener;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class DefaultMapCustomizeDialog
   extends Dialog
   implements View.OnClickListener
   {
   /**
    * Only these checkboxes follow the "select all" box. The value-window and zoom radio groups are
    * set separately in onClick, because a radio group cannot simply be checked as a whole.
    */
   private static final int[]
      GROUP_CHECKBOX_IDS = new int[]
         {
         R.id.designAndSizes,
         R.id.colorPalette,
         R.id.allMapVariants,
         R.id.databaseObjects,
         R.id.objectsSizes,
         R.id.airspaceFilter,
         R.id.airspaceDesign,
         R.id.airspaceVisibility,
         R.id.mapOverlaysDeleteSettings,
         R.id.defaultAutozoom,
         R.id.linesAllSettings,
         R.id.defaultTerrain,
         R.id.defaultVerticalProfile,
         R.id.defaultRainfallRadar,
         R.id.defaultMetarTaf,
         R.id.defaultWindForecast
         };
   /**
    * Id of the value-window radio button checked most recently, or -1 when none is remembered.
    * Every place that checks or clears that group by code updates it too.
    */
   private int lastValueRadioId = -1;
   private boolean hideUI;
   /**
    * Zero means no section was requested. In that case onCreate preselects nothing, highlights
    * nothing and skips the scroll.
    */
   private int highlightHeaderId;
   private DialogListener listener;

   public DefaultMapCustomizeDialog(
      ScreenCustomizePager
         pager,
      boolean
         screen,
      int
         sectionId,
      PagerSelectionListener
         listener )
      {
      super(pager);
      hideUI = screen;
      highlightHeaderId = sectionId;
      // The field has type DialogListener, but it is only ever given a PagerSelectionListener,
      // which is why the cast in applySettings succeeds.
      this.listener = listener;
      AppUtils.setBackCallback(DefaultMapCustomizeDialog.this,
         new DialogDispatchRunnable(17,
            DefaultMapCustomizeDialog.this));
      }

   /**
    * Makes a checked radio button unselectable by clicking it again. For example, with
    * lastValueRadioId at -1, clicking GPS stores the GPS id and GPS stays checked. Clicking GPS
    * again finds a match, clears the whole group and resets the stored id to -1. Clicking Baro
    * while GPS is remembered simply stores the Baro id.
    */
   public static void toggleValueRadio( DefaultMapCustomizeDialog dlg, int id )
      {
      if ( dlg.lastValueRadioId == id )
         {
         RadioGroup valueWindowsGroup = (RadioGroup)dlg.findViewById(R.id.valueWindowsGroup);
         valueWindowsGroup.clearCheck();
         dlg.lastValueRadioId = -1;
         }
      else
         dlg.lastValueRadioId = id;
      }

   public void applySettings()
      {
      // Reads each control's current state. It does not look at which section was highlighted, so
      // anything the user checked by hand in any section is included.
      MapLayerSettings settings = new MapLayerSettings(this);
      settings.valueWindowGPS = ((RadioButton)findViewById(R.id.valueWindowsGPS)).isChecked();
      settings.valueWindowBaro = ((RadioButton)findViewById(R.id.valueWindowsBaro)).isChecked();
      settings.designAndSizes = ((CheckBox)findViewById(R.id.designAndSizes)).isChecked();
      settings.colorPalette = ((CheckBox)findViewById(R.id.colorPalette)).isChecked();
      settings.allMapVariants = ((CheckBox)findViewById(R.id.allMapVariants)).isChecked();
      settings.mapObjects = ((CheckBox)findViewById(R.id.databaseObjects)).isChecked();
      settings.airspaceFilter = ((CheckBox)findViewById(R.id.airspaceFilter)).isChecked();
      settings.airspaceDesign = ((CheckBox)findViewById(R.id.airspaceDesign)).isChecked();
      settings.airspaceVisibility = ((CheckBox)findViewById(R.id.airspaceVisibility)).isChecked();
      settings.mapOverlaysDeleteSettings = ((CheckBox)findViewById(R.id.mapOverlaysDeleteSettings)).isChecked();
      CheckBox autoZoom = (CheckBox)findViewById(R.id.defaultAutozoom);
      settings.autozoom = autoZoom.isChecked();
      // The three zoom flags are read one by one. When the zoom group has been cleared, all three
      // are false, and at most one can be true.
      settings.zoomLevelsLowRes = ((RadioButton)findViewById(R.id.mapLowResolution)).isChecked();
      settings.zoomLevelsHiRes = ((RadioButton)findViewById(R.id.mapHiResolution)).isChecked();
      settings.zoomLevelsUltraRes = ((RadioButton)findViewById(R.id.mapUltraResolution)).isChecked();
      settings.objectsSizes = ((CheckBox)findViewById(R.id.objectsSizes)).isChecked();
      settings.linesAll = ((CheckBox)findViewById(R.id.linesAllSettings)).isChecked();
      settings.terrain = ((CheckBox)findViewById(R.id.defaultTerrain)).isChecked();
      settings.verticalProfile = ((CheckBox)findViewById(R.id.defaultVerticalProfile)).isChecked();
      settings.rainfallRadar = ((CheckBox)findViewById(R.id.defaultRainfallRadar)).isChecked();
      settings.metarTaf = ((CheckBox)findViewById(R.id.defaultMetarTaf)).isChecked();
      settings.windForecast = ((CheckBox)findViewById(R.id.defaultWindForecast)).isChecked();
      PagerSelectionListener listener1 = (PagerSelectionListener)listener;
      listener1.onEvent(settings);
      // The listener gets the settings before the dialog closes. Any exception from dismiss is
      // dropped, so OK never fails after the event has been delivered.
      try { dismiss(); } catch (Exception e) {}
      }

   /**
    * This only ever checks boxes and never unchecks them. Every id must belong to a CheckBox in
    * this layout, otherwise the cast or the setChecked call throws.
    */
   public void checkItems( int... ids )
      {
      CheckBox checkbox;
      for ( int id : ids )
         {
         checkbox = (CheckBox)findViewById(id);
         checkbox.setChecked(true);
         }
      }

   @Override
   public void onBackPressed()
      {
      try { dismiss(); } catch (Exception e) {}
      }

   @Override
   public void onClick( View view )
      {
      switch ( view.getId() )
         {
         case R.id.cancelButton:
            try { dismiss(); } catch (Exception e) {}
            break;
         case R.id.okButton:
            applySettings();
            break;
         case R.id.selectAll: // check or uncheck all setting groups
            // The click has already toggled the box, so its state read here is the new state that
            // is applied to every group.
            boolean checked1 = ((CheckBox)findViewById(R.id.selectAll)).isChecked();
            int[] selectAllGroups = GROUP_CHECKBOX_IDS;
            int lengthAllGroups = selectAllGroups.length;
            for ( int i = 0; i < lengthAllGroups; i++ )
               {
               int group = selectAllGroups[i];
               CheckBox checkboxSel = (CheckBox)findViewById(group);
               checkboxSel.setChecked(checked1);
               }
            if ( checked1 )
               {
               // Baro is preferred only when barometric data is usable, which matches the button
               // being disabled otherwise in onCreate. lastValueRadioId is set to the chosen radio
               // so that a later click on it clears it.
               if ( AirDataHelper.isBaroUsable() )
                  ((RadioButton)findViewById(R.id.valueWindowsBaro)).setChecked(true);
               else
                  ((RadioButton)findViewById(R.id.valueWindowsGPS)).setChecked(true);
               lastValueRadioId = AirDataHelper.isBaroUsable() ? R.id.valueWindowsBaro : R.id.valueWindowsGPS;
               ((RadioButton)findViewById(R.id.mapHiResolution)).setChecked(true);
               }
            else
               {
               ((RadioGroup)findViewById(R.id.valueWindowsGroup)).clearCheck();
               ((RadioGroup)findViewById(R.id.mapZoomLevelGroup)).clearCheck();
               lastValueRadioId = -1;
               }
            break;
         case R.id.cancelTitleButton:
            try { dismiss(); } catch (Exception e) {}
            break;
         case R.id.okTitleButton:
            applySettings();
            break;
         default: break;
         }
      }

   @Override
   public void onCreate( Bundle savedInstanceState )
      {
      super.onCreate(savedInstanceState);
      // requestWindowFeature has to run before setContentView, because Android rejects window
      // features once content has been added.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.dlg_screen_customize_default_map);
      findViewById(R.id.okButton).setOnClickListener(this);
      findViewById(R.id.cancelButton).setOnClickListener(this);
      findViewById(R.id.okTitleButton).setOnClickListener(this);
      findViewById(R.id.cancelTitleButton).setOnClickListener(this);
      // The Baro choice cannot be picked when barometric data is unusable, but code can still
      // check it, for example through select-all.
      findViewById(R.id.valueWindowsBaro).setEnabled(AirDataHelper.isBaroUsable());
      ((RadioButton)findViewById(R.id.valueWindowsGPS)).
         setText(Html.fromHtml(getContext().
            getString(R.string.ScreenCustomizeDefaultMapDlg_ValuesGPS)));
      ((RadioButton)findViewById(R.id.valueWindowsBaro)).
         setText(Html.fromHtml(getContext().
            getString(R.string.ScreenCustomizeDefaultMapDlg_ValuesBaro)));
      findViewById(R.id.valueWindowsGPS).setOnClickListener(
         new DialogClickListener(R.id.valueWindowsGPS,2,this));
      findViewById(R.id.valueWindowsBaro).setOnClickListener(
         new DialogClickListener(R.id.valueWindowsBaro,2,this));
      // Each requested section preselects only its own controls. The values section also picks a
      // value-window radio and records it in lastValueRadioId, in the same way as select-all.
      if ( highlightHeaderId == R.id.sectionHeaderValues )
         {
         if ( AirDataHelper.isBaroUsable() )
            ((RadioButton)findViewById(R.id.valueWindowsBaro)).setChecked(true);
         else
            ((RadioButton)findViewById(R.id.valueWindowsGPS)).setChecked(true);
         lastValueRadioId = AirDataHelper.isBaroUsable() ? R.id.valueWindowsBaro : R.id.valueWindowsGPS;
         checkItems(R.id.designAndSizes, R.id.colorPalette);
         }
      else if ( highlightHeaderId == R.id.sectionHeaderObjects )
         checkItems( R.id.objectsSizes,
            R.id.databaseObjects);
      else if ( highlightHeaderId == R.id.sectionHeaderMap )
         ((RadioButton)findViewById(R.id.mapHiResolution)).setChecked(true);
      else if ( highlightHeaderId == R.id.sectionHeaderMapOverlays )
         checkItems(R.id.mapOverlaysDeleteSettings);
      else if ( highlightHeaderId == R.id.sectionHeaderAutozoom )
         checkItems(R.id.defaultAutozoom);
      else if ( highlightHeaderId == R.id.sectionHeaderAirspaces )
         checkItems( R.id.airspaceFilter,
            R.id.airspaceDesign,R.id.airspaceVisibility);
      else if ( highlightHeaderId == R.id.sectionHeaderLines )
         checkItems(R.id.linesAllSettings);
      else if ( highlightHeaderId == R.id.sectionHeaderTerrain )
         checkItems(R.id.defaultTerrain,R.id.defaultVerticalProfile);
      else if ( highlightHeaderId == R.id.sectionHeaderWeather )
         checkItems(R.id.defaultRainfallRadar,R.id.defaultMetarTaf,R.id.defaultWindForecast);
      findViewById(R.id.selectAll).setOnClickListener(this);
      if ( highlightHeaderId != 0 )
         {
         TextView tv = (TextView)findViewById(highlightHeaderId);
         // The header id is expected to name a TextView. If it is not in the layout, both the
         // highlighting and the scroll are skipped.
         if ( tv != null )
            {
            tv.setTextColor(getContext().getColor(R.color.selected_color));
            final View scroll = (ScrollView)findViewById(R.id.dialogScroll);
            if ( scroll != null )
               scroll.post(new DeferredAction(scroll,0,tv));
            }
         }
      }

   @Override
   public void show()
      {
      // The window is shown while it cannot take focus, so hideSystemUi can be applied to its
      // decor view before the dialog is focused. The flag is then cleared so that the dialog's
      // controls can receive input.
      if ( hideUI )
         {
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
         super.show();
         FIFActivity.hideSystemUi(getWindow().getDecorView());
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
         }
      else super.show();
      }
   }
