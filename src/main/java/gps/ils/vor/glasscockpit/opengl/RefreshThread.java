/*
 * On its own thread, updates terrain through the scan starter's airspace utility, then asks the
 * renderer to redraw if dirty.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class RefreshThread extends Thread
   {
   final RouteScanStarter scanStarter;
   public RefreshThread(RouteScanStarter refreshThread) { scanStarter = refreshThread; }

   public final void run()
      {
      //Update terrain
      final float MIN_HEIGHT_PCT_P = AirspaceUtil.MIN_HEIGHT_PCT_P;
      // Runs first, so the redraw request follows the finished terrain update.
      scanStarter.airspaceUtil.updateTerrain();

      //Refresh map
      GlScreenRenderer.requestRenderIfDirty();
      }
   }
