/*
 * When the timer fires, ExternalData.blackOutToNormalMode puts the owner back in normal mode,
 * running on the timer's thread.
 */
package gps.ils.vor.glasscockpit.externaldata;

import java.util.TimerTask;

/**
 * Timer task returning the owner to normal mode.
 * */
public final class TimeoutTask extends TimerTask {

    final ExternalData owner;

    public TimeoutTask(ExternalData externalData)
    {
        super();
        owner = externalData;
    }

    @Override
    public final void run() {
        ExternalData.blackOutToNormalMode(owner);
    }
}
