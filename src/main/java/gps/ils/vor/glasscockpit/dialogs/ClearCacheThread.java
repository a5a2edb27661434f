package gps.ils.vor.glasscockpit.dialogs;

/**
 * Clears the shared collection of InfoDialogManager in a separate thread.
 */
public class ClearCacheThread extends Thread
   {
   /**
    * Locks on the queue object itself, so other code that clears or fills it must synchronize on
    * the same object.
    */
   @Override
   public final void run()
      {
      synchronized ( InfoDialogManager.getQueue() )
         {
         InfoDialogManager.getQueue().clear();
         }
      }
   }
