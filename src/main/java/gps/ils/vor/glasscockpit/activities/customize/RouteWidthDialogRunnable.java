/*
 * Posted task that opens CustomizeLinesFragment.showLineWidthDialog with width type 2, as the
 * track, hp and ruler runnables do with 3, 4 and 6.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class RouteWidthDialogRunnable implements Runnable
 {
  final CustomizeLinesFragment owner;


  public RouteWidthDialogRunnable (CustomizeLinesFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void run()
   { CustomizeLinesFragment.showLineWidthDialog(owner, 2);
   }

 }
