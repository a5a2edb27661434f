package gps.ils.vor.glasscockpit;

/**
 * Class for three LatLon objects defining a sector
 */
class LatLonTriangle
{
	/**
	 * The array is fixed at three entries; all three must be non-null before SetNoneValue is
	 * called.
	 */
	LatLon []	latLon = new LatLon[3];

	/**
	 * Constructor
	 * @param p1 first point
	 * @param p2 second point
	 * @param p3 third point
	 */
	public LatLonTriangle( LatLon p1, LatLon p2, LatLon p3 )
	{
		latLon[0] = p1;
		latLon[1] = p2;
		latLon[2] = p3;
	}

	/**
	 * Set all value to none
	 */
	public void SetNoneValue()
	{
		latLon[0].SetNoneValue();
		latLon[1].SetNoneValue();
		latLon[2].SetNoneValue();
	}
}
