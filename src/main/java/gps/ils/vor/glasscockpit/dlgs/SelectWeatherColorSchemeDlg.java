/*
 * A dialog that lets the user pick one of five weather colour schemes and previews the chosen
 * scheme's rules in a list. onCreate finds the views, reads the stored scheme id and selects its
 * radio button. Each radio click goes through onRadioSelected, which updates selectedSchemeId and
 * tells the list adapter about the change. OK writes the choice to preferences and notifies the
 * listener only when it differs from the stored id. Cancel closes the dialog without saving.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.adapters.WeatherRuleAdapterMinimum;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherCondColorScheme;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

public class SelectWeatherColorSchemeDlg extends Dialog {
    private Context ownerContext;
    private WeatherRuleAdapterMinimum adapter;
    private ListView listView;

    private RadioButton fif, faa, gafor, nato, orbifly;
    /**
     * selectedSchemeId tracks the checked radio button, while origColorScheme holds the id read
     * from preferences in onCreate and is used on OK to detect a change.
     */
    private int selectedSchemeId, origColorScheme;

    private OnOkPressedListener listener;
    private boolean hideUI;

    public SelectWeatherColorSchemeDlg(Context ownerContext, OnOkPressedListener listener, boolean hideUI) {
        super(ownerContext);
        this.ownerContext = ownerContext;
        this.listener = listener;
        this.hideUI = hideUI;

    }

    private void finishDlg() {
        try {
            dismiss();
        } catch (Exception ignored) {
        }
    }

    private void loadData(int colorScheme) {
        // The adapter is still null during the first onRadioSelected call from onCreate; it is
        // then built with the id that is already selected.
        if (adapter == null) return;
        adapter.onColorSchemeChanged(colorScheme);
    }

    private void onOkPressed() {
        // Choosing another scheme and then the original again counts as no change, so nothing is
        // saved and the listener is not called.
        if (origColorScheme != selectedSchemeId) {
            WeatherCondColorScheme.saveColorSchemeIdToPrefs(ownerContext, selectedSchemeId);
            if (listener != null) listener.okPressed();
        }
        finishDlg();
    }

    private void onRadioSelected(int colorSchemeId) {
        // All buttons are cleared first so that at most one stays checked. Ids 0 to 4 map to faa,
        // gafor, nato, orbifly and fif; any other id is still stored but leaves no button checked.
        selectedSchemeId = colorSchemeId;
        fif.setChecked(false);
        faa.setChecked(false);
        gafor.setChecked(false);
        nato.setChecked(false);
        orbifly.setChecked(false);
        switch (colorSchemeId) {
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
        }
        loadData(colorSchemeId);
    }

    private void setListeners() {
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkPressed();
            }
        });

        // The ids passed here must match the cases in onRadioSelected, or a click would check a
        // different button than the scheme it selects.
        setRadioListener(fif, 4);
        setRadioListener(faa, 0);
        setRadioListener(gafor, 1);
        setRadioListener(nato, 2);
        setRadioListener(orbifly, 3);
    }

    /**
     * colorScheme is final so that the anonymous listener can capture it.
     */
    private void setRadioListener(RadioButton rbutton, final int colorScheme) {
        rbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioSelected(colorScheme);
            }
        });
    }

    /**
     * The altitude and visibility unit labels follow the app's current unit settings.
     */
    private void setUnits() {
        ((TextView) findViewById(R.id.altitudeUnit)).setText(NavigationEngine.getAltUnitStr());
        ((TextView) findViewById(R.id.visibilityUnit)).setText(NavigationEngine.getVisibilityUnitStr());
    }

    private void setViews() {
        fif = (RadioButton) findViewById(R.id.buttonFIF);
        faa = (RadioButton) findViewById(R.id.buttonFAA);
        gafor = (RadioButton) findViewById(R.id.buttonGAFOR);
        nato = (RadioButton) findViewById(R.id.buttonNATO);
        orbifly = (RadioButton) findViewById(R.id.buttonORBIFLY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_select_weather_color_scheme);
        // Views have to be found before listeners are attached and before onRadioSelected checks a
        // button; the adapter comes last.
        setViews();
        setListeners();
        setUnits();
        origColorScheme = WeatherCondColorScheme.getColorSchemeIdFromPrefs(ownerContext);
        onRadioSelected(origColorScheme);

        adapter = new WeatherRuleAdapterMinimum(ownerContext, selectedSchemeId);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        Tools.setListDivider(ownerContext, listView);
    }

    @Override
    public void show() {
        if (hideUI) {
            Window window = getWindow();
            // The window stays non-focusable while it is shown so the system UI can be hidden on
            // its decor view; the flag is then cleared.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideAndroidUi(getWindow().getDecorView());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else super.show();
    }

    public interface OnOkPressedListener {
        void okPressed();
    }
}
