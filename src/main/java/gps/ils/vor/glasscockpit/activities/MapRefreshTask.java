/*
 * Resets the elevation bitmap state of both the geographic map and the terrain map, then clears
 * the renderer's screen cache.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class MapRefreshTask implements Runnable {
  final FIFActivity activity;

  public MapRefreshTask(FIFActivity fifActivity) {
		activity = fifActivity;
	}

	@Override
	public void run() {
		// Nothing happens when the activity is finishing or has no renderer, so this runnable is
		// harmless if it is posted late.
		if (!activity.isFinishing() && FIFActivity.getRenderer(activity) != null) {
			final GlScreenRenderer renderer = FIFActivity.getRenderer(activity);
			renderer.geoMap.mElevLayer.resetBitmapState();
			renderer.terrainMap.mElevLayer.resetBitmapState();
			FIFActivity.getRenderer(activity).clearScreenCache();
		}
	}
}
