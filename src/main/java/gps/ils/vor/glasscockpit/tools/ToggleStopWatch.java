/*
 * Measures total elapsed time over several run periods using SystemClock.elapsedRealtime. toggle
 * switches between IDLE and RUNNING, adding each finished run to an accumulated total.
 * getElapsedTime reads that total plus any open run without changing state, and reset clears the
 * total and stops. mOrderForName is stored as given and plays no part in the timing.
 */
package gps.ils.vor.glasscockpit.tools;

import android.os.SystemClock;

// Stopwatch that accumulates elapsed time across start/stop cycles.
final public class ToggleStopWatch {
    public int mOrderForName;

    // Internal state machine of the counter;
    // When the mode is running, there is the mRest and one more interval starting with mStartTime;
    // When pause mode, the mRest is exactly the result;
    private long mRest;
    /**
     * Only meaningful while RUNNING; it is left unchanged by stopping and by reset.
     */
    private long mStartTime; // Start time, in case we are running;
    /**
     * In the shown code this only ever holds IDLE or RUNNING; toggle and getElapsedTime treat any
     * other value as inert.
     */
    private int mStatus;
    public static final int IDLE = 0;
    public static final int RUNNING = 1;

    /**
     * A new stopwatch is stopped with a zero total, so the first toggle starts it.
     */
    public ToggleStopWatch(int nameOrder) {
        this.mRest = 0;
        this.mStartTime = 0;
        this.mStatus = IDLE;
        this.mOrderForName = nameOrder;
    }

    // Get the frozen time of this stopwatch; The mRest property is updated when the stopwatch is stopped;
    public final long getRest() {
        return this.mRest;
    }

    // Return the state; If the state is RUNNING the stopwatch is running NOW;
    public final int getStatus() {
        return this.mStatus;
    }

    // getET, elapsedTime; The getRest returns the full rest after the stopwatch is stopped;
    // The getET returns the ongoing elapsed time too;
    public final long getElapsedTime() {
        int status = this.mStatus;
        if (status != IDLE) {
            if (status != RUNNING) {
                // Any status other than IDLE or RUNNING reads as zero elapsed time.
                return 0;
            }
            long rest = this.mRest;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Rest plus the open interval, e.g. rest 5000 ms started at clock 10000 and read at
            // 12500 gives 7500.
            return (elapsedRealtime + rest) - this.mStartTime;
        }
        // While IDLE the frozen total is the answer, the same value getRest returns.
        return this.mRest;
    }

    /**
     * Stops the stopwatch as well, discarding any open interval without adding it to the rest.
     */
    public final void reset() {
        this.mStatus = IDLE;
        this.mRest = 0;
    }

    // Start or stop the stopwatch;
    public final void toggle() {
        int status = this.mStatus;
        if (status != IDLE) {
            if (status != RUNNING) {
                // An unknown status makes toggle do nothing rather than guess a transition.
                return;
            }
            // The status is set to IDLE before the interval is added, but nothing else reads it in
            // between, so the order has no effect on the result.
            this.mStatus = IDLE;
            // Stopping folds the open interval into mRest, so later runs add to the total instead
            // of restarting it.
            this.mRest += SystemClock.elapsedRealtime() - this.mStartTime;
            return;
        }
        this.mStatus = RUNNING;
        // SystemClock.elapsedRealtime is monotonic and keeps counting in deep sleep, so wall-clock
        // changes do not affect the total.
        this.mStartTime = SystemClock.elapsedRealtime();
    }
}
