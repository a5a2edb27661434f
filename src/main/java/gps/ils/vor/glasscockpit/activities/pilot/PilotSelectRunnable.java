/*
 * Delayed task posted after a swipe; it opens the holder's pilot for editing through
 * PilotList.editPilot at the position captured when it was posted.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

public final class PilotSelectRunnable implements Runnable {
    final PilotViewHolder holder;
    final int position;
    public PilotSelectRunnable(PilotViewHolder holder, int position) { this.holder = holder; this.position = position; }
    @Override
    public final void run() {
        ((PilotClickHandler)holder.adapter.clickListener).pilotList.editPilot(holder.item.pilot, position);
    }
}
