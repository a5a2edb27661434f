/*
 * Stores the clicked switch's checked state as the pager's hideAviationDataInRouteEdit flag. The
 * view must be a SwitchCompat and the fragment attached to its activity.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class HideAviationDataListener implements View.OnClickListener
{
  final MapZoomFragment fragment;

  public HideAviationDataListener( MapZoomFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onClick( View v )
  {
    ScreenCustomizePager page = (ScreenCustomizePager)fragment.requireActivity();
    page.hideAviationDataInRouteEdit = ((SwitchCompat)v).isChecked();
  }
}
