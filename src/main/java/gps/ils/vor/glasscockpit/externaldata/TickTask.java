/*
 * Each run, scheduled on a Timer, calls the owner's sendTick on the timer's thread.
 */
package gps.ils.vor.glasscockpit.externaldata;

import java.util.TimerTask;

/**
 * Timer task triggering the periodic tick of the owner
 */
public final class TickTask extends TimerTask {

    final ExternalData owner;

    public TickTask(ExternalData externalData)
    {
        super();
        owner = externalData;
    }

    @Override
    public final void run() {
        owner.sendTick();
    }
}
