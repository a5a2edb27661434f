/*
 * Loads nearby objects on a background thread. Each thread counts itself as pending before taking
 * the owner's start-lat lock, and inside the lock it loads only if no other thread is waiting, so
 * a burst of requests collapses to one load of the latest range.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.util.Log;

public final class PendingLoadThread extends Thread
{
	final int scaleOrder;
	final NearbyObjects owner;

	public PendingLoadThread(NearbyObjects owner, int scaleOrder) {
		this.owner = owner;
		this.scaleOrder = scaleOrder;
	}

	@Override
	public final void run() {
		DrawRange req;
		NearbyObjects.getThreadSynchronizedNum(owner).incrementAndGet();
		synchronized (NearbyObjects.getStartLat(owner)) {
			try {
				// Only the first pending thread loads; it keeps going while newer requests arrive
				if (NearbyObjects.getThreadSynchronizedNum(owner).get() <= 1)
					while (true) {
						req = NearbyObjects.getLastLoadRequest(owner);
						if (req == null)
							break;
						NearbyObjects.loadNextList(owner, req);
						// If a newer request replaced this one during the load, loop to load it;
						// otherwise stop.
						if (NearbyObjects.getLastLoadRequest(owner) == req)
							break;
					}
				else Log.w("AAA", "Objects load SKIP: pending = " + NearbyObjects.getThreadSynchronizedNum(owner).get() + ", order = " + scaleOrder);
			} finally {
				NearbyObjects.getThreadSynchronizedNum(owner).decrementAndGet();
			}
		}
	}

}
