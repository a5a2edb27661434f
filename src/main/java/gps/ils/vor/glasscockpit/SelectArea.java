/*
 * Dialog that asks for a centre coordinate and a radius and reports the area to an
 * OnSetAreaListener. The constructor prefills the coordinate fields from lat and lon, shows the
 * app's distance unit next to the radius field, and hides the longitude row when the coordinate
 * format uses a single field. On OK, SetArea parses both inputs, checks the radius and, only if
 * both pass, calls AreaSet and closes; Cancel just closes.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class SelectArea extends Dialog implements android.view.View.OnClickListener
{
    public interface OnSetAreaListener
    {
        /**
         * The radius received here is the converted radius multiplied by 1000.
         */
        public void AreaSet(float lat, float lon, float radiusMeters);
    }

    private OnSetAreaListener mListener;

    /**
     * Kept for the error toasts shown by SetArea.
     */
    private Context mOwnerContext;

    // hide or show Android UI
    private boolean mHideUI = false;

    public SelectArea (Context context, float lat, float lon, OnSetAreaListener listener, boolean hideUI)
    {
        super (context);

        mOwnerContext = context;
        mHideUI = hideUI;

        requestWindowFeature (Window.FEATURE_NO_TITLE);

        setContentView (R.layout.get_distance_and_coord);

        mListener = listener;

        // radius
        TextView tv = (TextView) findViewById (R.id.radiusUnit);
        tv.setText (NavigationEngine.getDistUnitStr ());

        MyPrefs.fillLatLon (getWindow ().getDecorView ().getRootView (),
                R.id.editLatitude, R.id.editLongitude, lat, lon);

        // On Click listeners
        ImageButton ib = (ImageButton) findViewById (R.id.okButton);
        ib.setOnClickListener (this);
        ib = (ImageButton) findViewById (R.id.cancelButton);
        ib.setOnClickListener (this);

        // modify layout
        if (MyPrefs.isOneCoordinateFormat (FIFActivity.mCoordinateUnit))
        {
            ((TableRow) findViewById (R.id.longitudeRow)).setVisibility (View.GONE);
            ((TextView) findViewById (R.id.latLabel)).setText (MyPrefs.getOneCoordinateLabel (FIFActivity.mCoordinateUnit, true));
        }
    }

    /**
     * The window is shown non-focusable, its decor view is passed to FIFActivity.hideAndroidUI,
     * and only then is focus allowed again, so the dialog does not take focus while the system UI
     * is being hidden.
     */
    @Override
    public void show ()
    {
        if (mHideUI)
        {
            // set the flag not focusable
            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            super.show ();

            FIFActivity.hideAndroidUI (getWindow ().getDecorView ());

            // make the dialog focusable again
            getWindow ().clearFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show ();
    }

    public void onClick (View v)
    {
        // Buttons are matched by identity against the views looked up again from the layout.
        if (v == findViewById (R.id.cancelButton))
        {
            try
            {
                dismiss ();
            }
            catch (Exception e)
            {
            }
        }
        else if (v == findViewById (R.id.okButton))
            SetArea ();
    }

    private void SetArea ()
    {
        double [] coord = MyPrefs.getLatLon (getContext (), getWindow ().getDecorView ().getRootView(),
                R.id.editLatitude, R.id.editLongitude,
                R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);

        // A null result means getLatLon rejected the input; returning here leaves the dialog open.
        if (coord == null)
            return;

        // Sentinel meaning the radius was not parsed; it survives when the text is empty or not a
        // number, because Float.valueOf then throws.
        float len = -1000000;

        try
        {
            String s;

            s = ((EditText) findViewById (R.id.editRadius)).getText ().toString ().trim ();
            float radius = Float.valueOf (s);
            // Converts from the user's display unit to unit 1.
            len = NavigationEngine.convertDist (radius, NavigationEngine.getDistUnit (), 1);
        }
        catch (Exception e)
        {
        }

        if (len == -1000000)
        {
            InfoEngine.Toast (mOwnerContext, getContext ().getString (R.string.error_BadRadius), Toast.LENGTH_LONG);
            return;
        }

        // Zero and negative radii pass both checks; only values above 1000 after conversion are
        // refused. Example: a converted radius of 25 is sent as 25000.
        if (len > 1000)
        {
            InfoEngine.Toast (mOwnerContext, getContext ().getString (R.string.distCoord_RadiusInfo), Toast.LENGTH_LONG);
            return;
        }

        mListener.AreaSet ((float) coord [0], (float) coord [1], len * 1000);

        // Reached only after the listener has been called; every earlier failure returns with the
        // dialog still open for correction.
        try
        {
            dismiss ();
        }
        catch (Exception e)
        {
        }
    }
}
