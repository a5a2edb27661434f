/*
 * Shows the terrain-clearance colour bands (green, yellow, red) held in AltitudeEngine, converted
 * to the current altitude unit, and offers two preset configurations. onCreate wires the buttons
 * and calls ShowSettings. A preset button goes through the static SetDefault, which writes the
 * shared preferences and reloads AltitudeEngine from them, and then ShowSettings redraws from the
 * reloaded values. A static flag is set in onCreate and cleared on detach, so callers can check
 * whether a dialog of this kind is already showing. show() can keep the Android system bars
 * hidden.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class AGLColorsDlg extends Dialog implements OnClickListener {

	private Context	mOwnerContext;
	/**
	 * Shared by every instance. It is set in onCreate and cleared by onDetachedFromWindow or
	 * ResetOpened, so it only tracks whether some instance is currently attached.
	 */
	private static boolean mIsOpened = false;
	private boolean	mHideUI = false;
	public static final int DEFAULT_FLYISFUN =	0;
	public static final int DEFAULT_GARMIN =	1;

	public AGLColorsDlg(Context context, boolean hideUI) {
		super(context);
		mOwnerContext = context;
		mHideUI = hideUI;
	}

	public static boolean IsAlreadyOpened() {
		return mIsOpened;
	}

	public static void ResetOpened() {
		mIsOpened = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsOpened = true;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aglcolors);

		final ImageButton okbut = ((ImageButton)findViewById(R.id.okButton));
		okbut.setOnClickListener(this);

		final Button fifbut = ((Button)findViewById(R.id.defaultFIF));
		fifbut.setOnClickListener(this);
		fifbut.setText(getContext().getString(R.string.app_name)
				+ "\n" + getContext().getString(R.string.dialogs_Default));

		final Button garminbut = ((Button)findViewById(R.id.defaultGarmin));
		garminbut.setOnClickListener(this);
		garminbut.setText(getContext().getString(R.string.Garmin_name)
				+ "\n" + getContext().getString(R.string.dialogs_Default));

		ShowSettings();
	}

	@Override
	public void show() {
		// The window is shown while non-focusable, the system UI is hidden on its decor view, and
		// only then is focus allowed again. Showing a focusable dialog first could bring the
		// system bars back before hideAndroidUI runs.
		if (mHideUI) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}

	private void ShowSettings()
	{
		String alt = NavigationEngine.getAltUnitStr();
		// Unit 0 divides the stored heights by 0.3048, a metres-to-feet conversion, and adds 0.5
		// before truncating to round. For example, a green height of 300 becomes (int)(984.25 +
		// 0.5) = 984. Every other unit shows the stored value rounded the same way. Each band's
		// upper bound is the next band's lower bound, so yellow reads "yellow - green" and red
		// reads "0 - yellow".
		switch (NavigationEngine.getAltUnit()) {
			case 0:
				((TextView)findViewById(R.id.greenAGL)).setText((int)(AltitudeEngine.mGreenHeightOverTerrain/0.3048f + 0.5f) 
						+ " " + alt + " " + mOwnerContext.getString(R.string.aglColors_AndMore));
				((TextView)findViewById(R.id.yellowAGL)).setText((int)(AltitudeEngine.mYellowHeightOverTerrain/0.3048f + 0.5f) 
						+ " " + alt + " - " + (int)(AltitudeEngine.mGreenHeightOverTerrain/0.3048f + 0.5f) + " " + alt);
				((TextView)findViewById(R.id.redAGL)).setText("0 " + alt + " - " + (int)(AltitudeEngine.mYellowHeightOverTerrain/0.3048f + 0.5f) 
						+ " " + alt);
				break;
			default:
				((TextView)findViewById(R.id.greenAGL)).setText((int)(AltitudeEngine.mGreenHeightOverTerrain + 0.5f) 
						+ " " + alt + " " + mOwnerContext.getString(R.string.aglColors_AndMore));
				((TextView)findViewById(R.id.yellowAGL)).setText((int)(AltitudeEngine.mYellowHeightOverTerrain + 0.5f) 
						+ " " + alt + " - " + (int)(AltitudeEngine.mGreenHeightOverTerrain + 0.5f) + " " + alt);
				((TextView)findViewById(R.id.redAGL)).setText("0 " + alt + " - " + (int)(AltitudeEngine.mYellowHeightOverTerrain + 0.5f) 
						+ " " + alt);
				break;
		}

		// A non-zero safe-terrain colour, which the second preset stores as "1", draws the safe
		// band as black on gray with the "black" label. Zero draws it green on black.
		if (AltitudeEngine.mSafeTerrainColor != 0) {
			TextView tw = (TextView)findViewById(R.id.greenAGLlabel);
			tw.setTextColor(Color.BLACK);
			tw.setBackgroundColor(Color.GRAY);
			tw.setText(R.string.colors_Black);

			tw = (TextView)findViewById(R.id.greenAGL);
			tw.setTextColor(Color.BLACK);
			tw.setBackgroundColor(Color.GRAY);

			tw = (TextView)findViewById(R.id.greenAGL1);
			tw.setTextColor(Color.BLACK);
			tw.setBackgroundColor(Color.GRAY);
		}
		else {
			TextView tw = (TextView)findViewById(R.id.greenAGLlabel);
			tw.setTextColor(Color.GREEN);
			tw.setBackgroundColor(Color.BLACK);
			tw.setText(R.string.colors_Green);

			tw = (TextView)findViewById(R.id.greenAGL);
			tw.setTextColor(Color.GREEN);
			tw.setBackgroundColor(Color.BLACK);

			tw = (TextView)findViewById(R.id.greenAGL1);
			tw.setTextColor(Color.GREEN);
			tw.setBackgroundColor(Color.BLACK);
		}
	}

	public void onClick(View v) {
		// Compares view identity against fresh lookups of the views inflated in onCreate, so the
		// buttons must keep these ids in the layout.
		if( v == findViewById(R.id.okButton) )
			FinishDlg();
		else if( v == findViewById(R.id.defaultFIF) )
			SetDefault(DEFAULT_FLYISFUN);
		else if( v == findViewById(R.id.defaultGarmin) )
			SetDefault(DEFAULT_GARMIN);
	}

	public void onBackPressed() {
		FinishDlg();
	}

	/**
	 * Any exception thrown by dismiss is ignored, so both OK and Back end here without propagating
	 * a failure.
	 */
	private void FinishDlg() {
		try {
			dismiss();
		}
		catch(Exception e) {}
	}

	/**
	 * Clears the shared flag however the dialog was closed, whether by OK, Back or an outside
	 * dismissal.
	 */
	public void onDetachedFromWindow() { 
		super.onDetachedFromWindow();
		mIsOpened = false;
	}

	/**
	 * Writes to the default shared preferences, then redraws, because the static overload has
	 * already reloaded AltitudeEngine.
	 */
	private void SetDefault(int defaultType) {
		final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		SetDefault(p, defaultType);
		ShowSettings();
	}

	/**
	 * Static so a preset can be applied without a dialog. Terrain warning is enabled for every
	 * type. An unrecognised type changes no other key but still commits and reloads. Heights and
	 * the colour are stored as strings, and commit writes before AltitudeEngine reads the same
	 * preferences back.
	 */
	public static void SetDefault(SharedPreferences p, int defaultType) {
		final SharedPreferences.Editor e = p.edit();
		e.putBoolean("terrainwarningenable", true);
		switch (defaultType) {

			// App preset: green from 1000, yellow from 500, green safe colour, with shading,
			// zero-elevation blue and green obstacles on. The second preset uses 300 and 100,
			// colour 1, and turns those options off.
			case DEFAULT_FLYISFUN:
				e.putString("greenheight", "1000");
				e.putString("yellowheight", "500");
				e.putString("safeTerrainColor", "0");
				e.putBoolean("shade2d", true);
				e.putBoolean("showZeroElevBlue", true);
				e.putBoolean("showGreenObstacle", true);
				break;
			case DEFAULT_GARMIN:
				e.putString("greenheight", "300");
				e.putString("yellowheight", "100");
				e.putString("safeTerrainColor", "1");
				e.putBoolean("shade2d", false);
				e.putBoolean("showZeroElevBlue", false);
				e.putBoolean("showGreenObstacle", false);
				break;
		}
		e.commit();
		AltitudeEngine.LoadPreferences(p);
	}
}
