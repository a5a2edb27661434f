/*
 * One list row: its type and the object it displays.
 */
package gps.ils.vor.glasscockpit.adapters;

public class NotamRow
{
    public final static int ROW_NOTAM = 0;
    public final static int ROW_TYPE_COUNT = 1;

    public int rowType = -1;

    public Object data = null;
}
