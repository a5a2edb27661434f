package gps.ils.vor.glasscockpit.dialogs;

/**
 * Receives the chosen duration and changes to the UTC setting.
 */
public interface DurationCallback
{

    public abstract void onDurationSet(long time);

    public abstract void onUtcChanged(boolean utc);
}
