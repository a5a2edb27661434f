/*
 * Dialog that lets the user choose which groups of display settings to import, with one checkbox
 * per group. It hands the choice to the listener as a SettingGroupFlags. onCreate starts every
 * group box and selectAll checked, and clicking selectAll copies its state to all group boxes.
 * Both OK buttons build the flags, notify the listener and dismiss. The cancel buttons and back
 * only dismiss. When hideUI is set, show keeps the system bars hidden.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs.SettingGroupFlags;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class DisplayPrefsImportDialog
  extends Dialog
  implements View.OnClickListener
{
  /**
   * These are the fifteen group boxes that onCreate and selectAll set together. A group added to
   * applySelection must also be listed here to follow selectAll.
   */
  private static final int[] SECTION_CHECKBOX_IDS = {
          R.id.importDataFields,
          R.id.designAndSizes,
          R.id.colorPalette,
          R.id.objectsSizes,
          R.id.databaseObjects,
          R.id.mapDetailLevel,
          R.id.airspaceFilter,
          R.id.airspaceDesign,
          R.id.airspaceVisibility,
          R.id.linesAllSettings,
          R.id.defaultTerrain,
          R.id.defaultVerticalProfile,
          R.id.defaultRainfallRadar,
          R.id.defaultMetarTaf,
          R.id.defaultWindForecast
  };
  /**
   * When true, show wraps super.show so that the system UI stays hidden.
   */
  private boolean hideUI;
  private OnPresetSelectedListener listener;
  
  public DisplayPrefsImportDialog(Context context, boolean hideUI, OnPresetSelectedListener listener)
  {
    super(context);
    this.hideUI = hideUI;
    this.listener = listener;
    
    AppUtils.setBackCallback(this, new DialogDispatchRunnable(7, this));
  }
  
  /**
   * Reads the live CheckBox with this id, so it is meaningful only after onCreate has set the
   * content view.
   */
  public final boolean isSectionChecked(int checkBoxId)
  {
    return ((CheckBox)findViewById(checkBoxId)).isChecked();
  }
  
  public final void applySelection()
  {
    // Each flag mirrors one checkbox, though some names differ: dataFields comes from
    // importDataFields, mapObjects from databaseObjects and lines from linesAllSettings.
    SettingGroupFlags flags = new SettingGroupFlags();
    flags.dataFields = isSectionChecked(R.id.importDataFields);
    flags.designAndSizes = isSectionChecked(R.id.designAndSizes);
    flags.colorPalette = isSectionChecked(R.id.colorPalette);
    flags.objectsSizes = isSectionChecked(R.id.objectsSizes);
    flags.mapObjects = isSectionChecked(R.id.databaseObjects);
    flags.mapDetailLevel = isSectionChecked(R.id.mapDetailLevel);
    flags.airspaceFilter = isSectionChecked(R.id.airspaceFilter);
    flags.airspaceDesign = isSectionChecked(R.id.airspaceDesign);
    flags.airspaceVisibility = isSectionChecked(R.id.airspaceVisibility);
    flags.lines = isSectionChecked(R.id.linesAllSettings);
    flags.terrain = isSectionChecked(R.id.defaultTerrain);
    flags.verticalProfile = isSectionChecked(R.id.defaultVerticalProfile);
    flags.rainfallRadar = isSectionChecked(R.id.defaultRainfallRadar);
    flags.metarTaf = isSectionChecked(R.id.defaultMetarTaf);
    flags.windForecast = isSectionChecked(R.id.defaultWindForecast);
    // The listener receives the flags before the dialog closes. A swallowed dismiss failure leaves
    // that call in effect.
    this.listener.onPresetSelected(flags);
    try
    {
      dismiss();
    }
    catch (Exception e)
    {
    }
  }
  
  @Override
  public final void onBackPressed()
  {
    try
    {
      dismiss();
    }
    catch (Exception e)
    {
    }
  }
  
  @Override
  public final void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.cancelButton:
      try
      {
        dismiss();
      }
      catch (Exception e)
      {
      }
      break;
    case R.id.cancelTitleButton:
      try
      {
        dismiss();
      }
      catch (Exception e)
      {
      }
      break;
    // applySelection already dismisses, so both OK variants return instead of falling to break.
    case R.id.okButton:
      applySelection();
      return;
    case R.id.okTitleButton:
      applySelection();
      return;
    // By the time onClick runs, the click has already toggled selectAll, so its new state is
    // copied to every group box. For example, unchecking it clears all fifteen. Changing a single
    // group box does not update selectAll.
    case R.id.selectAll:
      boolean checked = ((CheckBox)findViewById(R.id.selectAll)).isChecked();
      for (int checkBoxId : SECTION_CHECKBOX_IDS)
      {
        CheckBox checkBox = (CheckBox)findViewById(checkBoxId);
        checkBox.setChecked(checked);
      }
      break;
    default:
      break;
    }
  }
  
  @Override
  public final void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dlg_display_prefs_import);
    
    findViewById(R.id.okButton).setOnClickListener(this);
    findViewById(R.id.cancelButton).setOnClickListener(this);
    findViewById(R.id.okTitleButton).setOnClickListener(this);
    findViewById(R.id.cancelTitleButton).setOnClickListener(this);
    findViewById(R.id.selectAll).setOnClickListener(this);
    
    // Every group starts selected to match selectAll, so pressing OK at once imports all groups.
    for (int checkBoxId : SECTION_CHECKBOX_IDS)
    {
      CheckBox checkBox = (CheckBox)findViewById(checkBoxId);
      checkBox.setChecked(true);
    }
    CheckBox selectAllCheckBox = (CheckBox)findViewById(R.id.selectAll);
    selectAllCheckBox.setChecked(true);
  }
  
  @Override
  public final void show()
  {
    if (this.hideUI)
    {
      Window window = getWindow();
      // FLAG_NOT_FOCUSABLE keeps the dialog from showing the system bars while it
      // appears in immersive mode.
      window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      
      super.show();
      
      FIFActivity.hideSystemUi(getWindow().getDecorView());
      
      window = getWindow();
      // The flag is cleared only after show and hideSystemUi have run, so the dialog can take
      // focus and key input again.
      window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    else
    {
      super.show();
    }
  }
}
