/*
 * Holds one item id with its latitude and longitude.
 */
package gps.ils.vor.glasscockpit.data;

public class DeleteFarItem {
    public int itemId;
    public double latitude;
    public double longitude;
}
