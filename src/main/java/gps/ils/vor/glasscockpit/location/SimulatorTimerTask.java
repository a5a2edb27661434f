package gps.ils.vor.glasscockpit.location;

import java.util.TimerTask;

/**
 * Timer task moving the {@link Simulator} one step each time it fires.
 */
public final class SimulatorTimerTask extends TimerTask {
    final Simulator simulator;

    public SimulatorTimerTask(Simulator simulator) {
        this.simulator = simulator;
    }

    @Override
    public final void run() {
        // Runs on the timer's own thread, not the main thread.
        simulator.publishLocation();
    }
}
