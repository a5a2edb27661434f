/*
 * Lets the user enter temperature, dew point or relative humidity, and either station pressure or
 * QNH with elevation, and shows the resulting density altitude. onCreate prefills fields from
 * AirDataHelper readings, attaches a DensityInputWatcher to each of the six input fields and runs
 * recalculate once. recalculate greys out the inputs that the filled fields exclude and converts
 * each entry to Celsius, hPa and altitude unit 1. It colours each label green or with the error
 * colour and passes the valid values to AirDataHelper. A static flag records whether a dialog of
 * this type is open.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import android.app.Activity;
import android.view.Window;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

public final class DensityAltitudeDialog
extends Dialog
implements View.OnClickListener {
    /**
     * Static, so it is shared by all instances; onCreate sets it, and dismissDialog, resetOpened
     * and onDetachedFromWindow clear it.
     */
    private static boolean mIsOpened;
    /**
     * Kept for string resources such as the Fahrenheit unit label in onCreate.
     */
    private Context mOwnerContext;


    public DensityAltitudeDialog(Activity context) {
        super(context);
        mOwnerContext = context;
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(6, this));
    }

    public static boolean isOpened() {
        return mIsOpened;
    }

    public static void resetOpened() {
        mIsOpened = false;
    }

    /**
     * The flag is cleared before dismiss, so it stays false even when dismiss throws, and any such
     * exception is swallowed.
     */
    public final void dismissDialog() {
        mIsOpened = false;
        try {
            this.dismiss();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * f is in altitude unit 1 and is converted to the user's current altitude unit, then rounded
     * to a whole number.
     */
    public final void showDensityAltitude(float f) {
        ((TextView)this.findViewById(R.id.valuelDensityALT)).setText(Math.round(NavigationState.convertAltitude(f, 1, NavigationState.getAltUnit())) + "");
    }

    /**
     * Attaches a DensityInputWatcher built on this dialog to the EditTextWithDelete with id n.
     */
    public final void watchField(int n) {
        ((EditTextWithDelete)this.findViewById(n)).addTextChangedListener(new DensityInputWatcher(this));
    }

    // -1000000.0 marks a missing or invalid value
    public final void recalculate() {
        // Reads all five text fields first, because their emptiness alone decides which inputs are
        // enabled before any value is parsed.
        String dewPointText = ((EditTextWithDelete)this.findViewById(R.id.editDewPoint)).getText().toString().trim();
        String humidityText = ((EditTextWithDelete)this.findViewById(R.id.editHumidity)).getText().toString().trim();
        String pressureText = ((EditTextWithDelete)this.findViewById(R.id.editPressure)).getText().toString().trim();
        String qnhText = ((EditTextWithDelete)this.findViewById(R.id.editQnh)).getText().toString().trim();
        String elevationText = ((EditTextWithDelete)this.findViewById(R.id.editElev)).getText().toString().trim();
        boolean useHumidity;
        // Text in the dew point field disables humidity, and text in the humidity field disables
        // dew point, so at most one moisture input is used; clearing one field enables the other
        // again. A re-enabled field's label colour is set later by its validation.
        if (dewPointText.length() != 0) {
            this.findViewById(R.id.editHumidity).setEnabled(false);
            ((TextView)this.findViewById(R.id.labelHumidity)).setTextColor(Color.GRAY);
            ((TextView)this.findViewById(R.id.unitHumidity)).setTextColor(Color.GRAY);
            useHumidity = false;
        } else {
            this.findViewById(R.id.editHumidity).setEnabled(true);
            ((TextView)this.findViewById(R.id.unitHumidity)).setTextColor(Color.WHITE);
            useHumidity = true;
        }
        boolean useDewPoint;
        if (humidityText.length() != 0) {
            this.findViewById(R.id.editDewPoint).setEnabled(false);
            ((TextView)this.findViewById(R.id.labelDewPoint)).setTextColor(Color.GRAY);
            ((TextView)this.findViewById(R.id.unitDewPoint)).setTextColor(Color.GRAY);
            useDewPoint = false;
        } else {
            this.findViewById(R.id.editDewPoint).setEnabled(true);
            ((TextView)this.findViewById(R.id.unitDewPoint)).setTextColor(Color.WHITE);
            useDewPoint = true;
        }
        boolean useQnh;
        // A station pressure entry makes QNH and elevation irrelevant, so both are disabled.
        if (pressureText.length() != 0) {
            this.findViewById(R.id.editQnh).setEnabled(false);
            ((TextView)this.findViewById(R.id.labelQnh)).setTextColor(Color.GRAY);
            ((TextView)this.findViewById(R.id.labelQnhDesc)).setTextColor(Color.GRAY);
            ((TextView)this.findViewById(R.id.unitQnh)).setTextColor(Color.GRAY);
            this.findViewById(R.id.editElev).setEnabled(false);
            ((TextView)this.findViewById(R.id.labelElev)).setTextColor(Color.GRAY);
            ((TextView)this.findViewById(R.id.unitElev)).setTextColor(Color.GRAY);
            useQnh = false;
        } else {
            this.findViewById(R.id.editQnh).setEnabled(true);
            ((TextView)this.findViewById(R.id.unitQnh)).setTextColor(Color.WHITE);
            this.findViewById(R.id.editElev).setEnabled(true);
            ((TextView)this.findViewById(R.id.unitElev)).setTextColor(Color.WHITE);
            useQnh = true;
        }
        boolean usePressure;
        // Text in either QNH or elevation disables the direct pressure field.
        if (qnhText.length() == 0 && elevationText.length() == 0) {
            this.findViewById(R.id.editPressure).setEnabled(true);
            ((TextView)this.findViewById(R.id.unitPressure)).setTextColor(Color.WHITE);
            usePressure = true;
        } else {
            this.findViewById(R.id.editPressure).setEnabled(false);
            ((TextView)this.findViewById(R.id.labelPressure)).setTextColor(Color.GRAY);
            ((TextView)this.findViewById(R.id.labelPressureDesc)).setTextColor(Color.GRAY);
            ((TextView)this.findViewById(R.id.unitPressure)).setTextColor(Color.GRAY);
            usePressure = false;
        }
        double temperature;
        try {
            // Double.valueOf throws on an empty or non-numeric field, so an empty temperature
            // reaches the catch below and is marked with the error colour.
            temperature = Double.valueOf(((EditTextWithDelete)this.findViewById(R.id.editTemperature)).getText().toString().trim());
            if (!AirDataHelper.mShowCelsiusUnit) {
                // Fahrenheit to Celsius, for example 50 F gives (50 - 32) * 5 / 9 = 10 C; the
                // arithmetic is done in float.
                temperature = ((float)temperature - 32.0f) * 5.0f / 9.0f;
            }
            // The valid range is -100 to 100 C inclusive; anything outside it becomes the
            // sentinel.
            if (!(temperature < -100.0) && !(temperature > 100.0)) {
                ((TextView)this.findViewById(R.id.labelTemperature)).setTextColor(Color.GREEN);
            } else {
                ((TextView)this.findViewById(R.id.labelTemperature)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                temperature = -1000000.0;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ((TextView)this.findViewById(R.id.labelTemperature)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
            temperature = -1000000.0;
        }
        double dewPoint;
        if (useDewPoint) {
            try {
                dewPoint = Double.valueOf(((EditTextWithDelete)this.findViewById(R.id.editDewPoint)).getText().toString().trim());
                if (!AirDataHelper.mShowCelsiusUnit) {
                    dewPoint = ((float)dewPoint - 32.0f) * 5.0f / 9.0f;
                }
                // The dew point may not exceed the temperature. When the temperature is the
                // sentinel, any dew point inside -100..100 is greater than it, so the dew point is
                // rejected too.
                if (!(dewPoint < -100.0) && !(dewPoint > 100.0) && !(dewPoint > temperature)) {
                    ((TextView)this.findViewById(R.id.labelDewPoint)).setTextColor(Color.GREEN);
                } else {
                    ((TextView)this.findViewById(R.id.labelDewPoint)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                    dewPoint = -1000000.0;
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
                ((TextView)this.findViewById(R.id.labelDewPoint)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                dewPoint = -1000000.0;
            }
        } else {
            // The disabled dew point field counts as missing; its label keeps the grey set above.
            dewPoint = -1000000.0;
        }
        double pressure;
        if (usePressure) {
            try {
                pressure = Double.valueOf(pressureText);
                // convert inHg (1) and mmHg (2) to hPa
                switch (AirDataHelper.mPressureUnit) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        // For example 29.92 inHg * 33.8639 gives about 1013.2 hPa, and 760 mmHg *
                        // 1.33322 gives about 1013.25 hPa.
                        pressure *= 33.863887786865234;
                        break;
                    }
                    case 2: {
                        pressure *= 1.3332239389419556;
                        break;
                    }
                    default: {
                        pressure = -1000000.0;
                        break;
                    }
                }
                // The accepted range is 200 to 1250 hPa after conversion; an unknown unit already
                // gave the sentinel, which falls below 200.
                if (!(pressure < 200.0) && !(pressure > 1250.0)) {
                    ((TextView)this.findViewById(R.id.labelPressure)).setTextColor(Color.GREEN);
                    ((TextView)this.findViewById(R.id.labelPressureDesc)).setTextColor(Color.GREEN);
                } else {
                    temperature = -1000000.0;
                    ((TextView)this.findViewById(R.id.labelPressure)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                    ((TextView)this.findViewById(R.id.labelPressureDesc)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                }
            }
            catch (Exception exception) {
                ((TextView)this.findViewById(R.id.labelPressure)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                ((TextView)this.findViewById(R.id.labelPressureDesc)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                pressure = -1000000.0;
            }
        } else {
            pressure = -1000000.0;
        }
        double elevation;
        double qnh;
        if (useQnh) {
            try {
                qnh = Double.valueOf(qnhText);
                // convert inHg (1) and mmHg (2) to hPa
                switch (AirDataHelper.mPressureUnit) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        // Same factors as for station pressure; an unknown unit yields the
                        // sentinel, which fails the range check below and shows the error colour.
                        qnh *= 33.863887786865234;
                        break;
                    }
                    case 2: {
                        qnh *= 1.3332239389419556;
                        break;
                    }
                    default: {
                        qnh = -1000000.0;
                        break;
                    }
                }
                if (!(qnh < 200.0) && !(qnh > 1250.0)) {
                    ((TextView)this.findViewById(R.id.labelQnh)).setTextColor(Color.GREEN);
                    ((TextView)this.findViewById(R.id.labelQnhDesc)).setTextColor(Color.GREEN);
                } else {
                    ((TextView)this.findViewById(R.id.labelQnh)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                    ((TextView)this.findViewById(R.id.labelQnhDesc)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                    qnh = -1000000.0;
                }
            }
            catch (Exception exception) {
                ((TextView)this.findViewById(R.id.labelQnh)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                ((TextView)this.findViewById(R.id.labelQnhDesc)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                qnh = -1000000.0;
            }
            try {
                // Elevation is converted from the current display unit to unit 1, the same unit
                // showDensityAltitude converts from. It is then checked against -100..9000 in that
                // unit.
                elevation = NavigationState.convertAltitude(Double.valueOf(elevationText), NavigationState.getAltUnit(), 1);
                if (!(elevation < -100.0) && !(elevation > 9000.0)) {
                    ((TextView)this.findViewById(R.id.labelElev)).setTextColor(Color.GREEN);
                } else {
                    ((TextView)this.findViewById(R.id.labelElev)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                    elevation = -1000000.0;
                }
            }
            catch (Exception exception) {
                ((TextView)this.findViewById(R.id.labelElev)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                elevation = -1000000.0;
            }
        } else {
            // A direct pressure entry disables QNH and elevation, so both count as missing.
            qnh = -1000000.0;
            elevation = -1000000.0;
        }
        double humidity;
        if (useHumidity) {
            try {
                // Humidity is entered as a percentage and stored as a fraction: 65 becomes 0.65,
                // and only 0 to 100 percent is accepted.
                humidity = Double.valueOf(((EditTextWithDelete)this.findViewById(R.id.editHumidity)).getText().toString().trim()) / 100.0;
                if (!(humidity < 0.0) && !(humidity > 1.0)) {
                    ((TextView)this.findViewById(R.id.labelHumidity)).setTextColor(Color.GREEN);
                } else {
                    ((TextView)this.findViewById(R.id.labelHumidity)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                    humidity = -1000000.0;
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
                ((TextView)this.findViewById(R.id.labelHumidity)).setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                humidity = -1000000.0;
            }
        } else {
            humidity = -1000000.0;
        }
        // without a direct pressure entry, derive it from QNH, temperature and elevation
        double stationPressure = pressure == -1000000.0 && useQnh && temperature != -1000000.0 && qnh != -1000000.0 && elevation != -1000000.0
                ? AirDataHelper.standardPressureAt(qnh, temperature, elevation) : pressure;
        // The humidity formula is tried first, and the dew point formula only when humidity is
        // missing. If both moisture fields hold text, each disables the other, so neither is used
        // and "???" is shown.
        if (temperature != -1000000.0 && stationPressure != -1000000.0 && humidity != -1000000.0) {
            this.showDensityAltitude(AirDataHelper.computeDensityAltitude(stationPressure, temperature, humidity));
            return;
        }
        if (temperature != -1000000.0 && stationPressure != -1000000.0 && dewPoint != -1000000.0) {
            this.showDensityAltitude(AirDataHelper.computeDensityAltitudeFromDewPoint(stationPressure, temperature, dewPoint));
            return;
        }
        ((TextView)this.findViewById(R.id.valuelDensityALT)).setText("???");
    }

    @Override
    public final void onBackPressed() {
        // Back goes through dismissDialog so the static flag is cleared as well.
        this.dismissDialog();
    }

    @Override
    public final void onClick(View view) {
        // Only the OK button is handled; clicks from any other view are ignored.
        if (view == this.findViewById(R.id.buttonOK)) {
            this.dismissDialog();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before the layout is built, so isOpened is already true while the fields are being
        // prefilled.
        mIsOpened = true;
        // The feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_density_altitude);
        // The unit labels switch to Fahrenheit to match the conversion recalculate applies when
        // mShowCelsiusUnit is false.
        if (!AirDataHelper.mShowCelsiusUnit) {
            ((TextView)this.findViewById(R.id.unitTemperature)).setText(this.mOwnerContext.getString(R.string.unit_F));
            ((TextView)this.findViewById(R.id.unitDewPoint)).setText(this.mOwnerContext.getString(R.string.unit_F));
        }
        float temperature = AirDataHelper.getTemperature();
        // The sentinel means no temperature reading is available, so the field is left empty.
        if (temperature != -1000000.0f) {
            ((EditTextWithDelete)this.findViewById(R.id.editTemperature)).setText(Math.round(AirDataHelper.getTemperature()) + "");
        }
        ((TextView)this.findViewById(R.id.unitPressure)).setText(AirDataHelper.getPressureUnit(AirDataHelper.mPressureUnit));
        ((TextView)this.findViewById(R.id.unitQnh)).setText(AirDataHelper.getPressureUnit(AirDataHelper.mPressureUnit));
        // The pressure field is prefilled only when a positive static pressure exists, formatted
        // in the current pressure unit.
        float staticPressure = AirDataHelper.getStaticPressure(0);
        if (staticPressure > 0.0f) {
            ((EditTextWithDelete)this.findViewById(R.id.editPressure)).setText(AirDataHelper.formatStaticPressure(AirDataHelper.mPressureUnit));
        }
        // mHumidity is a fraction, so 0.654 becomes 65.4 and is shown rounded as 65.
        float humidityPercent = AirDataHelper.mHumidity == -1000000.0f ? -1000000.0f : AirDataHelper.mHumidity * 100.0f;
        if (humidityPercent != -1000000.0f) {
            TextView humidityView = (EditTextWithDelete)this.findViewById(R.id.editHumidity);
            StringBuilder builder = new StringBuilder("");
            humidityPercent = AirDataHelper.mHumidity == -1000000.0f ? -1000000.0f : AirDataHelper.mHumidity * 100.0f;
            humidityView.setText(builder.append(Math.round(humidityPercent)).toString());
        }
        ((TextView)this.findViewById(R.id.unitElev)).setText(NavigationState.getCurrentAltUnitLabel());
        ((TextView)this.findViewById(R.id.unitDensityALT)).setText(NavigationState.getCurrentAltUnitLabel());
        this.findViewById(R.id.buttonOK).setOnClickListener(this);
        // Watchers are attached only after the setText prefills above, so those prefills do not
        // notify them, and the single explicit recalculate below covers the initial values.
        this.watchField(R.id.editTemperature);
        this.watchField(R.id.editDewPoint);
        this.watchField(R.id.editHumidity);
        this.watchField(R.id.editPressure);
        this.watchField(R.id.editQnh);
        this.watchField(R.id.editElev);
        this.recalculate();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the flag on any detach, including dismissals that do not go through
        // dismissDialog.
        mIsOpened = false;
    }
}
