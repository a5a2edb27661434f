/*
 * Holds the time for which map objects are shown: now, one fixed instant, or an interval, all in
 * GMT milliseconds. The type selects which stored values getTimeForMap and getTimeInterval read;
 * the setters only store values, so setType must be called separately to switch mode.
 */
package gps.ils.vor.glasscockpit.data;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public class MapObjectsDisplayTime
{
    public static final int NOW = 0;
    public static final int TIME = 1;
    public static final int INTERVAL = 2;

    public static class TimeInterval
    {
        public long from;  // GMT time in [msec]
        public long to;    // GMT time in [msec]

        public TimeInterval(long from, long to)
        {
            this.from = from;
            this.to = to;
        }
    }

    private int type = NOW;
    private long time = 0;             // Time [GMT in msec]
    private long from = 0;             // Interval start [GMT in msec]
    private long to = 0;               // Interval end [GMT in msec]


    public MapObjectsDisplayTime()
    {
    }

    public long getFrom()
    {
        return from;
    }

    public long getTime()
    {
        return time;
    }

    public long getTimeForMap()
    {
        // TIME gives the stored instant, any other type gives the current time.
        if(type == TIME)
            return time;
        return AppUtils.getUtcNowMillis();
    }

    /**
     * TIME yields a zero-length interval, e.g. time 5000 gives 5000 to 5000.
     */
    public TimeInterval getTimeInterval()
    {
        switch(type)
        {
            case TIME:
                return new TimeInterval(time, time);

            case INTERVAL:
                return new TimeInterval(from, to);
        }

        // Any type other than TIME or INTERVAL, including unknown values, ends here and reads the
        // clock on every call.
        long now = AppUtils.getUtcNowMillis();
        return new TimeInterval(now, now);
    }

    public long getTo()
    {
        return to;
    }

    public int getType()
    {
        return type;
    }

    public void setFrom(long from)
    {
        this.from = from;
    }

    /**
     * Only the type changes; the stored instant and interval are kept, so switching back restores
     * them.
     */
    public void setNow()
    {
        type = NOW;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public void setTo(long to)
    {
        this.to = to;
    }

    /**
     * Not range-checked; values other than TIME or INTERVAL behave as NOW.
     */
    public void setType(int type)
    {
        this.type = type;
    }
}
