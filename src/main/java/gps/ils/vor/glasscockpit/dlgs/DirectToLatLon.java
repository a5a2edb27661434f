/*
 * Dialog that reads a latitude and longitude typed by the user and hands them to a caller-supplied
 * listener as a waypoint NavItem for NAV1 or NAV2. The layout and button handlers are set up in
 * the constructor, and onClick dispatches to cancel or to one of the two nav buttons. A nav press
 * validates the coordinates, calls the matching listener method, then dismisses the dialog and
 * asks FIFRenderer to redraw. A static isOpened flag is shared by all instances: it is set on
 * construction and cleared when the window detaches or through resetOpened.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

public class DirectToLatLon extends Dialog implements View.OnClickListener {
	/**
	 * Must be non-null by the time a nav button is pressed, because it is called without a check.
	 */
	private OnNavPressed listener;

	public interface OnNavPressed {

		void nav1(NavItem ni);

		void nav2(NavItem ni);
	}

	private static boolean isOpened = false;
	private boolean hideUI;

	public DirectToLatLon(Context context, boolean hideUI, OnNavPressed listener) {
		super(context);
		this.hideUI = hideUI;
		this.listener = listener;

		// Set here and not in onCreate, so the flag is true from construction, even before show.
		isOpened = true;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_direct_to_lat_lon);

		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.directToNav1).setOnClickListener(this);
		findViewById(R.id.directToNav2).setOnClickListener(this);

		setCanceledOnTouchOutside(false);
	}

	private void dismissDlg() {
		try {
			dismiss();
		} catch (Exception e) {
		}

		FIFRenderer.render();
	}

	public static boolean isAlreadyOpened() {
		return isOpened;
	}

	// nav is 1 for NAV1, 2 for NAV2
	private void onNavPressd(int nav) {
		// Reads both fields from the dialog's root view; a null result ends the press early and
		// leaves the dialog open.
		double[] ll = AppUtils.getCoordinatesFromViews(getContext(), getWindow().getDecorView().getRootView(), R.id.latitude, R.id.longitude,
				R.string.error_BadLatitude, R.string.error_BadLongitude, R.string.error_BadMGRS);
		if (ll == null)
			return;

		NavItem ni = new NavItem();
		ni.name = getContext().getString(R.string.term_Waypoint);
		ni.latitude = ll[0];
		ni.longitude = ll[1];
		ni.itemType = 5;
		ni.itemId = -1;

		// Any other nav number skips both listener calls but still dismisses the dialog.
		switch (nav) {
		case 1:
			listener.nav1(ni);
			break;

		case 2:
			listener.nav2(ni);
			break;
		}

		dismissDlg();
	}

	public static void resetOpened() {
		isOpened = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton:
			dismissDlg();
			break;

		case R.id.directToNav1:
			onNavPressd(1);
			break;

		case R.id.directToNav2:
			onNavPressd(2);
			break;
		}
	}

	/** Called when the dialog is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isOpened = false;
	}

	@Override
	public void show() {
		if (hideUI) {
			// The window is shown unfocusable so the system UI can be hidden on its decor view
			// before the window takes focus; focus is then restored so the fields accept input.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

			super.show();

			FIFActivity.hideSystemUi(getWindow().getDecorView());

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else
			super.show();

	}
}
