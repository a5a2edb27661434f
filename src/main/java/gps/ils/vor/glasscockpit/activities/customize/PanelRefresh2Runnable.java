package gps.ils.vor.glasscockpit.activities.customize;

public final class PanelRefresh2Runnable implements Runnable
 {
  final CustomizeLinesFragment owner;


  public PanelRefresh2Runnable (CustomizeLinesFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void run()
   { CustomizeLinesFragment.showLineWidthDialog(owner, 2);
   }

 }
