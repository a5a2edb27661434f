/*
 * Sleeps 300 ms on its own thread, then calls checkLicence on the dialog held by the given
 * RouteLoadListener. That call runs on this worker thread, not the UI thread.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Waits briefly, then lets the dialog run its check.
 *
 */

public final class DelayedRefreshThread extends Thread
{
	final RouteLoadListener loadListener;
	//======================================================================================
	// Constructor
	//======================================================================================

	/**
	 * Constructor
	 *
	 * @param aLoadListener  request parent
	 */
	public DelayedRefreshThread(RouteLoadListener aLoadListener)
	{
		loadListener = aLoadListener;
	}

	//======================================================================================
	// Overrides
	//======================================================================================


	public void run()
	{
		// Any exception is swallowed, including an interrupt during the sleep, so an interrupted
		// thread skips the check.
		try
		{
			Thread.sleep(300);
			loadListener.dialog.checkLicence();
		}
		catch (Exception e) {}
	}
}
