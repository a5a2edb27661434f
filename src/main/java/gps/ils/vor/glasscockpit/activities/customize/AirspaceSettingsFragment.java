/*
 * Builds the airspace settings page. onCreateView inflates the layout, attaches one listener
 * object per control, then calls refreshControls to copy the pager activity's current airspace
 * values into the widgets. The three distance and altitude fields are filled while settingUi is
 * raised, and code outside the class can read that flag through isSettingUi. Stored distance and
 * altitude strings pass through roundToIntString, which converts them to the current altitude unit
 * and shows them as whole numbers.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public class AirspaceSettingsFragment extends BaseCustomizeFragment
{
  private View root = null;
  /**
   * True only while refreshControls sets the three text fields, and false at every other moment.
   */
  private boolean settingUi = false;

  @Override
  public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The inflated view is kept in root because refreshControls and updateLookAheadLabel look
    // their controls up through it.
    root = inflater.inflate(R.layout.frag_screen_customize_airspaces, container, false);

    ((SwitchCompat)root.findViewById( R.id.airspaceMainSwitch)).setOnClickListener( new AirspaceMasterSwitchListener(this));
    ((SwitchCompat)root.findViewById( R.id.airspaceLabelsSwitch)).setOnClickListener( new AirspaceLabelsSwitchListener(this));
    bindSeekBar(root, R.id.labelsTextSize, R.id.labelsTextSizeValue, new AirspaceLabelSizeSetter(this));
    ((SeekBar)root.findViewById( R.id.lookAhead)).setOnSeekBarChangeListener( new NotamAupLookAheadListener(this));
    root.findViewById( R.id.airspaceButton).setOnClickListener( new AirspaceFilterClickListener(this));
    root.findViewById( R.id.airspaceColors).setOnClickListener( new AirspaceColorsClickListener(this));
    ((SwitchCompat)root.findViewById( R.id.showAllAirspaces)).setOnClickListener( new ShowAllAirspacesClickListener(this));
    ((EditText)root.findViewById( R.id.minDistToHide)).addTextChangedListener( new SettingTextWatcher(this, new MinDistanceFieldHandler(this)));
    ((EditText)root.findViewById( R.id.maxDistToShowNormal)).addTextChangedListener( new SettingTextWatcher(this, new MaxDistanceFieldHandler(this)));
    ((EditText)root.findViewById( R.id.altToHideNoFlying)).addTextChangedListener( new SettingTextWatcher(this, new AltToHideSetter(this)));

    // All listeners are attached before this call, so the text set here passes through the text
    // watchers; this is why refreshControls raises settingUi around those setText calls.
    refreshControls();
    return root;
  }

  @Override
  public final void refreshControls()
  {
    // Returns early when no view has been created yet, since every control lookup below goes
    // through root.
    if( root == null)
      return;

    // The cast assumes the host activity is a ScreenCustomizePager, and requireActivity throws if
    // the fragment is not attached.
    final ScreenCustomizePager pager = (ScreenCustomizePager)requireActivity();

    ((SwitchCompat)root.findViewById( R.id.airspaceMainSwitch)).setChecked( pager.airspaceMasterSwitch);
    ((SwitchCompat)root.findViewById( R.id.airspaceLabelsSwitch)).setChecked( pager.airspaceLabelsSwitch);
    setupPercentSeekBar(root, R.id.labelsTextSize, R.id.labelsTextSizeValue, pager.airspaceLabelTextSize);

    SeekBar sb = root.findViewById( R.id.lookAhead);
    // The bar has positions 0 to 12, each worth 5 minutes, covering 0 to 60 minutes. A stored 35
    // gives progress 7; 37 also gives 7 because integer division drops the remainder, while the
    // label still shows 37. SeekBar clamps values above max, so 75 minutes shows as 12.
    sb.setMax( 12);
    sb.setProgress( pager.notamAupLookAhead_min / 5);
    updateLookAheadLabel( pager.notamAupLookAhead_min);

    ((SwitchCompat)root.findViewById( R.id.showAllAirspaces)).setChecked( pager.showAllAirspaces);

    // All three fields share one unit label, matching the conversion roundToIntString applies to
    // their values.
    final String altUnit = NavigationState.getCurrentAltUnitLabel();
    ((TextView)root.findViewById( R.id.unitMinDistToHide)).setText( altUnit);
    ((TextView)root.findViewById( R.id.unitMaxDistToShowNormal)).setText( altUnit);
    ((TextView)root.findViewById( R.id.unitAltToHideNoFlying)).setText( altUnit);

    // suppress the text watchers while the fields are filled in
    settingUi = true;
    ((EditText)root.findViewById( R.id.minDistToHide)).setText(roundToIntString(pager.minDistToHideStr));
    ((EditText)root.findViewById( R.id.maxDistToShowNormal)).setText(roundToIntString(pager.maxDistToShowNormalStr));
    ((EditText)root.findViewById( R.id.altToHideNoFlying)).setText(roundToIntString(pager.altToHideNoFlyingStr));
    settingUi = false;
  }

  /**
   * Shows the raw minutes, not the bar step, so 25 becomes "25 " followed by the minute unit
   * string. Call it only after onCreateView, because it uses root without a null check.
   */
  public final void updateLookAheadLabel(int minutes)
  {
    final TextView lookaheadLabel = root.findViewById( R.id.lookAheadValue);
    lookaheadLabel.setText(minutes + " " + getString(R.string.unit_minute));
  }

  /**
   * Converts the stored value to the current display unit and rounds it to an
   * integer. If the value can't be parsed it is returned unchanged ("" for null).
   */
  public static String roundToIntString(String pressureAltFtStr)
  {
    // trim and Float.parseFloat throw on null or malformed text, and both cases fall through to
    // the catch below.
    try
    {
      // If the conversion returns 304.8, Math.round gives 305 and the result is "305"; 304.5 also
      // rounds up to 305.
      float converted = NavigationState.convertAltitudeToCurrentUnit(Float.parseFloat(pressureAltFtStr.trim()), 0);
      return String.valueOf(Math.round(converted));
    } catch (Exception e)
    {
      return pressureAltFtStr == null ? "" : pressureAltFtStr;
    }
  }

  /**
   * Static accessor for settingUi, letting code outside the class tell whether refreshControls is
   * currently filling the fields.
   */
  public static boolean isSettingUi( AirspaceSettingsFragment fragment)
  {
    return fragment.settingUi;
  }
}
