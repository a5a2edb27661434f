/*
 * Shows a small overlay near the top of the screen with the distance, bearing and radial between
 * two points. The constructor builds the whole window, layout and values included, from a
 * "lat0;lon0;lat1;lon1" string, so nothing is recomputed later. The window has no dim, keeps the
 * screen on, cannot be cancelled, and lets touches outside reach the screen behind it.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class DistRdlBrgDlg extends Dialog
{
  /**
   * Height of the owner screen, used only to offset the window from the top.
   */
  public int mOwnerHeight = 0;
  private boolean mHideUI = false;

  public DistRdlBrgDlg(Context context, int ownerHeight, String coordinates,
                       boolean hideUI)
  {
    super(context);
    mOwnerHeight = ownerHeight;
    mHideUI = hideUI;
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    // This line removes the title and edges form the window. Sets only the layout one.
    getWindow().setBackgroundDrawable(new ColorDrawable(0));
    // NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it; NOT_FOCUSABLE
    // keeps focus with the owner.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                         WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    getWindow().setGravity(Gravity.TOP);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dist_rdl_brg);

    // Moving dialog near the top
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.dimAmount=0.0f; // Dim level to 0 for the owner screen
    // The offset is 2 % of the owner height, e.g. 1000 px gives y = 20.
    lp.y = (mOwnerHeight / 50);
    getWindow().setAttributes(lp);

    fillTextValues(coordinates);
  }


  @Override
  public void show()
  {
    // In this mode, clearing NOT_FOCUSABLE after showing also removes the flag set in the
    // constructor, so the window becomes focusable; otherwise it stays non-focusable.
    if(mHideUI) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                           WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

      super.show();

      FIFActivity.hideAndroidUI(this.getWindow().getDecorView());

      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    else
      super.show();
  }


  private void fillTextValues(String coordinates)
  {
    ((TextView)findViewById(R.id.rdlUnit)).setText(NavigationEngine.getDirectionUnitString());
    ((TextView)findViewById(R.id.brgUnit)).setText(NavigationEngine.getDirectionUnitString());
    ((TextView)findViewById(R.id.distUnit)).setText(NavigationEngine.getDistUnitStr());

    // Expects at least four ';'-separated numbers; fewer parts or non-numeric parts throw from
    // here out of the constructor.
    String[] splitted = coordinates.split("[;]");

    double lat0 = Double.valueOf(splitted[0]);
    double lon0 = Double.valueOf(splitted[1]);
    double lat1 = Double.valueOf(splitted[2]);
    double lon1 = Double.valueOf(splitted[3]);

    // The distance comes in metres, is turned into kilometres and then into the user's distance
    // unit.
    double dist = NavigationEngine.GetDistanceBetween(lat0, lon0, lat1, lon1) / 1000.0;

    // 1 = distance given in kilometres
    dist = NavigationEngine.convertDist(dist, 1);

    // The bearing runs from point 0 to point 1; the radial is the reverse bearing from point 1
    // back to point 0.
    double brg = NavigationEngine.RepairCourse(NavigationEngine.GetBearingTo(lat0, lon0, lat1, lon1));
    double rdl = NavigationEngine.RepairCourse(NavigationEngine.GetBearingTo(lat1, lon1, lat0, lon0));

    // Magnetic if needed
    if(NavigationEngine.ShowMagnetic) {
      // Both directions are corrected with the declination at point 0 only.
      float magVar = NavigationEngine.GetDeclination((float)lat0, (float)lon0);

      brg = NavigationEngine.RepairCourse(brg - magVar);
      rdl = NavigationEngine.RepairCourse(rdl - magVar);
    }

    // Casting truncates, e.g. 359.7 gives 359. A value of 360 is shown as 000, and the format pads
    // to three digits, as in 045.
    int iBRG = (int)brg, iRDL = (int)rdl;

    if(iBRG == 360) iBRG = 0;
    if(iRDL == 360) iRDL = 0;

    ((TextView)findViewById(R.id.distValue)).setText(String.format("%.1f", dist));
    ((TextView)findViewById(R.id.rdlValue)).setText(String.format("%03d", iRDL));
    ((TextView)findViewById(R.id.brgValue)).setText(String.format("%03d", iBRG));
  }
}
