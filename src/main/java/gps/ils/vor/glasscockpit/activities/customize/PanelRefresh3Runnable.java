package gps.ils.vor.glasscockpit.activities.customize;

public final class PanelRefresh3Runnable implements Runnable
 {
  final CustomizeLinesFragment owner;


  public PanelRefresh3Runnable (CustomizeLinesFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void run()
   { CustomizeLinesFragment.showLineWidthDialog(owner, 3);
   }

 }
