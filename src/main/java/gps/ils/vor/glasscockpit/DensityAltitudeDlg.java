/*
 * Computes density altitude live from temperature, pressure and either relative humidity or dew
 * point typed into the dialog. onCreate prefills fields from AltitudeEngine, attaches a
 * TextWatcher to each of the four inputs and runs onValuesChange once; every later edit reruns it.
 * onValuesChange parses and range-checks each input, colours its label green or red, converts to
 * Celsius and hPa, and passes a valid set to AltitudeEngine, showing the result through
 * SetDensityAltitude. A static flag shared by all instances records whether a dialog is open, so
 * callers can avoid stacking a second one.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class DensityAltitudeDlg extends Dialog implements
                                    android.view.View.OnClickListener
{
    /**
     * Set in onCreate and cleared by FinishDlg, onDetachedFromWindow and ResetOpened.
     */
    private static boolean mIsOpened = false;
    private Context       mOwnerContext;


    public DensityAltitudeDlg(Context context)
    {
        super(context);
        mOwnerContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      mIsOpened = true;
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.density_altitude);

      // In Fahrenheit mode the unit labels change, and onValuesChange converts typed values to
      // Celsius before checking them.
      if(AltitudeEngine.mShowCelsiusUnit == false) {
        ((TextView)findViewById(R.id.unitTemperature)).setText(mOwnerContext.getString(R.string.unit_F));
        ((TextView)findViewById(R.id.unitDewPoint)).setText(mOwnerContext.getString(R.string.unit_F));
      }

      // -1e6 is the "no value" marker used throughout; the field is prefilled only when the engine
      // has a reading. Temperature and humidity are rounded to whole numbers.
      if(AltitudeEngine.getTemperature() != -1e6f)
        ((EditTextWithDelete)findViewById(R.id.editTemperature)).setText("" + Math.round(AltitudeEngine.getTemperature()));

      ((TextView)findViewById(R.id.unitPressure)).setText(AltitudeEngine.GetCurrentPressureUnit());

      // Pressure is prefilled only when the average is positive, formatted in the current pressure
      // unit.
      if(AltitudeEngine.GetStatPressureAve(0) > 0.0f)
        ((EditTextWithDelete)findViewById(R.id.editPressure)).setText(AltitudeEngine.GetStatPressureString(AltitudeEngine.mPressureUnit));

      if(AltitudeEngine.getHumidityPercent() != -1e6f)
        ((EditTextWithDelete)findViewById(R.id.editHumidity)).setText("" + Math.round(AltitudeEngine.getHumidityPercent()));

      ((TextView)findViewById(R.id.unitDensityALT)).setText(NavigationEngine.getAltUnitStr());

      ((ImageButton)findViewById(R.id.buttonOK)).setOnClickListener(this);

      // Each change in any of the four inputs recalculates immediately.
      SetListener(R.id.editTemperature);
      SetListener(R.id.editDewPoint);
      SetListener(R.id.editHumidity);
      SetListener(R.id.editPressure);

      // The listeners were attached after the prefill, so those setText calls triggered nothing;
      // this call computes the first result from the prefilled values.
      onValuesChange();
    }


    @Override
    public void onBackPressed()
    {
      // Routed through FinishDlg so the open flag is cleared as well as the dialog dismissed.
      FinishDlg();
    }

    @Override
    public void onDetachedFromWindow()
    {
      super.onDetachedFromWindow();
      // Clears the flag on dismissal paths that bypass FinishDlg.
      mIsOpened = false;
    }


    static public boolean IsAlreadyOpened()
    {
      return mIsOpened;
    }


    static public void ResetOpened()
    {
      mIsOpened = false;
    }


    private void FinishDlg()
    {
      mIsOpened = false;
      // Exceptions from dismiss are ignored; the flag has already been cleared.
      try {
        dismiss();
      }
      catch(Exception e) {
      }
    }


    @Override
    public void
    onClick(View v)
    {
        // Compares view references, so only the OK button closes the dialog.
        if(v == findViewById(R.id.buttonOK))
          FinishDlg();
    }


    private void SetListener(int id)
    {
      EditTextWithDelete et = (EditTextWithDelete)findViewById(id);

      et.addTextChangedListener(new TextWatcher()
      {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
          // Recalculation runs during every edit, deletions included.
          onValuesChange();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
      });
    }


    private void onValuesChange()
    {
      // Dew point and humidity are alternatives. A filled dew point disables the humidity field
      // and a filled humidity disables the dew point field, and the matching flag stops the
      // disabled input from being parsed. A prefilled humidity therefore locks the dew point field
      // until humidity is cleared.
      boolean enableHumidity = true, enableDewPoint = true; // Automatically both
      String dewPointStr = ((EditTextWithDelete)findViewById(R.id.editDewPoint)).getText().toString().trim();
      String humidityStr = ((EditTextWithDelete)findViewById(R.id.editHumidity)).getText().toString().trim();

      if(dewPointStr.length() != 0)  { // Dew point filled - Here we will use dew point
        ((EditTextWithDelete)findViewById(R.id.editHumidity)).setEnabled(false);
        ((TextView)findViewById(R.id.labelHumidity)).setTextColor(Color.GRAY);
        ((TextView)findViewById(R.id.unitHumidity)).setTextColor(Color.GRAY);
        enableHumidity = false;
      }
      else { // Use humidity % then if it is there
        ((EditTextWithDelete)findViewById(R.id.editHumidity)).setEnabled(true);
        ((TextView)findViewById(R.id.unitHumidity)).setTextColor(Color.WHITE);
      }

      if(humidityStr.length() != 0)  { // % humidity filled - Here we will use humidity %
        ((EditTextWithDelete)findViewById(R.id.editDewPoint)).setEnabled(false);
        ((TextView)findViewById(R.id.labelDewPoint)).setTextColor(Color.GRAY);
        ((TextView)findViewById(R.id.unitDewPoint)).setTextColor(Color.GRAY);
        enableDewPoint = false;
      }
      else { // Use dew point if it is there
        ((EditTextWithDelete)findViewById(R.id.editDewPoint)).setEnabled(true);
        ((TextView)findViewById(R.id.unitDewPoint)).setTextColor(Color.WHITE);
      }

      // Each value stays at the -1e6 marker unless it parses and passes its range check.
      double temperatureC = -1e6, dewPointC = -1e6, pressureHPa = -1e6, humidityP = -1e6;

      // Getting temperature
      try {
           // An empty or non-numeric field makes Double.valueOf throw, which the catch turns into
           // a red label and the marker.
           temperatureC = Double.valueOf(((EditTextWithDelete)findViewById(R.id.editTemperature)).getText().toString().trim());
           if(AltitudeEngine.mShowCelsiusUnit == false) // Fahrenheit entered
             temperatureC = MetarList.GetCelsiusFromFahrenheit((float)temperatureC);
           // The accepted range is -100 to 100 °C, checked after any Fahrenheit conversion.
           if(temperatureC < -100 || temperatureC > 100) { // Unexpected temp.
             temperatureC = -1e6;
             ((TextView)findViewById(R.id.labelTemperature)).setTextColor(Color.RED);
           }
           else
             ((TextView)findViewById(R.id.labelTemperature)).setTextColor(Color.GREEN);
      }
      catch(Exception e) {
           e.printStackTrace();
           temperatureC = -1e6;
           ((TextView)findViewById(R.id.labelTemperature)).setTextColor(Color.RED);
      }

      // Getting dew point
      if(enableDewPoint) {
        try {
             dewPointC = Double.valueOf(((EditTextWithDelete)findViewById(R.id.editDewPoint)).getText().toString().trim());
             if(AltitudeEngine.mShowCelsiusUnit == false) // Fahrenheit entered
               dewPointC = MetarList.GetCelsiusFromFahrenheit((float)dewPointC);
             // A dew point above the temperature is rejected. Because temperature is parsed first,
             // a missing or invalid temperature (still -1e6) makes every dew point fail this
             // check.
             if(dewPointC < -100 || dewPointC > 100 || dewPointC > temperatureC) { // Unexpected dew point.
               dewPointC = -1e6;
               ((TextView)findViewById(R.id.labelDewPoint)).setTextColor(Color.RED);
             }
             else
               ((TextView)findViewById(R.id.labelDewPoint)).setTextColor(Color.GREEN);
        }
        catch(Exception e) {
             e.printStackTrace();
             dewPointC = -1e6;
             ((TextView)findViewById(R.id.labelDewPoint)).setTextColor(Color.RED);
        }
      }

      // Getting pressure
      try {
           // Pressure is typed in the user's current unit and converted to hPa before the range
           // check.
           pressureHPa = AltitudeEngine.toHPa(Double.valueOf(((EditTextWithDelete)findViewById(R.id.editPressure)).getText().toString().trim()),
                                              AltitudeEngine.mPressureUnit);
           if(pressureHPa < 200 || pressureHPa > 1200) { // Unexpected pressure
             temperatureC = -1e6;
             ((TextView)findViewById(R.id.labelPressure)).setTextColor(Color.RED);
           }
           else
             ((TextView)findViewById(R.id.labelPressure)).setTextColor(Color.GREEN);
      }
      catch(Exception e) {
           e.printStackTrace();
           pressureHPa = -1e6;
           ((TextView)findViewById(R.id.labelPressure)).setTextColor(Color.RED);
      }

      // Getting humidity %
      if(enableHumidity) {
        try {
             // Typed as a percentage and stored as a fraction, e.g. 45 becomes 0.45; anything
             // outside 0–100 % is rejected.
             humidityP = Double.valueOf(((EditTextWithDelete)findViewById(R.id.editHumidity)).getText().toString().trim()) / 100.0;
             if(humidityP < 0 || humidityP > 1.0) { // Unexpected humidity
               humidityP = -1e6;
               ((TextView)findViewById(R.id.labelHumidity)).setTextColor(Color.RED);
             }
             else
               ((TextView)findViewById(R.id.labelHumidity)).setTextColor(Color.GREEN);
        }
        catch(Exception e) {
             e.printStackTrace();
             humidityP = -1e6;
             ((TextView)findViewById(R.id.labelHumidity)).setTextColor(Color.RED);
        }
      }

      // Both paths need temperature and pressure. Humidity is preferred when it is valid, dew
      // point is used otherwise, and with neither the result shows "???".
      if(temperatureC != -1e6 && pressureHPa != -1e6 && humidityP != -1e6)
        SetDensityAltitude(AltitudeEngine.CalculateDensityAltitudeHumidity(pressureHPa, temperatureC, humidityP));
      else if(temperatureC != -1e6 && pressureHPa != -1e6 && dewPointC != -1e6)
             SetDensityAltitude(AltitudeEngine.CalculateDensityAltitudeDewPoint(pressureHPa, temperatureC, dewPointC));
      else ((TextView)findViewById(R.id.valuelDensityALT)).setText("???");
    }


    /**
     * Takes the engine's result in metres, converts it to the user's altitude unit and shows it
     * rounded to a whole number.
     */
    private void SetDensityAltitude(float altM)
    {
      // 1 = altitude given in metres
      ((TextView)findViewById(R.id.valuelDensityALT)).setText("" + Math.round(NavigationEngine.convertAltitude(altM, 1,
                                                                                                               NavigationEngine.getAltUnit())));
    }
}
