package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * Loads a new map set in the background into the set not in use, then switches to it, so drawing
 * never reads a set that is still being filled.
 */
public final class MapUpdateThread extends Thread {
	final TileMapRenderer outer;	// reference to the instance that created this thread
    final float startLat;
    final float startLon;
    final float maxDistanceToDraw;
    final int scaleOrder;

    public MapUpdateThread(TileMapRenderer outer, float startLat, float startLon, float maxDistanceToDraw, int scaleOrder) {
    	this.outer = outer;
        this.startLat = startLat;
        this.startLon = startLon;
        this.maxDistanceToDraw = maxDistanceToDraw;
        this.scaleOrder = scaleOrder;
    }

    @Override
    public final void run() {
            // The counter is raised before waiting for the lock, so a thread already holding the
            // lock sees that another request is waiting.
            TileMapRenderer.getThreadSynchronizedNum(outer).incrementAndGet();
            synchronized (outer.mMapSet) {
                // Synchronize this update thread, to avoid two map download race condition
                try {
                    // If other threads are waiting, this one skips its download and only records
                    // its position, leaving the work to a later thread.
                    if (TileMapRenderer.getThreadSynchronizedNum(outer).get() <= 1) {		//We do not proceed if another thread has already started
                		if (outer.mSetInUse == 0) {		// Do the map download for the NOT-used set and if OK, then activate it by changing to the opposite set
                			if(TileMapRenderer.tryLoadMapSet(outer, startLat, startLon, maxDistanceToDraw, 1, 0, scaleOrder)){	// Try to load set 1, source set 0
                				outer.mSetInUse = 1;																			// New rotated assignment
                				outer.setTexturesStatus(1);
                			} else {
                				outer.resetStartLatLon();			// Loading of new map failed, reset startLat and startLon
                			}
                		} else {
                			if(TileMapRenderer.tryLoadMapSet(outer, startLat, startLon, maxDistanceToDraw, 0, 1, scaleOrder)){	// Try to load set 0, source set 1
                				outer.mSetInUse = 0;																			// New rotated assignment
                				outer.setTexturesStatus(1);
                			} else {
                				outer.resetStartLatLon();			// Loading of new map failed, reset startLat and startLon
                			}
                		}
		                // The last position is recorded even when loading failed or was skipped.
		                TileMapRenderer.setLastLatitude(outer, startLat);
		                TileMapRenderer.setLastLongitude(outer, startLon);
		                TileMapRenderer.setLastMaxDistanceToDraw(outer, maxDistanceToDraw);
		                TileMapRenderer.setLastScaleOrder(outer, scaleOrder);
		                GlScreenRenderer.requestRenderIfDirty();
                	}
                } finally {
                    // Decrementing in finally keeps the counter right if loading throws.
                    TileMapRenderer.getThreadSynchronizedNum(outer).decrementAndGet();
                }
            }
    	} 
    }
