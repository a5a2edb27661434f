/*
 * Shows a dialog that asks for a position and a radius, checks both, and passes them to an
 * ElevDownloadCoordsListener. The constructor builds the layout, fills the coordinate fields from
 * the given latitude and longitude, and routes the OK and Cancel buttons to onClick. onClick
 * either dismisses the dialog or validates the input, calls the listener, and then dismisses. show
 * optionally keeps the system bars hidden while the dialog is open.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.download.ElevDownload;
import gps.ils.vor.glasscockpit.activities.download.ElevDownloadCoordsListener;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class DistanceCoordDialog extends Dialog implements View.OnClickListener {

	private DialogDismissListener mListener;
	private Context mOwnerContext;
	private boolean mHideUI;

	public DistanceCoordDialog(ElevDownload ownerContext,
							   float latitude, float longitude,
							   ElevDownloadCoordsListener listener, boolean hideUI) {
		super(ownerContext);
		
		mOwnerContext = ownerContext;
		mHideUI = hideUI;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dlg_get_distance_and_coord);

		mListener = listener;

		((TextView) findViewById(R.id.radiusUnit)).setText(NavigationState.getCurrentDistUnitLabel());

		AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(), R.id.editLatitude, R.id.editLongitude, latitude, longitude);

		((ImageButton) findViewById(R.id.okButton)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(this);
		// In MGRS format, the latitude field holds the whole reference, so the longitude row is
		// hidden and the latitude label shows the format name.
		if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit)) {
				((TableRow) findViewById(R.id.longitudeRow)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.latLabel)).setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true));
		}
	}

	@Override
	public final void onClick(View v) {

		// Buttons are matched by view identity against findViewById, so any other view passed in
		// is ignored.
		if (v == findViewById(R.id.cancelButton)) {
			try {
				this.dismiss();
			} catch (Exception e) {	}

		} else if (v == findViewById(R.id.okButton)) {
			// The helper is given the error message ids for latitude, longitude and MGRS; a null
			// result returns early and leaves the dialog open for correction.
			double[] coord = AppUtils.getCoordinatesFromViews(getContext(), getWindow().getDecorView().getRootView(), R.id.editLatitude, R.id.editLongitude,
					R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);
			if (coord == null)
				return;

			// -1E06f is a sentinel: if parsing or conversion throws, radius keeps this value and
			// the bad-radius toast is shown.
			float radius = -1E06f;
			try {
				radius = NavigationState.convertDistance(Float.valueOf(((EditText) findViewById(R.id.editRadius)).getText().toString().trim()), NavigationState.getDistUnit(),
						1);
			} catch (Exception e) {	}
			if (radius == -1E06f) {
				InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG, mOwnerContext, getContext().getString(R.string.error_BadRadius));
				return;
			}

			// A converted radius above 1000 shows an info toast and keeps the dialog open;
			// otherwise the listener receives radius times 1000, so 2.5 becomes 2500.
			if (radius > 1000f) {
				InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG, mOwnerContext, getContext().getString(R.string.distCoord_RadiusInfo));
				return;
			}

			((ElevDownloadCoordsListener) mListener).onCoordinatesSelected((float) coord[0], (float) coord[1], radius * 1000f);
			
			try {
				this.dismiss();
			} catch (Exception e) {	}
		}
	}
	
	/**
	 * When mHideUI is set, the window is made non-focusable before showing and the flag is cleared
	 * afterwards, so the edit fields can take focus and keyboard input once the system UI has been
	 * hidden.
	 */
	@Override
    public final void show() {

	    if (!mHideUI) {
	        super.show();
    		return;
	    }

        // Set the dialog to not focusable.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Show the dialog!
        super.show();

        // Set the dialog to immersive
        FIFActivity.hideSystemUi(getWindow().getDecorView());

        // Clear the not focusable flag from the window
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
