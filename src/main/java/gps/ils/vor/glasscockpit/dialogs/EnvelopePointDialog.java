/*
 * Collects one weight-and-arm point for an aircraft envelope. Values are typed in the arm and
 * weight units given to the constructor, whose labels are shown beside the boxes. On OK both are
 * parsed, converted to arm unit 1 and weight unit 0, and handed to the EnvelopeAddListener before
 * the dialog closes. A missing or unparseable value shows a toast and keeps the dialog open.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import aircraft.WeightPoint;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.aircraft.EnvelopeAddListener;
import gps.ils.vor.glasscockpit.activities.aircraft.EnvelopeEdit;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class EnvelopePointDialog extends Dialog implements View.OnClickListener {

    /**
     * Declared as EnvelopePointCallback but assigned only from the constructor's
     * EnvelopeAddListener, which the cast in onClick relies on.
     */
    private EnvelopePointCallback listener;
    private boolean hideUI;
    private WeightPoint origPoint;
    private int armUnit;
    private int weightUnit;

    public EnvelopePointDialog( EnvelopeEdit owner, boolean hideUI, int armUnit, int weightUnit,
            EnvelopeAddListener listener ) {
        super( owner );
        this.hideUI = hideUI;
        this.armUnit = armUnit;
        this.weightUnit = weightUnit;
        origPoint = null;
        this.listener = listener;
    }


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Initialize Dialog
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.dlg_envelope_point );

        // Arm unit
        ((TextView)findViewById( R.id.armUnit )).setText(
                NavigationState.getArmUnitLabel( armUnit ) );
        ((TextView)findViewById( R.id.weightUnit )).setText(
                NavigationState.getWeightUnitLabel( weightUnit ) );

        // Buttons
        findViewById( R.id.cancelButton ).setOnClickListener( this );
        findViewById( R.id.okButton ).setOnClickListener( this );
    }

    /**
     * Surrounding spaces are trimmed before parsing. If parsing throws, the stack trace is printed
     * and -1e6f is returned as a marker.
     */
    public final float readFloat( int pId  ) {
        try {
            return AppUtils.parseFloatSafe( ((EditText)findViewById( pId )).getText().toString().trim());
        } catch( Exception e ) {
            e.printStackTrace();
            return -1e6f;
        }
    }

    @Override
    public void onClick( View pView ) {
        if( pView == findViewById( R.id.okButton )) {
            WeightPoint point = new WeightPoint();
            point.arm_m = readFloat( R.id.arm );
            point.weight_kg = readFloat( R.id.weight );
            // Either marker rejects the point, so a typed value of exactly -1000000 is rejected as
            // well.
            if( point.arm_m == -1e6f || point.weight_kg == -1e6f ) {
                InfoDialogManager.showToastResource( getContext(), R.string.error_MissingOrBadValue,
                        Toast.LENGTH_LONG );
                return;
            }
            point.weight_kg = NavigationState.convertWeight( point.weight_kg, weightUnit, 0 );
            point.arm_m = NavigationState.convertArm( point.arm_m, armUnit, 1 );

            // getCurrentFocus can be null when nothing has focus. The resulting exception is
            // ignored and the keyboard is left as it is.
            try {
                InputMethodManager imm = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken (), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch( Exception unused ) {}

            // The point is reported before dismissing, so the listener receives it even if dismiss
            // throws.
            EnvelopePointCallback listener1 = listener;
            ((EnvelopeAddListener) listener1).onItemAdded( point );
            try {
                dismiss();
            } catch( Exception ignored ) {}
        } else if( pView == findViewById( R.id.cancelButton )) {
            try {
                dismiss();
            } catch( Exception ignored ) {}
        }
    }


    /**
     * The window is kept non-focusable while it is shown and the system UI is hidden, then focus
     * is restored so the boxes can take input.
     */
    @Override
    public void show() {

        if (hideUI) {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            super.show();
            FIFActivity.hideSystemUi( getWindow().getDecorView());
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
        }
        else super.show();
    }
}
