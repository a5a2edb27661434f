/*
 * Posted task that opens CustomizeLinesFragment.showLineWidthDialog with width type 3; it keeps
 * only the fragment that static call needs.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class TrackWidthDialogRunnable implements Runnable
 {
  final CustomizeLinesFragment owner;


  public TrackWidthDialogRunnable (CustomizeLinesFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void run()
   { CustomizeLinesFragment.showLineWidthDialog(owner, 3);
   }

 }
