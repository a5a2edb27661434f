package gps.ils.vor.glasscockpit.opengl;

// Grid of cell positions around a fixed anchor, in metres.
public final class WindGrid
	{
	final double anchorLat, anchorLon; // grid anchor
	final float[] eastM, northM; // cell positions: metres from anchor (east, north)
	final float sizeM; // largest extent of the positions' bounding box
	final boolean hasWind;
	final long computedAt;
	float[][][] holes;
	boolean friend;
	
	public WindGrid( double anchorLat, double anchorLon, final float[] eastM, final float[] northM, boolean hasWind, long computedAt )
		{
		this.anchorLat = anchorLat;
		this.anchorLon = anchorLon;
		this.eastM = eastM;
		this.northM = northM;
		this.hasWind = hasWind;
		this.computedAt = computedAt;
		// Requires at least one position; an empty eastM throws here. northM must be at least as
		// long as eastM.
		float xMin = eastM[0], xMax = xMin, yMin = northM[0], yMax = yMin;
		for( int i = 1; i < eastM.length; i++ )
			{
			xMin = Math.min(xMin, eastM[i]);
			xMax = Math.max(xMax, eastM[i]);
			yMin = Math.min(yMin, northM[i]);
			yMax = Math.max(yMax, northM[i]);
			}
		sizeM = Math.max(xMax - xMin, yMax - yMin);
		}
	}
