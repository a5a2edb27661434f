/*
 * Resets groups of screen-customization settings on the ScreenCustomizePager to default values,
 * one group for each flag set in the passed MapOptions. Each group writes straight into the
 * pager's fields, and groups whose flag is false keep their current values. Map-object settings
 * are reloaded from the default shared preferences instead of being set from constants. After all
 * groups run, every tab is refreshed and a toast reports that the defaults were loaded.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.CustomizeDefaultsListener;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.MapOptions;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.TerrainMap2D;
import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class DefaultValuesApplier implements CustomizeDefaultsListener
 {
  final ScreenCustomizePager owner;


  public DefaultValuesApplier (ScreenCustomizePager owner)
   { this.owner = owner;
   }


  /**
   * The groups touch separate fields, so any combination of flags works; with every flag false,
   * only the tab refresh and the toast happen.
   */
  public final void apply (MapOptions flags)
   {
    ScreenCustomizePager pager = owner;
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(pager);
    if (flags.autozoom)
     {
      pager.autozoom.reset();
      // Only the autozoom group refreshes its tab, index 8, right away; the other groups rely on
      // the refresh of all tabs at the end.
      pager.refreshTab(8);
     }

    if (flags.valueWindows)
     {
      pager.compassLabels[0] = 95;
      pager.compassLabels[1] = 13;
      pager.trkLabel = 2;
      // Defaults depend on orientation: landscape and portrait use different default contents for
      // the six label slots.
      for (int a=0; a<6; a++) pager.labelsList[a] = pager.landscape ? TerrainMap2D.getDefaultLabelsLandscape()[a] : TerrainMap2D.getDefaultLabelsPortrait()[a] ;
      // Copies exactly as many entries as the pager's slot arrays hold, so each default color
      // table must be at least that long.
      System.arraycopy(TerrainMap2D.DEF_LABEL_COLORS, 0, pager.labelColorSlots, 0, pager.labelColorSlots.length);
      System.arraycopy(TerrainMap2D.DEF_COMPASS_COLORS, 0, pager.compassColorSlots, 0, pager.compassColorSlots.length);
     }

    if (flags.designAndSizes)
     {
      pager.groupDesign = CustomizeDisplayPrefs.defaultDesignFor("ScreenLabelTerrain");
      pager.groupLineWidthPct = CustomizeDisplayPrefs.defaultLineWidthPct("ScreenLabelTerrain");
      pager.drawOverCutout = false;
     }

    if (flags.colorPalette)
     for (int a=0; a<10; a++)
      pager.mapPalette[a] = CustomizeDisplayPrefs.defaultPaletteColor(a);

    if (flags.mapObjects) pager.loadMapObjectPrefs(pref);

    if (flags.airspaceFilter) pager.resetAirspaceFilters();

    if (flags.airspaceVisibility)
     {
      pager.showAllAirspaces = false;
      pager.minDistToHideStr = "2000";
      pager.maxDistToShowNormalStr = "1000";
      pager.altToHideNoFlyingStr = "9500";
     }

    if (flags.airspaceDesign) pager.airspaceColorsHelper = new AirspaceStyles(pager, "Nasrat");

    if (flags.objectsSizes)
     {
      pager.iconSize = 1;
      pager.textSize = 1;
      pager.aircraftSize = 1;
      // The default aircraft height is 15 mm in landscape and 25 mm in portrait.
      pager.aircraftHeightMm = (pager.landscape) ? 15 : 25 ;
      pager.aircraftSymbol = 1;
      pager.mapObjectLabelOutlined = true;
     }

    if (flags.linesAll)
     {
      pager.resetLineColors();
      for (int a=0; a<GlScreenRenderer.WIDTH_NUM; a++) pager.mapLineWidths[a] = GlScreenRenderer.getDefaultWidth(a);
      pager.displayProjectedPath = false;
      pager.displayGlideRange = true;
      pager.trackDotDensity = 35.0f;
      pager.displayDots = true;
      pager.displayActiveLogbookTrack = false;
      pager.showNavLinesInRouteEdit = false;
      pager.showAltnLegs = true;
      pager.zoomCircleMode = 2;
      pager.crsDisplayFinalApp = true;
      pager.crsDisplayWpt = true;
      pager.crsDisplayRoute = false;
      pager.showRouteDistances = 0;
      pager.showRouteTimes = 3;
      pager.showRouteFuel = 3;
      pager.showRouteCrs = 0;
      pager.showBrgDistances = 0;
      pager.showBrgTimes = 3;
      pager.showBrgFuel = 3;
      pager.showBrgBrg = 0;

      pager.brgLabelColor = new ColorRgba(0, 0, 0, 1);
      pager.routeLegLabelSizeK = 1;
      pager.routeLegLabelColor = new ColorRgba(1, 1, 1, 1);
     }

    if (flags.terrain)
     {
      pager.terrainShade = true;
      pager.useProjectedPathForTerrain = true;
     }

    if (flags.verticalProfile)
     {
      pager.displayVerticalCut = true;
      pager.displayGlideSlope = false;
      pager.displayRouteGuide = true;
      pager.linkMapProfileZoom = true;
      pager.showActiveRoute = true;
      pager.showAirspaceLabels = true;
      pager.vcAsTextSize = 1;
      pager.vcGuideTextSize = 1;
      pager.vcAsTextBgOpacity = 0.25f;
      // The profile takes 25% of the screen height in landscape and 18% in portrait.
      pager.verticalCutHeightPct = (pager.landscape) ? 0.25f : 0.18f ;
      pager.maxVcZoomFlight = 8;
      pager.maxVcZoomRoute = 11;
      pager.maxDisplayedAltFt = 9500;
      pager.resetVcAltScaleK = true;
      pager.resetVcGuidePos = true;
      // The vertical profile gets its own airspace style object, and default alpha values are
      // applied to it; the map's style object above gets no such step.
      pager.airspaceColorsHelperVp = new AirspaceStyles(pager, "Nasrat");
      pager.airspaceColorsHelperVp.applyDefaultAlphas();
     }

    if (flags.windForecast)
     {
      pager.windGridSet = new WindGridSettings();
      pager.windGridSet.showPrecip = false;
      pager.windGridSet.autoInFlight = true;
      // A fresh WindGridSettings in mode 2 is lowered to mode 1. The grid then counts as enabled
      // for any mode except 0, so mode 2 ends as mode 1 with isEnabled true.
      if (pager.windGridSet.mode == 2) pager.windGridSet.mode = 1;
      pager.windGridSet.isEnabled = (pager.windGridSet.mode != 0);
     }

    // The groups above only change fields, so every tab is refreshed here to show the reset
    // values.
    pager.refreshAllTabs();
    InfoDialogManager.showToastResource(pager, R.string.screen_DefaultValuesLoaded, Toast.LENGTH_LONG);
   }

 }
