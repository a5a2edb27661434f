/*
 * Shows the QNH in the selected pressure unit and, when the barometer is usable, the altitude
 * derived from it. The user can step the QNH up or down or reset it to the default value. Every
 * button goes through onClick, and each change is saved to the default shared preferences through
 * AirDataHelper before updatePressureText redraws both fields. A static flag records whether a
 * dialog is open: it is set at the end of onCreate and cleared on close or detach.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;

/** Dialog to set the QNH and show the altitude that results from it. */
public final class QnhSetDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Only read in adjustPressure, where it is cast back to ProgressCallbackAdapter to reach its
     * owner.
     */
    private gps.ils.vor.glasscockpit.dialogs.QnhSetListener mListener;
    private android.content.Context mOwnerContext;
    private boolean mHideUI;

    public QnhSetDialog(android.content.Context context, gps.ils.vor.glasscockpit.dialogs.ProgressCallbackAdapter listener, boolean hideUI) {
        super(context);
        mOwnerContext = context;
        mListener = listener;
        mHideUI = hideUI;
        // Touches outside the dialog do not cancel it, so stray taps around it leave it open.
        setCanceledOnTouchOutside(false);
        gps.ils.vor.glasscockpit.tools.AppUtils.setBackCallback(this, new gps.ils.vor.glasscockpit.dialogs.DialogDispatchRunnable(13, this));
    }

    /**
     * Shared by all instances and read through isOpened. It is true from the end of onCreate until
     * closeDialog, onDetachedFromWindow or clearOpened resets it.
     */
    private static boolean mIsOpened = false;
    public static boolean isOpened() { return mIsOpened; }
    public static void clearOpened() { mIsOpened = false; }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(gps.ils.vor.glasscockpit.R.layout.dlg_qnh_set);

        // The altitude field is display-only: it is disabled, not clickable and has no key
        // listener, so it cannot be typed into.
        android.widget.EditText alt = (android.widget.EditText) findViewById(gps.ils.vor.glasscockpit.R.id.altitude);
        alt.setEnabled(false);
        alt.setClickable(false);
        alt.setKeyListener(null);

        android.widget.EditText airp = (android.widget.EditText) findViewById(gps.ils.vor.glasscockpit.R.id.qnhvalue);
        alt.setEnabled(false);
        alt.setClickable(false);
        // The QNH field has no key listener either, so its value changes only through the plus,
        // minus and default buttons.
        airp.setKeyListener(null);
        // Without a usable barometer the whole altitude row is removed from the layout.
        if (!gps.ils.vor.glasscockpit.tools.AirDataHelper.isBaroUsable())
            ((android.widget.TableRow)findViewById(gps.ils.vor.glasscockpit.R.id.altitudeRow)).setVisibility(android.view.View.GONE);

        updatePressureText();

        ((android.widget.ImageButton)findViewById(gps.ils.vor.glasscockpit.R.id.okButton)).setOnClickListener(this);
        ((android.widget.Button)findViewById(gps.ils.vor.glasscockpit.R.id.minusbutton)).setOnClickListener(this);
        ((android.widget.Button)findViewById(gps.ils.vor.glasscockpit.R.id.plusbutton)).setOnClickListener(this);
        android.widget.Button defButton = (android.widget.Button)findViewById(gps.ils.vor.glasscockpit.R.id.button1013);
        defButton.setOnClickListener(this);

        // Units 1 and 2 get their unit label and their own standard-pressure text on the default
        // button. For any other unit, both the label and the button keep the text from the layout.
        if (gps.ils.vor.glasscockpit.tools.AirDataHelper.mPressureUnit == 1) {
            ((android.widget.TextView)findViewById(gps.ils.vor.glasscockpit.R.id.pressureunit)).setText(gps.ils.vor.glasscockpit.tools.AirDataHelper.getPressureUnit(gps.ils.vor.glasscockpit.tools.AirDataHelper.mPressureUnit));
            defButton.setText("29.92");
        } else
        if (gps.ils.vor.glasscockpit.tools.AirDataHelper.mPressureUnit == 2) {
            ((android.widget.TextView)findViewById(gps.ils.vor.glasscockpit.R.id.pressureunit)).setText(gps.ils.vor.glasscockpit.tools.AirDataHelper.getPressureUnit(gps.ils.vor.glasscockpit.tools.AirDataHelper.mPressureUnit));
            defButton.setText("760.0");
        }

        ((android.widget.TextView)findViewById(gps.ils.vor.glasscockpit.R.id.altitudeunit)).setText(gps.ils.vor.glasscockpit.tools.NavigationState.getCurrentAltUnitLabel());
        // The dialog is marked open only after the layout and all listeners are set up.
        mIsOpened = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsOpened = false;
    }

    /**
     * Reads the QNH and static pressure afresh on each call, so it must run after every change.
     * When getStaticPressure(0) returns -1000000, the altitude field is left empty. Otherwise the
     * pressure altitude is rounded, converted to the current altitude unit and rounded again.
     */
    public void updatePressureText() {
        android.widget.EditText tvp = (android.widget.EditText) findViewById(gps.ils.vor.glasscockpit.R.id.qnhvalue);
        tvp.setText(gps.ils.vor.glasscockpit.tools.AirDataHelper.formatQnh(gps.ils.vor.glasscockpit.tools.AirDataHelper.mPressureUnit));
        android.widget.EditText tva = (android.widget.EditText) findViewById(gps.ils.vor.glasscockpit.R.id.altitude);
        float sp = gps.ils.vor.glasscockpit.tools.AirDataHelper.getStaticPressure(0);
        tva.setText(sp == -1000000.0f ? "" : "" + Math.round(gps.ils.vor.glasscockpit.tools.NavigationState.convertAltitude((float) Math.round(gps.ils.vor.glasscockpit.tools.AirDataHelper.pressureToAltitude(gps.ils.vor.glasscockpit.tools.AirDataHelper.getQnh(0), gps.ils.vor.glasscockpit.tools.AirDataHelper.getStaticPressure(0))), 1, gps.ils.vor.glasscockpit.tools.NavigationState.getAltUnit())));
    }

    @Override
    public void onBackPressed() { closeDialog(); }

    @Override
    public void onClick(android.view.View view) {
        // Buttons are told apart by comparing the clicked view with findViewById results, and a
        // view that matches none of the four is ignored.
        if (view == findViewById(gps.ils.vor.glasscockpit.R.id.okButton))
            closeDialog();
        else
        if (view == findViewById(gps.ils.vor.glasscockpit.R.id.button1013)) {
            // The default button stores 1013.25 whatever unit is selected. Unlike the plus and
            // minus steps, it does not notify the listener's owner.
            gps.ils.vor.glasscockpit.tools.AirDataHelper.saveQnh(1013.25f, androidx.preference.PreferenceManager.getDefaultSharedPreferences(mOwnerContext));
            updatePressureText();
        } else
        if (view == findViewById(gps.ils.vor.glasscockpit.R.id.plusbutton)) {
            // Each pressure unit has its own step passed to adjustPressure, and minus uses the
            // same steps negated. An unknown unit makes the button do nothing.
            switch (gps.ils.vor.glasscockpit.tools.AirDataHelper.mPressureUnit) {
                case 0:
                    adjustPressure(1f);
                    break;
                case 1:
                    adjustPressure(0.33863887f);
                    break;
                case 2:
                    adjustPressure(1.3332239f);
                    break;
            }
        } else
        if (view == findViewById(gps.ils.vor.glasscockpit.R.id.minusbutton)) {
            switch (gps.ils.vor.glasscockpit.tools.AirDataHelper.mPressureUnit) {
                case 0:
                    adjustPressure(-1f);
                    break;
                case 1:
                    adjustPressure(-0.33863887f);
                    break;
                case 2:
                    adjustPressure(-1.3332239f);
                    break;
            }
        }
    }

    /**
     * adjustQnh applies the step in the current unit and saves it to preferences before the fields
     * are redrawn, so the display shows the stored value; the listener's owner then refreshes its
     * own QNH display.
     */
    public void adjustPressure(float add) {
        gps.ils.vor.glasscockpit.tools.AirDataHelper.adjustQnh(gps.ils.vor.glasscockpit.tools.AirDataHelper.mPressureUnit, add, androidx.preference.PreferenceManager.getDefaultSharedPreferences(mOwnerContext));
        updatePressureText();

        if (mListener != null)
            ((gps.ils.vor.glasscockpit.dialogs.ProgressCallbackAdapter) this.mListener).owner.updateQnhDisplay();
    }

    /**
     * Requests a screen redraw and clears the open flag before dismissing, so the flag is cleared
     * even if dismiss throws, which is swallowed.
     */
    public void closeDialog() {
        gps.ils.vor.glasscockpit.views.GlScreenRenderer.requestRenderIfDirty();
        mIsOpened = false;
        try { dismiss(); } catch (Exception e) {}
    }

    @Override
    public void show() {
        // While the window is shown it is marked non-focusable so it does not take input focus
        // yet; focus is allowed again afterwards so the buttons and back key work.
        if (mHideUI) {
            getWindow().setFlags(
                    android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            // hide the system UI once the window is shown
            gps.ils.vor.glasscockpit.activities.FIFActivity.hideSystemUi(getWindow().getDecorView());
            // set to focusable again
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }
}
