/*
 * Opens the zoom dialog for one autozoom ring when its button is clicked, passing the ring index
 * and the id that getZoomIds gives for that ring.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class RingClickListener implements View.OnClickListener
 {
  final AutozoomSettingsFragment owner;
  final int ring;


  public RingClickListener (AutozoomSettingsFragment owner, int ring)
   {
    this.owner = owner;
    this.ring = ring;
   }


  @Override
  public final void onClick(View view)
   { AutozoomSettingsFragment.showZoomDialog(owner, AutozoomSettingsFragment.getZoomIds()[ring], ring);
   }

 }  // RingClickListener
