/*
 * Non-interactive overlay near the top of the screen that shows distance, radial and bearing
 * between two points passed in as one semicolon-separated string. The constructor sets up a
 * transparent, undimmed window that neither takes focus nor blocks touches outside itself, and
 * that keeps the screen on. It places the window vertically from the owner height and fills in all
 * three values, so everything is computed at construction.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

/**
 * 
 *DistRdlBrgDlg shows dialog with dist,rdl and brg 
 */
public class DistRdlBrgDlg extends Dialog{

	/**
	 * Height of the owning view, used only to compute the vertical offset.
	 */
	public int mOwnerHeight;
	private boolean mHideUI;


	public DistRdlBrgDlg(Context context, int ownerHeight, String value, float ofssetFactor, boolean hideUI) {
		super(context);
		mOwnerHeight = ownerHeight;
		mHideUI = hideUI;

		setCancelable(false);
		setCanceledOnTouchOutside(false);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setGravity(Gravity.TOP);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dlg_dist_rdl_brg);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount=0.0f;

		// The offset is a fraction of the owner height plus a 1% margin: a height of 1000 with a
		// factor of 0.1 gives y = 110, and a factor at or below 0.0001 falls back to 2%, giving y
		// = 20.
		if (ofssetFactor > 0.0001)
			lp.y = (int)(ofssetFactor * mOwnerHeight + 0.01f * mOwnerHeight) ;
		else
			lp.y = (int)(0.02f * mOwnerHeight);

		getWindow().setAttributes(lp);


		fillTextValues(value);
	}




	private void fillTextValues(String value) {

		((TextView)findViewById(R.id.rdlUnit)).setText(NavigationEngine.getDirectionUnitString());
		((TextView)findViewById(R.id.brgUnit)).setText(NavigationEngine.getDirectionUnitString());
		((TextView)findViewById(R.id.distUnit)).setText(NavigationEngine.getDistUnitStr());

		// Expects at least four numbers as lat1;lon1;lat2;lon2; fewer parts or unparsable numbers
		// throw out of the constructor.
		String sA[] = value.split("[;]");
		double lat1 = Double.valueOf(sA[0]);
		double lon1 = Double.valueOf(sA[1]);
		double lat2 = Double.valueOf(sA[2]);
		double lon2 = Double.valueOf(sA[3]);

		// The raw distance is divided by 1000 before convertDist is applied with code 1.
		double dist = NavigationEngine.convertDist(NavigationEngine.getDistanceBetween(lat1,lon1,lat2,lon2)/1000.0, 1);
		double brg = NavigationEngine.repairCourse(NavigationEngine.getBearingTo(lat1,lon1,lat2,lon2));
		// Bearing runs from point 1 to point 2, and the radial is the reverse bearing from point 2
		// back to point 1.
		double rdl = NavigationEngine.repairCourse(NavigationEngine.getBearingTo(lat2,lon2,lat1,lon1));

		if(NavigationEngine.isDirMagnetic)
        {
            // The variation at point 1 is applied to both values when directions are shown as
            // magnetic.
            double magVar = NavigationEngine.getMagVar((float)lat1, (float)lon1);
            brg = NavigationEngine.repairCourse(brg - magVar);
            rdl = NavigationEngine.repairCourse(rdl - magVar);
        }

		// Truncation, not rounding, so 359.7 becomes 359. A value of 360 is mapped to 0, and %03d
		// pads the result, so 5 is shown as 005.
		int iBrg = (int)brg;
		int iRdl = (int)rdl;
		
		if(iBrg == 360)
			iBrg = 0;
		if(iRdl == 360)
			iRdl = 0;		

		((TextView)findViewById(R.id.distValue)).setText(String.format("%.1f", dist));
		((TextView)findViewById(R.id.rdlValue)).setText(String.format("%03d", iRdl));
		((TextView)findViewById(R.id.brgValue)).setText(String.format("%03d",iBrg));	
	}





	@Override
	public void show() {
		if(mHideUI)
			super.show();
		else
			super.show();
	}
}
