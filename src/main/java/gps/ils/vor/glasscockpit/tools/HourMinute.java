/*
 * Splits a millisecond duration into whole hours and remaining minutes, dropping any leftover
 * seconds and milliseconds.
 */
package gps.ils.vor.glasscockpit.tools;

public class HourMinute {
    private int mHour;
    private int mMinute;

    // ************************************************************************************
    public HourMinute (long Time) { //Time in milliseconds
        SetDateTime(Time);
    }

    // ************************************************************************************
    public int GetHour() {
        return mHour;
    }
    public int GetMinute() {
        return mMinute;
    }

    // ************************************************************************************
    public void SetDateTime (long Time) { //Time in milliseconds
        // Integer division truncates to whole minutes; for example 5,430,000 ms gives 90 minutes,
        // which becomes minute 30 and hour 1.
        int min = (int)(Time/60000);
        mMinute = min % 60;
        mHour = min / 60;
        // TODO check if it runs longer than 24 hours
    }
}
