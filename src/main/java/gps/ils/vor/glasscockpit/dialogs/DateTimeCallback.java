/*
 * Implemented by DepartureTimeCallback, which makes the chosen time the route's departure time and
 * saves the UTC choice.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Receives the chosen date and time and changes to the UTC setting.
 */
public interface DateTimeCallback
{

    public abstract void onDateTimeSet(long time);

    public abstract void onUtcChanged(boolean utc);
}
