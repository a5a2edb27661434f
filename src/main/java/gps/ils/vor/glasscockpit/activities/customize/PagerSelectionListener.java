/*
 * Dialog listener that hands the chosen MapLayerSettings and the pager to
 * ScreenCustomizePager.applySelectedDefaults. Beyond the pager reference, it keeps no state of its
 * own.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.DialogListener;
import gps.ils.vor.glasscockpit.dialogs.MapLayerSettings;

public final class PagerSelectionListener implements DialogListener
{
  final ScreenCustomizePager pager;

  public PagerSelectionListener( ScreenCustomizePager pager ) { this.pager = pager; }

  public final void onEvent( MapLayerSettings layer)
  {
    ScreenCustomizePager.applySelectedDefaults( pager, layer);
  }
}
