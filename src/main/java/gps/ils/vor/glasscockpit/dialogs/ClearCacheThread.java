package gps.ils.vor.glasscockpit.dialogs;

/**
 * Clears the shared collection of DialogUtils in a separate thread.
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
      synchronized ( DialogUtils.getQueue() )
         {
         DialogUtils.getQueue().clear();
         }
      }
   }
