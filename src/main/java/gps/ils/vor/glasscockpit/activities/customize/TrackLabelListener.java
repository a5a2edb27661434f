/*
 * Stores the value chosen in a range dialog as the pager's track label setting. The values
 * fragment then updates the given button's text to match the new value.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Button;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class TrackLabelListener implements RangeListener
 {
  final CustomizeValuesFragment owner;
  final ScreenCustomizePager pager;
  final Button button;


  public TrackLabelListener (CustomizeValuesFragment owner, ScreenCustomizePager pager, Button button)
   { this.owner = owner;
     this.pager = pager;
       this.button = button;
   }


  @Override
  public final void onRangeChanged (int newValue, int max)
   { pager.trkLabel = newValue;
     owner.setButtonLabel(button, newValue);
   }

 }  // TrackLabelListener
