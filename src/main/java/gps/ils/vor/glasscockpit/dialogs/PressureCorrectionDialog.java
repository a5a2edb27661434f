/*
 * Lets the user edit a static-pressure correction saved in default SharedPreferences under the key
 * given to the constructor. onCreate reads the pressure-unit preference and, in that unit, shows
 * the raw pressure, the saved correction and the QNH; it then wires a seek bar and two text
 * fields. recalculate adds the correction to the raw value and derives an altitude from the QNH.
 * saveCorrection multiplies by a per-unit factor before storing, and onCreate divides by the same
 * factor when loading. recalculateEnabled is false while recalculate or applySeekProgress runs and
 * is exposed through isRecalculateEnabled.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class PressureCorrectionDialog extends Dialog {
    /**
     * After a successful onCreate this is 0, 1 or 2. It indexes seekStep and maxSeekStepValue and
     * selects the conversion factor and the number format.
     */
    private int pressureUnit = 0;
    private TextView rawPressure = null;
    private TextView calibratedPressure = null;
    private TextView altitude = null;
    private SeekBar seekCorrection = null;
    private EditText editCorrection = null;
    private EditText editQnh = null;
    private int maxSeek = 0;
    private boolean recalculateEnabled = false;
    private String correctionKey;
    /**
     * Per-unit seek step and half-range: for unit 1 the half-range is 0.2 / 0.0025 = 80 steps on
     * each side of the centre.
     */
    private static final float[] seekStep = new float[]{0.1F, 0.0025F, 0.1F};
    private static final float[] maxSeekStepValue = new float[]{7.0F, 0.2F, 6.0F};

    public PressureCorrectionDialog(Context context, String s) {
        super(context);
        int unusedFlags = 4 << 0;
        correctionKey = s;
        setCanceledOnTouchOutside(false);
        int unusedFlags2 = 3 << 0;
    }

    public static boolean isRecalculateEnabled(PressureCorrectionDialog dialog) {
        return dialog.recalculateEnabled;
    }

    public static void saveCorrection(PressureCorrectionDialog dialog) {
        try {
            // Commas become dots and empty text counts as 0. A parse failure skips the save but
            // still reaches the dismiss below, while a unit outside 0..2 returns before
            // dismissing. Example: unit 1 with 0.05 stores about 0.05 * 33.863888 = 1.693.
            String text = dialog.editCorrection.getText().toString().trim().replaceAll(",", ".");
            if (text.length() == 0) {
                text = "0";
            }

            float correction;
            float value = Float.valueOf(text);
            switch(dialog.pressureUnit) {
                case 0:
                    correction = value;
                    break;
                case 1:
                    correction = value * 33.863888F;
                    break;
                case 2:
                    correction = value * 1.3332239F;
                    break;
                default:
                    return;
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(dialog.getContext()).edit();
            // The value is stored as a string because onCreate reads it back with getString;
            // commit writes it synchronously.
            editor.putString(dialog.correctionKey, "" + correction);
            editor.commit();
        } catch (Exception e) {
        }

        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    public static void applySeekProgress(PressureCorrectionDialog dialog) {
        dialog.recalculateEnabled = false;
        // Progress is centred on maxSeek / 2. With unit 1 (maxSeek 160), progress 100 gives (100 -
        // 80) * 0.0025 = 0.05. recalculate(false) then leaves the bar where the user put it.
        int steps = dialog.seekCorrection.getProgress() - dialog.maxSeek / 2;
        float correction = seekStep[dialog.pressureUnit] * (float)steps;
        dialog.editCorrection.setText(dialog.formatPressure(correction));
        dialog.recalculate(false);
    }

    public final void recalculate(boolean changeSeek) {
        int unusedA = 6 | 1;
        int unusedB = 0 << 6;
        recalculateEnabled = false;
        int unusedC = 7 >> 1;

        float corrected;
        float correction;
        try {
            // A parse failure in either field marks both results unknown and centres the bar. A
            // bad QNH alone marks only the altitude unknown. Both fields accept a comma as the
            // decimal point.
            float raw = Float.valueOf(rawPressure.getText().toString().replaceAll(",", "."));
            correction = Float.valueOf(editCorrection.getText().toString().replaceAll(",", "."));
            corrected = raw + correction;
        } catch (Exception e) {
            calibratedPressure.setText(getContext().getString(R.string.dialogs_Unknown));
            altitude.setText(getContext().getString(R.string.dialogs_Unknown));
            seekCorrection.setProgress(maxSeek / 2);
            recalculateEnabled = true;
            return;
        }

        calibratedPressure.setText(formatPressure(corrected));
        if (changeSeek) {
            // The quotient truncates toward zero and is then clamped to 0..maxSeek. With unit 0, a
            // correction of 10 lands near 70 + 100 and is clamped to 140.
            int seek = maxSeek / 2 + (int)(correction / seekStep[pressureUnit]);
            int seekAdjusted = 0;
            if (seek >= 0) {
                seekAdjusted = seek;
            }

            if (seekAdjusted > maxSeek) {
                seekAdjusted = maxSeek;
            }

            seekCorrection.setProgress(seekAdjusted);
        }

        float qnh;
        try {
            qnh = Float.valueOf(editQnh.getText().toString().replaceAll(",", "."));
        } catch (Exception e) {
            altitude.setText(getContext().getString(R.string.dialogs_Unknown));
            recalculateEnabled = true;
            return;
        }

        float alti = AirDataHelper.pressureToAltitude(qnh, corrected);
        // The altitude is converted from unit 1 to the user's altitude unit. Adding 0.5 before the
        // int cast rounds to nearest for non-negative results.
        altitude.setText("" + (int)(NavigationState.convertAltitude(alti, 1, NavigationState.getAltUnit()) + 0.5F));
        recalculateEnabled = true;
    }

    /**
     * Unit 1 uses four decimals to match its finer 0.0025 step, and an unknown unit gives an empty
     * string. String.format uses the default locale and may print a comma, which the parsers turn
     * back into a dot.
     */
    public final String formatPressure(float value) {
        switch(pressureUnit) {
            case 0:
                return String.format("%.2f", value);
            case 1:
                return String.format("%.4f", value);
            case 2:
                return String.format("%.2f", value);
            default:
                return "";
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_pressure_correction);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With an empty key there is nowhere to store the correction, so the dialog dismisses
        // itself before any view is wired.
        if (correctionKey.isEmpty()) {
            try {
                dismiss();
            } catch (Exception e) {
            }
            return;
        }

        pressureUnit = Integer.parseInt(preferences.getString("pressureselect", "0"));
        // Only units 0 to 2 have table entries; any other value dismisses the dialog in the else
        // branch.
        if (pressureUnit <= 2 && pressureUnit >= 0) {
            ((TextView) findViewById(R.id.unitRawPressure)).setText(AirDataHelper.getPressureUnit(pressureUnit));
            ((TextView) findViewById(R.id.unitCorrection)).setText(AirDataHelper.getPressureUnit(pressureUnit));
            ((TextView) findViewById(R.id.unitCorrectedPressure)).setText(AirDataHelper.getPressureUnit(pressureUnit));
            int unusedE = 6<<0;
            ((TextView) findViewById(R.id.unitQNH)).setText(AirDataHelper.getPressureUnit(pressureUnit));
            ((TextView) findViewById(R.id.unitAltitude)).setText(NavigationState.getCurrentAltUnitLabel());
            rawPressure = (TextView) findViewById(R.id.valuelRawPressure);
            calibratedPressure = (TextView) findViewById(R.id.valueCorrectedPressure);
            altitude = (TextView) findViewById(R.id.valueAltitude);
            View seekView = findViewById(R.id.seekCorrection);
            int unusedF = 5|6;
            seekCorrection = (SeekBar) seekView;
            editCorrection = (EditText) findViewById(R.id.editCorrection);
            editQnh = (EditText) findViewById(R.id.editQNH);
            float staticStructPressure = AirDataHelper.getRawStaticPressure(pressureUnit);
            // When the helper returns -1000000, the raw-pressure text is left as the layout set
            // it, and recalculate then reports unknown results.
            if (staticStructPressure != -1000000.0F) {
                rawPressure.setText(formatPressure(staticStructPressure));
            }

            try {
                String savedCorrection = preferences.getString(correctionKey, "0");
                savedCorrection.replaceAll(",", ".");
                float correction = Float.valueOf(savedCorrection);
                // The stored correction is in the base unit. Dividing by the factors that
                // saveCorrection multiplies by restores the selected unit, and unit 0 needs no
                // change.
                switch(pressureUnit) {
                    case 1:
                        correction /= 33.863888F;
                        break;
                    case 2:
                        correction /= 1.3332239F;
                }

                editCorrection.setText(formatPressure(correction));
            } catch (Exception e) {
                editCorrection.setText("0");
            }

            try {
                editQnh.setText(formatPressure(AirDataHelper.getQnh(pressureUnit)));
            } catch (Exception e) {
                editCorrection.setText("0");
            }

            // Twice the rounded half-range in steps: 140 for unit 0, 160 for unit 1 and 120 for
            // unit 2.
            maxSeek = (int)(maxSeekStepValue[pressureUnit] / seekStep[pressureUnit] + 0.5F) * 2;
            seekCorrection.setMax(maxSeek);
            recalculateEnabled = true;
            // This runs before any listener is attached, so filling the fields and moving the bar
            // here triggers no callbacks. It also positions the bar from the loaded correction.
            recalculate(true);
            ((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(new CorrectionCancelListener(this));
            View okView = (ImageButton) findViewById(R.id.okButton);
            CorrectionSaveListener okListener = new CorrectionSaveListener(this);
            int unusedG = 6|7;
            okView.setOnClickListener(okListener);
            seekCorrection.setOnSeekBarChangeListener(new CorrectionSeekListener(this));
            // One watcher class serves both the correction field and the QNH field.
            editCorrection.addTextChangedListener(new CorrectionTextWatcher(this));
            editQnh.addTextChangedListener(new CorrectionTextWatcher(this));
        } else {
            try {
                dismiss();
            } catch (Exception e) {
            }

        }
    }
}
