/*
 * On click, opens the zoom dialog for the taxi zoom control by passing the fragment, the taxi
 * button's id and -1 to the static showZoomDialog.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

public final class AutozoomTaxiListener implements View.OnClickListener
{
  final AutozoomSettingsFragment fragment;

  public AutozoomTaxiListener( AutozoomSettingsFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onClick( View v ) { AutozoomSettingsFragment.showZoomDialog( fragment, R.id.autozoomZoomTaxi, -1); }
}
