/*
 * Builds the lines customization screen and keeps it in step with the settings held on the
 * ScreenCustomizePager activity. onCreateView inflates the layout, attaches a click, toggle or
 * seek listener to each color, width, label and display control, then calls refreshControls, which
 * copies the activity's current values into every control. The static show* helpers open picker
 * dialogs for one item: they read the current value from the activity and hand the choice to a
 * listener object built with this fragment. The inflated view in root is the shared state, and
 * helper listeners reach it through getRoot.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.LineWidthDialog;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyle;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.GlideRangeRenderer;

public class CustomizeLinesFragment extends BaseCustomizeFragment {


   /* ---------- vars ---------- */

   private static final float ZOOM_CIRCLE_MIN_WIDTH = 0.004f;
   /**
    * Upper limit passed to LineWidthDialog for the zoom circle, below the 0.0152f cap that
    * showLineWidthDialog uses for the other lines.
    */
   private static final float ZOOM_CIRCLE_MAX_WIDTH = 0.014f;

   /**
    * Indices that pick which label row showBrgLabelChoice and showRouteLabelChoice configure. Any
    * value other than 0 to 2 falls to the default branch, so LABEL_CRS (3) selects the
    * course/bearing row.
    */
   private static final int LABEL_DIST = 0;
   private static final int LABEL_TIME = 1;
   private static final int LABEL_FUEL = 2;
   private static final int LABEL_CRS = 3;

   private static final boolean COLOR_BUTTONS_WITH_OUTLINE = true;

   /**
    * Stays null until onCreateView inflates the layout. refreshControls returns early while it is
    * null, but bindColorClick and findColorButton dereference it directly.
    */
   private View root = null;



   /* ---------- buttons coloring ---------- */

   public final void applyColorToButton(Button button, float red, float green, float blue) {
      // Builds a new rounded drawable for each call, so buttons never share a background. The fill
      // is always opaque (alpha 255) whatever the color's alpha, which is shown as the button text
      // instead.
      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(Color.argb(255, ColorPickerDialog.toChannelValue(red), ColorPickerDialog.toChannelValue(green), ColorPickerDialog.toChannelValue(blue)));
      drawable.setCornerRadius(getResources().getDimension(R.dimen.dimen1));
      // Stroke is half a density-independent pixel, rounded and never under 1 px. For example,
      // density 3.0 gives round(1.5) = 2 px, and density 0.75 gives round(0.375) = 0, raised to 1.
      int strokeWidth = Math.max(1, Math.round(getResources().getDisplayMetrics().density * 0.5f));
      drawable.setStroke(strokeWidth, 0xFF808080);
      button.setBackground(drawable);
      // Text color comes from ColorPickerDialog.toGrayColor applied to the same three channels as
      // the fill.
      button.setTextColor(ColorPickerDialog.toGrayColor(red, green, blue));
   }



   /* ---------- buttons ---------- */

   public final void setColorLabel(float red, float green, float blue, float alpha, int buttonId) {
      // Paints the button with the RGB channels, then writes the alpha channel value as its text.
      // If the layout has no button with this id, nothing changes.
      Button button = findColorButton(red, green, blue, buttonId);
      if (button != null)
         button.setText("" + ColorPickerDialog.toChannelValue(alpha));
   }

   /**
    * Unpacks a ColorRgba object for setColorLabel. The crs, track and hp colors are kept as
    * separate float fields instead, so they call setColorLabel directly.
    */
   public final void setColorButton(int buttonId, ColorRgba color) {
      setColorLabel(color.r, color.g, color.b, color.a, buttonId);
   }

   /**
    * Also wires the width and label-text-color buttons, because it only links a click to a
    * Runnable. root must already be inflated and the id must exist; otherwise findViewById returns
    * null and setOnClickListener throws.
    */
   public final void bindColorClick(int buttonId, Runnable action) {
      View button = root.findViewById(buttonId);

      button.setOnClickListener(new RunnableClickListener(this, action));
   }

   /**
    * Only paints the button and returns it, so callers can add text. Returns null when the id is
    * absent from the layout.
    */
   public final Button findColorButton(float red, float green, float blue, int buttonId) {
      Button button = root.findViewById(buttonId);
      if (button == null) return null;
      applyColorToButton(button, red, green, blue);
      return button;
   }

   /**
    * Same painting and alpha text as setColorLabel, but for the fixed VFR-patterns button, which
    * has no fill counterpart.
    */
   public final void setVfrPatternsColor(float red, float green, float blue, float alpha) {
      Button button = root.findViewById(R.id.vfrPatternsColorOutline);
      if (button == null)
         return;
      applyColorToButton(button, red, green, blue);
      button.setText("" + ColorPickerDialog.toChannelValue(alpha));
   }

   // Gives the helper listeners access to the inflated layout.
   public static View getRoot(CustomizeLinesFragment f) {
      return f.root;
   }



   /* ---------- creation ---------- */

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment framework attaches the returned view to the
      // container itself.
      root = inflater.inflate(R.layout.frag_screen_customize_lines, container, false);

      // Each outline and fill color button gets its own Runnable, which RunnableClickListener runs
      // on click to open the matching color picker.
      bindColorClick(R.id.crsColorOutline, new CrsColorDialogRunnable(this));
      bindColorClick(R.id.crsColorFill, new CrsFillColorDialogRunnable(this));
      bindColorClick(R.id.brg1ColorOutline, new Brg1ColorRunnable(this));
      bindColorClick(R.id.brg1ColorFill, new Brg1ColorDialogRunnable(this));
      bindColorClick(R.id.brg2ColorOutline, new Brg2ColorDialogRunnable(this));
      bindColorClick(R.id.brg2ColorFill, new Brg2ColorFillRunnable(this));
      bindColorClick(R.id.routeColorOutline, new RouteColorRunnable(this));
      bindColorClick(R.id.routeColorFill, new RouteFillColorRunnable(this));
      bindColorClick(R.id.altnColorOutline, new AltnOutlineColorRunnable(this));
      bindColorClick(R.id.altnColorFill, new ShowAlternateColorDialog(this));
      bindColorClick(R.id.trackColorOutline, new ShowTrackColorDialog(this));
      bindColorClick(R.id.trackColorFill, new TrackColorDialogRunnable(this));
      bindColorClick(R.id.hpColorOutline, new HpColorDialogRunnable(this));
      bindColorClick(R.id.hpColorFill, new HpFillColorDialogRunnable(this));
      bindColorClick(R.id.rulerColorOutline, new RulerColorRunnable(this));
      bindColorClick(R.id.rulerColorFill, new RulerFillColorRunnable(this));
      bindColorClick(R.id.zoomCircleColorOutline, new ZoomCircleOutlineColorRunnable(this));
      bindColorClick(R.id.zoomCircleColorFill, new ZoomCircleFillColorRunnable(this));

      bindColorClick(R.id.glideRangeColorOutline, new GlideRangeOutlineColorRunnable(this));
      bindColorClick(R.id.glideRangeColorFill, new GlideRangeFillColorRunnable(this));

      bindColorClick(R.id.glideRangeNoWindColorOutline, new GlideNoWindColorOffRunnable(this));
      bindColorClick(R.id.glideRangeNoWindColorFill, new GlideNoWindColorOnRunnable(this));

      // VFR patterns have a single outline color button, with no fill button.
      bindColorClick(R.id.vfrPatternsColorOutline, new AirspaceColorsDialogRunnable(this));

      SwitchCompat nle = root.findViewById(R.id.showNavLinesInRouteEdit);
      nle.setOnClickListener(new NavLinesToggleListener(this));

      SwitchCompat showAltnLegs = root.findViewById(R.id.showAltnLegs);
      showAltnLegs.setOnClickListener(new AltnLegsToggleListener(this));

      // The zoom circle mode button cycles its mode through its own listener. Its text is set in
      // refreshControls from s.zoomCircleMode.
      root.findViewById(R.id.zoomCircleMode).setOnClickListener(new ZoomCircleModeClickListener(this));

      CheckBox cbDisplayFinalApp = root.findViewById(R.id.crsDisplayFinalApp);
      cbDisplayFinalApp.setOnClickListener(new CrsFinalAppCheckListener(this));

      CheckBox cbDisplayWpt = root.findViewById(R.id.crsDisplayWpt);
      cbDisplayWpt.setOnClickListener(new CrsWptCheckListener(this));

      CheckBox cbDisplayRoute = root.findViewById(R.id.crsDisplayRoute);
      cbDisplayRoute.setOnClickListener(new RouteDisplayToggleListener(this));

      // Each label-visibility button has its own listener, which is expected to open
      // showRouteLabelChoice or showBrgLabelChoice for its LABEL_ index.
      root.findViewById(R.id.showRouteDistances).setOnClickListener(new RouteDistLabelClickListener(this));
      root.findViewById(R.id.showRouteTimes).setOnClickListener(new RouteTimeLabelClickListener(this));
      root.findViewById(R.id.showRouteFuel).setOnClickListener(new RouteFuelLabelClickListener(this));
      root.findViewById(R.id.showRouteCrs).setOnClickListener(new RouteCrsLabelClickListener(this));
      root.findViewById(R.id.showBrgDistances).setOnClickListener(new BrgDistLabelClickListener(this));
      root.findViewById(R.id.showBrgTimes).setOnClickListener(new BrgTimeLabelClickListener(this));
      root.findViewById(R.id.showBrgFuel).setOnClickListener(new BrgFuelLabelClickListener(this));
      root.findViewById(R.id.showBrgBrg).setOnClickListener(new BrgBrgLabelClickListener(this));

      SeekBar legSizeSeek = root.findViewById(R.id.routeLegLabelSize);
      legSizeSeek.setOnSeekBarChangeListener(new RouteLegLabelSizeListener(this));

      bindColorClick(R.id.routeLegLabelTextColor, new RouteRulerColorOpener(this));
      bindColorClick(R.id.brgLabelTextColor, new BrgLabelColorRunnable(this));

      SwitchCompat displayGlideRangeSwitch = root.findViewById(R.id.displayGlideRange);
      displayGlideRangeSwitch.setOnClickListener(new DisplayGlideRangeListener(this));

      SeekBar glideRangeReserveSeek = root.findViewById(R.id.glideRangeReserve);
      glideRangeReserveSeek.setOnSeekBarChangeListener(new GlideRangeReserveSeekListener(this));

      SwitchCompat displayProjectedPathSwitch = root.findViewById(R.id.displayProjectedFlightPath);
      displayProjectedPathSwitch.setOnClickListener(new ProjectedPathClickListener(this));

      CheckBox displayActiveLogbookTrackCheck = root.findViewById(R.id.displayActiveLogbookTrack);
      displayActiveLogbookTrackCheck.setOnClickListener(new ActiveLogbookTrackClickListener(this));

      // One listener instance serves both the dot and line radio buttons of the track style
      // choice.
      TrackSwitchClickListener rm = new TrackSwitchClickListener(this);
      root.findViewById(R.id.dotTrack).setOnClickListener(rm);
      root.findViewById(R.id.lineTrack).setOnClickListener(rm);

      SeekBar trackDotDensity = root.findViewById(R.id.trackDotDensity);
      trackDotDensity.setOnSeekBarChangeListener(new TrackDotDensityListener(this));

      // Width buttons reuse bindColorClick; each Runnable opens a width dialog for its own line.
      bindColorClick(R.id.crsWidth, new LineWidthDialogRunnable(this));
      bindColorClick(R.id.brg1Width, new Brg1WidthDialogRunnable(this));
      bindColorClick(R.id.brg2Width, new Brg2WidthDialogRunnable(this));
      bindColorClick(R.id.routeWidth, new RouteWidthDialogRunnable(this));
      bindColorClick(R.id.trackWidth, new TrackWidthDialogRunnable(this));
      bindColorClick(R.id.hpWidth, new HpWidthDialogRunnable(this));
      bindColorClick(R.id.rulerWidth, new RulerWidthDialogRunnable(this));
      bindColorClick(R.id.zoomCircleWidth, new ZoomCircleWidthDialogRunnable(this));
      bindColorClick(R.id.glideRangeWidth, new GlideRangeWidthDialogRunnable(this));

      // Runs after root is set and every listener is attached, so the screen opens showing the
      // activity's current values.
      refreshControls();

      return root;
   }



   /**
    * Maps item to the row's button id, dialog title and current setting, then builds a one-column
    * menu with four entries: always, route active, route not active and never. The current setting
    * is preselected, and BrgDisplayListener receives item, activity and button id to store the
    * choice.
    */
   public static void showBrgLabelChoice(CustomizeLinesFragment f, int item) {
      ScreenCustomizePager s = (ScreenCustomizePager) f.requireActivity();
      int title = 0, button = 0, option = 0;

      switch (item) {
         case LABEL_DIST: button = R.id.showBrgDistances; title = R.string.term_Distance1; option = s.showBrgDistances; break;
         case LABEL_TIME: button = R.id.showBrgTimes;     title = R.string.routeLegLabels_Time; option = s.showBrgTimes; break;
         case LABEL_FUEL: button = R.id.showBrgFuel;      title = R.string.routeLegLabels_Fuel; option = s.showBrgFuel; break;
         default:         button = R.id.showBrgBrg;       title = R.string.brgLabels_Brg; option = s.showBrgBrg; break;
      }

      ContextMenuBuilder menuBuilder = new ContextMenuBuilder(s);
      menuBuilder.setColumns(1, 1);
      menuBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
      menuBuilder.setRootTitle(f.getString(title));
      menuBuilder.addItems(new String[] { f.getString(R.string.term_Always), f.getString(R.string.brgLabels_RouteActive), f.getString(R.string.brgLabels_RouteNotActive), f.getString(R.string.term_Never) });

      // If findItemById throws or yields null, the exception is swallowed and the menu opens with
      // no entry selected.
      try { menuBuilder.findItemById(option).selected = true; } catch (Exception ignored) { }

      ListDialog dialog = new ListDialog(s, menuBuilder, -1, new BrgDisplayListener(f, item, s, button), new EmptyDismissListener(f), s.hideUi);
      dialog.setMode(ListDialog.SHOW_ALWAYS);
      // Showing a dialog on a finishing activity can fail on Android, so the dialog is only shown
      // while the activity is alive.
      if (!s.isFinishing()) dialog.show();
   }



   /**
    * Works like showBrgLabelChoice, but for route leg labels. The four entries are always,
    * editing, active and never, and RouteOptionPickListener stores the pick.
    */
   public static void showRouteLabelChoice(CustomizeLinesFragment f, int item) {
      ScreenCustomizePager s = (ScreenCustomizePager) f.requireActivity();
      int title = 0, button = 0;
      int option = 0;
      switch (item) {
         case LABEL_DIST: button = R.id.showRouteDistances; title = R.string.term_Distance1; option = s.showRouteDistances; break;
         case LABEL_TIME: button = R.id.showRouteTimes;     title = R.string.routeLegLabels_Time; option = s.showRouteTimes; break;
         case LABEL_FUEL: button = R.id.showRouteFuel;      title = R.string.routeLegLabels_Fuel; option = s.showRouteFuel; break;
         default:         button = R.id.showRouteCrs;       title = R.string.routeLegLabels_Crs; option = s.showRouteCrs; break;
      }

      ContextMenuBuilder menuBuilder = new ContextMenuBuilder(s);
      menuBuilder.setColumns(1, 1);
      menuBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
      menuBuilder.setRootTitle(f.getString(title));
      menuBuilder.addItems(new String[]{f.getString(R.string.term_Always), f.getString(R.string.routeLine_Editing), f.getString(R.string.routeLine_Active), f.getString(R.string.term_Never) });

      try { menuBuilder.findItemById(option).selected = true; } catch (Exception ignored) { }

      ListDialog dialog = new ListDialog(s, menuBuilder, -1, new RouteOptionPickListener(f, item, s, button), new NoOpDialogCallback(f), s.hideUi);
      dialog.setMode(ListDialog.SHOW_ALWAYS);
      if (!s.isFinishing()) dialog.show();
   }



   /**
    * item indexes s.mapLineWidths. The dialog starts at the current width, is capped at 0.0152f,
    * and MapLineWidthListener receives the activity and item to store the new width.
    */
   public static void showLineWidthDialog(CustomizeLinesFragment f, int item) {
      ScreenCustomizePager s = (ScreenCustomizePager) f.requireActivity();
      final Dialog dialog = new LineWidthDialog(s, s.mapLineWidths[item], 0.0152f, new MapLineWidthListener(f, s, item));
      if (!s.isFinishing()) dialog.show();
   }

   /**
    * Uses the same mapLineWidths array as showLineWidthDialog, but caps the width at
    * ZOOM_CIRCLE_MAX_WIDTH (0.014f) and reports to LineWidthListener.
    */
   public static void showZoomCircleWidthDialog(CustomizeLinesFragment f, int item) {
      ScreenCustomizePager s = (ScreenCustomizePager) f.requireActivity();
      final Dialog dialog = new LineWidthDialog(s, s.mapLineWidths[item], ZOOM_CIRCLE_MAX_WIDTH, new LineWidthListener(f, s, item));
      if (!s.isFinishing()) dialog.show();
   }



   /**
    * fillNotLine picks either the fill or the outline ColorRgba object. The same object supplies
    * the dialog's starting channels and is handed to GlideRangeColorListener.
    */
   public static void showGlideRangeFillColorDialog(CustomizeLinesFragment f, boolean fillNotLine) {
      ScreenCustomizePager s = (ScreenCustomizePager) f.requireActivity();
      ColorRgba c = fillNotLine ? s.glideRangeFillColor : s.glideRangeOutlineColor;
      final ColorPickerDialog dialog = new ColorPickerDialog(s, c.r, c.g, c.b, c.a,
            f.getColorLabel(R.string.screen_GlideRangeColor, fillNotLine),
            new GlideRangeColorListener(f, c, fillNotLine), s.hideUi);
      if (!s.isFinishing()) dialog.show();
   }


   public static void showGlideRangeNoWindColorDialog(CustomizeLinesFragment f, boolean fillNotLine) {
      ScreenCustomizePager s = (ScreenCustomizePager) f.requireActivity();
      final ColorRgba c = fillNotLine ? s.glideRangeNoWindColor : s.glideRangeNoWindOutlineColor;
      // Builds the title text: colons are removed, newlines become spaces, and " - " plus the
      // filling or outline word is appended. For example, a text "A:\nB" becomes "A B - " followed
      // by that word.
      final String label = f.getString(R.string.screen_GlideRangeNoWindColor).replaceAll(":", "").replace('\n', ' ') +  " - " + f.getString(fillNotLine ? R.string.screen_Filling : R.string.screen_Outline);
      final ColorPickerDialog dialog = new ColorPickerDialog(s, c.r, c.g, c.b, c.a, label,
            new GlideNoWindColorListener(f, c, fillNotLine), s.hideUi);
      if (!s.isFinishing()) dialog.show();
   }


   /**
    * Builds a dialog title by removing every colon from the label text and appending " - " plus
    * the filling or outline word. Unlike the no-wind title, newlines are kept.
    */
   public final String getColorLabel(int label, boolean filling) {
      return getString(label).replaceAll(":", "") + " - " + getString(filling ? R.string.screen_Filling : R.string.screen_Outline);
   }



   /**
    * Entry order must match the menu in showBrgLabelChoice, because the stored setting is used as
    * an index into both. An out-of-range value such as -1 or 7 shows the last entry, "never".
    */
   public final String getBrgLabelText(int i) {
      String[] brgLabels = { getString(R.string.term_Always), getString(R.string.brgLabels_RouteActive), getString(R.string.brgLabels_RouteNotActive), getString(R.string.term_Never) };
      if (i < 0 || i >= brgLabels.length) i = brgLabels.length - 1;
      return brgLabels[i];
   }



   /**
    * Entry order matches the menu in showRouteLabelChoice. An out-of-range value shows index 1,
    * the editing entry, rather than "never".
    */
   public final String getRouteLabelText(int i) {
      String[] brgLabels = { getString(R.string.term_Always), getString(R.string.routeLine_Editing), getString(R.string.routeLine_Active), getString(R.string.term_Never) };
      if (i < 0 || i >= brgLabels.length) i = 1;
      return brgLabels[i];
   }



   /* ---------- set controls ---------- */

   @Override
   public final void refreshControls() {
      // Returns before inflation, so the activity can call refreshControls at any time without
      // touching missing views.
      if (root == null) return;

      final ScreenCustomizePager s = (ScreenCustomizePager) requireActivity();

      // crs, track and hp colors are read from separate float fields, while the other colors are
      // ColorRgba objects passed to setColorButton.
      setColorLabel(s.crsFillR, s.crsFillG, s.crsFillB, s.crsFillA, R.id.crsColorFill);
      setColorLabel(s.crsOutlineR, s.crsOutlineG, s.crsOutlineB, s.crsOutlineA, R.id.crsColorOutline);
      setColorButton(R.id.brg1ColorFill, s.nav1_BrgFillColor);
      setColorButton(R.id.brg1ColorOutline, s.nav1_BrgOutlineColor);
      setColorButton(R.id.brg2ColorFill, s.nav2_BrgFillColor);
      setColorButton(R.id.brg2ColorOutline, s.nav2_BrgOutlineColor);
      setColorButton(R.id.routeColorFill, s.routeFillColor);
      setColorButton(R.id.routeColorOutline, s.routeOutlineColor);
      setColorButton(R.id.altnColorFill, s.altnFillColor);
      setColorButton(R.id.altnColorOutline, s.altnOutlineColor);
      setColorLabel(s.trackFillR, s.trackFillG, s.trackFillB, s.trackFillA, R.id.trackColorFill);
      setColorLabel(s.trackOutlineR, s.trackOutlineG, s.trackOutlineB, s.trackOutlineA, R.id.trackColorOutline);
      setColorLabel(s.hpFillR, s.hpFillG, s.hpFillB, s.hpFillA, R.id.hpColorFill);
      setColorLabel(s.hpOutlineR, s.hpOutlineG, s.hpOutlineB, s.hpOutlineA, R.id.hpColorOutline);
      setColorButton(R.id.rulerColorFill, s.rulerFillColor);
      setColorButton(R.id.rulerColorOutline, s.rulerOutlineColor);
      setColorButton(R.id.zoomCircleColorFill, s.zoomCircleFillColor);
      setColorButton(R.id.zoomCircleColorOutline, s.zoomCircleOutlineColor);
      setColorButton(R.id.glideRangeColorFill, s.glideRangeFillColor);
      setColorButton(R.id.glideRangeColorOutline, s.glideRangeOutlineColor);
      setColorButton(R.id.glideRangeNoWindColorFill, s.glideRangeNoWindColor);
      setColorButton(R.id.glideRangeNoWindColorOutline, s.glideRangeNoWindOutlineColor);

      // The VFR patterns button shows the outline color of the not-activated style of the pattern
      // airspace colors.
      ColorRgba vfrColor = AirspaceStyle.notActivatedOf(s.airspaceColorsHelper.pattern).getOutline();
      setVfrPatternsColor(vfrColor.r, vfrColor.g, vfrColor.b, vfrColor.a);

      ((SwitchCompat)root.findViewById(R.id.showNavLinesInRouteEdit)).setChecked(s.showNavLinesInRouteEdit);
      ((SwitchCompat)root.findViewById(R.id.showAltnLegs)).setChecked(s.showAltnLegs);

      Button zoomCircleModeButton = root.findViewById(R.id.zoomCircleMode);
      String[] zoomCircleModeTexts = { getString(R.string.zoomCircleMode_Off), getString(R.string.zoomCircleMode_Circle), getString(R.string.zoomCircleMode_Arc) };
      int zoomCircleMode = s.zoomCircleMode;
      // A mode outside the text array, whether negative or too large, shows the last text (arc).
      if (zoomCircleMode < 0 || zoomCircleMode >= zoomCircleModeTexts.length) zoomCircleMode = zoomCircleModeTexts.length - 1;
      zoomCircleModeButton.setText(zoomCircleModeTexts[zoomCircleMode]);

      ((CheckBox)root.findViewById(R.id.crsDisplayFinalApp)).setChecked(s.crsDisplayFinalApp);
      ((CheckBox)root.findViewById(R.id.crsDisplayWpt)).setChecked(s.crsDisplayWpt);
      ((CheckBox)root.findViewById(R.id.crsDisplayRoute)).setChecked(s.crsDisplayRoute);

      ((Button)root.findViewById(R.id.showRouteDistances)).setText(getRouteLabelText(s.showRouteDistances));
      ((Button)root.findViewById(R.id.showRouteTimes)).setText(getRouteLabelText(s.showRouteTimes));
      ((Button)root.findViewById(R.id.showRouteFuel)).setText(getRouteLabelText(s.showRouteFuel));
      ((Button)root.findViewById(R.id.showRouteCrs)).setText(getRouteLabelText(s.showRouteCrs));
      ((Button)root.findViewById(R.id.showBrgDistances)).setText(getBrgLabelText(s.showBrgDistances));
      ((Button)root.findViewById(R.id.showBrgTimes)).setText(getBrgLabelText(s.showBrgTimes));
      ((Button)root.findViewById(R.id.showBrgFuel)).setText(getBrgLabelText(s.showBrgFuel));
      ((Button)root.findViewById(R.id.showBrgBrg)).setText(getBrgLabelText(s.showBrgBrg));

      // Label text color buttons are only painted, and no alpha number is written on them, unlike
      // the line color buttons.
      ColorRgba c = s.brgLabelColor;
      findColorButton(c.r, c.g, c.b, R.id.brgLabelTextColor);

      // Converts the size factor to a percent, rounding half up, and clamps it to 60 to 180. The
      // seek bar runs 0 to 120 with a 60 offset. For example, 1.234 gives 123.9, shown as 123% at
      // progress 63, and 2.0 gives 200, clamped to 180% at progress 120.
      int pct = (int) (s.routeLegLabelSizeK * 100 + 0.5f);
      if (pct < 60) pct = 60;
      if (pct > 180) pct = 180;
      ((TextView)root.findViewById(R.id.routeLegLabelSizeValue)).setText("" + pct + "%");
      SeekBar legSize = root.findViewById(R.id.routeLegLabelSize);
      legSize.setMax(120);
      legSize.setProgress(pct - 60);

      c = s.routeLegLabelColor;
      findColorButton(c.r, c.g, c.b, R.id.routeLegLabelTextColor);

      ((SwitchCompat)root.findViewById(R.id.displayGlideRange)).setChecked(s.displayGlideRange);
      // The reserve in meters becomes a step index, which drives both the label text and the seek
      // progress. The seek bar's maximum also comes from GlideRangeRenderer, so the two stay on
      // one scale.
      int reserveStep = GlideRangeRenderer.reserveToStep(s.glideRangeReserveM);
      ((TextView)root.findViewById(R.id.glideRangeReserveValue)).setText(GlideRangeRenderer.formatReserveLabel(reserveStep));
      SeekBar reserveSeek = root.findViewById(R.id.glideRangeReserve);
      reserveSeek.setMax(GlideRangeRenderer.getReserveMaxStep());
      reserveSeek.setProgress(reserveStep);

      ((SwitchCompat)root.findViewById(R.id.displayProjectedFlightPath)).setChecked(s.displayProjectedPath);

      ((CheckBox)root.findViewById(R.id.displayActiveLogbookTrack)).setChecked(s.displayActiveLogbookTrack);

      ((RadioButton)root.findViewById(R.id.dotTrack)).setChecked(s.displayDots);
      ((RadioButton)root.findViewById(R.id.lineTrack)).setChecked(!s.displayDots);

      // Clamps the dot density to 10 to 80. The label shows the truncated integer, and progress is
      // that integer minus 10 on a 0 to 70 bar. For example, 35.7 shows 35 at progress 25, and 5
      // is raised to 10 at progress 0.
      float density = s.trackDotDensity;
      if (density < 10f) density = 10f;
      if (density > 80f) density = 80f;
      ((TextView)root.findViewById(R.id.trackDotDensityValue)).setText("" + (int)density);
      SeekBar densitySeek = root.findViewById(R.id.trackDotDensity);
      densitySeek.setMax(70);
      densitySeek.setProgress((int)density - 10);
   }
}
