package gps.ils.vor.glasscockpit.opengl;

import java.nio.FloatBuffer;

import gps.ils.vor.glasscockpit.tools.BoundingBox;

// Description of one map layer
public class MapLayerInfo
	{
	String key, groupHeader, name, absPngPath;
	String defMinZoomStr, defMaxZoomStr;
	int minScaleOrder = Integer.MIN_VALUE, maxScaleOrder = Integer.MAX_VALUE;
	BoundingBox bbox;
	String defIcao = ""; boolean defShow = true; float defAlpha = 1;
	String icao = ""; boolean show = true; float alpha = 1;

	FloatBuffer texCoord;
	double cropX0, cropX1, cropY0, cropY1;
	int fullW, fullH;
	double px1, px2, py1, py2;
	double lat1, lon1, lat2, lon2;

	private MapLayerInfo()
		{
		}

	// The argument is not used; delegates to the private constructor.
	public MapLayerInfo(int unused)
		{
		this();
		}
	}
