/*
 * Mutable start and end pair; NotamTimeFilter gives TIME filters equal ends.
 */
package gps.ils.vor.glasscockpit.data;

public final class TimeRange {
    public long from;
    public long to;

    public TimeRange(long from, long to) {
        this.from = from;
        this.to = to;
    }
}
