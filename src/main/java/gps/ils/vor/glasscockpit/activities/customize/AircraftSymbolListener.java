/*
 * Turns a zero-based position from a range dialog into a one-based aircraft symbol number, stores
 * it on the pager and has the fragment refresh its symbol label.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/** Listens to selecting the aircraft symbol to display. */
public final class AircraftSymbolListener implements RangeListener
 {
  final ObjectsCustomizeFragment owner;
  final ScreenCustomizePager pager;


  public AircraftSymbolListener (ObjectsCustomizeFragment owner, ScreenCustomizePager customizePager)
   { this.owner = owner;
     this.pager = customizePager;
   }


  @Override
  public final void onRangeChanged (int newValue, int max)
   {
    // Adds one because the dialog reports a zero-based position, so position 0 becomes symbol 1,
    // the default that DefaultValuesApplier sets.
    pager.aircraftSymbol = newValue + 1;
    owner.setAircraftSymbolText(newValue + 1);
   }

 }
