package app.overlay;

import java.util.ArrayList;

// ------------------------------------------------------------------------------------------------
// G S O N classes representing values in "pictures.json" file
// ------------------------------------------------------------------------------------------------
public class PictureConfig
{
	public String AIRAC;
	public String name;
	public String author;
	public PictureData data;

	public static class PictureData
	{
		public String minZoom;						// e.g. "0.5 km"
		public String maxZoom;						// e.g. "2.0 km"
		public ArrayList<Picture> pictures;
	}

	/**
	 * Fields are boxed or nullable so that a value missing from the JSON stays null and the loader
	 * can apply the defaults.
	 */
	public static class Picture
	{
		public String fileName;							// picture file in the same folder
		public String type;
		public Crop crop;
		/**
		 * The loader skips pictures with fewer than two points.
		 */
		public ArrayList<Point2> points;				// min. 2 referent points
		public String name;
		public String ICAOcode;							// e.g. "EPWA"
		public Boolean showByDefault;					// true/false
		/**
		 * Values outside this range are clamped by the loader, not here.
		 */
		public Integer opacity;							// 0 - 100
		public String minZoom;							// e.g. "0.5 km"
		public String maxZoom;							// e.g. "2.0 km"
	}

	public static class Crop
	{
		public Integer minX, minY, maxX, maxY;
	}

	public static class Point2
	{
		public String name;
		public double lat, lon;
		public int pictureX, pictureY;
	}

	public static final String DEFAULT_TYPE = "picture";
	public static final boolean DEFAULT_SHOW = true;
	public static final int DEFAULT_OPACITY = 100;
	public static final String DEFAULT_MIN_ZOOM = "0.5 km";
	public static final String DEFAULT_MAX_ZOOM = "2.0 km";

	/**
	 * Null, empty and whitespace-only strings all count as blank.
	 */
	public static boolean isBlank (String s)
	{
		return (s == null) || (s.trim().isEmpty());
	}
}
