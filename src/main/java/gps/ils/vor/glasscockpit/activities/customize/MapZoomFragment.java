/*
 * Builds the map page of the customize pager: onCreateView inflates the layout, attaches listeners
 * to the route-edit switch, the three mode buttons, the plus and minus scale buttons and each
 * zoom-level value button, then fills the controls. refreshControls reads
 * hideAviationDataInRouteEdit, mapButtons, autoMapSwitch, scaleOrder and mapZoomLevels from the
 * hosting ScreenCustomizePager, labels each of the fifteen levels with its distance in the current
 * unit and highlights the selected one. The public update methods redraw a single label from pager
 * state.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/**
 * Map scale levels page within the customize pager. Shows:
 * - Hide aviation data in route edit toggle (hideAviationDataInRouteEdit)
 * - Map buttons mode (mapButtons)
 * - Auto map switch mode (autoMapSwitch)
 * - Map resolution / scale order (mapresolution)
 * - 15 zoom level cells with their values
 */
public class MapZoomFragment extends BaseCustomizeFragment {
    
    /**
     * Null until onCreateView runs; refreshControls and the update methods read all views from it.
     */
    private View root;
    
    /**
     * The three id arrays are parallel: index i in each refers to zoom level i, 0 through 14, and
     * VALUE_IDS.length bounds the loops over them.
     */
    private static final int[] CELL_IDS = {
        R.id.zoomCell0, R.id.zoomCell1, R.id.zoomCell2,
        R.id.zoomCell3, R.id.zoomCell4, R.id.zoomCell5,
        R.id.zoomCell6, R.id.zoomCell7, R.id.zoomCell8,
        R.id.zoomCell9, R.id.zoomCell10, R.id.zoomCell11,
        R.id.zoomCell12, R.id.zoomCell13, R.id.zoomCell14,
    };
    
    private static final int[] LABEL_IDS = {
        R.id.zoomLabel0, R.id.zoomLabel1, R.id.zoomLabel2,
        R.id.zoomLabel3, R.id.zoomLabel4, R.id.zoomLabel5,
        R.id.zoomLabel6, R.id.zoomLabel7, R.id.zoomLabel8,
        R.id.zoomLabel9, R.id.zoomLabel10, R.id.zoomLabel11,
        R.id.zoomLabel12, R.id.zoomLabel13, R.id.zoomLabel14,
    };
    
    private static final int[] VALUE_IDS = {
        R.id.mobacLevel0, R.id.mobacLevel1, R.id.mobacLevel2,
        R.id.mobacLevel3, R.id.mobacLevel4, R.id.mobacLevel5,
        R.id.mobacLevel6, R.id.mobacLevel7, R.id.mobacLevel8,
        R.id.mobacLevel9, R.id.mobacLevel10, R.id.mobacLevel11,
        R.id.mobacLevel12, R.id.mobacLevel13, R.id.mobacLevel14,
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_screen_customize_map, container, false);
        
        SwitchCompat hideAvSwitch = root.findViewById(R.id.hideAviationDataInRouteEdit);
        hideAvSwitch.setOnClickListener(new HideAviationDataListener(this));
        
        View mapButtonsBtn = root.findViewById(R.id.mapButtons);
        mapButtonsBtn.setOnClickListener(new MapButtonsClickListener(this));
        
        View autoMapBtn = root.findViewById(R.id.autoMapSwitch);
        autoMapBtn.setOnClickListener(new AutoMapSwitchClickListener(this));
        
        View mapResBtn = root.findViewById(R.id.mapresolution);
        mapResBtn.setOnClickListener(new MapZoomResolutionClickListener(this));
        
        View plusBtn = root.findViewById(R.id.mapResolutionPlus);
        plusBtn.setOnClickListener(new ScaleDecreaseListener(this));

        View minusBtn = root.findViewById(R.id.mapResolutionMinus);
        minusBtn.setOnClickListener(new ScaleIncreaseListener(this));

        // Zoom level value buttons
        for (int i = 0; i < VALUE_IDS.length; i++) {
            View valBtn = root.findViewById(VALUE_IDS[i]);
            if (valBtn != null) {
                final int level = i;
                valBtn.setOnClickListener(new MapZoomLevelDialogListener(this, level));
            }
        }
        
        // Called after root is set, so the null guard in refreshControls passes and the controls
        // start out showing pager values.
        refreshControls();
        return root;
    }
    
    @Override
    public void refreshControls() {
        // Calls arriving before the view exists do nothing.
        if (root == null) return;
        
        ScreenCustomizePager pager = (ScreenCustomizePager) requireActivity();
        
        SwitchCompat hideAvSwitch = root.findViewById(R.id.hideAviationDataInRouteEdit);
        hideAvSwitch.setChecked(pager.hideAviationDataInRouteEdit);
        
        updateMapButtonsText(pager.mapButtons);
        updateAutoMapSwitchText(pager.autoMapSwitch);
        
        TextView mapResBtn = (Button) root.findViewById(R.id.mapresolution);
        // The scale button shows the distance label of the selected scale order in the current
        // distance unit.
        mapResBtn.setText(MapZoom.getZoomLabel(NavigationState.getDistUnit(), pager.scaleOrder));
        
        Resources res = getResources();
        int padding = res.getDimensionPixelSize(R.dimen.dimen3);
        int distUnit = NavigationState.getDistUnit();
        
        for (int i = 0; i < VALUE_IDS.length; i++) {
            // Zoom distance label
            TextView labelView = root.findViewById(LABEL_IDS[i]);
            if (labelView != null) {
                labelView.setText(MapZoom.getZoomLabel(distUnit, i));
            }
            
            // Zoom level value
            updateZoomLabel(i);
            
            // Highlight selected
            View cell = root.findViewById(CELL_IDS[i]);
            if (cell != null) {
                // Only the cell at the pager's scaleOrder gets the selected drawable, and resource
                // 0 clears the others; a scaleOrder outside 0 to 14 leaves every cell plain.
                if (i == pager.scaleOrder) {
                    cell.setBackgroundResource(R.drawable.zoom_cell_selected);
                } else {
                    cell.setBackgroundResource(0);
                }
                // Padding is set again after the background change, since setting a background can
                // replace a view's padding with the drawable's own.
                cell.setPadding(padding, padding, padding, padding);
            }
        }
    }
    
    /** Update a single zoom level value display. */
    public void updateZoomLabel(int level) {
        // Any exception, such as a level outside 0 to 14 or a detached fragment, is swallowed and
        // leaves the label as it was.
        try {
            TextView txt = (Button) root.findViewById(VALUE_IDS[level]);
            if (txt != null) {
                ScreenCustomizePager pager = (ScreenCustomizePager) requireActivity();
                txt.setText(String.valueOf(pager.mapZoomLevels[level]));
            }
        } catch (Exception e) {   }
    }
    
    public void updateAutoMapSwitchText(int mode) {
        String[] arr = getResources().getStringArray(R.array.autoMapSwitchArray);
        // A mode outside the array's bounds shows entry 2 instead; for example mode -1 shows
        // arr[2].
        if (mode < 0 || mode >= arr.length) mode = 2;
        TextView textView = (Button) root.findViewById(R.id.autoMapSwitch);
        textView.setText(arr[mode]);
    }
    
    public void updateMapButtonsText(int mode) {
        String[] arr = getResources().getStringArray(R.array.mapButtonsArray);
        // Same guard as above, but the fallback entry is 3.
        if (mode < 0 || mode >= arr.length) mode = 3;
        TextView textView = (Button) root.findViewById(R.id.mapButtons);
        textView.setText(arr[mode]);
    }

}
