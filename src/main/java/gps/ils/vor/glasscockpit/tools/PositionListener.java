/*
 * Callback that receives position updates with a navigation time, a system time and an elapsed
 * time.
 */
package gps.ils.vor.glasscockpit.tools;

public interface PositionListener
{
    void onPosition(long navTime, long systemTime, double elapsedTime);
}
