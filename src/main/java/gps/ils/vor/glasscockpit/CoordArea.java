/*
 * A latitude/longitude bounding box whose four bounds start at -1000000, meaning unset. Because
 * that value is below -90, IsValid returns false until real bounds are assigned.
 */
package gps.ils.vor.glasscockpit;

class CoordArea
{
	float minLat=-1000000.0f;
	float maxLat=-1000000.0f;
	float minLon=-1000000.0f;
	float maxLon=-1000000.0f;
	
	/**
	 * Clamps both latitude bounds into [-latLimit, latLimit]. With latLimit 85, minLat -89 becomes
	 * -85, and an unset -1000000 becomes -85 too.
	 */
	public void SetLatitudeLimits(float latLimit)
	{
		if (minLat > latLimit)
			minLat=latLimit;
		if (minLat < -latLimit)
			minLat=-latLimit;
		if (maxLat > latLimit)
			maxLat=latLimit;
		if (maxLat < -latLimit)
			maxLat=-latLimit;	
	}
	
	public void SetNoneValues()
	{
		minLat=-1000000.0f;
		maxLat=-1000000.0f;
		minLon=-1000000.0f;
		maxLon=-1000000.0f;
	}
	
	public void Copy(CoordArea ca)
	{
		minLat=ca.minLat;
		maxLat=ca.maxLat;
		minLon=ca.minLon;
		maxLon=ca.maxLon;
	}
	
	/**
	 * Checks only that each bound is in range, not that min ≤ max.
	 */
	public boolean IsValid()
	{
		if (minLat < -90) return false;
		if (minLat > 90) return false;
		if (minLon < -180) return false;
		if (minLon > 180) return false;
		if (maxLat < -90) return false;
		if (maxLat > 90) return false;
		if (maxLon < -180) return false;
		if (maxLon > 180) return false;
		
		return true;
	}
}
