/*
 * Plain holder pairing an item id with latitude and longitude.
 */
package gps.ils.vor.glasscockpit.data;

public class GeoItem 
{
	public int 		itemId;
	public	double	latitude;
	public	double	longitude;
}
