/*
 * Lets the user pick one of five weather-condition color schemes with radio buttons, previews the
 * chosen scheme's rules in a list, and stores the choice when OK is pressed. onCreate reads the
 * stored scheme id, checks the matching button and then builds the list adapter with that id.
 * Later radio clicks go through onRadioSelected, which updates the selection and tells the adapter
 * to reload. The caller's listener is called only after a changed id has been saved.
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
import gps.ils.vor.glasscockpit.tools.AppUtils;

public class SelectWeatherColorSchemeActivityDlg extends Dialog {

	// UI
	private RadioButton fif, faa, gafor, nato, orbifly;
	private Context ownerContext;
	private OnOkPressedListener listener;
	/**
	 * Holds the id chosen in the dialog; origColorScheme keeps the id read from preferences at
	 * creation so OK can tell whether anything changed.
	 */
	private int selectedSchemeId;
	private int origColorScheme;
	private WeatherRuleAdapterMinimum adapter;
	private ListView listView;
	private boolean hideUI = false;

	public SelectWeatherColorSchemeActivityDlg(Context context,
                                               OnOkPressedListener listener, boolean hideUI) {
		super(context);
		this.ownerContext = context;
		this.listener = listener;
		this.hideUI = hideUI;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_weather_color_scheme);
		setViews();
		setListeners();
        setUnits();
		origColorScheme = WeatherCondColorScheme.getColorSchemeIdFromPrefs(ownerContext);
		// The adapter is still null here, so loadData returns early; the adapter is then built
		// below with the selectedSchemeId just set.
		onRadioSelected(origColorScheme);
		adapter = new WeatherRuleAdapterMinimum(ownerContext, selectedSchemeId);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		AppUtils.setDividerStyle(ownerContext, listView);
	}

	private void setViews() {
		fif   = (RadioButton) findViewById(R.id.buttonFIF);
		faa   = (RadioButton) findViewById(R.id.buttonFAA);
		gafor = (RadioButton) findViewById(R.id.buttonGAFOR);
		nato  = (RadioButton) findViewById(R.id.buttonNATO);
		orbifly = (RadioButton) findViewById(R.id.buttonORBIFLY);
	}

	@Override
	public void show() {
		// With hideUI, the window is shown while not focusable, FIFActivity hides the system UI on
		// its decor view, and the flag is then cleared so the dialog can take input.
		if (hideUI) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else {
			super.show();
		}
	}

	private void setListeners() {
		View button;
		button = findViewById(R.id.cancelButton);
		button.setOnClickListener(_buttonListener);
		button = findViewById(R.id.okButton);
		button.setOnClickListener(_buttonListener);

		// color scheme ids: 0 = FAA, 1 = GAFOR, 2 = NATO, 3 = ORBIFLY, 4 = FIF
		setRadioListener(fif, 4);
		setRadioListener(faa, 0);
		setRadioListener(gafor, 1);
		setRadioListener(nato, 2);
		setRadioListener(orbifly, 3);
	}

	private void setRadioListener(RadioButton button, final int colorSchemeId) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRadioSelected(colorSchemeId);
			}
		});
	}

	private View.OnClickListener _buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			switch (clickedView.getId()) {
				case R.id.okButton:
					onOkPressed();
					break;
				case R.id.cancelButton:
					finishDlg();
					break;
			}
		}
	};

	private void onOkPressed() {
		// Reselecting the original scheme, e.g. stored 2 and selected 2, closes the dialog without
		// saving or calling the listener.
		if (origColorScheme != selectedSchemeId) {
			WeatherCondColorScheme.saveColorSchemeIdToPrefs(ownerContext, selectedSchemeId);
			listener.okPressed();
		}
		finishDlg();
	}

	private void finishDlg() {
		// Any exception thrown by dismiss is caught and ignored, so both buttons reach this
		// without propagating an error.
		try {
			dismiss();
		} catch (Exception e) {}
	}

	/**
	 * All five buttons are unchecked first, so only the one matching the id ends up checked; an id
	 * outside 0 to 4 leaves none checked but is still stored and passed to the adapter.
	 */
	private void onRadioSelected(int colorSchemeId) {
		this.selectedSchemeId = colorSchemeId;
		fif.setChecked(false);
		faa.setChecked(false);
		gafor.setChecked(false);
		nato.setChecked(false);
		orbifly.setChecked(false);
		switch (colorSchemeId) {
			case 0: faa.setChecked(true); break;
			case 1: gafor.setChecked(true); break;
			case 2: nato.setChecked(true); break;
			case 3: orbifly.setChecked(true); break;
			case 4: fif.setChecked(true); break;
		}
		loadData(colorSchemeId);
	}

	private void loadData(int colorSchemeId) {
		if (adapter == null) return;
		adapter.onColorSchemeChanged(colorSchemeId);
	}

    /**
     * The unit labels show the altitude and visibility units that NavigationEngine currently
     * reports.
     */
    private void setUnits() {
        TextView alt = (TextView)findViewById(R.id.altitudeUnit);
        alt.setText(NavigationEngine.getAltUnitStr());

        TextView vis = (TextView)findViewById(R.id.visibilityUnit);
        vis.setText(NavigationEngine.getVisibilityUnitStr());
    }

	/**
	 * Called after OK only when a different scheme id was saved to preferences.
	 */
	public interface OnOkPressedListener {
		void okPressed();
	}

}
