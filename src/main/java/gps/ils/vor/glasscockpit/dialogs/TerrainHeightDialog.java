/*
 * Lets the user type a terrain height threshold on an on-screen numeric keyboard. The title bar
 * and keyboard adapters call back into the dialog. validateAndSubmit parses the text, rejects
 * values that are not positive, passes an accepted value to the terrain view of the listener's
 * owner and closes the dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.NumericKeyboardView;
import gps.ils.vor.glasscockpit.views.TitleBarView;

/**
 * Terrain minimum safe height input dialog
 */
public final class TerrainHeightDialog extends Dialog {

    /**
     * Declared as OptionMarker but always given a GreenFlagListener by the constructor, which
     * validateAndSubmit casts back to reach its owner and green value.
     */
    private final OptionMarker listener;
    private EditText valueView;

    private final String caption;
    private final int initialValue;
    private final boolean hideUI;

    public TerrainHeightDialog(Context context, boolean hideUI, String caption, int initHeight,
                        GreenFlagListener listener) {

        super(context);

        this.hideUI = hideUI;
        this.caption = caption;
        this.initialValue = initHeight;
        this.listener = listener;

        AppUtils.setBackCallback(this, new DialogDispatchRunnable(23, this));
    }

    public void onBackPressed() {
        try {
            dismiss();
        } catch (Exception e) {
        }
    }


    // Validate and process min. safe height

    public static void validateAndSubmit(TerrainHeightDialog thd) {

        // -1 is the default so any parse failure falls into the rejection below. Empty text or
        // "abc" gives -1 and "0" gives 0, and both are rejected, while "1500" is accepted.
        int hgt = -1;

        try {
            hgt = Integer.parseInt(thd.valueView.getText().toString().trim());
        } catch (Exception e) {
        }

        // On bad input the dialog stays open so the user can correct the value.
        if (hgt <= 0) {
            InfoDialogManager.showToastResource(thd.getContext(), R.string.error_MissingOrBadValue,
                    Toast.LENGTH_LONG);
            return;
        }

        // A null listener skips applying the value, but the dialog still closes.
        if (thd.listener != null) {
            GreenFlagListener listener = (GreenFlagListener) thd.listener;
            TerrainColorsDialog.getTerrainView(listener.owner).setThresholdFt(hgt, listener.green);
        }

        try {
            thd.dismiss();
        } catch (Exception e) {
        }

    }


    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_terrain_height_input);
        // The dialog sits at the bottom of the screen.
        getWindow().setGravity(Gravity.BOTTOM);

        setCanceledOnTouchOutside(false); // Prevent dismissal when clicking outside dialog

        TitleBarView tbv = findViewById(R.id.titleBar);
        tbv.setName(caption);
        tbv.setListener(new ControlCallbackAdapter(this));

        TextView tv = findViewById(R.id.message);
        tv.setText(getContext().getString(R.string.prefs_m_DefaultRouteLegHeight,
                NavigationState.getCurrentAltUnitLabel()));

        valueView = findViewById(R.id.value);
        // The caret goes after the initial value so keyboard input continues from its end.
        valueView.setText(String.valueOf(initialValue));
        valueView.setSelection(valueView.getText().length());

        // The numeric keyboard writes straight into the value field. Its own actions come back to
        // the dialog through the panel adapter.
        NumericKeyboardView nkv = findViewById(R.id.keyboard);
        nkv.setEditText(valueView);
        nkv.setListener(new PanelCallbackAdapter(this));
    }


    public void show() {
        if (hideUI) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }

}
