/*
 * Keeps the time window used to filter NOTAMs: now plus a look-ahead, a single instant, a fixed
 * interval, or a route window that is either fixed or moves with the clock. getRange turns the
 * active type into a TimeRange, reading the clock for the moving cases. setRoute and
 * setRouteDuration switch to ROUTE and remember the prior type for restoreTypeBeforeRoute. expire
 * drops a past TIME or INTERVAL back to NOW. Times are in milliseconds, as the minute conversions
 * show.
 */
package gps.ils.vor.glasscockpit.data;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public class NotamTimeFilter
{
	public static final int NOW = 0;
	public static final int TIME = 1;
	public static final int INTERVAL = 2;
	public static final int ROUTE = 3;


	public	static final String LOOK_AHEAD_KEY = "NotamAupTimeDlg.lookAhead_min";
	public	static final int LOOK_AHEAD_DEFAULT_MIN = 15;
	public	static final int LOOK_AHEAD_STEP_MIN = 5;
	public	static final int LOOK_AHEAD_MAX_MIN = 60;


	/**
	 * time serves TIME, while from and to serve INTERVAL; the route values are kept apart, so
	 * leaving ROUTE does not lose them.
	 */
	private		int			type;
	private		int 		lookAhead_min;
	private		long		time;
	private		long		from;
	private		long		to;

	private		long		routeFrom;
	private		long		routeTo;
	private		long		routeDuration;
	private		boolean		routeFromNow;
	private		int			typeBeforeRoute;


	public NotamTimeFilter() 
	{
		type = NOW;
		lookAhead_min = LOOK_AHEAD_DEFAULT_MIN;
		time = 0;
		from = 0;
		to = 0;

		routeFrom = 0;
		routeTo = 0;
		typeBeforeRoute = 0;
		routeFromNow = false;
		routeDuration = 0;
	}

	public final long	getFrom ()
	{
		return (from);
	}

	public final int	getLookAheadMin()
	{
		return (lookAhead_min);
	}

	/**
	 * With the default 15 minutes, the window ends at utcNow + 900000 ms.
	 */
	public final TimeRange getLookAheadRange(long utcNow)
	{
		return (new TimeRange(utcNow, utcNow + lookAhead_min * 60L * 1000L));
	}

	public final long	getRouteFrom()
	{
		if (routeFromNow)
			return (getRouteRange(AppUtils.getUtcNowMillis()).from);
		else
			return (routeFrom);
	}

	/**
	 * The window is at least as long as the look-ahead: a 10-minute duration with 15 minutes of
	 * look-ahead still spans 900000 ms.
	 */
	public final TimeRange getRouteRange(long utcNow)
	{
		long to = Math.max(routeDuration, lookAhead_min * 60L * 1000L);
		return (new TimeRange(utcNow, (utcNow + to)));
	}

	public final long	getRouteTo()
	{
		if (routeFromNow)
		{
			TimeRange range = getRouteRange(AppUtils.getUtcNowMillis());
			return (range.to);
		}
		else
			return (routeTo);
	}

	public final long	getTime()
	{
		return (time);
	}

	/**
	 * NOW and any unknown type use the look-ahead window; TIME yields a zero-length range.
	 */
	public final TimeRange getRange()
	{
		long utcNow = AppUtils.getUtcNowMillis();

		switch (type)
		{
		case TIME:
			return (new TimeRange(time, time));

		case INTERVAL:
			return (new TimeRange(from, to));

		case ROUTE:
			if (routeFromNow)
				return (getRouteRange(utcNow));
			else
				return (new TimeRange(routeFrom, routeTo));

		default:
			return (getLookAheadRange(utcNow));
		}
	}



	public final long	getTo()
	{
		return (to);
	}

	public final int	getType ()
	{
		return (type);
	}

	/**
	 * routeFromNow survives restoreTypeBeforeRoute, so the type must be checked too.
	 */
	public final boolean isRouteFromNow ()
	{
		return ((type == ROUTE) && routeFromNow);
	}


	public final boolean restoreTypeBeforeRoute()
	{
		if (type != ROUTE)
			return (false);
		
		type = typeBeforeRoute;
		return (true);
	}

	/**
	 * INTERVAL expires only once both ends are past, and NOW and ROUTE never expire; returns
	 * whether the type was reset.
	 */
	public final boolean expire(long utcNow)
	{
		switch (type)
		{
		case TIME:
			if (time < utcNow)
			{
				type = NOW;
				return (true);
			}
			break;

		case INTERVAL:
			if ((from < utcNow) && (to < utcNow))
			{
				type = NOW;
				return (true);
			}
			break;
		}
		return (false);
	}

	public final void	setFrom(long from)
	{
		this.from = from;
	}

	/**
	 * Clamped to 0..60, so 75 becomes 60 and -5 becomes 0.
	 */
	public final void	setLookAheadMin(int min)
	{
		lookAhead_min = Math.max(0, Math.min(LOOK_AHEAD_MAX_MIN, min));
	}

	public final void	reset ()
	{
		type = NOW;
	}

	/**
	 * Returns false only when a fixed route with the same bounds is already active.
	 * typeBeforeRoute is saved only on entering ROUTE, so it never holds ROUTE itself.
	 */
	public final boolean setRoute(long from, long to)
	{
		// neni zmena 
		if ((type == ROUTE) && !routeFromNow)
		{
			if ((routeFrom == from) && (routeTo == to))
				return (false);
		}

		if (type != ROUTE)
			typeBeforeRoute = type;
		routeFrom = from;
		routeTo = to;
		routeFromNow = false;
		type = ROUTE;

		return (true);
	}

	/**
	 * Switching from a fixed route counts as a change even when the duration is the same.
	 */
	public final boolean setRouteDuration (long duration)
	{
		// neni zmena 
		if ((type == ROUTE) && routeFromNow)
		{
			if (routeDuration == duration)
				return (false);
		}

		if (type != ROUTE)
			typeBeforeRoute = type;
		routeDuration = duration;
		routeFromNow = true;
		type = ROUTE;

		return (true);
	}

	public final void	setTime(long time)
	{
		this.time = time;
	}

	public final void	setTo(long to)
	{
		this.to = to;
	}

	public final void	setType (int type)
	{
		this.type = type;
	}
}
