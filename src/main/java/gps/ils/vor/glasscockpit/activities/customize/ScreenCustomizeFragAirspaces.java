/*
 * Fragment page for airspace settings. onCreateView inflates the layout, setListeners wires the
 * switches, buttons and text fields, and modelToUi copies values from the hosting
 * ScreenCustomizePager into those views. Switches and text fields write straight into pager fields
 * rather than into fragment state. The two buttons open a colours dialog and a filter dialog.
 * modelToUi needs root to be set, and it returns without doing anything until onCreateView has
 * inflated the layout.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceColorsDlg;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceFilterDlgNew;
import gps.ils.vor.glasscockpit.opengl.AirspaceCountryColorsHelper;

public class ScreenCustomizeFragAirspaces extends ScreenCustomizeFragBase {
    /**
     * Lets one TextWatcher routine serve several fields: each implementation names the pager field
     * that receives the trimmed text.
     */
    private interface ValueSetter {
        void set(ScreenCustomizePager pager, String value) ;
    } ;

    /**
     * Null until onCreateView inflates the layout; modelToUi checks it so it never looks up views
     * that do not exist yet.
     */
    private View root = null ; // Root view that can get views by ID.

    // AIRSPACES
    // Custom colors for airspaces.
    private void airspaceColorsPressed() {
        final ScreenCustomizePager pager = getPager() ;
        // The dialog works on the pager's current helper, and the pager field is reassigned only
        // in this OK callback with the helper the dialog returns.
        AirspaceColorsDlg dlg = new AirspaceColorsDlg(pager,
                    pager.airspaceColorsHelper,
                    pager.getHideUi(), 0,
                    new AirspaceColorsDlg.OkClickListener() {
                        @Override
                        public void onOkClicked(AirspaceCountryColorsHelper helper) {
                            pager.airspaceColorsHelper = helper ;
                        }
                    }) ;
        // Skip showing when the activity is finishing, so no dialog is attached to a window that
        // is being torn down.
        if (!pager.isFinishing())
            dlg.show() ;
    }

    // Button "Airspace Map" pressed.
    private void onAirspaceButtonPressed() {
        final ScreenCustomizePager pager = getPager() ;
        // The dialog receives the pager's filter object and scale values directly; the OK listener
        // is empty, so nothing is copied back into the pager here on OK.
        AirspaceFilterDlgNew dlg = new AirspaceFilterDlgNew(pager, pager.airspaceFilters,
                pager.scaleOrder, pager.maxOrder,
                new AirspaceFilterDlgNew.onOkPressedListener() {
                    @Override
                    public void okPressed() {
                    }},
                pager.getHideUi()) ;
        if (!pager.isFinishing())
            dlg.show() ;
    }

    /**
     * Attaches a watcher that, after every edit, passes the trimmed text to the supplied setter,
     * which stores it in one pager field.
     */
    private void setEditTextListener(int id, final ValueSetter valueSetter) {
        EditText controlEt = (EditText) root.findViewById(id) ;
        controlEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The pager is fetched on each change and skipped when null, since getActivity
                // returns null while the fragment is not attached.
                ScreenCustomizePager pager = getPager() ;
                if (pager != null)
                    valueSetter.set(pager, s.toString().trim()) ;
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }
        });
    }

    private void setListeners() {
        SwitchCompat swt = root.findViewById(R.id.airspaceMainSwitch) ;
        swt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchCompat swt = (SwitchCompat) v;
                getPager().airspaceMasterSwitch = swt.isChecked();
            }
        });

        View btn = root.findViewById(R.id.airspaceButton) ;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAirspaceButtonPressed() ;
            }
        });

        btn = root.findViewById(R.id.airspaceColors) ;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                airspaceColorsPressed() ;
            }
        });

        swt = root.findViewById(R.id.showAllAirspaces) ;
        swt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPager().showAllAirspaces = ((SwitchCompat)v).isChecked() ;
            }
        });

        // The three distance and altitude fields are kept as raw strings; nothing is parsed or
        // range-checked here, so whatever is typed is stored after trimming.
        setEditTextListener(R.id.minDistToHide, new ValueSetter() {
            @Override
            public void set(ScreenCustomizePager pager, String value) {
                pager.minDistToHideStr = value ;
            }
        });

        setEditTextListener(R.id.maxDistToShowNormal, new ValueSetter() {
            @Override
            public void set(ScreenCustomizePager pager, String value) {
                pager.maxDistToShowNormalStr = value;
            }
        });

        setEditTextListener(R.id.altToHideNoFlying, new ValueSetter() {
            @Override
            public void set(ScreenCustomizePager pager, String value) {
                pager.altToHideNoFlyingStr = value;
            }
        });
    }

    @Override
    public void modelToUi() {
        // onCreateView calls this after inflation; a call made before the view exists does
        // nothing.
        if (root == null)
            return ;
        ScreenCustomizePager pager = getPager() ;

        // setChecked does not fire the click listeners bound in setListeners, so pushing the model
        // into the switches does not write back to the pager.
        SwitchCompat swt = root.findViewById(R.id.airspaceMainSwitch) ;
        swt.setChecked(pager.airspaceMasterSwitch) ;

        swt = root.findViewById(R.id.showAllAirspaces) ;
        swt.setChecked(pager.showAllAirspaces) ;

        // setText does fire the text watchers, which write the same value back trimmed, so the
        // only change to the pager is that surrounding spaces are removed.
        EditText et = root.findViewById(R.id.minDistToHide) ;
        et.setText(pager.minDistToHideStr) ;

        et = root.findViewById(R.id.maxDistToShowNormal) ;
        et.setText(pager.maxDistToShowNormalStr) ;

        et = root.findViewById(R.id.altToHideNoFlying) ;
        et.setText(pager.altToHideNoFlyingStr) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are set before modelToUi, so the initial setText calls already pass through
        // the watchers.
        root = inflater.inflate(R.layout.frag_screen_customize_airspaces, container, false) ;
        setListeners() ;
        modelToUi() ;
        return root ;
    }
}
