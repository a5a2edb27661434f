/*
 * A Runnable wrapper that calls clearInfo on the given DownloadTopoMap.
 */
package gps.ils.vor.glasscockpit.activities.download;

public final class TopoMapRunnable implements Runnable {

	final DownloadTopoMap topoMap;

	public TopoMapRunnable(DownloadTopoMap f) {
		topoMap = f;
	}

	@Override
	public final void run() {
		topoMap.clearInfo();
	}

}
