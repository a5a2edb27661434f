package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

/**
 * Handles the result of one route wind calculation: applies the wind, records success or
 * failure for the route signature and schedules a retry for incomplete results.
 */
public final class LegsResultHandler implements OperationListener
{
    final RouteWindCalculator.CancelFlag flag;
    final String signature;

    public LegsResultHandler(RouteWindCalculator.CancelFlag flag, String signature)
    {
        this.flag = flag;
        this.signature = signature;
    }

    @Override
    public final void onFinished(RouteWindCalculator.WindResult wind, int tag, boolean aborted, boolean demoMode)
    {
        // Only the worker whose flag is still the current token may act; identity comparison, so
        // an older worker's result is dropped without touching state.
        if (flag != RouteMapAutoWind.getToken())
        {
            return; // a newer worker has taken over
        }

        // Token and running signature are cleared before the early returns so an aborted or stale
        // run never blocks the next one.
        RouteMapAutoWind.clearToken();
        RouteMapAutoWind.clearRunningSig();

        if (aborted)
        {
            return;
        }
        if (!RouteManager.isRouteActive())
        {
            return; // no active route
        }
        // The result belongs to a plan that has since changed: nothing is applied and a fresh
        // calculation is scheduled.
        if (!signature.equals(RouteMapAutoWind.buildSignature()))
        {
            // the flight plan changed while we were working
            RouteMapAutoWind.scheduleRefresh(RouteMapAutoWind.getAppContext(), RouteMapAutoWind.getRefreshHandler());
            return;
        }

        int ok = (wind != null) ? wind.legsOk : 0;
        int total = (wind != null) ? wind.legsTotal : 0;

        // Decide the retry before the failure handling so a retryable plan is not marked failed.
        // Retry only if not all legs succeeded, never in demo mode.
        boolean retry = ok < total || wind == null;
        if (retry)
        {
            if (!demoMode)
            {
                // Outside demo mode the retry budget for this signature decides; shouldRetry may
                // refuse, after which the run is final.
                retry = RouteMapAutoWind.shouldRetry(signature);
            }
            else
            {
                retry = false;
            }
        }

        // Partial success is still applied; the signature is recorded as applied only when no
        // retry follows, so a later complete run can replace it.
        if (ok > 0)
        {
            if (!retry)
            {
                RouteMapAutoWind.setLastAppliedSig(signature);   // record success only when no retry follows
            }
            RouteManager.setWindForAllWaypoints(wind.windDir_true, wind.windSpeed_kmh,
                    RouteMapAutoWind.getRefreshHandler(), false, false);

            // announce the added wind once
            if (RouteMapAutoWind.isAnnounce())
            {
                RouteMapAutoWind.clearAnnounce();
                // Falls back to the application context when no announce context was kept or it
                // has been collected.
                Context ctx = (RouteMapAutoWind.getAnnounceContext() != null) ? RouteMapAutoWind.getAnnounceContext().get() : null;
                if (ctx == null)
                {
                    ctx = RouteMapAutoWind.getAppContext();
                }
                // Announce is cleared before this check, so the toast shows at most once even when
                // markAnnouncedOnce refuses.
                if (RouteMapAutoWind.markAnnouncedOnce())
                {
                    InfoDialogManager.showToast(Toast.LENGTH_LONG, ctx, ctx.getString(R.string.routeWind_AddedOnEditStart));
                }
            }
        }
        else
        {
            // A zero-leg result is marked failed only when no retry follows, so a retryable plan
            // is not blocked.
            if (!retry)
            {
                RouteMapAutoWind.setLastFailedSig(signature);
                RouteMapAutoWind.clearAnnounce();
            }
        }

        // schedule the delayed retry for an incomplete result
        if (retry)
        {
            // Removing first keeps a single pending retry; the refresh runs 3000 ms later.
            RouteMapAutoWind.getUiHandler().removeCallbacks(RouteMapAutoWind.getRefreshRunnable());
            RouteMapAutoWind.getUiHandler().postDelayed(RouteMapAutoWind.getRefreshRunnable(), 3000L);
        }
    }
}
