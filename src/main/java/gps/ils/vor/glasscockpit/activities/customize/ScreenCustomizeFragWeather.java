/*
 * Builds the weather page of the screen customization pager, with a rainfall radar section (enable
 * switch, overlay choice, radar map choice, opacity slider) and a Metar/Taf section (mode choice
 * and a checkbox). Every control reads and writes fields on the owning ScreenCustomizePager
 * (rainfallSet, metarTafSwitcher, displayNaMetars), so the pager holds the settings and this
 * fragment only mirrors them. onCreateView inflates the layout, attaches the listeners, then calls
 * modelToUi to copy the pager fields into the controls, and every helper needs root set first.
 * Choices are made in CustomMenuDlg popups whose callbacks update the pager field and relabel the
 * pressed button.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.FileSource;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSet;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.Tools;

public class ScreenCustomizeFragWeather extends ScreenCustomizeFragBase
// Metar/Taf and rainfall radar screen customization
{
    /**
     * Inflated layout. It stays null until onCreateView runs, and modelToUi returns early while it
     * is null.
     */
    private View root = null;

    //===========
    // Utilities
    //===========

    private int getRainfallOpacity()
    {
        // The seek bar runs from 0 to 80 (its max is set in modelToUi) and is offset by 20, so
        // opacity spans 20 to 100 percent. For example, progress 55 gives 75. The clamps hold the
        // result in that range even if the progress falls outside it.
        int opacity = ((SeekBar) root.findViewById(R.id.ranfallOpacitySeekBar)).getProgress()+20;
        if(opacity > 100)   opacity = 100;
        if(opacity < 20)    opacity = 20;
        return opacity;
    }

    //=====================
    // Buttons and sliders
    //=====================

    private void onMetarTafSwitchPressed()
    {
        final ScreenCustomizePager p = getPager();
        CustomMenu menu = new CustomMenu(p);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
        menu.setItems(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS);
        // The current mode is preselected only when the stored index is a valid position in the
        // string list, so an out-of-range value leaves nothing selected.
        if((p.metarTafSwitcher >= 0) && (p.metarTafSwitcher < OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS.length)) menu.getItem(p.metarTafSwitcher).setSelected(true);
        CustomMenuDlg dlg = new CustomMenuDlg(p, menu,
                -1,
                (item, columnIndex) -> {
                    // The picked item index is stored directly as the mode, so it must match the
                    // order of METAR_TAF_LOOP_STRINGS.
                    p.metarTafSwitcher = item;
                    ((Button) root.findViewById(R.id.metarTafSwitch)).setText(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS[p.metarTafSwitcher]);
                },
                () -> {}, p.getHideUi()
        );
        dlg.setTitleBarVisibility(1);
        // The dialog is not shown while the pager activity is finishing.
        if(!p.isFinishing()) dlg.show();
    }

    private void onRainfallRadarOverlapPressed()
    // Display choice of overlays for rainfall radar in custom menu
    {
        final ScreenCustomizePager p = getPager();
        CustomMenu menu = new CustomMenu(p);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
        menu.setItems(RainfallRadarSet.getAllOverlaps(p));
        // The stored overlap value is used as the menu index. When getItem gives null, nothing is
        // preselected.
        CustomMenu.Item item = menu.getItem(p.rainfallSet.overlap);
        if(item != null) item.setSelected(true);
        CustomMenuDlg dlg = new CustomMenuDlg(p, menu,
                -1,
                (capital, columnIndex) -> {
                    p.rainfallSet.overlap = capital;
                    ((Button) root.findViewById(R.id.rainfallRadarOverlap)).setText(RainfallRadarSet.getOverlapName(p, capital));
                },
                () -> {}, p.getHideUi()
        );
        dlg.setTitleBarVisibility(1);
        if(!p.isFinishing()) dlg.show();
    }

    private void onRainfallRadarSelectPressed()
    // Display choice of rainfall radar maps in custom menu
    {
        final ScreenCustomizePager p = getPager();
        CustomMenu menu = new CustomMenu(p);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
        final FileSource[] fileSourceArr = RainfallRadarSet.getAllFileSources(p);
        // With no source list, the method returns before any menu is shown.
        if(fileSourceArr == null) return;
        for(int i=0; i<fileSourceArr.length; i++)
        {
            // Each entry's id is its array index, so the callback maps the picked index back into
            // fileSourceArr. The entry equal to the current source, compared by isEqual, starts
            // selected.
            menu.addMenuItem(i, -1, fileSourceArr[i].getFilenameWithoutAppendix(), "", -1)
                    .setSelected(fileSourceArr[i].isEqual(p.rainfallSet.source));
        }
        CustomMenuDlg dlg = new CustomMenuDlg(p, menu,
                -1,
                (capital, columnIndex) -> {
                    // The lambda uses the fileSourceArr captured when the menu was built, so the
                    // picked index refers to that list.
                    p.rainfallSet.source = fileSourceArr[capital];
                    ((Button) root.findViewById(R.id.rainfallRadarSelect)).setText(fileSourceArr[capital].getFilenameWithoutAppendix());
                },
                () -> {}, p.getHideUi()
        );
        dlg.setTitleBarVisibility(1);
        if(!p.isFinishing()) dlg.show();
    }

    //===========
    // Listeners
    //===========

    private void setListeners()
    {
        ((SwitchCompat) root.findViewById(R.id.enableRainfallRadar)).setOnClickListener(view -> getPager().rainfallSet.isEnabled = ((SwitchCompat) view).isChecked());

        root.findViewById(R.id.rainfallRadarSourceLink).setOnClickListener(view-> FIFActivity.openPage(getPager(), getString(R.string.screen_RainviewerUrl)));

        root.findViewById(R.id.rainfallRadarOverlap).setOnClickListener(view-> onRainfallRadarOverlapPressed());

        root.findViewById(R.id.rainfallRadarSelect).setOnClickListener(view-> onRainfallRadarSelectPressed());

        ((SeekBar) root.findViewById(R.id.ranfallOpacitySeekBar)).setOnSeekBarChangeListener
        (
            new SeekBar.OnSeekBarChangeListener()
            {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if(fromUser)
                    {
                        // The label is refreshed here only for user drags, because modelToUi
                        // refreshes it itself after setting the progress. The pager's opacity is
                        // written on every change, including the setProgress call in modelToUi.
                        setRainfallOpacityText();
                    }
                    getPager().rainfallSet.opacity = getRainfallOpacity();
                }

                public void onStartTrackingTouch(SeekBar seekBar)   {};
                public void onStopTrackingTouch(SeekBar seekBar)    {};
            }
        );

        root.findViewById(R.id.metarTafSwitch). setOnClickListener(view-> onMetarTafSwitchPressed());
        root.findViewById(R.id.metarTafHelp).   setOnClickListener(view-> Tools.openPage(getPager(), "http://www.vendor.example/downloads/helper_app_guides/metar_taf_screen_customize/"));

        ((CheckBox) root.findViewById(R.id.displayNaMetars)).setOnClickListener(view-> getPager().displayNaMetars = ((CheckBox) view).isChecked());
    }

    //===========
    // UI update
    //===========

    private void setMetarTafSwitchButtonText()
    {
        final ScreenCustomizePager p = getPager();
        // A stored mode outside the list is reset to 0 before it is used as an array index.
        if((p.metarTafSwitcher < 0) || (p.metarTafSwitcher >= OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS.length)) p.metarTafSwitcher = 0;
        final Button b = (Button) root.findViewById(R.id.metarTafSwitch);
        // When the new-features licence check fails, the mode is forced to 0 and the button is
        // disabled, so only the first mode can be used.
        if(!FIFLicence.isNewFeaturesOk()) { p.metarTafSwitcher = 0; b.setEnabled(false); }
        b.setText(OpenGLDatabaseObjects.METAR_TAF_LOOP_STRINGS[p.metarTafSwitcher]);
    }

    private void setRainfallOpacityText()
    {
        ((TextView) root.findViewById(R.id.rainfallOpacityValue)).setText(getRainfallOpacity()+"%");
    }

    @Override public void modelToUi()
    // Set switches, buttons, sliders etc. from underlying application attributes. Used on view create.
    {
        if(root == null) return;
        final ScreenCustomizePager p = getPager();

        // Rainfall
        ((SwitchCompat) root.findViewById(R.id.enableRainfallRadar)).setChecked(p.rainfallSet.isEnabled);
        ((Button) root.findViewById(R.id.rainfallRadarOverlap)).setText(p.rainfallSet.getOverlapName(p));
        ((Button) root.findViewById(R.id.rainfallRadarSelect)).setText(p.rainfallSet.source.getFilenameWithoutAppendix());
        SeekBar s = ((SeekBar) root.findViewById(R.id.ranfallOpacitySeekBar));
        // A max of 80 plus the 20 offset maps the stored opacity range 20..100 onto the bar. For
        // example, opacity 60 gives progress 40.
        s.setMax(80);
        s.setProgress(p.rainfallSet.opacity-20);
        // This runs after setProgress so the label shows the new position.
        setRainfallOpacityText();

        // Metar/taf
        setMetarTafSwitchButtonText();
        ((CheckBox) root.findViewById(R.id.displayNaMetars)).setChecked(p.displayNaMetars);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.frag_screen_customize_weather, container, false);
        // Listeners are attached before modelToUi, so its setProgress call fires onProgressChanged
        // with fromUser false. That writes the clamped opacity back to the pager.
        setListeners();
        modelToUi();
        return root;
    }
}
