/*
 * Dialog that computes a destination point from a fixed origin, a radial and a distance. Text
 * watchers on both inputs call updateCountedCoordinates on every edit. That method validates each
 * field through readBoundedValue, converts a magnetic radial to true, and projects the point. The
 * result is kept in mCountedLatitude and mCountedLongitude, and OK hands it to the
 * LocationPickCallback. The value -1000000 marks a missing or invalid result throughout.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.activities.navitem.ShiftLocationListener;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

public final class SearchFilterController extends Dialog implements View.OnClickListener {

    public static final int PASTE = 1;
    public static final int DIRECT_TO = 2;

    private LocationPickCallback mListener = null;
    private static final int COLOR_RED = Color.rgb(255, 60, 60);
    private static final int COLOR_GREEN = Color.rgb(0, 255, 0);
    private float mDeclination;
    /**
     * Both fields start at the -1000000 sentinel, so OK does nothing until a valid computation
     * replaces them.
     */
    private double mCountedLatitude = -1000000;
    private double mCountedLongitude = -1000000;
    private double mOrigLatitude;
    private double mOrigLongitude;

    private boolean mHideUI = false;

    public SearchFilterController(NavItemList context, double orig_latitude, double orig_longitude, ShiftLocationListener listener, boolean hideUI) {
        super(context);
        mOrigLatitude = orig_latitude;
        mOrigLongitude = orig_longitude;
        mListener = listener;
        mHideUI = hideUI;
    }

    /**
     * Parses a field and colours its label green when the value lies within the inclusive range,
     * or red otherwise. An invalid field returns -1000000. For example, "12,5" becomes 12.5, while
     * "400" for a radial, an empty field or non-numeric text all turn the label red and return the
     * sentinel.
     */
    public final double readBoundedValue(double min, double max, int editViewId, int labelId) {
        TextView label = findViewById(labelId);
        EditTextWithDelete edittext = findViewById(editViewId);
        String value;
        try {
            value = edittext.getText().toString();
            //ak numberpad nema desatinnu bodku...
            value = value.replaceAll(",", ".");
            double v = Double.valueOf(value);
            if (v < min || v > max) {
                label.setTextColor(COLOR_RED);
                return -1000000;
            }
            label.setTextColor(COLOR_GREEN);
            return v;
        } catch (NumberFormatException e) {
            label.setTextColor(COLOR_RED);
            return -1000000;
        }
    }

    public final void updateCountedCoordinates() {
        // Radials from 0 to 359.999 and distances from 0.001 to 1000000 are accepted, so a zero or
        // negative distance counts as invalid.
        double radial = readBoundedValue(0.0, 359.999, R.id.radial, R.id.radialLabel);
        double dist = readBoundedValue(.001, 1000000, R.id.distance, R.id.distanceLabel);
        ImageButton okButton = findViewById(R.id.okButton);

        // An invalid input clears the previous result back to the sentinel, so a stale point
        // cannot be confirmed.
        if (radial == -1000000 || dist == -1000000) {
            mCountedLatitude = -1000000;
            mCountedLongitude = -1000000;
            TextView lat = findViewById(R.id.countedLatitude);
            TextView lon = findViewById(R.id.countedLongitude);
            lat.setText("");
            lon.setText("");
            okButton.setEnabled(false);
            return;
        }
        // In magnetic mode the entered radial is turned into a true bearing by adding the origin's
        // declination, which is computed in onCreate.
        if (NavigationState.isDirMagnetic)
            radial = NavigationState.normalizeBearing(radial + mDeclination);
        // The distance is converted from the displayed unit using target unit code 1, then
        // multiplied by 1000 before it goes to computeDestination.
        dist = NavigationState.convertDistance(dist, NavigationState.getDistUnit(), 1) * 1000;
        double[] dstCoords = new double[2];
        // computeDestination writes the latitude into dstCoords[0] and the longitude into
        // dstCoords[1].
        NavigationState.computeDestination(mOrigLatitude, mOrigLongitude, radial, dist, dstCoords);
        mCountedLatitude = dstCoords[0];
        mCountedLongitude = dstCoords[1];
        // In MGRS format the whole coordinate pair goes into the latitude field, because onCreate
        // hides the longitude rows.
        if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit)) {
            TextView mgrsText = findViewById(R.id.countedLatitude);
            mgrsText.setText(AppUtils.formatCoordinatePair(mCountedLatitude, mCountedLongitude, FIFActivity.coordinateUnit));
        } else {
            setCoordinateText(mCountedLatitude, R.id.countedLatitude, true);
            setCoordinateText(mCountedLongitude, R.id.countedLongitude, false);
        }
        okButton.setEnabled(true);
    }

    public final void setCoordinateText(double value, int labelId, boolean isLatitude) {
        String s = AppUtils.formatCoordinate((float) value, FIFActivity.coordinateUnit, isLatitude);
        TextView label = findViewById(labelId);
        // Commas from the formatter are replaced with dots, so the display uses a dot whatever the
        // locale's decimal separator.
        label.setText(s.replace(',', '.'));
    }

    @Override
    public void onClick(View v) {
        if (v == findViewById(R.id.okButton)) {
            // The sentinel check repeats the guard already applied by the disabled OK button.
            if (mCountedLatitude != -1000000 && mCountedLongitude != -1000000) {
                mListener.onLocationSelected(mCountedLatitude, mCountedLongitude);
                try {
                    dismiss();
                } catch (Exception e) {
                }
            }
        } else if (v == findViewById(R.id.cancelButton)) {
            try {
                dismiss();
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_distance_radial);
        TextView distUnit = (TextView) this.findViewById(R.id.distanceUnit);
        distUnit.setText(NavigationState.getCurrentDistUnitLabel());
        if (NavigationState.isDirMagnetic) {
            TextView radialUnit = (TextView) this.findViewById(R.id.radialUnit);
            radialUnit.setText(R.string.unit_mag);
        }
        // MGRS shows one combined coordinate, so both longitude rows are hidden and the latitude
        // labels are renamed to cover the whole position.
        if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit)) {
            TableRow longitude = (TableRow) this.findViewById(R.id.originalLongitudeRow);
            longitude.setVisibility(View.GONE);
            longitude = (TableRow) this.findViewById(R.id.countedLongitudeRow);
            longitude.setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.originalLatitudeLabel)).setText(R.string.distanceRadial_OriginalCoord);
            ((TextView) this.findViewById(R.id.countedLatitudeLabel)).setText(R.string.distanceRadial_CalculatedCoord);
            TextView mgrsText = ((TextView) this.findViewById(R.id.originalLatitude));
            mgrsText.setText(AppUtils.formatCoordinatePair(mOrigLatitude, mOrigLongitude, FIFActivity.coordinateUnit));
        } else {
            setCoordinateText(mOrigLatitude, R.id.originalLatitude, true);
            setCoordinateText(mOrigLongitude, R.id.originalLongitude, false);
        }
        ImageButton okButton = this.findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        ImageButton cancelButton = this.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        EditTextWithDelete input = this.findViewById(R.id.distance);
        // Each distance or radial edit triggers a recomputation through CoordinatesTextWatcher.
        input.addTextChangedListener(new CoordinatesTextWatcher(this));
        input = this.findViewById(R.id.radial);
        input.addTextChangedListener(new CoordinatesTextWatcher(this));

        // Declination comes from the Earth's field model at the origin, at an altitude of 500
        // metres, for the current time. It is set before the initial recomputation below, which
        // needs it in magnetic mode.
        GeomagneticField mag = new GeomagneticField(
                (float) mOrigLatitude,
                (float) mOrigLongitude,
                (float) 500.0,
                System.currentTimeMillis()
        );
        mDeclination = mag.getDeclination();

        // Runs once on the fields' initial contents so the label colours, result fields and OK
        // state are consistent when the dialog appears.
        updateCountedCoordinates();
    }

    @Override
    public void show() {
        // Uses the same focus-flag sequence as the logbook pilot dialog, so the system UI is
        // hidden before the window becomes focusable.
        if (mHideUI) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }

}
