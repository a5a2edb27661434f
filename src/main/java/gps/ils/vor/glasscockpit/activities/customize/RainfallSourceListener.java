/*
 * Applies the rainfall source picked in a range dialog. The chosen index selects an entry of the
 * given file sources, which becomes the pager's rainfall source, and the rainfall select button
 * shows that entry's base name.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFileEntry;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class RainfallSourceListener implements RangeListener
 {
  final WeatherCustomizeFragment owner;
  final ScreenCustomizePager pager;
  final DataFileEntry[] fileSources;


  public RainfallSourceListener (WeatherCustomizeFragment owner, ScreenCustomizePager pager, DataFileEntry[] fileSources)
   {
    this.owner = owner;
    this.pager = pager;
    this.fileSources = fileSources;
   }


  @Override
  public final void onRangeChanged(int newValue, int max)
   {
    // newValue must be a valid index into fileSources; the same index is read again for the button
    // text.
    pager.rainfallSet.source = fileSources[newValue];
    ((Button) WeatherCustomizeFragment.getRoot(owner).findViewById(R.id.rainfallRadarSelect)).setText(fileSources[newValue].getBaseName());
   }

 }  // RainfallSourceListener
