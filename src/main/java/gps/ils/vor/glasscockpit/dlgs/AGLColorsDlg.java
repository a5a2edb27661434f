/*
 * Displays the green, yellow and red height-over-terrain ranges and lets the user apply one of two
 * preset schemes. onCreate wires the buttons and calls ShowSettings. A preset button goes through
 * the static SetDefault, which writes the preferences, commits them and reloads AltitudeEngine.
 * ShowSettings then redraws the labels from AltitudeEngine's static height and colour fields. A
 * static flag shared by every instance records whether a dialog is on screen: onCreate sets it,
 * and detaching from the window or resetOpened clears it.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

public class AGLColorsDlg extends Dialog implements View.OnClickListener {
    /**
     * Preset identifiers accepted by both SetDefault methods. Any other value writes only the
     * terrain-warning switch before the commit and reload.
     */
    public static final int DEFAULT_FLYISFUN = 0;
    public static final int DEFAULT_GARMIN = 1;
    /**
     * Static, so it reflects any AGLColorsDlg instance. It is set in onCreate and cleared on
     * detach or through resetOpened; FinishDlg leaves clearing it to the detach callback.
     */
    private static boolean mIsOpened = false;
    private Context mOwnerContext;
    /**
     * When true, show() hides the system UI on this dialog's window.
     */
    private boolean mHideUI;

    public AGLColorsDlg(Context context, boolean hideUI)  {
        super(context);
        mOwnerContext = context;
        mHideUI = hideUI;

        Tools.registerOnBack(this, new Runnable() {
            @Override
            public void run() {
                FinishDlg();
            }
        });
    }

    /**
     * Any exception from dismiss is swallowed, so closing through back or OK cannot throw.
     */
    private void FinishDlg() {
        try {
            dismiss();
        }
        catch (Exception e) {
        }
    }

    public static boolean IsAlreadyOpened() {
        return mIsOpened;
    }

    /**
     * Instance path for the preset buttons. It writes the preset to the owner context's default
     * shared preferences, then redraws the labels from the reloaded AltitudeEngine values.
     */
    private void SetDefault(int nType) {
        Context c = mOwnerContext;
        SetDefault(PreferenceManager.getDefaultSharedPreferences(c), nType);
        ShowSettings();
    }

    /**
     * Also usable without a dialog. The terrain warning is switched on for every preset, and
     * heights and the colour choice are stored as strings. commit() writes synchronously before
     * AltitudeEngine.LoadPreferences reads the same preferences, so the reload sees the new
     * values.
     */
    public static void SetDefault(SharedPreferences pref, int nType) {
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("terrainwarningenable", true);
        switch (nType) {
            case DEFAULT_FLYISFUN:
                ed.putString("greenheight", "1000");
                ed.putString("yellowheight", "500");
                ed.putString("safeTerrainColor", "0");
                ed.putBoolean("shade2d", true);
                ed.putBoolean("showZeroElevBlue", true);
                ed.putBoolean("showGreenObstacle", true);
                break;
            case DEFAULT_GARMIN:
                ed.putString("greenheight", "300");
                ed.putString("yellowheight", "100");
                ed.putString("safeTerrainColor", "1");
                ed.putBoolean("shade2d", false);
                ed.putBoolean("showZeroElevBlue", false);
                ed.putBoolean("showGreenObstacle", false);
                break;
        }
        ed.commit();
        AltitudeEngine.LoadPreferences(pref);
    }

    /**
     * Fills three range labels: green is the green height and above, yellow runs from the yellow
     * height to the green height, and red runs from zero to the yellow height. Each value is
     * rounded half up by adding 0.5 before the int cast, so 299.6 becomes 300.
     */
    private void ShowSettings() {
        String altUnitStr = NavigationEngine.getAltUnitStr();
        // A non-zero altitude unit shows the stored heights unchanged. Unit 0 divides by 0.3048,
        // so a stored 304.8 prints as 1000.
        if (NavigationEngine.getAltUnit() != 0) {
            ((TextView) findViewById(R.id.greenAGL)).setText("" + ((int) (AltitudeEngine.mGreenHeightOverTerrain + 0.5f)) + " " + altUnitStr + " " + mOwnerContext.getString(R.string.aglColors_AndMore));
            ((TextView) findViewById(R.id.yellowAGL)).setText("" + ((int) (AltitudeEngine.mYellowHeightOverTerrain + 0.5f)) + " " + altUnitStr + " - " + ((int) (AltitudeEngine.mGreenHeightOverTerrain + 0.5f)) + " " + altUnitStr);
            ((TextView) findViewById(R.id.redAGL)).setText("0 " + altUnitStr + " - " + ((int) (AltitudeEngine.mYellowHeightOverTerrain + 0.5f)) + " " + altUnitStr);
        } else {
            // heights are converted from meters to feet
            ((TextView) findViewById(R.id.greenAGL)).setText("" + ((int) (0.5f + AltitudeEngine.mGreenHeightOverTerrain / 0.3048f)) + " " + altUnitStr + " " + mOwnerContext.getString(R.string.aglColors_AndMore));
            ((TextView) findViewById(R.id.yellowAGL)).setText("" + ((int) (0.5f + AltitudeEngine.mYellowHeightOverTerrain / 0.3048f)) + " " + altUnitStr + " - " + ((int) (0.5f + AltitudeEngine.mGreenHeightOverTerrain / 0.3048f)) + " " + altUnitStr);
            ((TextView) findViewById(R.id.redAGL)).setText("0 " + altUnitStr + " - " + ((int) (0.5f + AltitudeEngine.mYellowHeightOverTerrain / 0.3048f)) + " " + altUnitStr);
        }

        // A non-zero safe-terrain colour draws the green band's label and both value fields in
        // black on grey and renames the label to black. Zero restores green text on black. Both
        // branches set all three views, so switching presets back and forth leaves no stale
        // colours.
        if (AltitudeEngine.mSafeTerrainColor != 0) {
            TextView tv = ((TextView) findViewById(R.id.greenAGLlabel));
            tv.setTextColor(0xff000000);
            tv.setBackgroundColor(0xff888888);
            tv.setText(R.string.colors_Black);
            tv = ((TextView) findViewById(R.id.greenAGL));
            tv.setTextColor(0xff000000);
            tv.setBackgroundColor(0xff888888);

            tv = ((TextView) findViewById(R.id.greenAGL1));
            tv.setTextColor(0xff000000);
            tv.setBackgroundColor(0xff888888);

        } else {
            TextView tv = (TextView) findViewById(R.id.greenAGLlabel);
            tv.setTextColor(0xff00ff00);
            tv.setBackgroundColor(0xff000000);
            tv.setText(R.string.colors_Green);
            tv = ((TextView) findViewById(R.id.greenAGL));
            tv.setTextColor(0xff00ff00);
            tv.setBackgroundColor(0xff000000);

            tv = ((TextView) findViewById(R.id.greenAGL1));
            tv.setTextColor(0xff00ff00);
            tv.setBackgroundColor(0xff000000);

        }
    }

    public static void resetOpened() {
        mIsOpened = false;
    }

    @Override
    public void onBackPressed() {
        FinishDlg();
    }

    /**
     * Buttons are matched by identity against the views found in the layout. A click on any other
     * view does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == findViewById(R.id.okButton)) {
            FinishDlg();
            return;
        }
        if (view == findViewById(R.id.defaultFIF)) {
            SetDefault(DEFAULT_FLYISFUN);
            return;
        }
        if (view == findViewById(R.id.defaultGarmin)) {
            SetDefault(DEFAULT_GARMIN);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsOpened = true;
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_agl_colors);
        ((ImageButton) findViewById(R.id.okButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.defaultFIF)).setOnClickListener(this);
        ((Button) findViewById(R.id.defaultFIF)).setText(getContext().getString(R.string.app_name) + "\n" + getContext().getString(R.string.dialogs_Default));
        ((Button) findViewById(R.id.defaultGarmin)).setOnClickListener(this);
        ((Button) findViewById(R.id.defaultGarmin)).setText(getContext().getString(R.string.Garmin_name) + "\n" + getContext().getString(R.string.dialogs_Default));
        // The initial labels come from AltitudeEngine's current fields; nothing is read from
        // preferences here.
        ShowSettings();
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        mIsOpened = false;
    }

    @Override
    public void show() {
        // With hideUI, the window is made non-focusable before it appears and the system UI is
        // hidden on its decor view. Only then is focus allowed again, so the dialog still receives
        // input.
        if (mHideUI) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideAndroidUi(w.getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
