package gps.ils.vor.glasscockpit.dialogs;

/**
 * Receives the chosen duration and changes to the hide-UI setting.
 */
public interface DurationCallback
{

    public abstract void onDurationSet(long time);

    public abstract void onHideUiChanged(boolean hideUi);
}
