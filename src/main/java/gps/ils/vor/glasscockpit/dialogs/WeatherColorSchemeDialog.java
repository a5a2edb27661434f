/*
 * Dialog for choosing a weather-condition color scheme, stored as an int in shared preferences.
 * onCreate wires five radio buttons to ColorSchemeClickListener with fixed ids, fills in the unit
 * labels, reads the saved scheme and selects it, then builds a ColorSchemeRuleAdapter that lists
 * the scheme's rules. selectScheme keeps the radio buttons, selectedSchemeId and the adapter in
 * step. applyAndDismiss saves only when the selection differs from the value read at creation, and
 * only then notifies the listener.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.metar_taf.ColorSchemeListener;
import gps.ils.vor.glasscockpit.adapters.ColorSchemeRuleAdapter;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class WeatherColorSchemeDialog
        extends Dialog {

    private Context ownerContext;
    private RadioButton fif;
    private RadioButton faa;
    private RadioButton gafor;
    private RadioButton nato;
    private RadioButton orbifly;
    /**
     * Scheme read from preferences in onCreate; applyAndDismiss compares against it to skip saving
     * when nothing changed.
     */
    private int origColorScheme;
    private int selectedSchemeId;
    private ColorSchemeRuleAdapter adapter;
    private ListView listView;

    /**
     * Declared as SelectionListener, but the constructor always assigns a ColorSchemeListener, and
     * applyAndDismiss casts it back to that type.
     */
    private SelectionListener listener;

    public WeatherColorSchemeDialog(
            Context context,
            ColorSchemeListener listener,
            boolean hideUI)
    {
        super(context);
        ownerContext = context;
        this.listener = listener;
        this.hideUI = hideUI;
    }

    /**
     * Saves the selected scheme if it changed, notifies the listener
     * and closes the dialog.
     */
    public static void applyAndDismiss(WeatherColorSchemeDialog dialog)
    {
        // An unchanged selection skips both the save and the callback. For example, opening on
        // scheme 4 and confirming 4 only closes the dialog.
        if (dialog.origColorScheme != dialog.selectedSchemeId) {
            // Save selection to shared preferences
            final SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(dialog.ownerContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(
                    "WeatherCondColorScheme.colorScheme",
                    dialog.selectedSchemeId);
            editor.commit();

            // With a null listener, the new scheme is still saved but no one is told.
            if (dialog.listener != null)
                ((ColorSchemeListener) dialog.listener).onConfirm();
        }

        // Exceptions from dismiss are swallowed.
        try {
            dialog.dismiss();
        }
        catch (Exception ignored) {
        }
    } // applyAndDismiss

    /**
     * Select weather condition color scheme
     */
    public final void selectScheme(int schemeId)
    {
        // All five buttons are cleared first, so ids 0 to 4 leave exactly one checked. Any other
        // id leaves none checked but is still stored and passed to the adapter.
        selectedSchemeId = schemeId;
        fif.setChecked(false);
        faa.setChecked(false);
        gafor.setChecked(false);
        nato.setChecked(false);
        orbifly.setChecked(false);
        // Ids map to buttons as 0 faa, 1 gafor, 2 nato, 3 orbifly and 4 fif, matching the ids
        // onCreate gives each ColorSchemeClickListener.
        switch (selectedSchemeId) {
            case 0:
                faa.setChecked(true);
                break;
            case 1:
                gafor.setChecked(true);
                break;
            case 2:
                nato.setChecked(true);
                break;
            case 3:
                orbifly.setChecked(true);
                break;
            case 4:
                fif.setChecked(true);
                break;
            default:
                break;
        }
        // Notify color rule adapter
        if (adapter != null)
            adapter.setColorScheme(schemeId);
    } // selectScheme

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_select_weather_color_scheme);

        // Radio buttons
        fif = (RadioButton)findViewById(R.id.buttonFIF);
        faa = (RadioButton)findViewById(R.id.buttonFAA);
        gafor = (RadioButton)findViewById(R.id.buttonGAFOR);
        nato = (RadioButton)findViewById(R.id.buttonNATO);
        orbifly = (RadioButton)findViewById(R.id.buttonORBIFLY);

        // Buttons
        findViewById(R.id.cancelButton).setOnClickListener(new SchemeCancelListener(this));
        findViewById(R.id.okButton).setOnClickListener(new SchemeOkListener(this));

        // The ids passed to each ColorSchemeClickListener must match the cases in selectScheme, or
        // a tap would check the wrong button.
        fif.setOnClickListener(new ColorSchemeClickListener(this, 4));
        faa.setOnClickListener(new ColorSchemeClickListener(this, 0));
        gafor.setOnClickListener(new ColorSchemeClickListener(this, 1));
        nato.setOnClickListener(new ColorSchemeClickListener(this, 2));
        orbifly.setOnClickListener(new ColorSchemeClickListener(this, 3));

        // Fill in text views with current units
        TextView tv = (TextView)findViewById(R.id.altitudeUnit);
        tv.setText(NavigationState.getCurrentAltUnitLabel());
        tv = (TextView)findViewById(R.id.visibilityUnit);
        tv.setText(NavigationState.getVisibilityUnitLabel());

        // Get current color scheme
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ownerContext);
        // 4 is the fallback when no scheme has been saved, which checks the fif button.
        origColorScheme = prefs.getInt(
                "WeatherCondColorScheme.colorScheme",
                4);
        // This first selectScheme call runs before the adapter exists, so its adapter update is
        // skipped. The adapter receives selectedSchemeId through its constructor instead.
        selectScheme(origColorScheme);

        // Populate adapter and view color rules
        adapter = new ColorSchemeRuleAdapter(ownerContext, selectedSchemeId);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        AppUtils.setDividerStyle(ownerContext,listView);
    } // onCreate()

    /**
     * Only show reads this flag.
     */
    private boolean hideUI;
    @Override
    public final void show()
    {
        // Same sequence as TerrainColorsDialog.show: the window stays unfocusable while the system
        // UI is hidden, then becomes focusable again.
        if (hideUI) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            // hide system UI
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            // focusable again
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

} // class WeatherColorSchemeDialog
