/*
 * Builds a density-altitude calculator dialog. onCreate prefills the temperature, static pressure
 * and humidity from AltitudeEngine, sets the unit labels, and then attaches a text watcher to each
 * of the six inputs so that every edit reruns onValuesChange. onValuesChange greys out inputs that
 * exclude each other: dew point versus humidity, and station pressure versus QNH plus elevation.
 * It parses and range-checks the enabled inputs into Celsius, hPa and altitude unit code 1, and
 * colours each label green or with the error colour. The value -1E06 marks a missing or rejected
 * value throughout. When possible it derives station pressure from QNH and elevation, then shows
 * the result through SetDensityAltitude, or "???" when nothing can be calculated.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.metar_taf.MetarActivity;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

/**
 * DensityAltitudeDlg shows dialog for calculation density altitude
 */
public class DensityAltitudeDlg extends Dialog implements android.view.View.OnClickListener {

    /**
     * Static, so it is shared by every instance: set in onCreate and cleared by FinishDlg,
     * onDetachedFromWindow and resetOpened.
     */
    private static boolean mIsOpened = false;
    /**
     * Kept so onCreate can read string resources for the Fahrenheit unit labels.
     */
    private Context mOwnerContext;

    /**
     * Constructor
     *
     * @param owner Owner context
     */
    public DensityAltitudeDlg(Context owner) {
        super(owner);
        mOwnerContext = owner;
        // Routes the back action through FinishDlg so the open flag is cleared along with the
        // dismissal.
        Tools.registerOnBack(this, () -> { FinishDlg();});
    }

    /**
     * Finish dialog
     */
    private void FinishDlg() {
        // Cleared before dismiss, so the flag drops even when dismiss throws; that exception is
        // swallowed.
        mIsOpened = false;
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Reports the shared flag, so a caller can check whether any instance is currently open before
     * creating another.
     */
    public static boolean IsAlreadyOpened() { return mIsOpened; }

    /**
     * Set density altitude into text view/label
     *
     * @param densityAlt Density altitude in meters
     */
    private void SetDensityAltitude(float densityAlt) {

        // Set density altitude to view
        TextView view = (TextView)findViewById(R.id.valuelDensityALT);
        // densityAlt arrives in altitude unit code 1 and is converted to the user's altitude unit,
        // then rounded to a whole number; the empty-string prefix turns the rounded number into
        // text.
        view.setText("" + Math.round(NavigationEngine.convertAlt(densityAlt, 1,
                NavigationEngine.getAltUnit())));
    }

    /**
     * Add text change listener to text edit by id
     * @param editTextId Id of the edit text
     */
    private void SetListener(int editTextId) {

        // The cast requires that the id names an EditTextWithDelete in dlg_density_altitude; each
        // field gets its own watcher.
        EditTextWithDelete editText = (EditTextWithDelete)findViewById(editTextId);
        editText.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Recalculates on every character change, so the whole form is revalidated
                        // and recoloured on each keystroke.
                        onValuesChange();
                    }
                }
        );
    }

    /**
     * Values on dialog are changed. Check which are enabled (allow input), check value are in range
     * and calculate density altitude
     */
    private void onValuesChange() {
        // Trimmed text of the five optional inputs, read once up front; whether each is empty
        // decides which alternative fields are enabled.
        String sDewPoint, sHumidity, sPressure, sQnh, sElev;

        // Determine which values are enabled for user change value
        sDewPoint = ((EditTextWithDelete)findViewById(R.id.editDewPoint)).getText().toString().trim();
        sHumidity = ((EditTextWithDelete)findViewById(R.id.editHumidity)).getText().toString().trim();
        sPressure = ((EditTextWithDelete)findViewById(R.id.editPressure)).getText().toString().trim();
        sQnh = ((EditTextWithDelete)findViewById(R.id.editQnh)).getText().toString().trim();
        sElev = ((EditTextWithDelete)findViewById(R.id.editElev)).getText().toString().trim();

        // These flags gate the parsing below: a disabled field keeps its -1E06 marker and never
        // takes part in the calculation.
        boolean dewpEnabled, humidityEnabled, pressEnabled, qnhEnabled;

        // Text in dew point locks humidity and vice versa; if both fields hold text at once, both
        // end up disabled, neither moisture value is parsed, and the result shows ???.
        if(sDewPoint.length() != 0)
        {
            findViewById(R.id.editHumidity).setEnabled(false);

            ((TextView)findViewById(R.id.labelHumidity)).
                    setTextColor(Color.GRAY);
            ((TextView) findViewById(R.id.unitHumidity)).
                    setTextColor(Color.GRAY);
            humidityEnabled = false;
        }
        else
        {
            // Re-enabling only resets the unit colour; the label colour is set later by the
            // validation.
            findViewById(R.id.editHumidity).setEnabled(true);
            ((TextView)findViewById(R.id.unitHumidity)).
                    setTextColor(Color.WHITE);
            humidityEnabled = true;
        }

        if(sHumidity.length() != 0)
        {
            findViewById(R.id.editDewPoint).setEnabled(false);
            ((TextView)findViewById(R.id.labelDewPoint)).
                    setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.unitDewPoint)).
                    setTextColor(Color.GRAY);
            dewpEnabled = false;
        }
        else
        {
            findViewById(R.id.editDewPoint).setEnabled(true);
            ((TextView)findViewById(R.id.unitDewPoint)).
                    setTextColor(Color.WHITE);
            dewpEnabled = true;
        }

        // A station pressure entry locks both QNH and elevation, because those two are only used
        // to derive a pressure further down.
        if(sPressure.length() != 0)
        {
            findViewById(R.id.editQnh).setEnabled(false);
            ((TextView)findViewById(R.id.labelQnh)).
                    setTextColor(Color.GRAY);
            ((TextView) findViewById(R.id.labelQnhDesc)).
                    setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.unitQnh)).
                    setTextColor(Color.GRAY);

            findViewById(R.id.editElev).setEnabled(false);
            ((TextView)findViewById(R.id.labelElev)).
                    setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.unitElev)).
                    setTextColor(Color.GRAY);
            qnhEnabled = false;
        }
        else
        {
            findViewById(R.id.editQnh).setEnabled(true);
            ((TextView)findViewById(R.id.unitQnh)).
                    setTextColor(Color.WHITE);
            findViewById(R.id.editElev).setEnabled(true);
            ((TextView)findViewById(R.id.unitElev)).
                    setTextColor(Color.WHITE);
            qnhEnabled = true;
        }

        // Either QNH or elevation alone is enough to lock the pressure field.
        if(sQnh.length() != 0 || sElev.length() != 0)
        {
            findViewById(R.id.editPressure).setEnabled(false);
            ((TextView)findViewById(R.id.labelPressure)).
                    setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.labelPressureDesc)).
                    setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.unitPressure)).
                    setTextColor(Color.GRAY);
            pressEnabled = false;
        }
        else
        {
            findViewById(R.id.editPressure).setEnabled(true);
            ((TextView)findViewById(R.id.unitPressure)).
                    setTextColor(Color.WHITE);
            pressEnabled = true;
        }

        // Every later check compares against this exact literal, so a rejected input must be reset
        // to -1E06 and not to any other value.
        double temperature = -1E06, dewPoint = -1E06,
                pressure = -1E06, humidity = -1E06,
                qnh = -1E06, elev = -1E06;

        // Check value of input fields: temperature

        try {
            // Temperature is always parsed; an empty or non-numeric entry throws and gets the
            // error colour just like an out-of-range one.
            temperature = Double.valueOf(
                    ((EditTextWithDelete)findViewById(R.id.editTemperature)).getText().
                    toString().trim());

            // The input is taken as Fahrenheit when the Celsius flag is off; the range check that
            // follows is always done in Celsius.
            if(!AltitudeEngine.mShowCelsiusUnit)
                temperature = MetarActivity.getCelsiusFromFahrenheit((float)temperature);
            // Accepted range is -100 to 100 °C inclusive.
            if (temperature < -100.0 || temperature > 100.0) {
                ((TextView) findViewById(R.id.labelTemperature)).
                        setTextColor(OpenGLLabel.getErrorTextColor());
                temperature = -1E06;
            } else
                ((TextView) findViewById(R.id.labelTemperature)).
                        setTextColor(Color.GREEN);
        } catch (Exception e) {
            e.printStackTrace();
            ((TextView) findViewById(R.id.labelTemperature)).
                    setTextColor(OpenGLLabel.getErrorTextColor());
            temperature = -1E06;
        }

        // Dew-point
        if(dewpEnabled) {
            try {
                dewPoint = Double.valueOf(
                        ((EditTextWithDelete) findViewById(R.id.editDewPoint)).getText().
                                toString().trim());

                if(!AltitudeEngine.mShowCelsiusUnit)
                    dewPoint = MetarActivity.getCelsiusFromFahrenheit((float)dewPoint);
                // A dew point above the temperature is rejected. If the temperature was already
                // rejected (-1E06), every dew point fails this test, so both labels show the error
                // colour.
                if (dewPoint < -100.0 || dewPoint > 100.0 || dewPoint > temperature) {
                    ((TextView) findViewById(R.id.labelDewPoint)).
                            setTextColor(OpenGLLabel.getErrorTextColor());
                    dewPoint = -1E06;
                } else
                    ((TextView) findViewById(R.id.labelDewPoint)).setTextColor(Color.GREEN);
            } catch (Exception e) {
                e.printStackTrace();
                ((TextView) findViewById(R.id.labelDewPoint)).
                        setTextColor(OpenGLLabel.getErrorTextColor());
                dewPoint = -1E06;
            }
        }

        // Pressure
        if(pressEnabled) {
            try {
                // Converted to hPa from the selected pressure unit before the 200 to 1250 hPa
                // check. An empty field throws here, so an empty but enabled pressure field shows
                // the error colour.
                pressure = AltitudeEngine.toHPa(Double.valueOf(sPressure), AltitudeEngine.mPressureUnit);

                // The pressure keeps its parsed value, but with the temperature at -1E06 neither
                // formula below runs and the result becomes ???.
                if (pressure < 200.0 || pressure > 1250.0) {
                    // Out-of-range pressure invalidates the temperature
                    temperature = -1E06;
                    ((TextView) findViewById(R.id.labelPressure)).
                            setTextColor(OpenGLLabel.getErrorTextColor());
                    ((TextView) findViewById(R.id.labelPressureDesc)).
                            setTextColor(OpenGLLabel.getErrorTextColor());
                    temperature = -1E06;
                } else {
                    ((TextView) findViewById(R.id.labelPressure)).setTextColor(Color.GREEN);
                    ((TextView) findViewById(R.id.labelPressureDesc)).setTextColor(Color.GREEN);
                }
            } catch (Exception e) {
                ((TextView) findViewById(R.id.labelPressure)).
                        setTextColor(OpenGLLabel.getErrorTextColor());
                ((TextView) findViewById(R.id.labelPressureDesc)).
                        setTextColor(OpenGLLabel.getErrorTextColor());
                pressure = -1E06;
            }
        }

        // QNH
        if(qnhEnabled) {
            try {
                // QNH and elevation are parsed only when the pressure field is empty; QNH uses the
                // same hPa conversion and 200 to 1250 range as station pressure.
                qnh = AltitudeEngine.toHPa(Double.valueOf(sQnh), AltitudeEngine.mPressureUnit);
                if (qnh < 200.0 || qnh > 1250.0) {
                    ((TextView) findViewById(R.id.labelQnh)).
                            setTextColor(OpenGLLabel.getErrorTextColor());
                    ((TextView) findViewById(R.id.labelQnhDesc)).
                            setTextColor(OpenGLLabel.getErrorTextColor());
                    qnh = -1E06;
                } else {
                    ((TextView) findViewById(R.id.labelQnh)).setTextColor(Color.GREEN);
                    ((TextView) findViewById(R.id.labelQnhDesc)).setTextColor(Color.GREEN);
                }
            } catch (Exception e) {
                ((TextView) findViewById(R.id.labelQnh)).
                        setTextColor(OpenGLLabel.getErrorTextColor());
                ((TextView) findViewById(R.id.labelQnhDesc)).
                        setTextColor(OpenGLLabel.getErrorTextColor());
                qnh = -1E06;
            }

            // Elevation
            try {
                // Elevation is converted from the user's altitude unit into unit code 1, the same
                // unit the result is converted back from, and must lie between -100 and 9000 in
                // that unit.
                elev = NavigationEngine.convertAlt(Double.valueOf(sElev),
                        NavigationEngine.getAltUnit(), 1);
                if (elev < -100.0 || elev > 9000.0) {
                    ((TextView) findViewById(R.id.labelElev)).
                            setTextColor(OpenGLLabel.getErrorTextColor());
                    elev = -1E06;
                } else
                    ((TextView) findViewById(R.id.labelElev)).setTextColor(Color.GREEN);
            } catch (Exception e) {
                ((TextView) findViewById(R.id.labelElev)).
                        setTextColor(OpenGLLabel.getErrorTextColor());
                elev = -1E06;
            }
        }

        // Humidity
        if(humidityEnabled) {
            try {
                // Entered as a percentage and scaled to a fraction: 45 becomes 0.45, while 150
                // becomes 1.5 and is rejected by the 0 to 1 check.
                humidity = Double.valueOf(
                        ((EditTextWithDelete)findViewById(R.id.editHumidity)).getText().toString().trim()
                ) / 100.0;

                if (humidity < 0.0 || humidity > 1.0) {
                    ((TextView) findViewById(R.id.labelHumidity)).
                            setTextColor(OpenGLLabel.getErrorTextColor());
                    humidity = -1E06;
                } else
                    ((TextView) findViewById(R.id.labelHumidity)).setTextColor(Color.GREEN);
            } catch (Exception e) {
                e.printStackTrace();
                ((TextView) findViewById(R.id.labelHumidity)).
                        setTextColor(OpenGLLabel.getErrorTextColor());
                humidity = -1E06;
            }
        }

        // Calculate station pressure from QNH and elevation, if possible
        if(pressure == -1E06 && qnhEnabled && temperature != -1E06 &&
                qnh != -1E06 && elev != -1E06) {
            // Reached only when no station pressure was accepted and QNH, elevation and
            // temperature are all valid; the derived pressure then feeds the density formulas
            // exactly as a typed one would.
            pressure = AltitudeEngine.calculatePressureFromAltitude(qnh, temperature,
                    elev);
        }

        // Calculate density altitude: Humidity has the priority
        if(temperature != -1E06 && pressure != -1E06 &&
                humidity != -1E06) {

            // Humidity is tested first, but humidity and dew point are never both valid in one
            // pass. A valid humidity needs an empty dew point field, and an empty enabled field
            // fails to parse.
            float densAlt = AltitudeEngine.CalculateDensityAltitudeHumidity(pressure,
                    temperature, humidity);
            SetDensityAltitude(densAlt);
        }
        else if(temperature != -1E06 && pressure != -1E06 &&
                dewPoint != -1E06) {

            // Reached when humidity is missing or invalid; the dew point path still needs a valid
            // temperature and pressure.
            float densAlt = AltitudeEngine.CalculateDensityAltitudeDewPoint(pressure,
                    temperature, dewPoint);
            SetDensityAltitude(densAlt);
        }
        else
            // No density altitude is calculated
            ((TextView)findViewById(R.id.valuelDensityALT)).setText("???");
    }

    /**
     * Clears the shared flag without needing an instance.
     */
    public static void resetOpened() { mIsOpened = false;}

    @Override
    public void onBackPressed() {
        // Back goes through FinishDlg instead of the default cancel, so the flag is cleared.
        FinishDlg();
    }

    @Override
    public void onClick(View v) {

        // Compares view identity with the OK button; clicks on other views are ignored.
        if (v ==  findViewById(R.id.buttonOK))
            FinishDlg();
    }

    /** Called when the dialog is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the dialog as open as soon as it is created.
        mIsOpened = true;

        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_density_altitude);

        // Set proper units and values
        if(!AltitudeEngine.mShowCelsiusUnit)
        {
            ((TextView)findViewById(R.id.unitTemperature)).
                    setText(mOwnerContext.getString(R.string.unit_F));
            ((TextView)findViewById(R.id.unitDewPoint)).
                    setText(mOwnerContext.getString(R.string.unit_F));
        }

        // Temperature
        if(AltitudeEngine.getTemperature() != -1E06F)
            ((EditTextWithDelete)findViewById(R.id.editTemperature)).
                    setText("" + Math.round(AltitudeEngine.getTemperature()));

        // Pressure units
        ((TextView)findViewById(R.id.unitPressure)).
                setText(AltitudeEngine.GetCurrentPressureUnit());
        ((TextView)findViewById(R.id.unitQnh)).
                setText(AltitudeEngine.GetCurrentPressureUnit());

        // Averaged static pressure
        if(AltitudeEngine.GetStatPressureAve(0) > 0.0f)
            ((EditTextWithDelete)findViewById(R.id.editPressure)).
                    setText(AltitudeEngine.GetStatPressureString(AltitudeEngine.mPressureUnit));

        // Humidity
        if(AltitudeEngine.getHumidityPercent() != -1E06F)
            ((EditTextWithDelete)findViewById(R.id.editHumidity)).
                    setText("" + Math.round(AltitudeEngine.getHumidityPercent()));

        // Altitude units
        ((TextView)findViewById(R.id.unitElev)).
                setText(NavigationEngine.getAltUnitStr());
        ((TextView)findViewById(R.id.unitDensityALT)).
                setText(NavigationEngine.getAltUnitStr());

        // Only the OK button is wired to onClick; back is handled by onBackPressed and the
        // registered callback.
        findViewById(R.id.buttonOK).setOnClickListener(this);

        // Set listeners for values changed
        SetListener(R.id.editTemperature);
        SetListener(R.id.editDewPoint);
        SetListener(R.id.editHumidity);
        SetListener(R.id.editPressure);
        SetListener(R.id.editQnh);
        // Watchers are attached only after the prefills above, so those setText calls trigger
        // nothing; the explicit onValuesChange call that follows computes the initial result
        // instead.
        SetListener(R.id.editElev);

        // Calculate density altitude, if possible
        onValuesChange();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the flag however the window goes away, including dismissals that bypass
        // FinishDlg.
        mIsOpened = false;
    }
}
