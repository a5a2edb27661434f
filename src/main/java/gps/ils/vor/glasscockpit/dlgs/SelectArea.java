/*
 * A dialog that collects a centre coordinate and a radius, then hands them to an
 * OnSetAreaListener. The constructor builds the layout, fills in the coordinate fields and wires
 * both buttons to onClick. OK runs SetArea, which checks the inputs and reports the area only when
 * every check passes; otherwise a toast is shown and the dialog stays open. Cancel only closes the
 * dialog.
 */
package gps.ils.vor.glasscockpit.dlgs;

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

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

public class SelectArea extends Dialog implements View.OnClickListener
{
	private Context mOwnerContext = null;
	private OnSetAreaListener mListener = null;
	/**
	 * When true, show() hides the system UI on the dialog's decor view.
	 */
	private boolean mHideUI = true;
	public interface OnSetAreaListener
	{
		/**
		 * The radius arrives in meters, so 2.5 km entered by the user comes through as 2500.
		 */
		void AreaSet(float lat, float lon, float radiusMeters);
	}

	public SelectArea(Context ownerContext, float lat, float lon, OnSetAreaListener listener, boolean hideUI)
	{
		super(ownerContext);
		mOwnerContext = ownerContext;
		mHideUI = hideUI;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_get_distance_and_coord);

		mListener = listener;

		TextView distUnitTV = (TextView) findViewById(R.id.radiusUnit);
		distUnitTV.setText(NavigationEngine.getDistUnitStr());

		Tools.fillLatLon(getWindow().getDecorView().getRootView(), R.id.editLatitude, R.id.editLongitude, lat, lon);


		final ImageButton okButton = (ImageButton) findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		final ImageButton cancelButton = (ImageButton) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		// With a single-field coordinate format, the longitude row is hidden and the latitude
		// label is replaced by the label for that format.
		if (Tools.isOneCoordinateFormat(FIFActivity.coordinateUnit))
		{
			TableRow trLon = (TableRow) findViewById(R.id.longitudeRow);
			trLon.setVisibility(View.GONE);
			TextView T = (TextView) findViewById(R.id.latLabel);
			T.setText(Tools.getOneCoordinateLabel(FIFActivity.coordinateUnit, true));
		}
	}

	private void SetArea()
	{
		double[] latLon = Tools.getLatLon(getContext(), getWindow().getDecorView().getRootView(), R.id.editLatitude, R.id.editLongitude, R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);
		// A null result means the coordinate input was rejected, so nothing is reported and the
		// dialog stays open.
		if (latLon == null) return;
		// This sentinel survives only when parsing or conversion throws, for example on an empty
		// or non-numeric field, because the catch below swallows the exception.
		float dist = -1000000.0f;
		try
		{
			EditText editDist = (EditText) findViewById(R.id.editRadius);
			Float f = Float.valueOf(editDist.getText().toString().trim());
			// radius is converted to km
			dist = NavigationEngine.convertDist(f, NavigationEngine.getDistUnit(), 1);
		}
		catch (Exception e)
		{
		}
		if (dist == -1000000.0f)
		{
			InfoEngine.toast(mOwnerContext, getContext().getString(R.string.error_BadRadius), Toast.LENGTH_LONG);
			return;
		}
		// After conversion the radius is in km, so anything above 1000 km is refused with an info
		// toast.
		if (dist > 1000)
		{
			InfoEngine.toast(mOwnerContext, getContext().getString(R.string.distCoord_RadiusInfo), Toast.LENGTH_LONG);
			return;
		}
		// The km value is multiplied by 1000 for meters before it is passed on, and only then is
		// the dialog dismissed.
		mListener.AreaSet((float) latLon[0], (float) latLon[1], dist * 1000);
		try
		{
			dismiss();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onClick(View v)
	{
		// The two buttons are told apart by comparing the clicked view with the views looked up
		// from the layout.
		if (v == findViewById(R.id.cancelButton))
		{
			try
			{
				dismiss();
			}
			catch (Exception e)
			{
			}
		}
		else if (v == findViewById(R.id.okButton))
		{
			SetArea();
		}
	}

    @Override
    public void show() {
        // The window is made non-focusable while it is shown, so the system UI can be hidden on
        // the decor view first; focus is allowed again afterwards.
        if (mHideUI) {
			Window window=getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideAndroidUi(getWindow().getDecorView());
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else super.show();
    }
}
