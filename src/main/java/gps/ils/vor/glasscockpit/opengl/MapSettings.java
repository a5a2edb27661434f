/*
 * Mutable holder of map display options; the rainfall state gets a back-reference to this settings
 * object.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.NotamTimeFilter;

public class MapSettings
{
	public RainfallState rainfallRadar = new RainfallState(this);
	public NotamTimeFilter notamAupDisplayTime = null;
	public boolean isCrsOnMapToggle = false;
	public boolean isMetarTafUpdating = false;
	public WindGridSettings windGridSet = null;
}
