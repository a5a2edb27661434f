/*
 * Worker thread that rebuilds the NAV1 orthodrome around a map centre lat, lon. It builds into
 * whichever renderer of the pair is not shown and then switches OrthodromeRenderer's inUse to it.
 * A shared counter and a lock on the renderer array ensure that, of several queued threads, only
 * the latest does the build.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class OrthodromeUpdateThread extends Thread
{

	final OrthodromeRenderer renderer;
	final float lat, lon;


	public OrthodromeUpdateThread(OrthodromeRenderer renderer, float lat, float lon)
	{
		super();
		this.renderer = renderer;
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	public final void run()
	{
		double lat1, lon1;
		
		// Start the update
		OrthodromeRenderer.getThreadSynchronizedNum(renderer).incrementAndGet();
		// Example: while A builds, B and C queue and the count is 3. After A it is 2, so B returns
		// at once, and C, finding 1, builds with the newest centre.
		synchronized (OrthodromeRenderer.getOrthodrome(renderer))
		{
		try {
		 // Another update thread is pending, so this one leaves the work to the later thread; the
		 // finally block still decrements the count.
		 if (OrthodromeRenderer.getThreadSynchronizedNum(renderer).get() > 1)
		 	return;

		 // Ensure there are two valid points (at least, for first point)
		 lat1 = NavigationState.nav1.latitude;
		 lon1 = NavigationState.nav1.longitude;
		 // -1000000 marks a position that has not been set; both orthodromes are cleared until the
		 // current position and nav1 are known.
		 if ((lat1 == -1000000) || (NavigationState.currLatitude == -1000000))
		 {
		 	OrthodromeRenderer.getOrthodrome(renderer)[0].clearShapes();
		 	OrthodromeRenderer.getOrthodrome(renderer)[1].clearShapes();
		 }
		 else
		 {
			// Builds into the orthodrome that is not in use and then switches to it, so the one
			// shown is never rebuilt in place.
			if (OrthodromeRenderer.getInUse(renderer) != 0)
			{
				// The segment runs from the current position to NAV1; the geometry is then built
				// around this thread's lat, lon.
				OrthodromeRenderer.getOrthodrome(renderer)[0].setSegment(NavigationState.currLatitude, NavigationState.currLongitude, lat1, lon1);
				OrthodromeRenderer.getOrthodrome(renderer)[0].updateGeometry(lat, lon, true);
				OrthodromeRenderer.setInUse(renderer, 0);
			} else {
				OrthodromeRenderer.getOrthodrome(renderer)[1].setSegment(NavigationState.currLatitude, NavigationState.currLongitude, lat1, lon1);
				OrthodromeRenderer.getOrthodrome(renderer)[1].updateGeometry(lat, lon, true);
				OrthodromeRenderer.setInUse(renderer, 1);
			}
		 }	// leave building orthodrome
		}
		finally
		{
			OrthodromeRenderer.getThreadSynchronizedNum(renderer).decrementAndGet();
		}
		}	// leave synchronized block	
	}
}
