/*
 * Runs the wind-along-route calculation off the UI thread. It polls the repository for a wind
 * manifest every 250 ms until a manifest without problems arrives, a problem is reported, 5 s
 * pass, the watcher stalls, or the token is cancelled. With a manifest, it samples winds along the
 * waypoints through RouteWindCalculator. Either way it posts a ResultNotifier to the UI handler
 * carrying the result, an error string id and an offline flag.
 */
package gps.ils.vor.glasscockpit.tools;

import android.os.Handler;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.wind.WindManifest;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.data.wind.WindSampler;

import java.util.ArrayList;

/**
 * Background wind-along-route calculation task. Waits a bounded time for
 * the wind manifest, computes the winds along the route and posts the
 * result on the UI handler.
 */
public final class WindRouteTask implements Runnable
{
	final Handler ui;
	final OperationListener callback;
	final WindRepository repo;
	final RouteWindCalculator.CancelFlag token;
	final ArrayList wpts;
	final long departureTime;
	final float tas_kmh;
	final int fallbackAltM, onlyArrivalOrder;
	final LegProgressListener sink;

	public WindRouteTask(WindRepository repo, RouteWindCalculator.CancelFlag token, ArrayList wpts,
		long departureTime, float tas_kmh, int fallbackAltM,
		int onlyArrivalOrder, LegProgressListener sink,
		Handler ui, OperationListener callback)
	{
		this.repo = repo;
		this.token = token;
		this.wpts = wpts;
		this.departureTime = departureTime;
		this.tas_kmh = tas_kmh;
		this.fallbackAltM = fallbackAltM;
		this.onlyArrivalOrder = onlyArrivalOrder;
		this.sink = sink;
		this.ui = ui;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		// The same watcher is checked for stalls while polling, passed into sampling, and read for
		// its offline flag at the end.
		RouteWindCalculator.OfflineWatcher map = new RouteWindCalculator.OfflineWatcher(0);
		RouteWindCalculator.WindResult result = null;
		int errorId = 0;
		// Wait at most 5 s for the wind manifest
		long fetchDeadline = AppUtils.getUtcNowMillis() + 5000;
		try {
			WindManifest manifest = null;
			// A cancel always leaves manifest null here, because the loop only repeats after a
			// null manifest, so a cancel is reported as no data.
			while (token.cancelled == false) {
				manifest = repo.getManifest();
				if ((manifest != null) && (repo.getManifestProblem() == 0)) break;
				// A manifest that reports a problem counts as no data at once, without waiting for
				// the deadline; with 250 ms sleeps the deadline allows about 20 polls.
				if (((manifest != null) && (repo.getManifestProblem() != 0)) || (AppUtils.getUtcNowMillis() > fetchDeadline) || map.isStalled()) {
					manifest = null;
					break;
				}
				Thread.sleep(250);
			}
			if (manifest == null) errorId = R.string.routeLegAlt_WindForecastNoData;
			else result = RouteWindCalculator.sampleRouteWind(new WindSampler(manifest, repo),
				wpts, departureTime, tas_kmh, fallbackAltM, onlyArrivalOrder, sink, token, map);
		}
		catch (Exception noData) { errorId = R.string.routeLegAlt_WindForecastNoData; }
		// A null result without an error id still gets the no-data id, so the notifier carries
		// either a result or an error.
		if ((result == null) && (errorId == 0)) errorId = R.string.routeLegAlt_WindForecastNoData;
		// The job is offline if the watcher marked it offline or the network is not usable now.
		boolean offline = (map.offline) || (WindRepository.isNetworkUsable() == false);
		// Posting through the handler makes the notifier run on the handler's thread, not on this
		// worker.
		ui.post(new ResultNotifier(this, result, errorId, offline));
	}
}
