package gps.ils.vor.glasscockpit.views;

/**
 * Receives timer ticks
 */

public interface TickListener {

    /**
     * Called on every tick
     * @param totalTicks total number of ticks
     */
    public void onTick(long totalTicks);
}
