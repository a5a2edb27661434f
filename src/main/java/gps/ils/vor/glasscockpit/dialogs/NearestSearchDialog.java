/*
 * Lets the user choose which kinds of navigation items a nearest search covers, which database
 * section to search and a minimum runway length, then passes the filled filter to a callback. The
 * constructor loads the filter from default shared preferences. onCreate copies it into the radio
 * group and checkboxes. The FindNearest click reads the widgets back into the same filter, saves
 * it under the same keys and calls onSelected. The cancel button and Back both go through
 * cancelSearch and end in onCancel, while four checkboxes hand the filter's detail arrays to
 * separate detail dialogs.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import aircraft.Aircraft;
import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import geo.NavItemFilter;

/**
 * Modal dialog that edits a NavItemFilter for a nearest-item search, loads and saves its choices in
 * default shared preferences, and reports the result through a NearestSearchCallback.
 */
public final class NearestSearchDialog extends Dialog implements View.OnClickListener {
    /**
     * The single filter instance that the constructor fills, onCreate displays, the click handler
     * overwrites from the widgets and onSelected receives; its detail arrays are passed as
     * references to the detail dialogs and long-click listeners.
     */
    public NavItemFilter filter = new NavItemFilter();
    /**
     * Suffix appended to every preference key, so "NearestILS" is stored as
     * "NearestILSNavItemList.nearest"; loading and saving must use the same suffix or saved
     * choices are not found.
     */
    private String prefsPrefix = "NavItemList.nearest";
    /**
     * Receives the saved filter through onSelected, or a cancellation through onCancel.
     */
    private NearestSearchCallback listener;

    /**
     * Only loads state; no widgets exist until onCreate runs, so no views are touched here.
     * Missing keys give section 0, which onCreate shows as the whole-database button, and true for
     * every flag and detail entry.
     */
    public NearestSearchDialog(NavItemList navItemList, String filterString, NearestSearchCallback listener) {
        super(navItemList);
        this.listener = listener;
        this.filter.findString = filterString;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.filter.databaseSection = prefs.getInt("NearestSearchWhere" + this.prefsPrefix, 0);
        this.filter.ils = prefs.getBoolean("NearestILS" + this.prefsPrefix, true);
        this.filter.loc = prefs.getBoolean("NearestLOC" + this.prefsPrefix, true);
        this.filter.vor = prefs.getBoolean("NearestVOR" + this.prefsPrefix, true);
        this.filter.fix = prefs.getBoolean("NearestFIX" + this.prefsPrefix, true);
        this.filter.ndb = prefs.getBoolean("NearestNDB" + this.prefsPrefix, true);
        this.filter.wpt = prefs.getBoolean("NearestWPT" + this.prefsPrefix, true);
        this.filter.twpt = prefs.getBoolean("NearestTWPT" + this.prefsPrefix, true);
        this.filter.rwy = prefs.getBoolean("NearestRWY" + this.prefsPrefix, true);
        this.filter.apt = prefs.getBoolean("NearestAPT" + this.prefsPrefix, true);
        this.filter.obst = prefs.getBoolean("NearestOBST" + this.prefsPrefix, true);
        this.filter.marker = prefs.getBoolean("NearestMB" + this.prefsPrefix, true);
        this.filter.holdPat = prefs.getBoolean("NearestHP" + this.prefsPrefix, true);
        this.filter.notam = prefs.getBoolean("NearestNotam" + this.prefsPrefix, true);
        // Detail keys put the index between the name and the suffix, so entry 2 of aptDetails is
        // read from "NearestAPTType2NavItemList.nearest". Loop lengths come from the arrays
        // NavItemFilter creates, and extra entries default to true.
        for (int i = 0; i < this.filter.aptDetails.length; i++) {
            this.filter.aptDetails[i] = prefs.getBoolean("NearestAPTType" + i + this.prefsPrefix, true);
        }
        for (int i = 0; i < this.filter.rwyDetails.length; i++) {
            this.filter.rwyDetails[i] = prefs.getBoolean("NearestRWYType" + i + this.prefsPrefix, true);
        }
        for (int i = 0; i < this.filter.wptDetails.length; i++) {
            this.filter.wptDetails[i] = prefs.getBoolean("NearestWPTType" + i + this.prefsPrefix, true);
        }
        for (int i = 0; i < this.filter.twptDetails.length; i++) {
            this.filter.twptDetails[i] = prefs.getBoolean("NearestTWPTType" + i + this.prefsPrefix, true);
        }
        // The stored maximum distance is multiplied by 1.85166 and then by 1000 to give maxDist_m,
        // so a stored 10 becomes 18516.6; onCreate divides by the same two factors to display it
        // again.
        this.filter.maxDist_m = NavigationState.readMaxNearestDistance(prefs) * 1.85166f * 1000.0f;
        Log.d("AAA", "maxDist_m = " + this.filter.maxDist_m);
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(11, this));
    }

    /**
     * Only flips the twelve type checkboxes; the filter fields change later, when FindNearest
     * reads the boxes. setChecked does not fire click listeners, so no detail dialog opens and the
     * four detail row backgrounds are not refreshed.
     */
    public final void setAllChecked(boolean set) {
        ((CheckBox) findViewById(R.id.cbfix)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbvor)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbloc)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbils)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbndb)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbwpt)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbtwpt)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbrwy)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbapt)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbOBST)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbMB)).setChecked(set);
        ((CheckBox) findViewById(R.id.cbHP)).setChecked(set);
    }

    /**
     * An Exception from dismiss is swallowed so that onCancel still reaches the listener.
     */
    public final void cancelSearch() {
        try {
            dismiss();
        } catch (Exception e) {
        }
        this.listener.onCancel();
    }

    @Override
    public final void onBackPressed() {
        cancelSearch();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.FindNearest:
                int checkedId = ((RadioGroup) findViewById(R.id.searchwhere)).getCheckedRadioButtonId();
                // Any checked id other than the two folder buttons, including -1 when nothing is
                // checked, maps to section 0.
                this.filter.databaseSection = 0;
                if (checkedId == R.id.rbopenfoldersub) this.filter.databaseSection = 1;
                else if (checkedId == R.id.rbopenfolderwithoutsub) this.filter.databaseSection = 2;
                this.filter.fix = ((CheckBox) findViewById(R.id.cbfix)).isChecked();
                this.filter.vor = ((CheckBox) findViewById(R.id.cbvor)).isChecked();
                this.filter.loc = ((CheckBox) findViewById(R.id.cbloc)).isChecked();
                this.filter.ils = ((CheckBox) findViewById(R.id.cbils)).isChecked();
                this.filter.ndb = ((CheckBox) findViewById(R.id.cbndb)).isChecked();
                this.filter.wpt = ((CheckBox) findViewById(R.id.cbwpt)).isChecked();
                this.filter.twpt = ((CheckBox) findViewById(R.id.cbtwpt)).isChecked();
                this.filter.rwy = ((CheckBox) findViewById(R.id.cbrwy)).isChecked();
                this.filter.apt = ((CheckBox) findViewById(R.id.cbapt)).isChecked();
                this.filter.obst = ((CheckBox) findViewById(R.id.cbOBST)).isChecked();
                this.filter.marker = ((CheckBox) findViewById(R.id.cbMB)).isChecked();
                this.filter.holdPat = ((CheckBox) findViewById(R.id.cbHP)).isChecked();
                // If all twelve types are unchecked, the click is ignored: nothing is saved, the
                // dialog stays open and no callback runs. notam is not part of this test.
                if (!this.filter.fix && !this.filter.vor && !this.filter.loc && !this.filter.ils && !this.filter.ndb && !this.filter.wpt && !this.filter.twpt && !this.filter.rwy && !this.filter.apt && !this.filter.obst && !this.filter.holdPat && !this.filter.marker) {
                    return;
                }
                // Blank text, or text that Float.valueOf cannot parse, leaves minRwyLength_ft at
                // -1000000, the same value onCreate uses when no aircraft is active. Otherwise the
                // entry is converted from the current runway unit to unit code 0, the code
                // onCreate passes as the source unit of the aircraft's stored length.
                try {
                    String rstr = ((EditText) findViewById(R.id.minRWYLength)).getText().toString().trim();
                    if (rstr.isEmpty()) {
                        this.filter.minRwyLength_ft = -1000000.0f;
                    } else {
                        this.filter.minRwyLength_ft = NavigationState.convertRwyLength(Float.valueOf(rstr).floatValue(), NavigationState.getRwyLengthUnit(), 0);
                    }
                } catch (Exception e) {
                    this.filter.minRwyLength_ft = -1000000.0f;
                }
                // These keys match the constructor's keys one for one, so the next dialog opens
                // with these choices; null detail arrays are skipped rather than written.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putInt("NearestSearchWhere" + this.prefsPrefix, this.filter.databaseSection);
                editor.putBoolean("NearestILS" + this.prefsPrefix, this.filter.ils);
                editor.putBoolean("NearestLOC" + this.prefsPrefix, this.filter.loc);
                editor.putBoolean("NearestVOR" + this.prefsPrefix, this.filter.vor);
                editor.putBoolean("NearestFIX" + this.prefsPrefix, this.filter.fix);
                editor.putBoolean("NearestNDB" + this.prefsPrefix, this.filter.ndb);
                editor.putBoolean("NearestWPT" + this.prefsPrefix, this.filter.wpt);
                editor.putBoolean("NearestTWPT" + this.prefsPrefix, this.filter.twpt);
                editor.putBoolean("NearestRWY" + this.prefsPrefix, this.filter.rwy);
                editor.putBoolean("NearestAPT" + this.prefsPrefix, this.filter.apt);
                editor.putBoolean("NearestOBST" + this.prefsPrefix, this.filter.obst);
                editor.putBoolean("NearestMB" + this.prefsPrefix, this.filter.marker);
                editor.putBoolean("NearestHP" + this.prefsPrefix, this.filter.holdPat);
                if (this.filter.aptDetails != null) {
                    for (int i = 0; i < this.filter.aptDetails.length; i++) {
                        editor.putBoolean("NearestAPTType" + i + this.prefsPrefix, this.filter.aptDetails[i]);
                    }
                }
                if (this.filter.rwyDetails != null) {
                    for (int i = 0; i < this.filter.rwyDetails.length; i++) {
                        editor.putBoolean("NearestRWYType" + i + this.prefsPrefix, this.filter.rwyDetails[i]);
                    }
                }
                if (this.filter.wptDetails != null) {
                    for (int i = 0; i < this.filter.wptDetails.length; i++) {
                        editor.putBoolean("NearestWPTType" + i + this.prefsPrefix, this.filter.wptDetails[i]);
                    }
                }
                if (this.filter.twptDetails != null) {
                    for (int i = 0; i < this.filter.twptDetails.length; i++) {
                        editor.putBoolean("NearestTWPTType" + i + this.prefsPrefix, this.filter.twptDetails[i]);
                    }
                }
                // commit writes synchronously before onSelected runs, so code reacting to the
                // selection already sees the saved values.
                editor.commit();
                this.listener.onSelected(this.filter);
                // The listener gets the filter before dismissal, so a failing dismiss does not
                // undo the selection.
                try {
                    dismiss();
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.cancelButton:
                cancelSearch();
                return;
            case R.id.cbapt:
                // Each of the four detail checkboxes first recolours its row from its detail
                // array. Only when the box is now checked does it open a detail dialog on that
                // same array, with an updater bound to this dialog; unchecking only updates the
                // row.
                CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) findViewById(R.id.linearLayoutAPT), (CheckBox) findViewById(R.id.cbapt), this.filter.aptDetails);
                if (((CheckBox) findViewById(R.id.cbapt)).isChecked()) {
                    new NavItemDetailDialog(getContext(), 8, this.filter.aptDetails, 0, new AptDetailsUpdater(this)).show();
                    return;
                }
                return;
            case R.id.cbrwy:
                CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) findViewById(R.id.linearLayoutRWY), (CheckBox) findViewById(R.id.cbrwy), this.filter.rwyDetails);
                if (((CheckBox) findViewById(R.id.cbrwy)).isChecked()) {
                    new NavItemDetailDialog(getContext(), 7, this.filter.rwyDetails, 0, new RunwayCheckUpdater(this)).show();
                    return;
                }
                return;
            case R.id.cbtwpt:
                CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) findViewById(R.id.linearLayoutTWPT), (CheckBox) findViewById(R.id.cbtwpt), this.filter.twptDetails);
                if (((CheckBox) findViewById(R.id.cbtwpt)).isChecked()) {
                    new NavItemDetailDialog(getContext(), 6, this.filter.twptDetails, 0, new TwptCheckboxUpdater(this)).show();
                    return;
                }
                return;
            case R.id.cbwpt:
                CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) findViewById(R.id.linearLayoutWPT), (CheckBox) findViewById(R.id.cbwpt), this.filter.wptDetails);
                if (((CheckBox) findViewById(R.id.cbwpt)).isChecked()) {
                    new NavItemDetailDialog(getContext(), 5, this.filter.wptDetails, 0, new WptFilterSync(this)).show();
                    return;
                }
                return;
            // Select all and unselect all change only the boxes, not the filter, until FindNearest
            // is pressed.
            case R.id.selectAll:
                setAllChecked(true);
                return;
            case R.id.unselectAll:
                setAllChecked(false);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_nearest);
        // A databaseSection other than 0, 1 or 2, for example a stored 5, selects the
        // whole-database button.
        switch (this.filter.databaseSection) {
            case 0:
                ((RadioButton) findViewById(R.id.rbwholedatabase)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.rbopenfoldersub)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.rbopenfolderwithoutsub)).setChecked(true);
                break;
            default:
                ((RadioButton) findViewById(R.id.rbwholedatabase)).setChecked(true);
                break;
        }
        // Boxes are only ever set to checked here; a false flag leaves the box as the layout
        // created it.
        if (this.filter.fix) {
            ((CheckBox) findViewById(R.id.cbfix)).setChecked(true);
        }
        if (this.filter.vor) {
            ((CheckBox) findViewById(R.id.cbvor)).setChecked(true);
        }
        if (this.filter.loc) {
            ((CheckBox) findViewById(R.id.cbloc)).setChecked(true);
        }
        if (this.filter.ils) {
            ((CheckBox) findViewById(R.id.cbils)).setChecked(true);
        }
        if (this.filter.ndb) {
            ((CheckBox) findViewById(R.id.cbndb)).setChecked(true);
        }
        if (this.filter.wpt) {
            ((CheckBox) findViewById(R.id.cbwpt)).setChecked(true);
        }
        if (this.filter.twpt) {
            ((CheckBox) findViewById(R.id.cbtwpt)).setChecked(true);
        }
        if (this.filter.rwy) {
            ((CheckBox) findViewById(R.id.cbrwy)).setChecked(true);
        }
        if (this.filter.apt) {
            ((CheckBox) findViewById(R.id.cbapt)).setChecked(true);
        }
        if (this.filter.obst) {
            ((CheckBox) findViewById(R.id.cbOBST)).setChecked(true);
        }
        if (this.filter.marker) {
            ((CheckBox) findViewById(R.id.cbMB)).setChecked(true);
        }
        if (this.filter.holdPat) {
            ((CheckBox) findViewById(R.id.cbHP)).setChecked(true);
        }
        // Backgrounds are refreshed after the boxes have been restored, so each call sees the
        // restored box state together with the loaded detail array.
        CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) findViewById(R.id.linearLayoutTWPT), (CheckBox) findViewById(R.id.cbtwpt), this.filter.twptDetails);
        CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) findViewById(R.id.linearLayoutWPT), (CheckBox) findViewById(R.id.cbwpt), this.filter.wptDetails);
        CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) findViewById(R.id.linearLayoutAPT), (CheckBox) findViewById(R.id.cbapt), this.filter.aptDetails);
        CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) findViewById(R.id.linearLayoutRWY), (CheckBox) findViewById(R.id.cbrwy), this.filter.rwyDetails);
        TextView addInfo = (TextView) findViewById(R.id.additionalInfo);
        // A non-empty find string is added to the heading, the distance note is made invisible and
        // the runway-length row is removed, so the aircraft's length is not filled in.
        if (!this.filter.findString.isEmpty()) {
            ((TextView) findViewById(R.id.headingInfo)).setText(getContext().getString(R.string.nearest_Search) + " " + this.filter.findString);
            addInfo.setVisibility(View.INVISIBLE);
            findViewById(R.id.minRwyLengthLayout).setVisibility(View.GONE);
        } else {
            addInfo.setVisibility(View.VISIBLE);
            // Reverses the constructor's conversion: 18516.6 / 1000 / 1.85166 gives 10, which is
            // converted to the current distance unit. Adding 0.5 before the int cast rounds to the
            // nearest whole number, so 9.6 is shown as 10.
            int near_nm = (int) (NavigationState.convertToCurrentDistance(this.filter.maxDist_m / 1000.0d / 1.85166f, 0) + 0.5f);
            addInfo.setText(getContext().getString(R.string.nearest_MaxDistance) + " " + near_nm + " " + NavigationState.getCurrentDistUnitLabel());
            Aircraft ac = Aircraft.loadActiveAircraft(getContext());
            // With no active aircraft the value is -1000000; any non-positive length leaves the
            // field and the unit label as the layout has them.
            float r = ac == null ? -1000000.0f : ac.minRwyLength_ft;
            if (r > 0.0f) {
                EditText rl = (EditText) findViewById(R.id.minRWYLength);
                // Converts from unit code 0 to the current unit, the reverse of the argument order
                // in the click handler, and shows the result with no decimals.
                float f = NavigationState.convertRwyLength(r, 0, NavigationState.getRwyLengthUnit());
                rl.setText(String.format("%.0f", new Object[]{Float.valueOf(f)}));
                ((TextView) findViewById(R.id.minRWYLengthUnit)).setText(NavigationState.getRwyLengthUnitLabel());
            }
        }
        ((ImageButton) findViewById(R.id.FindNearest)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cbapt)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cbrwy)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cbwpt)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cbtwpt)).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cbtwpt)).setOnLongClickListener(new TwptDetailsLongClickListener(this));
        ((CheckBox) findViewById(R.id.cbapt)).setOnLongClickListener(new AptDetailsLongClickListener(this));
        ((CheckBox) findViewById(R.id.cbwpt)).setOnLongClickListener(new WptLongClickListener(this));
        ((CheckBox) findViewById(R.id.cbrwy)).setOnLongClickListener(new RunwayFilterLongClickListener(this));
        ((ImageButton) findViewById(R.id.selectAll)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.unselectAll)).setOnClickListener(this);
    }

    /**
     * The empty body does not call super, so focus changes do no further work in this dialog.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
    }
}
