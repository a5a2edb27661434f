/*
 * Builds the terrain and vertical-cut settings page for the screen customize activity.
 * onCreateView inflates the layout, attaches a listener or setter object to each control and then
 * calls refreshControls. refreshControls copies the pager's current values into the switches, seek
 * bars, zoom buttons and altitude field. The static accessors and showZoomDialog give those helper
 * objects access to the fragment's private view and flag.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public class TerrainFragment extends BaseCustomizeFragment {
    /**
     * Stays null until onCreateView runs. refreshControls uses that null to skip work before the
     * view exists.
     */
    private View root = null;
    /**
     * True only while refreshControls writes the maximum-altitude field. setText calls the field's
     * TextWatcher synchronously, so the flag is already set during those calls.
     */
    private boolean fillingMaxAltEdit = false;

    public TerrainFragment() {
    }

    /**
     * Static read of the private fill flag, taken while the altitude field's text is changing.
     */
    public static boolean isFillingMaxAltEdit(TerrainFragment terrainFragment) {
        return terrainFragment.fillingMaxAltEdit;
    }

    /**
     * Returns the inflated root view, or null before onCreateView.
     */
    public static View getRoot(TerrainFragment terrainFragment) {
        return terrainFragment.root;
    }

    /**
     * Builds a one-column text list of zoom labels and shows it as a ListDialog. isRoute selects
     * the route button and stored value, and otherwise the flight ones. The item count passed to
     * getZoomLabels is 12 for route and 11 for flight.
     */
    public static void showZoomDialog(TerrainFragment terrainFragment, boolean isRoute) {
        ScreenCustomizePager screenCustomizePager = (ScreenCustomizePager)terrainFragment.requireActivity();
        int buttonId = isRoute ? R.id.maxVCZoomRoute : R.id.maxVCZoomFlight;
        ContextMenuBuilder contextMenuBuilder = new ContextMenuBuilder(screenCustomizePager);
        contextMenuBuilder.setColumns(1, 1);
        contextMenuBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        contextMenuBuilder.setRootTitleRes(R.string.OtherMenuHeaders_SelectResolution);
        contextMenuBuilder.addItems(MapZoom.getZoomLabels(isRoute ? 12 : 11));
        // The item matching the stored zoom is preselected. If the lookup or the assignment
        // throws, the exception is ignored and the dialog opens with nothing selected.
        try {
            contextMenuBuilder.findItemById(isRoute ? screenCustomizePager.maxVcZoomRoute : screenCustomizePager.maxVcZoomFlight).selected = true;
        }
        catch (Exception e) {}
        // The selection listener gets the fragment, the route flag, the pager and the id of the
        // button the choice belongs to.
        ListDialog listDialog = new ListDialog(screenCustomizePager, contextMenuBuilder, -1, new MaxZoomRouteListener(terrainFragment, isRoute, screenCustomizePager, buttonId), new RouteDismissListener(terrainFragment), screenCustomizePager.hideUi);
        listDialog.setMode(ListDialog.SHOW_ALWAYS);
        // Showing is skipped on a finishing activity, where the dialog window could not be
        // attached.
        if (!screenCustomizePager.isFinishing()) {
            listDialog.show();
        }
    }

    /**
     * The label is formatted in the current distance unit, so it follows a unit change on the next
     * refresh.
     */
    public final void setZoomButtonText(int buttonId, int zoom) {
        ((Button)this.root.findViewById(buttonId)).setText(MapZoom.getZoomLabel(NavigationState.getDistUnit(), zoom));
    }

    public final void setTextSizeSlider(int seekBarId, float textScale, int labelId) {
        // percent value clamped to 60..180, the seek bar starts at 60
        int percent = (int)(textScale * 100.0f + 0.5f);
        if (percent < 60) {
            percent = 60;
        }
        if (percent > 180) {
            percent = 180;
        }
        ((TextView)this.root.findViewById(labelId)).setText(percent + "%");
        SeekBar seekBar = this.root.findViewById(seekBarId);
        // A maximum of 120 covers the clamped 60..180 range as progress 0..120.
        seekBar.setMax(120);
        // The percent label is set at once, but the progress is applied later through the view's
        // message queue.
        seekBar.post(new SeekBarProgressRunnable(seekBar, percent - 60, 2));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated view is not attached here. It is returned so the fragment host can attach
        // it.
        this.root = layoutInflater.inflate(R.layout.frag_screen_customize_terrain, viewGroup, false);
        ((SwitchCompat)this.root.findViewById(R.id.displayTerrain)).setOnClickListener(new TerrainToggleListener(this));
        ((CheckBox)this.root.findViewById(R.id.cbShadeTerrain)).setOnClickListener(new TerrainShadeToggleListener(this));
        ((CheckBox)this.root.findViewById(R.id.mUseProjectedFlightPath)).setOnClickListener(new ProjectedPathToggleListener(this));
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapDisplayVerticalCut)).setOnClickListener(new VerticalCutClickListener(this));
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapDisplayGlideSlope)).setOnClickListener(new GlideSlopeToggleListener(this));
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapDisplayRouteGuide)).setOnClickListener(new RouteGuideToggleListener(this));
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapLinkZoom)).setOnClickListener(new LinkZoomSwitchListener(this));
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapShowActiveRoute)).setOnClickListener(new ActiveRouteSwitchListener(this));
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapShowAirspaceLabels)).setOnClickListener(new ShowAirspaceLabelsSwitchListener(this));
        // Each setter object is handed to a generic seek listener, which routes slider changes to
        // one pager field.
        VcAsTextBgOpacitySetter vcAsTextBgOpacitySetter = new VcAsTextBgOpacitySetter(this);
        ((SeekBar)this.root.findViewById(R.id.vcAsTextBgOpacity)).setOnSeekBarChangeListener(new PercentSeekBarListener(this, vcAsTextBgOpacitySetter));
        VcAsTextSizeSetter vcAsTextSizeSetter = new VcAsTextSizeSetter(this);
        ((SeekBar)this.root.findViewById(R.id.vcAsTextSize)).setOnSeekBarChangeListener(new TextSizeSeekListener(this, R.id.vcAsTextSizeValue, vcAsTextSizeSetter));
        VcGuideTextSizeSetter vcGuideTextSizeSetter = new VcGuideTextSizeSetter(this);
        ((SeekBar)this.root.findViewById(R.id.vcGuideTextSize)).setOnSeekBarChangeListener(new TextSizeSeekListener(this, R.id.vcGuideTextSizeValue, vcGuideTextSizeSetter));
        ((SeekBar)this.root.findViewById(R.id.terrainTransparence)).setOnSeekBarChangeListener(new TerrainAlphaListener(this));
        // The flight and route zoom buttons use separate click listener classes.
        this.root.findViewById(R.id.maxVCZoomFlight).setOnClickListener(new FlightZoomClickListener(this));
        this.root.findViewById(R.id.maxVCZoomRoute).setOnClickListener(new ShowZoomDialogClickListener(this));
        ((EditText)this.root.findViewById(R.id.maxDisplayedAltitude)).addTextChangedListener(new MaxAltTextWatcher(this));
        this.root.findViewById(R.id.airspaceColorsVp).setOnClickListener(new VpAirspaceColorsClickListener(this));
        // Runs after every listener is attached. The switches and checkboxes use click listeners,
        // which setChecked does not fire, so filling them here does not write back to the pager.
        this.refreshControls();
        return this.root;
    }

    @Override
    public final void refreshControls() {
        // Calls made before the view is inflated do nothing.
        if (this.root == null) {
            return;
        }
        ScreenCustomizePager screenCustomizePager = (ScreenCustomizePager)this.requireActivity();
        // Only screen 3 shows the terrain on/off switch and the transparency slider. On any other
        // screen both rows are hidden and their values are not loaded.
        if (screenCustomizePager.screenDisplaying == 3) {
            ((SwitchCompat)this.root.findViewById(R.id.displayTerrain)).setChecked(screenCustomizePager.displayTerrain);
            SeekBar seekBar = this.root.findViewById(R.id.terrainTransparence);
            // The range 0..255 holds terrainAlpha directly as progress, without any scaling.
            seekBar.setMax(255);
            int terrainAlpha = screenCustomizePager.terrainAlpha;
            seekBar.post(new SeekBarProgressRunnable(seekBar, terrainAlpha, 0));
        } else {
            this.root.findViewById(R.id.displayTerrainRow).setVisibility(View.GONE);
            this.root.findViewById(R.id.terrainTransparencyRow).setVisibility(View.GONE);
        }
        ((CheckBox)this.root.findViewById(R.id.cbShadeTerrain)).setChecked(screenCustomizePager.terrainShade);
        ((CheckBox)this.root.findViewById(R.id.mUseProjectedFlightPath)).setChecked(screenCustomizePager.useProjectedPathForTerrain);
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapDisplayVerticalCut)).setChecked(screenCustomizePager.displayVerticalCut);
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapDisplayGlideSlope)).setChecked(screenCustomizePager.displayGlideSlope);
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapDisplayRouteGuide)).setChecked(screenCustomizePager.displayRouteGuide);
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapLinkZoom)).setChecked(screenCustomizePager.linkMapProfileZoom);
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapShowActiveRoute)).setChecked(screenCustomizePager.showActiveRoute);
        ((SwitchCompat)this.root.findViewById(R.id.TerrainMapShowAirspaceLabels)).setChecked(screenCustomizePager.showAirspaceLabels);
        // Rounds the stored fraction to a percent. For example, 0.337 gives 34.2, which becomes
        // 34. A value of -0.2 gives -19, which clamps to 0.
        int opacityPercent = (int)(screenCustomizePager.vcAsTextBgOpacity * 100.0f + 0.5f);
        if (opacityPercent < 0) {
            opacityPercent = 0;
        }
        if (opacityPercent > 100) {
            opacityPercent = 100;
        }
        ((TextView)this.root.findViewById(R.id.vcAsTextBgOpacityValue)).setText(opacityPercent + "%");
        SeekBar seekBar = this.root.findViewById(R.id.vcAsTextBgOpacity);
        seekBar.setMax(100);
        // As with the text-size bars, the progress is posted while the label above is set at once.
        seekBar.post(new SeekBarProgressRunnable(seekBar, opacityPercent, 1));
        this.setTextSizeSlider(R.id.vcAsTextSize, screenCustomizePager.vcAsTextSize, R.id.vcAsTextSizeValue);
        this.setTextSizeSlider(R.id.vcGuideTextSize, screenCustomizePager.vcGuideTextSize, R.id.vcGuideTextSizeValue);
        int maxZoomFlight = screenCustomizePager.maxVcZoomFlight;
        this.setZoomButtonText(R.id.maxVCZoomFlight, maxZoomFlight);
        this.setZoomButtonText(R.id.maxVCZoomRoute, screenCustomizePager.maxVcZoomRoute);
        ((TextView)this.root.findViewById(R.id.maxDisplayedAltitudeUnit)).setText(NavigationState.getCurrentAltUnitLabel());
        // The flag is set before and cleared after setText, so it covers the TextWatcher callbacks
        // that setText triggers.
        this.fillingMaxAltEdit = true;
        ((EditText)this.root.findViewById(R.id.maxDisplayedAltitude)).setText("" + (int)(NavigationState.convertAltitudeToCurrentUnit(screenCustomizePager.maxDisplayedAltFt, 0) + 0.5f));
        this.fillingMaxAltEdit = false;
    }
}
