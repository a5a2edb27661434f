/*
 * Fragment page for terrain and vertical-cut settings, built like the airspace page. onCreateView
 * inflates the layout, setListeners binds the switches, check boxes, seek bars and two buttons,
 * and modelToUi pushes the pager's values into them. Each control writes its value straight into a
 * ScreenCustomizePager field. The two buttons open single-choice menus; the chosen value is stored
 * in the pager and shown as the button text. The vertical-cut size seek bar is enabled only while
 * the vertical-cut switch is on, and its 0 to 100 range maps inversely onto a ratio from 7 down to
 * 3.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

public class ScreenCustomizeFragTerrain extends ScreenCustomizeFragBase {
    private View root = null ; // Root of my screen.


    /**
     * Enables the size seek bar only while the vertical cut switch is on; it runs after the switch
     * is clicked and at the end of modelToUi.
     */
    private void enableVerticalCutSeek() {
        root.findViewById(R.id.veticalCutSize).
                setEnabled(((SwitchCompat) root.findViewById(R.id.TerrainMapDisplayVerticalCut)).isChecked());
    }


    private void onMaxVcDisplayedHeightPressed() {
        final ScreenCustomizePager pager = getPager() ;
        // If the licence check fails, the pager's licence handler runs and no menu is shown.
        if (!FIFLicence.isNewFeaturesOk()) {
            pager.onLicenceFinish() ;
            return ;
        }
        CustomMenu menu = new CustomMenu(pager) ;
        menu.setColumnNum(1,1) ;
        menu.setType(3) ;
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
        // One item per height choice, labelled in the current altitude unit; the position of the
        // picked item becomes maxVcHeightOrder.
        menu.setItems(MapScale.getVerticalCutMaxHeightsStringArray(pager, NavigationEngine.getAltUnit())) ;
        // If marking the stored entry throws for any reason, the exception is swallowed and the
        // menu opens with nothing selected.
        try {
            menu.getItem(pager.maxVcHeightOrder).setSelected(true);
        }
        catch (Exception e) {
            // Do not select any item
         }
        CustomMenuDlg dlg = new CustomMenuDlg(pager, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int index, int menuSize) {
                        // The index is stored and the button text is refreshed at once, so the
                        // page matches the pager without a full modelToUi.
                        pager.maxVcHeightOrder = index;
                        setMaxVcDisplayedHeightButtonText(index);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {
                    }
                },
                pager.getHideUi());
        dlg.setTitleBarVisibility(1);
        // Do not show the dialog when the activity is finishing.
        if (!pager.isFinishing())
            dlg.show();
    }

    private void onMaxVcZoomPressed() {
        final ScreenCustomizePager pager = getPager() ;
        CustomMenu menu = new CustomMenu(pager) ;
        menu.setColumnNum(1, 1);
        menu.setType(3) ;
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
        // Unlike the height menu, the current entry is looked up with findItem using the stored
        // zoom level rather than getItem using a list position, and the callback's first argument
        // is stored as that level.
        menu.setItems(MapScale.getResolutionStrings(9)) ;
        try {
            // Select current resolution
            menu.findItem(pager.maxVcZoom).setSelected(true);
        }
        catch (Exception e) {
            // Do not select anything
        }
        CustomMenuDlg dlg = new CustomMenuDlg(pager,
                menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int globalLevel, int maxGlobalLevel) {
                        pager.maxVcZoom = globalLevel;
                        setMaxVCScaleButtonText(globalLevel);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {
                    }
                },
                pager.getHideUi());
        dlg.setTitleBarVisibility(1) ;
        // Do not show the dialog when the activity is finishing.
        if (!pager.isFinishing())
            dlg.show() ;
    }

    private void setListeners() {
        SwitchCompat sw = root.findViewById((R.id.displayTerrain)) ;
        sw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPager().displayTerrain = ((SwitchCompat) v).isChecked() ;
            }
        });

        CheckBox cb = (CheckBox) root.findViewById(R.id.cbShadeTerrain) ;
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPager().terrainShade = ((CheckBox) v).isChecked() ;
            }
        });

        cb = (CheckBox) root.findViewById(R.id.mUseProjectedFlightPath) ;
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPager().useProjectedPathForTerrain = ((CheckBox) v).isChecked() ;
            }
        });

        SwitchCompat swt = root.findViewById(R.id.TerrainMapDisplayVerticalCut) ;
        swt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the switch also enables or disables the size seek bar right away.
                getPager().displayVerticalCut = ((SwitchCompat) v).isChecked() ;
                enableVerticalCutSeek() ;
            }
        });

        SeekBar seek = (SeekBar) root.findViewById(R.id.terrainTransparence) ;
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is stored unchanged; on screen type 3, modelToUi sets the maximum to
                // 255, so the alpha then ranges from 0 to 255.
                getPager().terrainAlpha = progress ;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nop
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nop
            }
        });

        seek = (SeekBar) root.findViewById(R.id.veticalCutSize) ;
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The float literal keeps the division from truncating. For example, progress 50 gives
            // (50 / 100) * 4 + 3 = 5, halfway between the two ends.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Position 0 represents 7 ratio, that is 7 screens
                // Position 100 is 3 times screen
                getPager().verticalCutRatio = ((100 - progress) / 100F) * 4 + 3 ;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nop
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nop
            }
        });

        View b = root.findViewById(R.id.maxVCZoom) ;
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMaxVcZoomPressed() ;
            }
        });

        b = root.findViewById(R.id.maxVCDisplayedHeight) ;
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMaxVcDisplayedHeightPressed() ;
            }
        });
    }

    /**
     * The label shows the zoom level in the current distance unit.
     */
    private void setMaxVCScaleButtonText(int globalLevel) {
        Button maxVCZoomButton = (Button) root.findViewById(R.id.maxVCZoom) ;
        maxVCZoomButton.setText(MapScale.getResolutionText(NavigationEngine.getDistUnit(), globalLevel));
    }

    /**
     * The label shows the selected height entry in the current altitude unit.
     */
    private void setMaxVcDisplayedHeightButtonText(int selection) {
        Button btn = (Button) root.findViewById((R.id.maxVCDisplayedHeight)) ;
        btn.setText(MapScale.getVCHeightName(getPager(), NavigationEngine.getAltUnit(), selection));
    }

    // Update seek bar to reflect height level set in preferences.
    private void setVerticalCutHeightSeek(float heightRatio) {
        // This is the inverse of the listener formula. Ratio 5 gives 100 - (2 * 100) / 4 = 50.
        // Ratios outside 3 to 7 are clamped first, so 9 shows as progress 0. The maximum is set to
        // 100 before the progress so that the scale matches the listener.
        SeekBar seekBar = (SeekBar) root.findViewById(R.id.veticalCutSize) ;
        seekBar.setMax(100);

        // Range is 3 - 7 screen heights
        if (heightRatio < 3)
            heightRatio = 3;
        if (heightRatio > 7)
            heightRatio = 7;

        // Reverse value
        seekBar.setProgress(100 - (int) (((heightRatio - 3) * 100) / 4));
    }

    @Override
    public void modelToUi() {
        if (root == null)
            return ;

        // Only screen type 3 shows the terrain display switch and the transparency bar. On other
        // screens both rows are set to GONE and their controls are not filled in, although their
        // listeners are still attached.
        ScreenCustomizePager pager = getPager() ;
        // Terrain display and transparency are shown only when displaying screen type 3.
        if (pager.screenDisplaying == 3) {
            // Push terrain display values
            ((SwitchCompat) root.findViewById(R.id.displayTerrain)).setChecked(pager.displayTerrain) ;

            SeekBar seek = (SeekBar) root.findViewById(R.id.terrainTransparence) ;
            // The maximum must be set before the progress, or an alpha above the default maximum
            // of 100 would be clipped.
            seek.setMax(255) ;
            seek.setProgress(pager.terrainAlpha) ;
        }
        else {
            // Hide these two rows on other screens.
            root.findViewById(R.id.displayTerrainRow).setVisibility(View.GONE) ;
            root.findViewById(R.id.terrainTransparencyRow).setVisibility(View.GONE) ;
        }

        ((CheckBox) root.findViewById(R.id.cbShadeTerrain)).setChecked(pager.terrainShade) ;
        ((CheckBox) root.findViewById(R.id.mUseProjectedFlightPath)).setChecked(pager.useProjectedPathForTerrain) ;

        // setChecked does not fire the click listener, so the seek bar's enabled state is set
        // explicitly by enableVerticalCutSeek below.
        SwitchCompat swt = root.findViewById(R.id.TerrainMapDisplayVerticalCut) ;
        swt.setChecked(pager.displayVerticalCut) ;

        // When the progress changes, the seek bar listener fires and writes a recomputed ratio
        // back to the pager. For example, 5.3 becomes progress 100 - 57 = 43, and the stored ratio
        // becomes 0.57 * 4 + 3 = 5.28.
        setVerticalCutHeightSeek(pager.verticalCutRatio) ;
        enableVerticalCutSeek() ;
        setMaxVCScaleButtonText(pager.maxVcZoom);
        setMaxVcDisplayedHeightButtonText(pager.maxVcHeightOrder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are bound before modelToUi, so the seek bar callbacks already see the initial
        // values being pushed.
        root = inflater.inflate(R.layout.frag_screen_customize_terrain, container, false) ;
        setListeners() ;
        modelToUi() ;
        return root;
    }
}
