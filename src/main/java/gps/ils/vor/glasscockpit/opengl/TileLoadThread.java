package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * Loads a new tile set of a TileMap in the background into the set not in use, then switches to
 * it, so drawing never reads a set that is still being filled (TileMap's form of MapUpdateThread).
 */
public final class TileLoadThread extends Thread {
	final TileMap map;
	final float latitude;
	final float longitude;
	final float maxDistanceToDraw;
	final int scaleOrder;

	public TileLoadThread(TileMap map, float latitude, float longitude, float maxDistanceToDraw, int scaleOrder) {
		this.map = map;
		this.latitude = latitude;
		this.longitude = longitude;
		this.maxDistanceToDraw = maxDistanceToDraw;
		this.scaleOrder = scaleOrder;
	}

	@Override
	public final void run() {
		// Raised before waiting for the lock, so a thread holding it sees that a newer request waits.
		TileMap.getThreadSynchronizedNum(map).incrementAndGet();
		synchronized (TileMap.getMapSet(map)) {
			try {
				// With other requests waiting this one only leaves the work to the last of them.
				if (TileMap.getThreadSynchronizedNum(map).get() <= 1) {
					int loading = TileMap.getSetInUse(map) == 0 ? 1 : 0;
					if (TileMap.tryUpdateMapSet(map, latitude, longitude, maxDistanceToDraw, loading, 1 - loading, scaleOrder)) {
						TileMap.setSetInUse(map, loading);
						map.setTexturesStatus(1);	// textures of the new set are made at the next draw
					} else {
						map.resetStartLatLon();		// a failed load is tried again at the next update
					}
					TileMap.setLastLatitude(map, latitude);
					TileMap.setLastLongitude(map, longitude);
					TileMap.setLastMaxDistanceToDraw(map, maxDistanceToDraw);
					TileMap.setLastScaleOrder(map, scaleOrder);
					GlScreenRenderer.requestRenderIfDirty();
				}
			} finally {
				TileMap.getThreadSynchronizedNum(map).decrementAndGet();
			}
		}
	}
}
