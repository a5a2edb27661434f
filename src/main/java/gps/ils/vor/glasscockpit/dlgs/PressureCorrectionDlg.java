/*
 * Lets the user set a pressure correction and shows its effect live, storing it in the default
 * shared preferences under the key passed in. bindDialog reads the pressure unit preference and
 * fills the raw static pressure, the stored correction and the QNH in that unit. Recalculate adds
 * the correction to the raw pressure and derives an altitude from the corrected pressure and the
 * QNH. The seek bar and the correction field drive each other; recalculateEnabled is cleared while
 * code writes to either, so the listeners do not bounce back. OKClick converts the correction to
 * hPa before saving it.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

public class PressureCorrectionDlg extends Dialog {
    private String correctionKey;

    /**
     * Index into the unit tables: 0 hPa, 1 inches, 2 mmHg. bindDialog closes the dialog for any
     * other value before either table is indexed.
     */
    private int pressureUnit = 0;
    private TextView rawPressure = null;
    private TextView calibratedPressure = null;
    private TextView altitude = null;
    private SeekBar seekCorrection = null;
    private EditText editCorrection = null;
    private EditText editQnh = null;

    /**
     * Guard read by the text and seek listeners. It is false while code writes to the fields, so a
     * programmatic setText or setProgress does not start another recalculation.
     */
    private boolean recalculateEnabled = false;

    /**
     * Full seek bar range, set in bindDialog. The middle position, maxSeek / 2, means zero
     * correction.
     */
    private int maxSeek=0;
    /**
     * For each unit, the correction one seek step stands for and the largest correction the bar
     * reaches. hPa gives int(7 / 0.1 + 0.5) = 70 steps each way, so maxSeek is 140; inches give 80
     * (160) and mmHg 60 (120).
     */
    private static final float seekStep[] = {0.1f, 0.0025f, 0.1f};
    private static final float maxSeekStepValue[] = {7f, 0.2f, 6f};

    //---------------------------------------------------------------------------------------------
    public PressureCorrectionDlg(Context context, String correctionKey) {
        super(context);
        this.correctionKey = correctionKey;
        setCanceledOnTouchOutside(false);
    }

    //---------------------------------------------------------------------------------------------
    private void OKClick()
    {
        try {
            // Commas become dots because formatPressureToString uses the default locale and may
            // write a comma separator. An empty field counts as zero correction.
            String s = editCorrection.getText().toString().trim().replaceAll(",", ".");
            if(s.length() == 0)
                s = "0";
            float newValue = Float.valueOf(s);

            // The stored correction is always in hPa. For example, 0.10 in inches becomes 0.10 ×
            // 33.863888 ≈ 3.386 hPa, and 1.00 mmHg becomes about 1.333 hPa.
            switch(pressureUnit)
            {
                case 0: //hPa
                    break;
                case 1: //in
                    newValue *= 33.863888f;
                    break;
                case 2: //mmHg
                    newValue *= 1.3332239f;
                    break;
                default:
                    return;
            }

            Context cnt = getContext();


            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cnt);
            SharedPreferences.Editor editor = pref.edit();
            // Saved as a string to match the getString read in SetCorrectionFromPrefs. commit
            // writes synchronously before the dialog closes.
            editor.putString(correctionKey, "" + newValue);
            editor.commit();
        }
        catch (Exception ex)
        {

        }

        // If the text did not parse, nothing was saved, but the dialog still closes here.
        try {
            dismiss();
        }
        catch (Exception ex) {
        }
    }

    //---------------------------------------------------------------------------------------------
    private void Recalculate(boolean moveSeek) {

        // Cleared first so that setSeek's setProgress below does not trigger SeekRecalculate.
        // Every exit path sets it back to true.
        recalculateEnabled = false;

        float currRawPressure;
        float currCorrection;
        //calculate
        try {
            currRawPressure = Float.valueOf(((String)rawPressure.getText().toString().replaceAll(",", ".")));
            currCorrection = Float.valueOf(((String)editCorrection.getText().toString().replaceAll(",", ".")));
        }
        catch (Exception ex) {
            // Reached when either text failed to parse: both results show as unknown and the seek
            // bar is centred at zero correction.
            calibratedPressure.setText(getContext().getString(R.string.dialogs_Unknown));
            altitude.setText(getContext().getString(R.string.dialogs_Unknown));
            seekCorrection.setProgress(maxSeek / 2);
            recalculateEnabled = true;
            return;
        }

        // The corrected pressure is raw plus correction in the display unit. For example, raw
        // 1008.40 hPa with a correction of 1.25 gives 1009.65.
        float cal = currRawPressure + currCorrection;
        calibratedPressure.setText(formatPressureToString(cal));
        // moveSeek is false when the seek bar itself caused this call, so the bar keeps the user's
        // position and is not reset from the rounded text.
        if(moveSeek)
            setSeek(currCorrection);

        float currQnh;
        try {
            currQnh = Float.valueOf(((String)editQnh.getText().toString().replaceAll(",", ".")));
        }
        catch (Exception ex) {
            // Without a parseable QNH only the altitude is unknown; the corrected pressure already
            // shown stays.
            altitude.setText(getContext().getString(R.string.dialogs_Unknown));
            recalculateEnabled = true;
            return;
        }

        // Computes the pressure altitude from the QNH and the corrected pressure, converts it into
        // the user's altitude unit, and rounds it by adding 0.5 before the int cast.
        float pa = AltitudeEngine.calculatePressureAltitude(currQnh, cal, 15.0);
        altitude.setText("" + ((int)((NavigationEngine.convertAlt(pa, 1, NavigationEngine.getAltUnit())  + 0.5f))));

        recalculateEnabled = true;
    }

    //---------------------------------------------------------------------------------------------
    private void SeekRecalculate() {

        recalculateEnabled = false;

        // Offset from the centre in steps, times the unit step. For hPa, progress 82 with maxSeek
        // 140 is 12 steps, and 12 × 0.1 gives 1.20.
        int movePos = seekCorrection.getProgress() - (maxSeek / 2);
        float newCorrection = movePos * seekStep[pressureUnit];
        // This setText fires the text watcher, but recalculateEnabled is false, so only the
        // explicit Recalculate(false) runs.
        editCorrection.setText(formatPressureToString(newCorrection));
        Recalculate(false);
    }

    //---------------------------------------------------------------------------------------------
    private void SetCorrectionFromPrefs(SharedPreferences pref) {
        try {
            String correction = pref.getString(correctionKey, "0");
            correction.replaceAll(",", ".");
            // Preferences hold hPa (see OKClick), so the value is divided back into the display
            // unit. A missing key reads as "0", and a value that does not parse ends in the catch
            // with zero correction.
            float corCal = Float.valueOf(correction);

            //stored value is in hPa, convert it to the selected unit
            switch (pressureUnit) {
                case 0: //hPa
                    break;
                case 1: //in
                    corCal /= 33.863888f;
                    break;
                case 2: //mmHg
                    corCal /= 1.3332239f;
                    break;
            }

            editCorrection.setText(formatPressureToString(corCal));
        }
        catch (Exception e) {
            editCorrection.setText("0");
        }
    }

    //---------------------------------------------------------------------------------------------
    private void SetEditLisetener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit of the correction or QNH field recalculates and moves the seek bar to
                // match the typed correction.
                if(recalculateEnabled)
                    Recalculate(true);
            }
        });
    }


    //---------------------------------------------------------------------------------------------
    private void SetListeners()
    {
        {
            ImageButton button = (ImageButton) findViewById(R.id.cancelButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                    } catch (Exception ex) {
                    }
                }
            });
        }

        {
            ImageButton button = (ImageButton) findViewById(R.id.okButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OKClick();
                }
            });
        }

        // onProgressChanged also fires for changes made by code, so the flag check keeps setSeek
        // from feeding back into SeekRecalculate.
        seekCorrection.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(recalculateEnabled)
                    SeekRecalculate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SetEditLisetener(editCorrection);
        SetEditLisetener(editQnh);
    }

    //---------------------------------------------------------------------------------------------
    private void SetQNH()
    {
        try
        {
            // GetQNH is asked for the value already in the display unit.
            editQnh.setText(formatPressureToString(AltitudeEngine.GetQNH(pressureUnit)));
        } catch (Exception e) {
            editCorrection.setText("0");
        }
    }

    //---------------------------------------------------------------------------------------------
    private void SetRawPressure() {
        float pr = AltitudeEngine.getRawStatPressure(pressureUnit);
        if(pr == -1000000f) //pressure not available
            return;
        rawPressure.setText(formatPressureToString(pr));
    }

    //-----------------------------------------------------------------------------------------
    private String formatPressureToString(float pressure)
    {
        // Two decimals for hPa and mmHg, four for inches because one inch step is 0.0025. The
        // default locale decides the decimal separator, and an unknown unit yields an empty
        // string.
        switch(pressureUnit)
        {
            case 0: //hPa
                return String.format("%.2f", pressure);
            case 1: //in
                return String.format("%.4f", pressure);
            case 2: //mmHg
                return String.format("%.2f", pressure);
        }
        return "";
    }

    //---------------------------------------------------------------------------------------------
    private void setSeek(float currCorrection) {

        // Division truncates toward zero, then the result is clamped to 0..maxSeek. In hPa, 1.25
        // gives 12 steps (position 82), -1.25 gives 58, and 20 pins the bar at 140.
        int pos = maxSeek /2 + ((int)(currCorrection / seekStep[pressureUnit]));

        if(pos < 0)
            pos = 0;
        if(pos > maxSeek)
            pos = maxSeek;
        seekCorrection.setProgress(pos);
    }

    //---------------------------------------------------------------------------------------------
    public void bindDialog() {

        Context cnt = getContext();


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cnt);

        // Without a preference key there is nowhere to save, so the dialog closes at once.
        if(correctionKey.isEmpty()) {
            try {
                dismiss();
            }
            catch (Exception ex) {
            }
            return;
        }

        pressureUnit = Integer.parseInt(pref.getString("pressureselect", "0"));

        // Unit values outside 0..2 close the dialog here, before any unit table is indexed with
        // them.
        if (pressureUnit > 2 || pressureUnit < 0) {
            try {
                dismiss();
            }
            catch (Exception ex) {
            }
            return;
        }

        //set units
        ((TextView) findViewById(R.id.unitRawPressure)).setText(AltitudeEngine.GetPressureUnit(pressureUnit));
        ((TextView) findViewById(R.id.unitCorrection)).setText(AltitudeEngine.GetPressureUnit(pressureUnit));
        ((TextView) findViewById(R.id.unitCorrectedPressure)).setText(AltitudeEngine.GetPressureUnit(pressureUnit));
        ((TextView) findViewById(R.id.unitQNH)).setText(AltitudeEngine.GetPressureUnit(pressureUnit));
        ((TextView) findViewById(R.id.unitAltitude)).setText(NavigationEngine.getAltUnitStr());

        // Views are looked up before the Set* calls below, which all write to them.
        rawPressure = (TextView) findViewById(R.id.valuelRawPressure);
        calibratedPressure = (TextView)findViewById(R.id.valueCorrectedPressure);
        altitude = (TextView) findViewById(R.id.valueAltitude);
        seekCorrection = (SeekBar) findViewById(R.id.seekCorrection);
        editCorrection = (EditText) findViewById(R.id.editCorrection);
        editQnh = (EditText)findViewById(R.id.editQNH);

        // The initial texts are written while recalculateEnabled is still false and before any
        // listener exists, so no recalculation runs on half-filled fields.
        SetRawPressure();
        SetCorrectionFromPrefs(pref);
        SetQNH();

        // maxSeek must be set before Recalculate(true), whose setSeek centres on it and clamps to
        // it.
        int end =(int)((maxSeekStepValue[pressureUnit] / seekStep[pressureUnit]) + 0.5f);
        maxSeek = end * 2;
        seekCorrection.setMax(maxSeek);
        recalculateEnabled = true;
        Recalculate(true);

        // Listeners are attached last, after the initial values and seek position are in place.
        SetListeners();
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_pressure_correction);
        // bindDialog relies on the content view set just above for its findViewById calls.
        bindDialog();
    }

}
